package com.alibaba.dynamicconfigadapter.weex;

import android.text.TextUtils;

import com.alibaba.dynamic.data.DynamicUrlConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Reads the gateway's body, {"data": {"redirects": {"<url>": "<target url>", ...}}}, as a
 * DynamicUrlConfig.
 */
public class WeexConfigTransformer {

    /** Null for an empty body, bad JSON, or a body without a data object holding redirects. */
    public static DynamicUrlConfig getConfigFromString(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject object = JSON.parseObject(body);
            Object data = object == null ? null : object.get("data");
            if (!(data instanceof Map)) {
                return null;
            }
            DynamicUrlConfig config = JSON.parseObject(JSON.toJSONString(data), DynamicUrlConfig.class);
            return config.redirects == null ? null : config;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
