/*
 * Sets up the dynamic-configuration SDK once per process and limits its config requests to a daily
 * cap. initSdk stores the context and key in static fields, builds the four adapters, hands them
 * to DynamicSdk, then has requestConfigIfNeeded read a per-day counter from storage and, if it is
 * under the cap, trigger DynamicSdk.requestConfig and write the counter back. The static context
 * is read by getAppVersion and MtopRequester, and the tracking helpers use the user-track adapter
 * built here, so initSdk must run before any of them.
 */
package com.alibaba.dynamicconfigadapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.dynamic.DynamicSdk;
import com.alibaba.dynamic.action.adapter.ConfigRequestAdapter;
import com.alibaba.dynamic.action.adapter.SdkStatusAdapter;
import com.alibaba.dynamic.action.adapter.StorageAdapter;
import com.alibaba.dynamic.action.adapter.UserTrackAdapter;
import com.alibaba.dynamic.data.ErrorCode;
import com.alibaba.dynamic.data.StorageResultData;
import com.alibaba.dynamicconfigadapter.adapter.ConfigRequestAdapterImpl;
import com.alibaba.dynamicconfigadapter.adapter.SdkStatusAdapterImpl;
import com.alibaba.dynamicconfigadapter.adapter.StorageAdapterImpl;
import com.alibaba.dynamicconfigadapter.adapter.UserTrackAdapterImpl;
import com.alibaba.dynamicconfigadapter.weex.UpdateCountInfo;
import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;

public class DefaultDynamicSDKEngine {

    private static final String TAG = "DefaultDynamicSDKEngine";

    private static DefaultDynamicSDKEngine instance;
    /**
     * Set only after DynamicSdk.init returns, so a call that fails while building adapters leaves
     * it false and a later initSdk call can try again.
     */
    private boolean initialized = false;

    public StorageAdapter storageAdapter;//存储服务
    public UserTrackAdapter userTrackAdapter;//用户轨迹服务
    public ConfigRequestAdapter configRequestAdapter;//配置请求服务
    public SdkStatusAdapter sdkStatusAdapter;

    private static final String UPDATE_COUNT_KEY = "updateCount";
    private static final long REQUEST_INTERVAL_MS = 2 * 60 * 1000;
    private static long lastSyncTime = 0;
    /**
     * A stored count of 3 from today allows one more request, and a count of 4 skips it.
     */
    private static final int MAX_DAILY_UPDATES = 4; // 每天最大更新次数
    /**
     * Static so MtopRequester and getAppVersion can reach the context without an engine reference;
     * stays null until initSdk accepts its arguments.
     */
    public static Context appContext;
    public static String appKey;


    private DefaultDynamicSDKEngine() {
    }

    public static DefaultDynamicSDKEngine getInstance() {
        if (instance == null) {
            instance = new DefaultDynamicSDKEngine();
        }
        return instance;
    }

    public synchronized void initSdk(Context context, String key) {
        if (initialized || context == null || key == null || key.length() == 0) {
            return;
        } else {
            appContext = context;
            appKey = key;
        }
        // If any adapter cannot be built, the method returns before DynamicSdk is touched, but
        // appContext and appKey stay set.
        try {
            // 初始化Storage、Track、Status等适配器
            this.storageAdapter = new StorageAdapterImpl(context);
            this.userTrackAdapter = new UserTrackAdapterImpl();
            this.configRequestAdapter = new ConfigRequestAdapterImpl();
            this.sdkStatusAdapter = new SdkStatusAdapterImpl();
        } catch (Throwable e) {
            Log.d(TAG, "DynamicSdk class not found");
            return;
        }
        // The timer starts after the adapters are built, so sdkInitTime covers SDK init, queuing
        // the async counter read and onSdkReady.
        long initBeginTime = System.currentTimeMillis();
        HashMap<String, String> commitArgs = new HashMap<String, String>();
        // 初始化动态化SDK
        DynamicSdk.DynamicRuntimeConfig config = new DynamicSdk.DynamicRuntimeConfig(context)
                .setStorageAdapter(storageAdapter)
                .setConfigRequestAdapter(configRequestAdapter)
                .setUserTrackAdapter(userTrackAdapter)
                .setSdkStatusAdapter(sdkStatusAdapter);

        DynamicSdk.getInstance().init(config);
        // Must come before the config check, which calls DynamicSdk.requestConfig.
        initialized = true;
        //请求动态化配置
        requestConfigIfNeeded();
        onSdkReady();
        commitArgs.put("sdkInitTime", String.valueOf(System.currentTimeMillis() - initBeginTime));
        userTrackCommitSuccess("performance", commitArgs);

    }

