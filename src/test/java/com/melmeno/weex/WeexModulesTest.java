/*
 * Tests three Weex modules through callModuleMethod: location reload and replace, packageHelper
 * app lookup and launch, and WeexInspectorManager start and stop. A page's getRenderCount shows
 * whether a call rendered it again. The inspector test changes static WXEnvironment debug fields,
 * and @After resets them so they do not leak into other tests.
 */
package com.melmeno.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.melmeno.weex.inspector.WeexInspectorManager;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {

    private static WXSDKInstance page() {
        return Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get().getWXSDKInstance();
    }

    /**
     * These fields are static and outlive a test, so the inspector test's values would otherwise
     * carry over into later tests.
     */
    @After
    public void resetDebugFlags() {
        WXEnvironment.sDebugMode = false;
        WXEnvironment.sDebugServerConnectable = false;
        WXEnvironment.sRemoteDebugProxyUrl = "";
    }

    @Test
    public void locationReloadAndReplaceRenderThePageAgain() {
        WXSDKInstance instance = page();
        String url = instance.getBundleUrl();
        int renders = instance.getRenderCount();

        // reload renders the same bundle URL exactly once more.
        instance.callModuleMethod("location", "reload", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(renders + 1, instance.getRenderCount());
        assertEquals(url, instance.getBundleUrl());

        // An empty URL is ignored: the count stays at one extra render.
        instance.callModuleMethod("location", "replace", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(renders + 1, instance.getRenderCount());

        // A real URL renders again and becomes the page's bundle URL.
        instance.callModuleMethod("location", "replace", "http://pages.example/next.js");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(renders + 2, instance.getRenderCount());
        assertEquals("http://pages.example/next.js", instance.getBundleUrl());
    }

    @Test
    public void packageHelperFindsAndOpensInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        // This instance wraps the application rather than an activity.
        WXSDKInstance instance = new WXSDKInstance(app);
        // The argument is a JSON string whose "name" key holds the package; with the key missing
        // the result is false, not an error.
        assertEquals(true, instance.callModuleMethod("packageHelper", "isAppInstalled", "{\"name\":\"" + app.getPackageName() + "\"}"));
        assertEquals(false, instance.callModuleMethod("packageHelper", "isAppInstalled", "{\"name\":\"com.unknown.app\"}"));
        assertEquals(false, instance.callModuleMethod("packageHelper", "isAppInstalled", "{\"other\":\"" + app.getPackageName() + "\"}"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.other.app";
        info.activityInfo.name = "com.other.app.Main";
        // Lets the shadow package manager resolve a launcher activity for com.other.app, which has
        // no real install.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        ShadowApplication shadowApp = shadowOf(app);

        instance.callModuleMethod("packageHelper", "openApp", "{}");
        instance.callModuleMethod("packageHelper", "openApp", "{\"name\":\"com.unknown.app\"}");
        // Neither an empty request nor an unresolved package starts anything.
        assertNull(shadowApp.getNextStartedActivity());

        instance.callModuleMethod("packageHelper", "openApp", "{\"name\":\"com.other.app\"}");
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals("com.other.app.Main", started.getComponent().getClassName());
        // The start comes from a non-activity context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void inspectorStartsOnlyInDebugWithDevtoolAndReloads() {
        Application app = RuntimeEnvironment.getApplication();
        WXSDKInstance instance = page();
        int renders = instance.getRenderCount();

        assertFalse(WeexInspectorManager.startInspector(null, app));
        // A URI without the _wx_devtool query parameter is refused, and neither the debug flag nor
        // the render count changes.
        assertFalse(WeexInspectorManager.startInspector(Uri.parse("http://devtool.example/?page=1"), app));
        assertFalse(WXEnvironment.sDebugMode);
        assertEquals(renders, instance.getRenderCount());

        Uri devtool = Uri.parse("http://devtool.example/?_wx_devtool=ws%3A%2F%2Flocalhost%3A8088%2FdebugProxy%2Fnative");
        assertTrue(WeexInspectorManager.startInspector(devtool, app));
        assertTrue(WXEnvironment.sDebugMode);
        assertTrue(WXEnvironment.sDebugServerConnectable);
        assertEquals("ws://localhost:8088/debugProxy/native", WXEnvironment.sRemoteDebugProxyUrl);
        // Starting the inspector reloads the open page once; stopping it reloads again, giving
        // renders + 2.
        assertEquals(renders + 1, instance.getRenderCount());

        WeexInspectorManager.stopInspector();
        assertFalse(WXEnvironment.sDebugMode);
        assertFalse(WXEnvironment.sDebugServerConnectable);
        assertEquals(renders + 2, instance.getRenderCount());

        // a release build refuses
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(WeexInspectorManager.startInspector(devtool, app));
        assertFalse(WXEnvironment.sDebugMode);
    }
}
