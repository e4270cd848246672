/*
 * Stand-in for the Weex engine (not the real SDK): reads JS values as Java types.
 */
package com.taobao.weex.utils;

public class WXUtils {
    public static String getString(Object value, String df) {
        return value == null ? df : value.toString();
    }

    public static Float getFloat(Object value, Float df) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? df : Float.valueOf(value.toString().trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return df;
        }
    }

    public static Integer getInteger(Object value, Integer df) {
        Float f = getFloat(value, null);
        return f == null ? df : Integer.valueOf(f.intValue());
    }

    public static int getInt(Object value) {
        return getInteger(value, 0);
    }

    public static Boolean getBoolean(Object value, Boolean df) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return df;
        }
        String s = value.toString().trim();
        return "true".equalsIgnoreCase(s) ? Boolean.TRUE : "false".equalsIgnoreCase(s) ? Boolean.FALSE : df;
    }
}