    /**
     * Skipped while the status adapter reports the SDK as not working; otherwise the decision and
     * the request happen later, on the storage callback thread, not inside initSdk.
     */
    private void requestConfigIfNeeded() {
        if (!sdkStatusAdapter.isSdkWorking()) {
            return;
        }
        this.storageAdapter.getItemAsync(UPDATE_COUNT_KEY,
                new StorageAdapter.OnResultReceivedListener() {
                    @Override
                    public void onReceived(boolean succ, StorageResultData result) {
                        String updateCountInfoString = result.data;
                        boolean needRequest = false;
                        Date curDate = new Date(System.currentTimeMillis());
                        UpdateCountInfo updateCountInfo = null;

                        // JSON that is missing or fails to parse leaves updateCountInfo null,
                        // which is then treated like a first run.
                        if (updateCountInfoString != null) {
                            try {
                                updateCountInfo = JSON.parseObject(updateCountInfoString, UpdateCountInfo.class);
                            } catch (Exception e) {
                                updateCountInfo = null;
                            }
                        }

                        // A record counts only if both its time and count are nonzero; a same-day
                        // record at or above MAX_DAILY_UPDATES blocks the request, and a record
                        // from another day is replaced so the daily count starts over.
                        if (updateCountInfo != null && updateCountInfo.updateTime != 0 && updateCountInfo
                                .count != 0) {
                            if (isSameDay(curDate, new Date(updateCountInfo.updateTime))) {
                                if (updateCountInfo.count >= MAX_DAILY_UPDATES) {
                                } else { //今天更新次数未达上限，需要更新
                                    needRequest = true;
                                }
                            } else { //不是同一天，需要更新
                                updateCountInfo = new UpdateCountInfo();
                                needRequest = true;
                            }
                        } else {
                            needRequest = true;
                            updateCountInfo = new UpdateCountInfo();
                        }
                        if (!needRequest) {
                            return;
                        }
                        // 增加动态化请求逻辑
                        DynamicSdk.getInstance().requestConfig();
                        // The count rises whatever the request's outcome and is written back
                        // without waiting; e.g. a count of 2 from today becomes 3 with the current
                        // time.
                        updateCountInfo.count += 1;
                        updateCountInfo.updateTime = curDate.getTime();
                        storageAdapter
                                .setItemAsync(UPDATE_COUNT_KEY, JSON.toJSONString(updateCountInfo), null);
                    }
                });
    }

    /**
     * Compares year, month and day of month through the Date getters, which work in the default
     * local time zone; a null on either side counts as a different day.
     */
    private boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1
                .getDate() == date2.getDate();
    }

    /**
     * userTrackAdapter is null until initSdk has built it.
     */
    public void userTrackCommitSuccess(String eventName, HashMap<String, String> commitArgs) {
        userTrackAdapter.commitSuccess("dynamicConfig", eventName, commitArgs);
    }

    public void userTrackCommitFail(String eventName, HashMap<String, String> commitArgs, ErrorCode errorCode) {
        userTrackAdapter.commitFail("dynamicConfig", eventName, commitArgs, String.valueOf(errorCode.errorCode), errorCode.errorMsg);
    }

    private void onSdkReady() {
    }

    /**
     * Falls back to "1.0.0" when no context is stored or the app's own package cannot be found.
     */
    public static String getAppVersion() {
        String appVersion = "1.0.0";
        if (appContext != null) {
            try {
                PackageInfo info = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0);
                if (info != null) {
                    appVersion = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appVersion;
    }

}
