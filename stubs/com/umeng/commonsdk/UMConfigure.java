/*
 * Stand-in for the social share and sign-in service (not the real SDK): its start-up with the
 * app's key. No network: the key is only logged.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String secret) {
        Log.i("UMConfigure", "started for " + context.getPackageName() + " with key " + appKey + ", channel " + channel);
    }
}
