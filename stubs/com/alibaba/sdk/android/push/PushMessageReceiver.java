/*
 * Stand-in for the maker's push service (not the real SDK): the app's side of delivery. The
 * service broadcasts to the app's package each notification that arrives (ACTION_NOTIFICATION)
 * and each one the user opens (ACTION_NOTIFICATION_OPENED); a subclass declared in the manifest
 * for both actions gets them as calls with title, content and the string extras.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_EXTRAS = "extras";

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extras = new HashMap<>();
        Bundle bundle = intent.getBundleExtra(EXTRA_EXTRAS);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.getString(key));
            }
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            onNotification(context, title, content, extras);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, title, content, extras);
        }
    }

    protected abstract void onNotification(Context context, String title, String content, Map<String, String> extras);

    protected abstract void onNotificationOpened(Context context, String title, String content, Map<String, String> extras);
}
