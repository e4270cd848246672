package com.melmeno.weex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Utils {
    /** Whether the app is debuggable; false without a context. */
    public static boolean isDebug(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
