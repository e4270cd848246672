/*
 * Keeps pattern lock data in the private preferences file emas_patternlock: the pattern as a
 * lowercase hex SHA-256 digest, the wrong-entry count, and the show-trail flag. Checking compares
 * the entry's digest with the stored value and, failing that, the raw entry itself, rewriting a
 * raw match as a digest.
 */
package com.alibaba.emas.xcomponent.patternlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 手势密码相关数据的本地存储
 */
final class PatternLockSession {
    static void savePassword(Context context, String password) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("KEY_PASSWORD", digest(password));
        editor.apply();
    }

    static boolean checkPassword(Context context, String password) {
        String stored = getPassword(context);
        if (MessageDigest.isEqual(digest(password).getBytes(), stored.getBytes())) {
            return true;
        }
        // A stored value equal to the raw entry also passes and is re-saved as its digest. With
        // nothing stored, an empty entry matches the empty default, and the isEmpty check keeps
        // that case from writing anything.
        if (password.equals(stored)) {
            // 旧版本保存的数据，验证通过后转为摘要保存
            if (!TextUtils.isEmpty(stored)) {
                savePassword(context, password);
            }
            return true;
        }
        return false;
    }

    private static String digest(String password) {
        try {
            // SHA-256 over the UTF-8 bytes, written as 64 lowercase hex digits, two per byte.
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask strips sign extension: byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 0xF
                // is 10, giving 'a'; the low nibble 3 then gives '3'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must support both SHA-256 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    static String getPassword(Context context) {
        SharedPreferences sp = getPrefs(context);
        // The empty default means no pattern is stored, which is how isPatternSet reads it.
        return sp.getString("KEY_PASSWORD", "");
    }

    // 密码错误次数
    static int getErrorCount(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getInt("KEY_LOCUS_ERROR_NUM", 0);
    }

    static void setErrorCount(Context context, int num) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("KEY_LOCUS_ERROR_NUM", num);
        editor.apply();
    }

    static boolean isPatternSet(Context context) {
        String pwd = getPassword(context);
        if (TextUtils.isEmpty(pwd)) {
            return false;
        } else {
            return true;
        }
    }

    static void setShowLocusLine(Context context, boolean show) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("KEY_SHOW_LOCUS_LINE", show);
        editor.apply();
    }

    static boolean isShowLocusLine(Context context) {
        SharedPreferences sp = getPrefs(context);
        // The trail is shown unless it has been turned off.
        return sp.getBoolean("KEY_SHOW_LOCUS_LINE", true);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                "emas_patternlock", Context.MODE_PRIVATE);
    }
}
