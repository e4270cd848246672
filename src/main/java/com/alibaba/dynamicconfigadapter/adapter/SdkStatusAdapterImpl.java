package com.alibaba.dynamicconfigadapter.adapter;

import android.text.TextUtils;

import com.alibaba.dynamic.action.adapter.SdkStatusAdapter;
import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;

/**
 * The dynamic SDK works once the engine has been started with an app context and an app key.
 */
public class SdkStatusAdapterImpl implements SdkStatusAdapter {
    @Override
    public boolean isSdkWorking() {
        return DefaultDynamicSDKEngine.appContext != null && !TextUtils.isEmpty(DefaultDynamicSDKEngine.appKey);
    }
}
