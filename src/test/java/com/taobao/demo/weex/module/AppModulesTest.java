/*
 * Opens WeexActivity instances and calls the push, sms and exit modules by name. Outcomes are
 * checked in the instance's recorded JS callbacks, in Robolectric's notification and telephony
 * shadows, and in the activities that get started. calls() narrows the recorded callbacks to one
 * id, keeping their order, so each test can count and read what a single handler received.
 */
package com.taobao.demo.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The push, sms and exit modules as DemoApplication registers them, called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {

    private static WeexActivity open() {
        // An empty intent opens the default page.
        return Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get();
    }

    /** Data sent to the callback id, each {data, keepAlive}. */
    static List<Object[]> calls(WXSDKInstance instance, String id) {
        List<Object[]> calls = new ArrayList<>();
        for (Object[] call : instance.getJSCallbacks()) {
            if (id.equals(call[0])) {
                // Drops the id and keeps data (index 1) and keepAlive (index 2).
                calls.add(new Object[]{call[1], call[2]});
            }
        }
        return calls;
    }

    @Test
    public void exitAppFinishesEveryOpenActivity() {
        WeexActivity first = open();
        WeexActivity second = open();
        // Calling exit from the second page also finishes the first one, which shows the module
        // reaches every open activity.
        second.getWXSDKInstance().callModuleMethod("exit", "exitApp", "cb");
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void pushStartMakesChannelAndGetDeviceIdGivesTheRegisteredId() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "1" exists before any activity opens, so it was made during application startup.
        assertNotNull(manager.getNotificationChannel("1"));
        WXSDKInstance instance = open().getWXSDKInstance();
        // Runs posted main-thread work before the device id is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        instance.callModuleMethod("push", "getDeviceId", "id");
        String registered = PushServiceFactory.getCloudPushService().getDeviceId();
        // The page receives the same non-empty id that the push service reports.
        assertFalse(registered.isEmpty());
        assertEquals(registered, calls(instance, "id").get(0)[0]);
    }

    @Test
    public void deliveredAndOpenedNotificationsReachTheNewestHandlers() throws Exception {
        WXSDKInstance instance = open().getWXSDKInstance();
        // "new" replaces "old". The null calls that follow leave the newest handlers in place,
        // because "new" still receives both notifications.
        instance.callModuleMethod("push", "setNotificationHandler", "old");
        instance.callModuleMethod("push", "setNotificationHandler", "new");
        instance.callModuleMethod("push", "setNotificationHandler", (Object) null);
        instance.callModuleMethod("push", "setNotificationClickHandler", "click");
        instance.callModuleMethod("push", "setNotificationClickHandler", (Object) null);
        Context app = RuntimeEnvironment.getApplication();

        PushServiceFactory.getCloudPushService().deliverNotification(app, "Order", "Shipped",
                Collections.singletonMap("orderId", "42"));
        PushServiceFactory.getCloudPushService().deliverNotification(app, "Order", "Delivered",
                Collections.<String, String>emptyMap());
        shadowOf(Looper.getMainLooper()).idle();

        // Only the newest handler gets the two deliveries, in order, with keepAlive true and the
        // extras map passed through as extraMap.
        assertTrue(calls(instance, "old").isEmpty());
        List<Object[]> received = calls(instance, "new");
        assertEquals(2, received.size());
        Map<?, ?> first = (Map<?, ?>) received.get(0)[0];
        assertEquals("Order", first.get("title"));
        assertEquals("Shipped", first.get("content"));
        assertEquals("42", ((Map<?, ?>) first.get("extraMap")).get("orderId"));
        assertEquals(true, received.get(0)[1]);
        assertEquals("Delivered", ((Map<?, ?>) received.get(1)[0]).get("content"));
        // Delivery alone does not trigger the click handler.
        assertTrue(calls(instance, "click").isEmpty());

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Each delivery also posts a notification, giving two.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            if ("Shipped".equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                // Only the Shipped notification is opened, by sending its content intent.
                notification.contentIntent.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> opened = calls(instance, "click");
        // The click handler receives exactly that one notification, with keepAlive true.
        assertEquals(1, opened.size());
        assertEquals("Shipped", ((Map<?, ?>) opened.get(0)[0]).get("content"));
        assertEquals(true, opened.get(0)[1]);
    }

    @Test
    public void smsAndPhoneOpenTheirAppsAndAnsweredCallEndCallsBack() {
        WeexActivity activity = open();
        WXSDKInstance instance = activity.getWXSDKInstance();
        instance.callModuleMethod("sms", "send", "10086", "hello");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // send opens the SMS app with an smsto URI and the text in sms_body.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        instance.callModuleMethod("sms", "callPhone", "10010");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // callPhone opens the dialer for the number instead of placing the call.
        assertEquals("tel:10010", dial.getDataString());

        instance.callModuleMethod("sms", "addPhoneCallListener", "call");
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // a call that rings and is not answered ends without a callback
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls(instance, "call").isEmpty());
        // an answered call's end calls back once; a later call finds no callback
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10010");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10010");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10000");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10000");
        shadowOf(Looper.getMainLooper()).idle();
        // One callback in total: the first answered call's end. The second answered call adds
        // none, so the listener reports only once.
        assertEquals(1, calls(instance, "call").size());
    }
}
