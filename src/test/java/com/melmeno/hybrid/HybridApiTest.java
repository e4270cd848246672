/*
 * Calls the hybrid container's JS bridge plugins by name through WVJsBridge.callMethod, as a page
 * would, then checks the state and result of the callback context that comes back. The tests cover
 * the Call plugin's permission round trip, the Navigator plugin with and without an app-supplied
 * adapter, Storage over the default shared preferences and through an adapter, and CustomToast.
 * Adapters are installed by re-initialising EmasHybrid with a config. The @After method
 * re-initialises it with an empty config so that no adapter carries over into the next test.
 */
package com.melmeno.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVResult;
import android.widget.Toast;

import com.melmeno.hybrid.api.navigator.INavigatorAdapter;
import com.melmeno.hybrid.api.storage.IStorageAdapter;
import com.taobao.demo.webview.HybridWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The plugins the app start registers, called by name as a page would. */
@RunWith(RobolectricTestRunner.class)
public class HybridApiTest {

    /**
     * Returns the callback context the plugin answers through, so tests read success or error from
     * it after the call, including answers that arrive later.
     */
    static WVCallBackContext call(android.content.Context context, String plugin, String action, String params) {
        return WVJsBridge.getInstance().callMethod(context, plugin, action, params);
    }

    /**
     * Asserts that the call failed and returns the "msg" entry of its result, which holds codes
     * such as HY_PARAM_ERR or the bridge's no-method value.
     */
    static Object msg(WVCallBackContext callback) {
        assertEquals(WVCallBackContext.State.ERROR, callback.getState());
        return callback.getResult().get("msg");
    }

    /**
     * Each call builds a new H5 activity on a fixed URL, so a test that needs a second screen
     * calls this again.
     */
    static HybridWebViewActivity screen() {
        return Robolectric.buildActivity(HybridWebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://h5.example/index.html"))).setup().get();
    }

    @After
    public void noAdapters() {
        // A bare config replaces any navigator or storage adapter that a test installed on the
        // shared EmasHybrid instance.
        EmasHybrid.getInstance().init(RuntimeEnvironment.getApplication(), new EmasHybridConfig());
    }

    /** The actions of the activities started since the last look, permission requests left out. */
    private static List<String> started(ShadowActivity shadow) {
        // Draining getNextStartedActivity empties the shadow's queue, so each call sees only the
        // intents started since the last one, listed as entries like "android.intent.action.CALL
        // tel:10086".
        List<String> started = new ArrayList<>();
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            // Permission requests are themselves started as activities whose action ends in
            // REQUEST_PERMISSIONS; skipping them leaves only the intents the plugin launched.
            if (!i.getAction().endsWith("REQUEST_PERMISSIONS")) {
                started.add(i.getAction() + " " + i.getDataString());
            }
        }
        return started;
    }

    @Test
    public void callDialsOrCallsAfterThePermissionAnswer() {
        HybridWebViewActivity activity = screen();
        ShadowActivity shadow = shadowOf(activity);
        String[] permissions = {Manifest.permission.CALL_PHONE};

        // The call stays pending while permission is asked for; the denial below completes it with
        // HY_NO_PERMISSION, and nothing is started.
        WVCallBackContext refused = call(activity, "Call", "call", "{\"phone\":\"10086\"}");
        int requestCode = shadow.getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("HY_NO_PERMISSION", msg(refused));
        assertEquals("[]", started(shadow).toString());

        // Android takes one permission request an activity at a time: ask from another screen
        activity = screen();
        shadow = shadowOf(activity);
        WVCallBackContext granted = call(activity, "Call", "call", "{\"phone\":\"10086\"}");
        // Nothing is started before the answer. The grant then starts ACTION_CALL for the number
        // and completes the pending call with success.
        assertEquals("[]", started(shadow).toString());
        // Reuses the request code recorded on the first screen, so the test relies on the plugin
        // asking with the same code each time.
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[" + Intent.ACTION_CALL + " tel:10086]", started(shadow).toString());
        assertEquals(WVCallBackContext.State.SUCCESS, granted.getState());

        // Once the permission is held, dial succeeds at once and starts ACTION_DIAL. An action the
        // plugin lacks, here hangUp, ends in an error state.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(WVCallBackContext.State.SUCCESS, call(activity, "Call", "dial", "{\"phone\":\"10010\"}").getState());
        assertEquals("[" + Intent.ACTION_DIAL + " tel:10010]", started(shadow).toString());
        assertEquals(WVCallBackContext.State.ERROR, call(activity, "Call", "hangUp", "{}").getState());
    }

    @Test
    public void navigatorPushOpensTheH5ScreenAndPopFinishesIt() {
        HybridWebViewActivity activity = screen();
        WVCallBackContext pushed = call(activity, "Navigator", "push", "{\"url\":\"//h5.example/next.html?id=3\"}");
        assertEquals(WVCallBackContext.State.SUCCESS, pushed.getState());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://h5.example/next.html?id=3", intent.getDataString());
        assertEquals(HybridWebViewActivity.class.getName(),
                intent.resolveActivity(activity.getPackageManager()).getClassName());

        // Empty params, params without a url, and empty pop params all fail with HY_PARAM_ERR.
        // Only a pop with parsable params, even "{}", finishes the activity.
        assertEquals("HY_PARAM_ERR", msg(call(activity, "Navigator", "push", "")));
        assertEquals("HY_PARAM_ERR", msg(call(activity, "Navigator", "push", "{\"title\":\"x\"}")));
        assertEquals("HY_PARAM_ERR", msg(call(activity, "Navigator", "pop", "")));
        assertFalse(activity.isFinishing());
        call(activity, "Navigator", "pop", "{}");
        assertTrue(activity.isFinishing());
    }

