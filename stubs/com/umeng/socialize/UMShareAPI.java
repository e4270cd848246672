/*
 * Stand-in for the social share and sign-in service (not the real SDK): no network; it answers
 * through the listeners given.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** A share or sign-in screen's result; the stand-in opens none, so there is nothing to route. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
