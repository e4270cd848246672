/*
 * Stand-in for the maker's push service (not the real SDK): registration gives this install a
 * device id (kept in the app's preferences) and answers on the main thread, as the service does
 * once it is connected. No server is reached: whoever stands for the push server hands a
 * notification to deliverNotification, which shows it and tells the app's PushMessageReceiver.
 */
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

public class CloudPushService {
    private static final String CHANNEL = "push";
    private volatile String deviceId;
    private int lastNotificationId;

    public void register(Context context, String appKey, String appSecret, final CommonCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onFailed("10001", "appKey or appSecret is empty");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        final String registered = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deviceId = registered;
                callback.onSuccess("success");
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A notification from the push server: the app's receiver is told it arrived, and it is shown;
     * opening it (its content intent) tells the receiver it was opened.
     */
    public void deliverNotification(Context context, String title, String content, Map<String, String> extras) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Intent arrived = new Intent(PushMessageReceiver.ACTION_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, title).putExtra(PushMessageReceiver.EXTRA_CONTENT, content)
                .putExtra(PushMessageReceiver.EXTRA_EXTRAS, bundle);
        Intent opened = new Intent(arrived).setAction(PushMessageReceiver.ACTION_NOTIFICATION_OPENED);
        int id = ++lastNotificationId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
                .setContentText(content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
                .build());
        context.sendBroadcast(arrived);
    }
}
