/*
 * Handles the "dial" and "call" JavaScript actions by first requesting the CALL_PHONE permission
 * and then passing the "phone" field of the JSON params to CallImpl. execute accepts only those
 * two action names and delegates to doCall. doCall builds a permission task with one runnable for
 * grant and one for denial. Results reach the page later through the callback, not through the
 * return value.
 */
package com.melmeno.hybrid.api.call;

import android.Manifest;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.runtimepermission.PermissionProposer;
import android.taobao.windvane.util.TaoLog;

import com.melmeno.container.module.call.CallImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5容器提供Call API,用于打电话
 */
public class EHApiCall extends WVApiPlugin {


    @Override
    protected boolean execute(String action, final String params, final WVCallBackContext callback) {
        // Any other action returns false, so the bridge treats it as not handled by this plugin;
        // doCall returns true in every case, so the two known actions return true.
        if(("dial".equals(action) || "call".equals(action)) && doCall(action, params, callback)){
            return true;
        }
        return false;
    }

    private boolean doCall(final String action, final String params, final WVCallBackContext callback) {
        try {
            PermissionProposer.buildPermissionTask(mContext, new String[]{Manifest.permission.CALL_PHONE})
                    .setTaskOnPermissionGranted(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // optString yields an empty string when "phone" is absent, so the
                                // call still proceeds with ""; only malformed JSON reaches the
                                // catch.
                                String phoneNumber = new JSONObject(params).optString("phone");
                                if ("dial".equals(action)) {
                                    CallImpl.dial(mContext, phoneNumber);
                                } else if ("call".equals(action)) {
                                    CallImpl.call(mContext, phoneNumber);
                                }
                                // Success is reported as soon as CallImpl returns, whatever it did
                                // with the number.
                                callback.success();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                WVResult result = new WVResult();
                                result.addData("msg", "HY_PARAM_ERR");
                                // Malformed params are reported as HY_PARAM_ERR.
                                callback.error(result);
                            }
                        }
                    })
                    .setTaskOnPermissionDenied(new Runnable() {
                        @Override
                        public void run() {
                            WVResult result = new WVResult();
                            result.addData("msg", "HY_NO_PERMISSION");
                            // Denial is reported as HY_NO_PERMISSION, which lets the page tell it
                            // apart from bad params.
                            callback.error(result);
                        }
                    })
                    .execute();
        } catch (Exception e) {
            // An exception while building or running the task is only logged, and the page gets no
            // callback for this call.
            TaoLog.e("EmasHybrid", e.getMessage());
        }
        // 权限请求的结果通过callback异步返回
        return true;
    }


}
