/*
 * Exercises the social Weex module of a Robolectric-built WeexActivity by calling its methods by
 * name through the WXSDKInstance, each with a callback id. Where a method opens a screen for a
 * result, answer plays that screen back with a chosen result code and data. assertCalls then
 * checks the ordered maps that id received. The last test nulls SocialManager's static singleton
 * by reflection, so its final calls run with no services in place.
 */
package com.taobao.demo.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.alibaba.emas.xcomponent.social.SocialManager;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The social module as DemoApplication registers it, over the share and sign-in services. */
@RunWith(RobolectricTestRunner.class)
public class WXSocialModuleTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own activity
     * driven through setup() and its own instance.
     */
    private final WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get();
    private final WXSDKInstance instance = activity.getWXSDKInstance();

    /** The next screen the services opened with this action, answered with the result. */
    public static Intent answer(Activity activity, String action, int resultCode, Intent result) {
        ShadowActivity shadow = shadowOf(activity);
        // Each pass pops one started-for-result intent; intents whose action does not match are
        // dropped for good, so a later answer call cannot find them.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(next.intent.getAction())) {
                // receiveResult delivers the result to the activity's onActivityResult with the
                // request code recorded for that intent, which is how the services learn the
                // outcome.
                shadow.receiveResult(next.intent, resultCode, result);
                return next.intent;
            }
        }
        // Reached once the queue is empty, so it fails when the module opened no screen with this
        // action.
        throw new AssertionError("no screen opened for " + action);
    }

    /**
     * Takes alternating keys and values, e.g. map("a","1","b","2") gives {a=1, b=2}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later
     * value.
     */
    public static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private void assertCalls(String id, Map<?, ?>... expected) {
        List<Object[]> calls = AppModulesTest.calls(instance, id);
        // The number of calls must match exactly, so an extra or missing callback fails even when
        // the listed maps match.
        assertEquals(expected.length, calls.size());
        for (int i = 0; i < expected.length; i++) {
            // Map equality ignores entry order but compares value types, so a value that is not a
            // String would not equal the String expected here.
            assertEquals(expected[i], calls.get(i)[0]);
            // The second element must be true for every call but the last, which must be false;
            // with one expected map, that single call must carry false.
            assertEquals(i < expected.length - 1, calls.get(i)[1]);
        }
    }

    @Test
    public void webShareWithoutImageCompletes() {
        instance.callModuleMethod("social", "share", "weixin",
                "{\"url\":\"https://shop.example/p/1\",\"title\":\"Sale\",\"content\":\"Half price\"}", "s");
        // RESULT_OK with no data is enough for a share to complete.
        Intent screen = answer(activity, Intent.ACTION_SEND, Activity.RESULT_OK, null);
        assertEquals("WEIXIN", screen.getStringExtra("platform"));
        assertEquals("https://shop.example/p/1", screen.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sale", screen.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Half price", screen.getStringExtra("description"));
        // The JSON has no img key, so the send screen carries no thumb extra.
        assertNull(screen.getStringExtra("thumb"));
        assertCalls("s", map("wx_status", "start", "wx_platform", "weixin"),
                map("wx_status", "complete", "wx_platform", "weixin"));
    }

    @Test
    public void shareBoardReportsThePickedPlatform() {
        instance.callModuleMethod("social", "showShareBoard", Arrays.asList("qq", "nope", "weibo"), "b");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The unknown name "nope" is left off the board and "weibo" is listed as "sina".
        assertEquals(Arrays.asList("qq", "sina"), Arrays.asList(shadowOf(board).getItems()));
        shadowOf(board).clickOnItem(1);
        // Clicking item 1 ("sina") reports the name as the page passed it, "weibo", in a single
        // call with no status.
        assertCalls("b", map("wx_platform", "weibo"));
    }

    @Test
    public void authorizeSignsInAndRevokeSignsOut() {
        // isAuthorized answers synchronously through the return value of callModuleMethod rather
        // than through a callback.
        assertEquals(false, instance.callModuleMethod("social", "isAuthorized", "qq"));
        instance.callModuleMethod("social", "authorize", "qq", "a");
        Intent signIn = answer(activity, UMShareAPI.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra("uid", "u1").putExtra("name", "Li"));
        assertEquals("QQ", signIn.getStringExtra("platform"));
        // The uid and name extras of the sign-in result are copied into the complete map.
        assertCalls("a", map("wx_status", "start", "wx_platform", "qq"),
                map("wx_status", "complete", "wx_platform", "qq", "uid", "u1", "name", "Li"));
        assertEquals(true, instance.callModuleMethod("social", "isAuthorized", "qq"));
        // Signing in to qq does not mark weibo as signed in.
        assertEquals(false, instance.callModuleMethod("social", "isAuthorized", "weibo"));

        instance.callModuleMethod("social", "revokeAuthorize", "qq", "r");
        // Revoking opens no screen; both maps arrive without any answer call.
        assertCalls("r", map("wx_status", "start", "wx_platform", "qq"),
                map("wx_status", "complete", "wx_platform", "qq"));
        assertEquals(false, instance.callModuleMethod("social", "isAuthorized", "qq"));
    }

    @Test
    public void failuresReachTheCallbackAsMaps() throws Exception {
        instance.callModuleMethod("social", "share", "line", "{\"url\":\"https://shop.example\"}", "unknown");
        // An unaccepted platform fails at once with a single call, no start, and no wx_platform
        // key.
        assertCalls("unknown", map("wx_status", "fail", "wx_errMsg", "invalid platform"));
        instance.callModuleMethod("social", "share", "qq", "{\"img\":\"https://shop.example/a.png\"}", "cancel");
        answer(activity, Intent.ACTION_SEND, Activity.RESULT_CANCELED, null);
        assertCalls("cancel", map("wx_status", "start", "wx_platform", "qq"),
                map("wx_status", "cancel", "wx_platform", "qq"));
        instance.callModuleMethod("social", "share", "qzone", "{}", "empty");
        // An empty JSON answers error after start without opening a screen, so no answer call is
        // made here.
        assertCalls("empty", map("wx_status", "start", "wx_platform", "qzone"),
                map("wx_status", "error", "wx_platform", "qzone", "wx_errMsg", "nothing to share"));

        instance.callModuleMethod("social", "authorize", "weibo", "noUid");
        answer(activity, UMShareAPI.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent());
        // An OK sign-in result without a uid counts as an error, with wx_errCode "2" given as a
        // string.
        assertCalls("noUid", map("wx_status", "start", "wx_platform", "weibo"),
                map("wx_status", "error", "wx_platform", "weibo", "wx_errCode", "2", "wx_errMsg", "sign-in failed"));
        instance.callModuleMethod("social", "authorize", "weibo", "back");
        answer(activity, UMShareAPI.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertCalls("back", map("wx_status", "start", "wx_platform", "weibo"),
                map("wx_status", "cancel", "wx_platform", "weibo", "wx_errCode", "2"));
        instance.callModuleMethod("social", "revokeAuthorize", "weibo", "out");
        assertCalls("out", map("wx_status", "start", "wx_platform", "weibo"),
                map("wx_status", "error", "wx_platform", "weibo", "wx_errCode", "1", "wx_errMsg", "not signed in"));

        // a null callback still signs in
        instance.callModuleMethod("social", "authorize", "weixin", null);
        answer(activity, UMShareAPI.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("uid", "u2"));
        // With a null callback there is nothing to assert on, so the sign-in is checked through
        // isAuthorized.
        assertTrue((Boolean) instance.callModuleMethod("social", "isAuthorized", "weixin"));

        // no services registered (a fresh manager; the next app start registers them again)
        Field manager = SocialManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // A static field is set with a null target; from here each method below answers with the
        // single init error map instead of start.
        manager.set(null, null);
        instance.callModuleMethod("social", "share", "qq", "{}", "noShare");
        instance.callModuleMethod("social", "showShareBoard", Arrays.asList("qq"), "noBoard");
        instance.callModuleMethod("social", "authorize", "qq", "noAuth");
        Map<String, String> initError = map("wx_status", "fail", "wx_errMsg", "init error");
        assertCalls("noShare", initError);
        assertCalls("noBoard", initError);
        assertCalls("noAuth", initError);
        // With no services in place, isAuthorized returns false rather than throwing, even for an
        // unknown name.
        assertEquals(false, instance.callModuleMethod("social", "isAuthorized", "nope"));
    }
}
