/*
 * Runs all app-wide setup once in onCreate, in an order the calls depend on. EmasClient starts
 * before the dynamic SDK reads its options, the Weex engine starts before its modules and
 * components are registered, the hybrid container is initialised before its API setup and plugin,
 * and the share service classes are registered before the share service is fetched and
 * initialised. The static activity list is filled and emptied through addActivity and popActivity,
 * and appExit finishes whatever it holds.
 */
package com.taobao.demo;

import android.app.Activity;
import android.app.Application;

import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;
import com.alibaba.emas.xcomponent.social.SocialManager;
import com.alibaba.emas.xcomponent.social.umeng.impl.UmengAuthServiceImpl;
import com.alibaba.emas.xcomponent.social.umeng.impl.UmengShareServiceImpl;
import com.alibaba.emas.xcomponent.weex.base.WXNotificationChecker;
import com.alibaba.emas.xcomponent.weex.base.WXQRCodeModule;
import com.alibaba.emas.xcomponent.weex.base.WXScreenShotListener;
import com.alibaba.emas.xcomponent.weex.base.WXShakeDetector;
import com.alibaba.emas.xcomponent.weex.base.adapter.DefaultWebSocketAdapterFactory;
import com.alibaba.emas.xcomponent.weex.imgpicker.WXImagePickerModule;
import com.alibaba.emas.xcomponent.weex.scan.WXQRCodeScannerComponent;
import com.melmeno.hybrid.EmasHybrid;
import com.melmeno.hybrid.EmasHybridConfig;
import com.melmeno.hybrid.api.EmasHybridApi;
import com.melmeno.lib.common.EmasClient;
import com.melmeno.weex.EmasWeex;
import com.melmeno.weex.adapter.FrescoImageAdapter;
import com.melmeno.weex.adapter.FrescoImageComponent;
import com.melmeno.weex.contacts.WXContactsModule;
import com.melmeno.weex.fileupload.WXFileUploadModule;
import com.melmeno.weex.fingerprint.WXFingerprintModule;
import com.melmeno.weex.geolocation.GeolocationModule;
import com.melmeno.weex.location.WXLocationModule;
import com.melmeno.weex.mask.WXMask;
import com.melmeno.weex.patternlock.WXPatternLockModule;
import com.melmeno.weex.pkginfo.WXPackageHelperModule;
import com.melmeno.weex.progressbar.WXProgressBarComponent;
import com.melmeno.weex.recorder.WXAudioRecorderModule;
import com.taobao.demo.push.PushEntry;
import com.taobao.demo.webview.CustomToastPlugin;
import com.taobao.demo.weex.module.ExitModule;
import com.taobao.demo.weex.module.PushModule;
import com.taobao.demo.weex.module.SmsModule;
import com.taobao.demo.weex.module.WXSocialModule;
import com.taobao.weex.WXSDKEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the EMAS client, push and the Weex engine, and keeps the open activities so that the
 * whole app can be left at once.
 */
public class DemoApplication extends Application {
    /**
     * Static so that appExit can reach it without an Application instance; it keeps strong
     * references until popActivity or appExit removes them.
     */
    private static final List<Activity> sActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the dynamic SDK init below, which reads the app key from EmasClient's
        // options.
        EmasClient.init(this);
        PushEntry.init(this);
        // FrescoImageAdapter draws only into FrescoImageView and ignores any other view.
        WXSDKEngine.initialize(this, new WXSDKEngine.InitConfig.Builder()
                .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory())
                .setImgAdapter(new FrescoImageAdapter())
                .build());
        // Set before the registrations so that a component built later finds the application
        // context.
        EmasWeex.getInstance().init(this);
        WXSDKEngine.registerModule("fileUpload", WXFileUploadModule.class);
        WXSDKEngine.registerModule("location", WXLocationModule.class);
        WXSDKEngine.registerModule("packageHelper", WXPackageHelperModule.class);
        // "image" is the tag name pages use for images, so it now maps to FrescoImageComponent.
        WXSDKEngine.registerComponent("image", FrescoImageComponent.class);
        WXSDKEngine.registerComponent("progressbar", WXProgressBarComponent.class);
        WXSDKEngine.registerComponent("mask", WXMask.class);
        DefaultDynamicSDKEngine.getInstance().initSdk(this, EmasClient.getInstance().getOptions().Appkey);
        // An empty config, so neither a Navigator nor a Storage adapter is set.
        EmasHybrid.getInstance().init(this, new EmasHybridConfig());
        // Runs after the container's init, and the "CustomToast" plugin is registered once setup
        // has run.
        EmasHybridApi.setup();
        EmasHybridApi.registerPlugin("CustomToast", CustomToastPlugin.class);
        // Both service classes are registered before getShareService is called below.
        SocialManager.getInstance().registerShareService(UmengShareServiceImpl.class);
        SocialManager.getInstance().registerAuthService(UmengAuthServiceImpl.class);
        // The share service's init takes its app key, secret and channel as a string map.
        Map<String, String> socialKeys = new HashMap<>();
        socialKeys.put("appkey", "YOUR_UMENG_APP_KEY");
        socialKeys.put("secret", "YOUR_UMENG_SECRET");
        socialKeys.put("channel", "YOUR_CHANNEL");
        SocialManager.getInstance().getShareService().init(this, socialKeys);
        // Each name is the one JS uses to require the module.
        WXSDKEngine.registerModule("push", PushModule.class);
        WXSDKEngine.registerModule("sms", SmsModule.class);
        WXSDKEngine.registerModule("exit", ExitModule.class);
        WXSDKEngine.registerModule("social", WXSocialModule.class);
        WXSDKEngine.registerModule("notificationChecker", WXNotificationChecker.class);
        WXSDKEngine.registerModule("qrcode", WXQRCodeModule.class);
        WXSDKEngine.registerModule("screenshot", WXScreenShotListener.class);
        WXSDKEngine.registerModule("shake", WXShakeDetector.class);
        WXSDKEngine.registerModule("imagePicker", WXImagePickerModule.class);
        WXSDKEngine.registerComponent("scanner", WXQRCodeScannerComponent.class);
        WXSDKEngine.registerModule("fingerprint", WXFingerprintModule.class);
        WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
        WXSDKEngine.registerModule("patternLock", WXPatternLockModule.class);
        WXSDKEngine.registerModule("audioRecorder", WXAudioRecorderModule.class);
        WXSDKEngine.registerModule("contacts", WXContactsModule.class);
    }

    public void addActivity(Activity activity) {
        // Duplicates are not checked, so adding an activity twice keeps two entries, and one
        // remove drops only one of them.
        sActivities.add(activity);
    }

    public void popActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /** Finishes every open activity. */
    public static void appExit() {
        // Loops over a copy, so an activity whose finish calls popActivity does not change the
        // list being iterated.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        // Clears any entries a finish did not pop.
        sActivities.clear();
    }
}
