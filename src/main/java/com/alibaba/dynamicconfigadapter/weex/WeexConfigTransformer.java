package com.alibaba.dynamicconfigadapter.weex;

import android.text.TextUtils;

import com.alibaba.dynamic.data.DynamicUrlConfig;
import com.alibaba.fastjson.JSON;

/**
 * Reads the gateway's body, {"data": {"redirects": {"<url>": "<target url>", ...}}}, as a
 * DynamicUrlConfig.
 */
public class WeexConfigTransformer {

    /** The body's shape: the config sits under data. */
    private static class Body {
        DynamicUrlConfig data;
    }

    /** Null for an empty body, bad JSON, or a body without a data object holding redirects. */
    public static DynamicUrlConfig getConfigFromString(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            Body parsed = JSON.parseObject(body, Body.class);
            return parsed == null || parsed.data == null || parsed.data.redirects == null ? null : parsed.data;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
