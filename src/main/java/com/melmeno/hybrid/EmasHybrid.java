package com.melmeno.hybrid;

import android.content.Context;
import android.taobao.windvane.service.WVEventService;
import android.text.TextUtils;

import com.alibaba.dynamic.action.adapter.SdkStatusAdapter;
import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;
import com.melmeno.hybrid.filter.EmasDynamicClientFilter;
import com.melmeno.hybrid.filter.EmasJSErrorClientFilter;
import com.melmeno.hybrid.filter.EmasZcacheWebViewClientFilter;
import com.melmeno.lib.common.EmasClient;
import com.melmeno.lib.common.ZCacheOptions;
import com.taobao.zcache.ZCacheRuntime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The H5 container's entry: keeps the app's adapters, starts the offline cache when the EMAS options
 * name one, adds the container's event filters, and remembers which URLs the dynamic config
 * redirected.
 */
public class EmasHybrid {
    private static final EmasHybrid INSTANCE = new EmasHybrid();

    private final EmasDynamicClientFilter dynamicFilter = new EmasDynamicClientFilter();
    private final EmasJSErrorClientFilter jsErrorFilter = new EmasJSErrorClientFilter();
    private final EmasZcacheWebViewClientFilter zcacheFilter = new EmasZcacheWebViewClientFilter();
    private final Map<String, DynamicUrlInfo> dynamicUrlInfos = new ConcurrentHashMap<>();
    private volatile EmasHybridConfig config;

    public static EmasHybrid getInstance() {
        return INSTANCE;
    }

    /** Needs EmasClient started; a repeat call only changes the config. */
    public void init(Context context, EmasHybridConfig config) {
        this.config = config;
        ZCacheOptions zcacheOptions = EmasClient.getInstance().getOptions().ZCache;
        if (zcacheOptions != null && !TextUtils.isEmpty(zcacheOptions.URL)) {
            ZCacheRuntime.init(context.getApplicationContext());
        }
        WVEventService.getInstance().addEventListener(dynamicFilter);
        WVEventService.getInstance().addEventListener(jsErrorFilter);
        WVEventService.getInstance().addEventListener(zcacheFilter);
    }

    public EmasHybridConfig getConfig() {
        return config;
    }

    /** True once init has started the offline cache (only when the EMAS options name one). */
    public boolean isZcacheEnable() {
        return ZCacheRuntime.isInitialized();
    }

    /** True when the dynamic-config engine is started. */
    public boolean checkDynamicAvailable() {
        SdkStatusAdapter status = DefaultDynamicSDKEngine.getInstance().sdkStatusAdapter;
        return status != null && status.isSdkWorking();
    }

    public DynamicUrlInfo getDynamicUrlInfoByUrl(String url) {
        return url == null ? null : dynamicUrlInfos.get(url);
    }

    public void setDynamicUrlInfoByUrl(String url, DynamicUrlInfo info) {
        if (url != null && info != null) {
            dynamicUrlInfos.put(url, info);
        }
    }

    /** A page URL the dynamic config redirected: the URL asked for and the one opened instead. */
    public static class DynamicUrlInfo {
        private final String oldUrl;
        private final String newUrl;
        private volatile boolean restored;

        public DynamicUrlInfo(String oldUrl, String newUrl) {
            this.oldUrl = oldUrl;
            this.newUrl = newUrl;
        }

        public String getOldUrl() {
            return oldUrl;
        }

        public String getNewUrl() {
            return newUrl;
        }

        public boolean isRestored() {
            return restored;
        }

        public void setRestored(boolean restored) {
            this.restored = restored;
        }
    }
}
