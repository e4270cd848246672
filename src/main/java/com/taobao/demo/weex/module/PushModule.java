/*
 * Lets Weex JS read the push device id and register handlers for notification arrival and clicks,
 * delegating to PushEntry with the Weex instance's context.
 */
package com.taobao.demo.weex.module;

import android.util.Log;

import com.taobao.demo.push.PushEntry;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class PushModule extends WXModule {

    /**
     * Runs off the UI thread; whatever PushEntry returns, null included, is passed straight to the
     * callback.
     */
    @JSMethod(uiThread = false)
    public void getDeviceId(JSCallback cb) {
        String deviceId = PushEntry.getDeviceId();
        cb.invoke(deviceId);
    }


    @JSMethod
    public void setNotificationClickHandler(JSCallback cb) {
        // A null callback is ignored, so nothing is registered.
        if (cb == null) {
            return;
        }
        PushEntry.addNotificationClickHandler(mWXSDKInstance.getContext(), cb);

    }


    @JSMethod
    public void setNotificationHandler(JSCallback cb) {
        if (cb == null) {
            return;
        }
        Log.i("注册推送:","设置通知事件");
        PushEntry.addNotificationHandler(mWXSDKInstance.getContext(), cb);

    }

}
