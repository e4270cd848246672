/*
 * Stand-in for the WindVane web container's log helper (not the real SDK): hands on to android.util.Log.
 */
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
