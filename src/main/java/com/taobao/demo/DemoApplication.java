package com.taobao.demo;

import android.app.Activity;
import android.app.Application;

import com.alibaba.emas.xcomponent.weex.base.WXNotificationChecker;
import com.alibaba.emas.xcomponent.weex.base.WXQRCodeModule;
import com.alibaba.emas.xcomponent.weex.base.WXScreenShotListener;
import com.alibaba.emas.xcomponent.weex.base.WXShakeDetector;
import com.alibaba.emas.xcomponent.weex.base.adapter.DefaultWebSocketAdapterFactory;
import com.alibaba.emas.xcomponent.weex.imgpicker.WXImagePickerModule;
import com.alibaba.emas.xcomponent.weex.scan.WXQRCodeScannerComponent;
import com.melmeno.lib.common.EmasClient;
import com.taobao.demo.push.PushEntry;
import com.taobao.weex.WXSDKEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the EMAS client, push and the Weex engine, and keeps the open activities so that the
 * whole app can be left at once.
 */
public class DemoApplication extends Application {
    private static final List<Activity> sActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        EmasClient.init(this);
        PushEntry.init(this);
        WXSDKEngine.initialize(this, new WXSDKEngine.InitConfig.Builder()
                .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory())
                .build());
        WXSDKEngine.registerModule("notificationChecker", WXNotificationChecker.class);
        WXSDKEngine.registerModule("qrcode", WXQRCodeModule.class);
        WXSDKEngine.registerModule("screenshot", WXScreenShotListener.class);
        WXSDKEngine.registerModule("shake", WXShakeDetector.class);
        WXSDKEngine.registerModule("imagePicker", WXImagePickerModule.class);
        WXSDKEngine.registerComponent("scanner", WXQRCodeScannerComponent.class);
    }

    public void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public void popActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /** Finishes every open activity. */
    public static void appExit() {
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }
}
