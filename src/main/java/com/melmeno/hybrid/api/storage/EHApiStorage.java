/*
 * Gives H5 pages a key-value store through the setItem, getItem and removeItem actions, whose JSON
 * params hold "key" and, for setItem, "value". Each action first offers the raw params and the
 * callback to the configured storage adapter. When the adapter returns true, success is sent here.
 * Otherwise the params are parsed and the value is written to, read from or removed from SPUtils
 * using mContext.
 */
package com.melmeno.hybrid.api.storage;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.melmeno.container.module.storage.SPUtils;
import com.melmeno.hybrid.EmasHybrid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage JsBridge提供存储读写接口。<br/>
 *
 * 若EmasHybridConfig提供了StorageAdapter且其处理成功，则直接回调成功；否则使用SPUtils存储。<br/>
 */
public class EHApiStorage extends WVApiPlugin {

    @Override
    protected boolean execute(String action, String params, WVCallBackContext callback) {
        if ("setItem".equals(action)) {
            setItem(params, callback);
        } else if ("getItem".equals(action)) {
            getItem(params, callback);
        } else if ("removeItem".equals(action)) {
            removeItem(params, callback);
        }
        // Unknown action names also return true but receive no callback.
        return true;
    }

    /**
     * Storage JsBridge中的removeItem接口<br/>
     *
     * @param params   传入的JSON字符串；格式为 { "key": "xxx" }。前端需要指定要移除的key<br/>
     * @param callback WindVane提供的回调接口<br/>
     */
    private void removeItem(String params, WVCallBackContext callback) {
        // Without a callback there is no way to answer the page, so nothing is done, not even the
        // storage change.
        if(callback == null) {
            return;
        }
        if (!TextUtils.isEmpty(params)) {
            // The adapter receives the callback too, and a true result is followed by
            // callback.success() here.
            if (EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter().removeItem(params, callback)) {
                callback.success();
            } else {
                String key = null;
                try {
                    JSONObject data = new JSONObject(params);
                    // A missing "key" yields "", and removeItem passes it to SPUtils.remove
                    // without the empty-key check that setItem makes.
                    key = data.optString("key");
                    SPUtils.remove(mContext, key);
                    callback.success();
                } catch (JSONException e) {
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_FAILED");
                    callback.error(result);
                }
            }
        } else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        }
    }

    /**
     * Storage JsBridge中的getItem接口<br/>
     *
     * @param params   传入的JSON字符串；格式为 { "key": "xxx" }。前端需要指定要取的key的值<br/>
     * @param callback WindVane提供的回调接口<br/>
     */
    private void getItem(String params, WVCallBackContext callback) {
        if(callback == null) {
            return;
        }
        if (!TextUtils.isEmpty(params)) {
            if (EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter().getItem(params, callback)) {
                // On the adapter path the success sent here carries no "data" field.
                callback.success();
            } else {
                String key = null;
                try {
                    JSONObject data = new JSONObject(params);
                    key = data.optString("key");
                    // A missing key reads as "" and an absent entry returns the default "", so the
                    // page cannot tell an absent entry from a stored empty value.
                    String saveValue = (String) SPUtils.get(mContext, key,"");
                    WVResult result = new WVResult();
                    // The value goes back to the page under "data".
                    result.addData("data", saveValue);
                    callback.success(result);
                } catch (JSONException e) {
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_FAILED");
                    callback.error(result);
                }
            }
        } else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        }
    }

    /**
     * Storage JsBridge中的setItem接口<br/>
     *
     * @param params   传入的JSON字符串；格式为 { "key": "xxx", "value": "xxx" }。前端需要指定key及要存的value。<br/>
     * @param callback WindVane提供的回调接口<br/>
     */
    private void setItem(String params, WVCallBackContext callback) {
        if(callback == null) {
            return;
        }

        if (!TextUtils.isEmpty(params)) {
            if (EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter().setItem(params, callback)) {
                callback.success();
            } else {
                try {
                    JSONObject data = new JSONObject(params);
                    String key = data.optString("key");
                    String value = data.optString("value");
                    // An empty or missing key is rejected with HY_PARAM_ERR, while a missing value
                    // is stored as ""; e.g. {"key":"k"} stores k as "".
                    if(TextUtils.isEmpty(key)){
                        WVResult result = new WVResult();
                        result.addData("msg", "HY_PARAM_ERR");
                        callback.error(result);
                    } else {
                        SPUtils.put(mContext, key, value);
                        callback.success();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported as HY_FAILED, whereas empty params are reported
                    // as HY_PARAM_ERR.
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_FAILED");
                    callback.error(result);
                }
            }
        } else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        }
    }

}
