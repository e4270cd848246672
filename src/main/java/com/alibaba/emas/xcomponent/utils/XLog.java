/*
 * Writes Android log output only while the global switch logEnabled is on, adding the prefix
 * "xcomponent." to each tag and filling "{}" placeholders in the message from the varargs. Every
 * d, w and e variant checks the switch before it formats anything, so nothing is built when
 * logging is off.
 */
package com.alibaba.emas.xcomponent.utils;

import android.util.Log;

import java.util.StringTokenizer;

public class XLog {
    /**
     * Public and mutable, so any caller can turn every method here on or off at runtime. It is off
     * by default.
     */
    public static boolean logEnabled = false;
    private static String logPrefix = "xcomponent.";

    static public void d(String tag, String message, Object... args) {
        if (!logEnabled) {
            return;
        }

        Log.d(logPrefix + tag, formatMessage(message, args));
    }

    /**
     * Splits the message on brace characters and interleaves the pieces with the arguments. For
     * example, "n={}" with args 1 and 2 gives the single token "n=". That produces "n=1", then
     * "|2", so the result is "n=1|2".
     */
    static private String formatMessage(String message, Object[] args) {
        if (args == null || args.length == 0) {
            return message;
        }

        StringTokenizer stringTokenizer = new StringTokenizer(message, "{}");
        StringBuilder resultBuilder = new StringBuilder();
        // When the message opens with a placeholder, each argument goes before its text piece. For
        // example, "{} done" with "x" gives "x done".
        boolean startWithBracket = message.indexOf("{}") == 0;
        for (Object item : args) {
            String logItem = toLogString(item);
            if (stringTokenizer.hasMoreTokens()) {
                String val = stringTokenizer.nextToken();
                if (startWithBracket) {
                    resultBuilder.append(logItem);
                    resultBuilder.append(val);
                } else {
                    resultBuilder.append(val);
                    resultBuilder.append(logItem);
                }
            } else {
                // more arguments than placeholders: append them separated by "|"
                resultBuilder.append("|");
                resultBuilder.append(logItem);
            }
        }
        // text after the last placeholder
        while (stringTokenizer.hasMoreTokens()) {
            resultBuilder.append(stringTokenizer.nextToken());
        }
        return resultBuilder.toString();
    }

    private static String toLogString(Object obj) {
        // Byte arrays are decoded with the platform default charset. A null argument throws inside
        // toString and is logged as an empty string.
        if (obj instanceof byte[]) {
            return new String((byte[]) obj);
        } else if (obj instanceof String) {
            return (String) obj;
        } else {
            try {
                return obj.toString();
            } catch (Throwable e) {
                return "";
            }
        }
    }


    static public void w(String tag, String message, Object... args) {
        if (!logEnabled) {
            return;
        }

        Log.w(logPrefix + tag, formatMessage(message, args));
    }


    static public void e(String tag, String message, Object... args) {
        if (!logEnabled) {
            return;
        }

        Log.e(logPrefix + tag, formatMessage(message, args));
    }

    /**
     * Java picks this overload over the varargs e when the third argument is a Throwable. The
     * message is passed through unformatted, and the stack trace goes to Log.
     */
    static public void e(String tag, String message, Throwable throwable) {
        if (!logEnabled) {
            return;
        }

        Log.e(logPrefix + tag, message, throwable);
    }
}
