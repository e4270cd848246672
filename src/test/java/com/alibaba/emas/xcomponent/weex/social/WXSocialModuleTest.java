/*
 * Exercises the social module directly on an instance built over a Robolectric activity, without
 * going through any registered name. The share and authorize calls start screens that the shared
 * answer helper finishes with a chosen result code. The test reads the second and fourth recorded
 * callbacks as the final outcomes of the share and the sign-in. Clearing the SocialManager
 * singleton by reflection then leaves no auth service, so isAuthorized is false and
 * revokeAuthorize fails with "init error".
 */
package com.alibaba.emas.xcomponent.weex.social;

import static com.taobao.demo.weex.module.WXSocialModuleTest.answer;
import static com.taobao.demo.weex.module.WXSocialModuleTest.map;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.emas.xcomponent.social.SocialManager;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The library's social module (not registered by the app) over the services SocialManager holds. */
@RunWith(RobolectricTestRunner.class)
public class WXSocialModuleTest {

    @Test
    public void webShareCompletesAndSignInErrorCarriesCodeAndMessage() throws Exception {
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        WXSocialModule module = new WXSocialModule();
        module.mWXSDKInstance = instance;

        module.share("qzone", map("url", "https://shop.example/p/2", "img", "https://shop.example/p/2.png"),
                new SimpleJSCallback(instance.getInstanceId(), "s"));
        // answer finishes the ACTION_SEND screen with RESULT_OK and returns the intent it
        // answered, which carries the image URL as the "thumb" extra.
        Intent screen = answer(activity, Intent.ACTION_SEND, Activity.RESULT_OK, null);
        assertEquals("https://shop.example/p/2.png", screen.getStringExtra("thumb"));

        module.authorize("weixin", new SimpleJSCallback(instance.getInstanceId(), "a"));
        // A RESULT_FIRST_USER answer to the sign-in screen produces the error map checked below,
        // with code "2" and its message.
        answer(activity, UMShareAPI.ACTION_SIGN_IN, Activity.RESULT_FIRST_USER, null);

        // Two calls leave four entries: index 1 holds the share outcome and index 3 the sign-in
        // outcome.
        assertEquals(4, instance.getJSCallbacks().size());
        assertEquals(map("wx_status", "complete", "wx_platform", "qzone"), instance.getJSCallbacks().get(1)[1]);
        assertEquals(map("wx_status", "error", "wx_platform", "weixin", "wx_errCode", "2", "wx_errMsg", "sign-in failed"),
                instance.getJSCallbacks().get(3)[1]);

        // no auth service registered (a fresh manager; the next app start registers them again)
        Field manager = SocialManager.class.getDeclaredField("instance");
        // The static field is reached by getDeclaredField, so setAccessible is needed before it
        // can be written; the null stays in place for any later test in the same process.
        manager.setAccessible(true);
        manager.set(null, null);
        // With no auth service, isAuthorized answers false, and revokeAuthorize answers through
        // its callback with a fail status and no platform key.
        assertEquals(false, module.isAuthorized("qq"));
        module.revokeAuthorize("qq", new SimpleJSCallback(instance.getInstanceId(), "r"));
        assertEquals(5, instance.getJSCallbacks().size());
        assertEquals(map("wx_status", "fail", "wx_errMsg", "init error"), instance.getJSCallbacks().get(4)[1]);
    }
}
