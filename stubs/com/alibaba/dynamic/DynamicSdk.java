/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): a small working replacement. It
 * keeps the adapters the app hands it, asks the config-request adapter for the URL config, keeps
 * the config it gets and redirects URLs by it.
 */
package com.alibaba.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.dynamic.action.adapter.ConfigRequestAdapter;
import com.alibaba.dynamic.action.adapter.SdkStatusAdapter;
import com.alibaba.dynamic.action.adapter.StorageAdapter;
import com.alibaba.dynamic.action.adapter.UserTrackAdapter;
import com.alibaba.dynamic.data.DynamicUrlConfig;

public class DynamicSdk {
    private static final DynamicSdk INSTANCE = new DynamicSdk();

    private volatile DynamicRuntimeConfig runtimeConfig;
    private volatile DynamicUrlConfig urlConfig;

    public static DynamicSdk getInstance() {
        return INSTANCE;
    }

    public void init(DynamicRuntimeConfig config) {
        runtimeConfig = config;
    }

    /** Asks the config-request adapter; a config it reports as good replaces the kept one. */
    public void requestConfig() {
        DynamicRuntimeConfig config = runtimeConfig;
        if (config == null || config.configRequestAdapter == null) {
            return;
        }
        config.configRequestAdapter.requestAsync(new ConfigRequestAdapter.OnResultReceivedListener() {
            @Override
            public void onReceived(boolean succ, DynamicUrlConfig result) {
                if (succ && result != null) {
                    urlConfig = result;
                }
            }
        });
    }

    /** The configured target for the URL, else the URL itself (also while the SDK does not work). */
    public String redirectUrl(String url) {
        DynamicRuntimeConfig config = runtimeConfig;
        DynamicUrlConfig current = urlConfig;
        if (url == null || config == null || current == null || current.redirects == null
                || (config.sdkStatusAdapter != null && !config.sdkStatusAdapter.isSdkWorking())) {
            return url;
        }
        String target = current.redirects.get(url);
        return TextUtils.isEmpty(target) ? url : target;
    }

    public static class DynamicRuntimeConfig {
        final Context context;
        StorageAdapter storageAdapter;
        ConfigRequestAdapter configRequestAdapter;
        UserTrackAdapter userTrackAdapter;
        SdkStatusAdapter sdkStatusAdapter;

        public DynamicRuntimeConfig(Context context) {
            this.context = context;
        }

        public DynamicRuntimeConfig setStorageAdapter(StorageAdapter adapter) {
            storageAdapter = adapter;
            return this;
        }

        public DynamicRuntimeConfig setConfigRequestAdapter(ConfigRequestAdapter adapter) {
            configRequestAdapter = adapter;
            return this;
        }

        public DynamicRuntimeConfig setUserTrackAdapter(UserTrackAdapter adapter) {
            userTrackAdapter = adapter;
            return this;
        }

        public DynamicRuntimeConfig setSdkStatusAdapter(SdkStatusAdapter adapter) {
            sdkStatusAdapter = adapter;
            return this;
        }
    }
}
