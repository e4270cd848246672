/*
 * Bridges shake detection to Weex JavaScript: each detected shake calls the JS callback with an
 * empty map, kept alive for repeated events. stopShakeDetect and destroy both stop the detector
 * and drop it, so the next start creates a fresh one.
 */
package com.alibaba.emas.xcomponent.weex.base;

import android.content.Context;
import android.hardware.SensorManager;

import com.alibaba.emas.xcomponent.shakedetector.XShakeDetector;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;

public class WXShakeDetector extends WXSDKEngine.DestroyableModule {

    private XShakeDetector mShakeDetector = null;

    @JSMethod(uiThread = true)
    public void startShakeDetect(final JSCallback callback) {

        if (mShakeDetector == null) {
            mShakeDetector = new XShakeDetector();
        }

        // Each call registers a listener for this call's callback on the detector, which may
        // already exist from an earlier start.
        mShakeDetector.registerShakeListener(new XShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                if (callback != null) {
                    callback.invokeAndKeepAlive(new HashMap());
                }
            }
        });

        // Without a context the listener is registered, but sensing never starts.
        if (mWXSDKInstance.getContext() != null) {
            mShakeDetector.start((SensorManager) mWXSDKInstance.getContext().getSystemService(Context.SENSOR_SERVICE));
        }
    }

    @JSMethod(uiThread = true)
    public void stopShakeDetect() {
        if (mShakeDetector != null) {
            mShakeDetector.stop();
            mShakeDetector = null;
        }
    }

    @Override
    public void destroy() {
        if (mShakeDetector != null) {
            mShakeDetector.stop();
            mShakeDetector = null;
        }
    }
}
