package com.alibaba.dynamicconfigadapter.weex;

import android.text.TextUtils;

import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;

import mtopsdk.mtop.domain.MtopRequest;

/**
 * The gateway request for the dynamic URL config of this app key and app version.
 */
public class WeexConfigRequest {
    static final String API_NAME = "mtop.emas.dynamicconfig.get";
    static final String API_VERSION = "1.0";

    /** Null before initSdk has set the app key. */
    public static WeexConfigMtopRequest getRequest() {
        if (TextUtils.isEmpty(DefaultDynamicSDKEngine.appKey)) {
            return null;
        }
        return new WeexConfigMtopRequest(DefaultDynamicSDKEngine.appKey, DefaultDynamicSDKEngine.getAppVersion());
    }

    public static class WeexConfigMtopRequest extends MtopRequest {
        WeexConfigMtopRequest(String appKey, String appVersion) {
            super(API_NAME, API_VERSION);
            put("appKey", appKey);
            put("appVersion", appVersion);
        }
    }
}
