package com.taobao.demo;

import android.app.Activity;
import android.app.Application;

import com.melmeno.lib.common.EmasClient;
import com.melmeno.weex.contacts.WXContactsModule;
import com.melmeno.weex.fingerprint.WXFingerprintModule;
import com.melmeno.weex.geolocation.GeolocationModule;
import com.melmeno.weex.patternlock.WXPatternLockModule;
import com.melmeno.weex.recorder.WXAudioRecorderModule;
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
        WXSDKEngine.initialize(this, new WXSDKEngine.InitConfig.Builder().build());
        WXSDKEngine.registerModule("fingerprint", WXFingerprintModule.class);
        WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
        WXSDKEngine.registerModule("patternLock", WXPatternLockModule.class);
        WXSDKEngine.registerModule("audioRecorder", WXAudioRecorderModule.class);
        WXSDKEngine.registerModule("contacts", WXContactsModule.class);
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
