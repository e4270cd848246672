/*
 * Handles WindVane JS bridge calls from H5 pages by showing a native toast whose text is read from
 * the JSON params.
 */
package com.taobao.demo.webview;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomToastPlugin extends WVApiPlugin {

    @Override
    protected boolean execute(String action, String params, WVCallBackContext callbackContext) {
        /** action is H5 call api
         * params is data from H5
         * callbackContext repesent for H5 callback */
        try {
            // params must be a JSON object string; malformed JSON lands in the catch and no toast
            // is shown, while a missing content key still shows a toast.
            JSONObject object = new JSONObject(params);
            String content = object.optString("content");
            // Only the actions long and short show anything; any other action name falls through
            // silently.
            if ("long".equals(action)) {
                Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
            } else if ("short".equals(action)) {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // true is returned for every action, including unknown ones and parse failures.
        return true;
    }

}