    public static class RecordingNavigator implements INavigatorAdapter {
        final List<String> calls = new ArrayList<>();
        boolean handles;

        @Override
        public boolean push(String params) {
            calls.add("push " + params);
            return handles;
        }

        @Override
        public boolean pop(String params) {
            calls.add("pop " + params);
            return handles;
        }

        public void share(String params) {
            calls.add("share " + params);
        }

        void hidden(String params) {
            calls.add("hidden " + params);
        }
    }

    @Test
    public void navigatorAdapterWinsAndTakesOtherActionsByPublicMethod() {
        HybridWebViewActivity activity = screen();
        RecordingNavigator adapter = new RecordingNavigator();
        EmasHybrid.getInstance().init(activity.getApplication(), new EmasHybridConfig().setNavigatorAdapter(adapter));

        // With handles still false, the adapter is asked first, but the plugin then starts the H5
        // screen itself.
        call(activity, "Navigator", "push", "{\"url\":\"http://h5.example/a\"}");
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
        // Once handles is true, push and pop both end in success with no activity started and no
        // finish, because the adapter took them.
        adapter.handles = true;
        assertEquals(WVCallBackContext.State.SUCCESS, call(activity, "Navigator", "push", "{\"url\":\"http://h5.example/b\"}").getState());
        assertEquals(WVCallBackContext.State.SUCCESS, call(activity, "Navigator", "pop", "{}").getState());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Other actions reach the public adapter method of the same name. The package-private
        // hidden method and the absent fly both give the bridge's no-method message.
        assertEquals(WVCallBackContext.State.SUCCESS, call(activity, "Navigator", "share", "{\"to\":\"x\"}").getState());
        assertEquals(WVResult.RET_NO_METHOD, msg(call(activity, "Navigator", "hidden", "{}")));
        assertEquals(WVResult.RET_NO_METHOD, msg(call(activity, "Navigator", "fly", "{}")));
        assertEquals("[push {\"url\":\"http://h5.example/a\"}, push {\"url\":\"http://h5.example/b\"}, pop {}, share {\"to\":\"x\"}]",
                adapter.calls.toString());
    }

    @Test
    public void storageKeepsItemsInTheAppPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        // setItem writes to the default shared preferences, as the direct read below confirms.
        // After removeItem, getItem answers an empty string rather than failing.
        assertEquals(WVCallBackContext.State.SUCCESS, call(app, "Storage", "setItem", "{\"key\":\"k\",\"value\":\"v1\"}").getState());
        assertEquals("v1", call(app, "Storage", "getItem", "{\"key\":\"k\"}").getResult().get("data"));
        assertEquals("v1", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("k", null));
        assertEquals(WVCallBackContext.State.SUCCESS, call(app, "Storage", "removeItem", "{\"key\":\"k\"}").getState());
        assertEquals("", call(app, "Storage", "getItem", "{\"key\":\"k\"}").getResult().get("data"));

        // A missing key, empty params or null params give HY_PARAM_ERR, whereas params that are
        // not JSON give HY_FAILED.
        assertEquals("HY_PARAM_ERR", msg(call(app, "Storage", "setItem", "{\"value\":\"v\"}")));
        assertEquals("HY_PARAM_ERR", msg(call(app, "Storage", "getItem", "")));
        assertEquals("HY_PARAM_ERR", msg(call(app, "Storage", "removeItem", null)));
        assertEquals("HY_FAILED", msg(call(app, "Storage", "setItem", "not json")));
    }

    @Test
    public void storageAdapterAnswersWhenItHandlesTheCall() {
        Application app = RuntimeEnvironment.getApplication();
        // This adapter claims setItem only when the params contain "mine", always answers getItem
        // itself and never claims removeItem. Unclaimed calls fall through to the preference
        // store.
        EmasHybrid.getInstance().init(app, new EmasHybridConfig().setStorageAdapter(new IStorageAdapter() {
            @Override
            public boolean setItem(String params, WVCallBackContext callback) {
                return params.contains("mine");
            }

            @Override
            public boolean getItem(String params, WVCallBackContext callback) {
                WVResult result = new WVResult();
                result.addData("data", "from adapter");
                callback.success(result);
                return true;
            }

            @Override
            public boolean removeItem(String params, WVCallBackContext callback) {
                return false;
            }
        }));
        call(app, "Storage", "setItem", "{\"key\":\"mine\",\"value\":\"a\"}");
        call(app, "Storage", "setItem", "{\"key\":\"ours\",\"value\":\"b\"}");
        assertEquals("from adapter", call(app, "Storage", "getItem", "{\"key\":\"ours\"}").getResult().get("data"));
        // The unclaimed setItem for "ours" reached preferences and the claimed one for "mine" did
        // not, yet getItem still returned the adapter's value for "ours".
        assertEquals("b", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("ours", null));
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("mine"));
    }

    @Test
    public void customToastShowsTheContent() {
        Application app = RuntimeEnvironment.getApplication();
        // The action name sets the toast length: "long" gives LENGTH_LONG and "short" gives
        // LENGTH_SHORT.
        call(app, "CustomToast", "long", "{\"content\":\"saved\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        call(app, "CustomToast", "short", "{\"content\":\"hi\"}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
