package com.taobao.demo.push;

import android.content.Context;

import com.alibaba.sdk.android.push.PushMessageReceiver;

import java.util.Map;

/**
 * Hands each notification the push service delivers, and each one the user opens, to PushEntry,
 * which passes it on to the JS handlers.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String content, Map<String, String> extras) {
        PushEntry.handleReceiveNotice(new MessageModal(title, content, extras));
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String content, Map<String, String> extras) {
        PushEntry.handleClickNotice(new MessageModal(title, content, extras));
    }
}
