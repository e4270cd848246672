/*
 * Gives Weex JS three phone helpers: open the SMS composer, open the dialer with a number filled
 * in, and hand a call callback to PhoneManager. The first two start activities from the Weex
 * instance's context on the UI thread.
 */
package com.taobao.demo.weex.module;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.taobao.demo.weex.phone.PhoneManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * module of sms
 * */

public class SmsModule extends WXModule {
    @JSMethod(uiThread = true)

    public void send(String number, String content) {

        Uri uri = Uri.parse("smsto:" + number);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        // sms_body is the extra the SMS app reads to prefill the message text.
        intent.putExtra("sms_body", content);
        mWXSDKInstance.getContext().startActivity(intent);

    }

    /**
     * 拨打电话
     * */
    private static String[] phonePermissions = {Manifest.permission.CALL_PHONE};
    @JSMethod(uiThread = true)
    public void callPhone(String number) {

        Uri uri = Uri.parse("tel:" + number);

        // ACTION_DIAL only shows the dialer with the number; the user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(uri);
        mWXSDKInstance.getContext().startActivity(intent);

    }

    /**
     * 添加拨打电话监听
     * */
    @JSMethod(uiThread = false)
    public void addPhoneCallListener(JSCallback cb){
        // Runs off the UI thread and only passes the callback on to PhoneManager.
        PhoneManager.addPhoneStartCallCallBack(cb);
    }
}
