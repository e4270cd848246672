package com.alibaba.emas.xcomponent.weex.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The library's social module (not registered by the app) over the services SocialManager holds. */
@RunWith(RobolectricTestRunner.class)
public class WXSocialModuleTest {

    private static Intent answer(Activity activity, String action, int resultCode, Intent result) {
        ShadowActivity shadow = shadowOf(activity);
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(next.intent.getAction())) {
                shadow.receiveResult(next.intent, resultCode, result);
                return next.intent;
            }
        }
        throw new AssertionError("no screen opened for " + action);
    }

    @Test
    public void webShareCompletesAndSignInErrorCarriesCodeAndMessage() {
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        WXSocialModule module = new WXSocialModule();
        module.mWXSDKInstance = instance;

        Map<String, String> web = new HashMap<>();
        web.put("url", "https://shop.example/p/2");
        web.put("img", "https://shop.example/p/2.png");
        module.share("qzone", web, new SimpleJSCallback(instance.getInstanceId(), "s"));
        Intent screen = answer(activity, Intent.ACTION_SEND, Activity.RESULT_OK, null);
        assertEquals("https://shop.example/p/2.png", screen.getStringExtra("thumb"));

        module.authorize("weixin", new SimpleJSCallback(instance.getInstanceId(), "a"));
        answer(activity, UMShareAPI.ACTION_SIGN_IN, Activity.RESULT_FIRST_USER, null);

        assertEquals(4, instance.getJSCallbacks().size());
        assertEquals(map("wx_status", "complete", "wx_platform", "qzone"), instance.getJSCallbacks().get(1)[1]);
        assertEquals(map("wx_status", "error", "wx_platform", "weixin", "wx_errCode", "2", "wx_errMsg", "sign-in failed"),
                instance.getJSCallbacks().get(3)[1]);
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
