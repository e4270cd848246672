/*
 * Stand-in for the Weex engine (not the real SDK): screen sizes and the 750-wide viewport scale.
 */
package com.taobao.weex.utils;

import android.content.Context;

import com.taobao.weex.WXEnvironment;

public class WXViewUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getRealSubPxByWidth(float pxValue, int instanceViewPortWidth) {
        Context context = WXEnvironment.getApplication();
        if (context == null || instanceViewPortWidth <= 0) {
            return pxValue;
        }
        return pxValue * getScreenWidth(context) / instanceViewPortWidth;
    }
}
