/*
 * Stand-in for the Weex engine (not the real SDK): the engine's global environment.
 */
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    public static boolean sDebugMode = false;
    public static boolean sDebugServerConnectable = false;
    public static String sRemoteDebugProxyUrl = "";

    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isApkDebugable() {
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
