/*
 * Exposes fingerprint checks and authentication to Weex JS. isSupport and isUserSet run off the UI
 * thread and return false when no SDK instance is attached. auth runs on the UI thread and needs
 * the instance's UI context to be an Activity, which hosts the prompt through its fragment
 * manager. The AuthCallback is kept in mAuthCallback until destroy clears it.
 */
package com.melmeno.weex.fingerprint;

import android.app.Activity;

import com.alibaba.emas.xcomponent.fingerprint.Fingerprint;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class WXFingerprintModule extends WXSDKEngine.DestroyableModule {

    /**
     * Replaced on each auth call and set to null by destroy.
     */
    Fingerprint.AuthCallback mAuthCallback;

    @JSMethod(uiThread = false)
    public boolean isSupport() {
        return mWXSDKInstance != null && Fingerprint.isSupport(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = false)
    public boolean isUserSet() {
        return mWXSDKInstance != null && Fingerprint.isUserSet(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void auth(final  JSCallback succCallback, final JSCallback errCallback) {
        // When there is no instance, or its UI context isn't an Activity, this returns without
        // calling either callback, so JS gets no reply.
        if(mWXSDKInstance == null || mWXSDKInstance.getUIContext() == null || !(mWXSDKInstance.getUIContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getUIContext();
        if(activity == null) {
            return;
        }
        // Built on every call, so results go to the callbacks passed to this call.
        mAuthCallback = new Fingerprint.AuthCallback() {
            @Override
            public void onSucc() {
                if (succCallback != null) {
                    // invokeAndKeepAlive keeps the JS callback alive, so it can be called again
                    // later.
                    succCallback.invokeAndKeepAlive(null);
                }
            }

            @Override
            public void onError(CharSequence errorMsg) {
                if (errCallback != null) {
                    errCallback.invokeAndKeepAlive(errorMsg);
                }
            }
        };
        Fingerprint.auth(activity, activity.getFragmentManager(), mAuthCallback);
    }

    @Override
    public void destroy() {
        mAuthCallback = null;
    }
}
