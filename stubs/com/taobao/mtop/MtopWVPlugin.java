/*
 * Stand-in for the maker's API-gateway client's web-container plugin (not the real SDK): a page's
 * MtopWVPlugin.send({"api", "v", "data": {...}}) goes to the gateway through the mtopsdk stand-in;
 * a successful call answers {"data": body}, else HY_FAILED (HY_PARAM_ERR without api or v).
 */
package com.taobao.mtop;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class MtopWVPlugin extends WVApiPlugin {

    @Override
    protected boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"send".equals(action)) {
            return false;
        }
        MtopRequest request;
        try {
            JSONObject json = new JSONObject(params);
            request = new MtopRequest(json.getString("api"), json.getString("v"));
            JSONObject data = json.optJSONObject("data");
            for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                request.put(key, data.optString(key));
            }
        } catch (Exception e) {
            callback.error(message("HY_PARAM_ERR"));
            return true;
        }
        try {
            Mtop.instance(mContext).build(request, null).addListener(new MtopCallback.MtopFinishListener() {
                @Override
                public void onFinished(MtopFinishEvent event, Object context) {
                    MtopResponse response = event.mtopResponse;
                    if (response.isApiSuccess()) {
                        WVResult result = new WVResult();
                        byte[] body = response.getBytedata();
                        result.addData("data", body == null ? "" : new String(body, StandardCharsets.UTF_8));
                        callback.success(result);
                    } else {
                        callback.error(message("HY_FAILED"));
                    }
                }
            }).asyncRequest();
        } catch (IllegalStateException e) {
            callback.error(message("HY_FAILED"));
        }
        return true;
    }

    private static WVResult message(String msg) {
        WVResult result = new WVResult();
        result.addData("msg", msg);
        return result;
    }
}
