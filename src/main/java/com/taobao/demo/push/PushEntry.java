/*
 * Registers the device with the cloud push service and passes received or clicked push messages on
 * to script-side callbacks. init stores the Application, creates the notification channel,
 * initializes the push factory and registers with the key and secret. On success it caches the
 * device ID for getDeviceId. Each add method keeps one callback list, and each handle method
 * converts a MessageModal to JSON and invokes the non-null entries of its list. All state is
 * static and shared across the process.
 */
package com.taobao.demo.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

public class PushEntry {
    private static final String TAG = "push";
    private static Application application;

    private static final String mPushAppkey = "YOUR_PUSH_APP_KEY";
    private static final String mPushAppsecret = "YOUR_PUSH_APP_SECRET";
    /**
     * Stays empty until registration succeeds, so getDeviceId returns "" before then or after a
     * failure.
     */
    private static String deviceId = "";

    private static List<NotificationHandlerBean> mNotificationClickHandler = new ArrayList<>();
    private static List<NotificationHandlerBean> mNotificationHandler = new ArrayList<>();
    public static void init(Application application) {
        // Must be assigned first because createNotificationChannel reads it.
        PushEntry.application = application;
        createNotificationChannel();
        PushServiceFactory.init(application);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(application, mPushAppkey
                , mPushAppsecret, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i("-------推送注册成功------",pushService.getDeviceId());
                        deviceId = pushService.getDeviceId();
                    }
                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.d(TAG, "-------推送注册失败------"+errorCode+" -- errorMessage:"+errorMessage);
                    }
                });
    }

    private static void createNotificationChannel() {
        // 创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications posted on channel id "1" get the high importance, lights and vibration
            // set below.
            NotificationChannel mChannel = new NotificationChannel("1", "中南销售通", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("销售通推送通知渠道");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate between wait and vibrate durations in milliseconds, starting with a
            // 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void addNotificationHandler(Context context, JSCallback handler) {
        // Replaces the whole list, so only the most recent handler is kept and earlier ones stop
        // receiving notices.
        mNotificationHandler = new ArrayList<>();
        mNotificationHandler.add(new NotificationHandlerBean(context, handler));
    }

    public static void addNotificationClickHandler(Context context,JSCallback handler) {
        // Uses the same replace-on-add rule as above, here for click events.
        mNotificationClickHandler = new ArrayList<>();
        mNotificationClickHandler.add(new NotificationHandlerBean(context,handler));
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void handleReceiveNotice(MessageModal data){
        // Rebuilds the list without null entries; when none remain, it returns before converting
        // the data.
        mNotificationHandler = removeNull(mNotificationHandler);
        if (mNotificationHandler.size() == 0) {
            return;
        }
        for (int i = 0; i < mNotificationHandler.size(); i++) {
            // Round-tripping through a JSON string turns the MessageModal's properties into a
            // JSONObject that the callback can read; invokeAndKeepAlive lets the same callback
            // fire again for later notices.
            mNotificationHandler.get(i).callback.invokeAndKeepAlive(JSONObject.parseObject(JSONObject.toJSONString(data)));
        }
    }

    public static void handleClickNotice(MessageModal data) throws JSONException {
        mNotificationClickHandler = removeNull(mNotificationClickHandler);
        if (mNotificationClickHandler.size() == 0) {
            return;
        }
        for (int i = 0; i < mNotificationClickHandler.size(); i++) {
            mNotificationClickHandler.get(i).callback.invokeAndKeepAlive(JSONObject.parseObject(JSONObject.toJSONString(data)));
        }
    }

    //移除小数组中不存在的成员
    public static <T> List<T> removeNull(List<? extends T> list) {
        // Copies into a new list instead of filtering in place, so the caller's list is untouched;
        // for example, [a, null, b] gives [a, b], and an empty input gives an empty list.
        List<T> resultList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                resultList.add(list.get(i));
            }
        }
        return resultList;
    }


    /**
     * Pairs a script callback with the Context it was registered from; only the callback is read
     * in this class.
     */
    private static class NotificationHandlerBean{
        Context context;
        JSCallback callback;
        NotificationHandlerBean(Context context,JSCallback callback){
            this.context = context;
            this.callback = callback;
        }
    }
}
