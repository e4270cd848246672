/*
 * Stand-in for the Weex engine (not the real SDK): CSS colours (#rgb, #rrggbb, names) to ints.
 */
package com.taobao.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {
    public static int getColor(String color, int defaultColor) {
        if (color == null) {
            return defaultColor;
        }
        String c = color.trim();
        if (c.length() == 4 && c.charAt(0) == '#') {
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
