/*
 * Logs errors under one tag; String.valueOf turns a null message into "null".
 */
package com.melmeno.weex.util;

import android.util.Log;

/** The Weex library's log. */
public class EWLog {
    private static final String TAG = "EmasWeex";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
