/*
 * Static entry points for the pattern lock. set, auth and change open PatternLockAuthActivity,
 * carrying a mode and a force flag as intent extras; isSet and showLine go straight to the stored
 * preferences through PatternLockSession. Every method returns without acting, or returns false,
 * when the context is null.
 */
package com.alibaba.emas.xcomponent.patternlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 手势密码操作类
 */

public final class PatternLock {

    /**
     * 设置操作
     *
     * @param context
     */
    public static void set(Context context) {
        if (context != null) {
            // The screen turns this into change mode if a pattern is already stored.
            launchAuthActivity(context, PatternAuthType.AUTH_SETTING, false);
        }
    }

    /**
     * 是否已经设置过
     *
     * @param context
     * @return
     */
    public static boolean isSet(Context context) {
        if (context != null) {
            return PatternLockSession.isPatternSet(context);
        }
        return false;
    }

    /**
     * 验证操作
     *
     * @param context
     */
    public static void auth(Context context, boolean force) {
        if (context != null) {
            // With no pattern stored, the screen switches to setting; force hides its close button
            // and blocks the back key.
            launchAuthActivity(context, PatternAuthType.AUTH_IDENTIFY, force);
        }
    }

    /**
     * 修改操作
     *
     * @param context
     */
    public static void change(Context context) {
        if (context != null) {
            launchAuthActivity(context, PatternAuthType.AUTH_CHANGEAUTH, false);
        }
    }

    /**
     * 设置是否显示手势轨迹
     */
    public static void showLine(Context context, boolean show) {
        if (context != null) {
            PatternLockSession.setShowLocusLine(context, show);
        }
    }

    private static void launchAuthActivity(Context context, @PatternAuthType int authType, boolean force) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PatternLockAuthActivity.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PatternLockAuthActivity.KEY_AUTH_TYPE, authType);
        intent.putExtra(PatternLockAuthActivity.KEY_FORCE, force);
        context.startActivity(intent);
    }
}
