package com.alibaba.emas.xcomponent.weex.base;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

/**
 * The geolocation module JS calls. A subclass names the location source; one source is made on
 * first use and kept, so clearWatch and destroy reach the source that a watch started.
 */
public abstract class AbsGeolocationModule extends WXSDKEngine.DestroyableModule {

    private ILocatable mLocatable;

    public abstract ILocatable getLocatable();

    private ILocatable locatable() {
        if (mLocatable == null) {
            mLocatable = getLocatable();
        }
        mLocatable.setWXSDKInstance(mWXSDKInstance);
        return mLocatable;
    }

    @JSMethod
    public void getCurrentPosition(String successCallback, String errorCallback, String params) {
        locatable().getCurrentPosition(successCallback, errorCallback, params);
    }

    @JSMethod
    public void watchPosition(String successCallback, String errorCallback, String params) {
        locatable().watchPosition(successCallback, errorCallback, params);
    }

    @JSMethod
    public void clearWatch(String watchId) {
        locatable().clearWatch(watchId);
    }

    @Override
    public void destroy() {
        if (mLocatable != null) {
            mLocatable.destroy();
            mLocatable = null;
        }
    }
}
