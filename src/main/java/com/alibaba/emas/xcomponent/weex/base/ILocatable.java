package com.alibaba.emas.xcomponent.weex.base;

import com.taobao.weex.WXSDKInstance;

/**
 * A location source behind the geolocation module. Callbacks are JS callback ids; params is a
 * JSON string ({"enableHighAccuracy": bool, "address": bool}). Results go back as maps with
 * errorCode 90000 (success), 90001 (no permission) or 90002 (bad params).
 */
public interface ILocatable {

    void setWXSDKInstance(WXSDKInstance instance);

    void getCurrentPosition(String successCallback, String errorCallback, String params);

    void watchPosition(String successCallback, String errorCallback, String params);

    void clearWatch(String watchId);

    void destroy();
}
