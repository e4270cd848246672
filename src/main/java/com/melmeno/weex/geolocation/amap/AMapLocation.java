/*
 * Gets the device position through one AMapLocationClient and sends it to JS callbacks named by
 * string ids. getCurrentPosition and watchPosition parse a JSON params string, set mIsOnce, and
 * call findLocation. findLocation checks permissions, stores the callback ids and the address flag
 * in fields, and starts the client with this object as listener. onLocationChanged builds the
 * coords map and an optional address map and reports through the success or error helper, which
 * choose invoke or invokeAndKeepAlive from mIsOnce. A one-shot request releases the client after
 * its first result, and findLocation builds a new one when needed.
 */
package com.melmeno.weex.geolocation.amap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.emas.xcomponent.weex.base.ILocatable;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation implements ILocatable, AMapLocationListener {

    private static final String TAG = "AMapLocation";
    /**
     * Network timeout in milliseconds for setHttpTimeOut: 20 * 1000 = 20000 ms.
     */
    private static final int HTTP_TIMEOUT = 20 * 1000;
    /**
     * Milliseconds between repeated fixes, passed to setInterval.
     */
    private static final int LOCATION_INTERVAL = 2000;
    private WXSDKInstance mWXSDKInstance;
    /**
     * True for getCurrentPosition and false for watchPosition. The callback helpers read it to
     * decide whether a JS callback is released after one call, and onLocationChanged reads it to
     * decide whether to destroy the client.
     */
    private boolean mIsOnce;
    /**
     * These three fields hold the callback ids and address flag from the latest request that
     * passed the permission check. onLocationChanged reads them, so each new request changes where
     * later results go.
     */
    private String mSucCallback;
    private String mErrorCallback;
    /**
     * Created lazily in findLocation, reused across requests, and set to null by destroy.
     */
    private AMapLocationClient mLocationClient;
    private boolean mEnableAddress;

    public AMapLocation(WXSDKInstance instance) {
        this.mWXSDKInstance = instance;
    }

    @Override
    public void setWXSDKInstance(WXSDKInstance instance) {
        this.mWXSDKInstance = instance;
    }

    @Override
    public void getCurrentPosition(@NonNull final String successCallback,
                                   @Nullable final String errorCallback, @Nullable String params) {
        WXLogUtils.d(TAG, "into--[getCurrentPosition] successCallback:" + successCallback
                + " \nerrorCallback:" + errorCallback + " \nparams:" + params);
        mIsOnce = true;
        // Only a non-empty params string that parses as JSON starts a lookup, and missing keys
        // default to false through optBoolean. Empty or malformed params fall through to error
        // 90002 with PARAMS_ERROR.
        if(!TextUtils.isEmpty(params)) {
            try {
                JSONObject paramsData = new JSONObject(params);
                boolean enableHighAccuracy = paramsData.optBoolean("enableHighAccuracy");
                boolean enableAddress = paramsData.optBoolean("address");
                findLocation(successCallback, errorCallback, true, enableHighAccuracy, enableAddress);
                return;
            } catch (JSONException e) {
                WXLogUtils.e(TAG, e);
            }
        }
        invokeErrorCallback(errorCallback, 90002, "PARAMS_ERROR");
    }

    private void invokeErrorCallback(String errorCallback, int errCode, String errInfo) {
        // Without an error callback id, the error is dropped silently.
        if (TextUtils.isEmpty(errorCallback)) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("errorCode", errCode);
        result.put("errorMsg", errInfo);
        if(mWXSDKInstance != null) {
            SimpleJSCallback errorJsCallback = new SimpleJSCallback(mWXSDKInstance.getInstanceId(), errorCallback);
            // A one-shot request uses invoke, which releases the JS callback. A watch uses
            // invokeAndKeepAlive, so later fixes can reach the same callback.
            if(mIsOnce) {
                errorJsCallback.invoke(result);
            } else {
                errorJsCallback.invokeAndKeepAlive(result);
            }
        }
    }

    private void invokeSuccessCallback(@NonNull String successCallback,
                                       Map<String, Object> positionMap,
                                       Map<String, Object> addressMap) {
        if (TextUtils.isEmpty(successCallback)) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("coords", positionMap);
        // Whether the address is added depends on mEnableAddress for the current request, not on
        // whether addressMap has entries.
        if(mEnableAddress) {
            result.put("address", addressMap);
        }
        // A success result carries code 90000 and message SUCCESS next to the coords.
        result.put("errorCode", 90000);
        result.put("errorMsg", "SUCCESS");
        if(mWXSDKInstance != null) {
            SimpleJSCallback successJsCallback = new SimpleJSCallback(mWXSDKInstance.getInstanceId(), successCallback);
            if(mIsOnce) {
                successJsCallback.invoke(result);
            } else {
                successJsCallback.invokeAndKeepAlive(result);
            }
        }
    }

    private void findLocation(String successCallback, String errorCallback,
                              boolean isOnce, boolean enableHighAccuracy, boolean enableAddress) {
        WXLogUtils.d(TAG, "into--[findLocation] isOnce :" + isOnce
        + "\nsuccessCallback:" + successCallback + "\nerrorCallback:" + errorCallback
                + "\nenableHighAccuracy:" + enableHighAccuracy
                + "\nmEnableAddress:" + enableAddress);
        // No client can be built without an instance and its context, so the request fails with
        // 90002.
        if(mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            invokeErrorCallback(errorCallback, 90002, "PARAMS_ERROR");
            return;
        }
        if (mLocationClient == null) {
            // The client gets the application context rather than the page context.
            Context context = mWXSDKInstance.getContext().getApplicationContext();
            mLocationClient = new AMapLocationClient(context.getApplicationContext());
        }

        // Fine and coarse location must both be granted. Otherwise the request fails with 90001,
        // the client is not started, and the stored callback fields keep their earlier values.
        if(ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // A running client is stopped first, so a new request replaces any watch in progress
            // instead of running alongside it.
            if (mLocationClient.isStarted()) {
                mLocationClient.stopLocation();
            }
            // These values are stored before the client starts because results arrive later, in
            // onLocationChanged, which reads them from the fields.
            mErrorCallback = errorCallback;
            mSucCallback = successCallback;
            mEnableAddress = enableAddress;
            mLocationClient.setLocationOption(getDefaultOption(enableHighAccuracy, isOnce, enableAddress));
            mLocationClient.setLocationListener(this);
            mLocationClient.startLocation();
        } else {
            invokeErrorCallback(errorCallback, 90001, "NO PERMISSION");
        }
    }

    @Override
    public void watchPosition(@NonNull String successCallback,
                              @Nullable String errorCallback, @Nullable String params) {
        WXLogUtils.d("into--[watchPosition] successCallback:" + successCallback + " errorCallback:" + errorCallback
                + "\nparams:" + params);
        // Watch mode: results use invokeAndKeepAlive, and the client is not destroyed after each
        // fix.
        mIsOnce = false;
        if(!TextUtils.isEmpty(params)) {
            try {
                JSONObject paramsData = new JSONObject(params);
                boolean enableHighAccuracy = paramsData.optBoolean("enableHighAccuracy");
                boolean enableAddress = paramsData.optBoolean("address");
                findLocation(successCallback, errorCallback, mIsOnce, enableHighAccuracy, enableAddress);
                return;
            } catch (JSONException e) {
                WXLogUtils.e(TAG, e);
            }
        }
        invokeErrorCallback(errorCallback, 90002, "PARAMS_ERROR");
    }

    @Override
    public void clearWatch(@NonNull String watchId) {
        WXLogUtils.d("into--[clearWatch] mWatchId:" + watchId);
        // This only stops the client, which stays allocated for reuse. Nothing happens once the
        // instance is destroyed. The single client is stopped whatever watchId is given.
        if (mWXSDKInstance != null && !mWXSDKInstance.isDestroy() && mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void destroy() {
        WXLogUtils.d("into--[destroy]");
        // Clears the client, also after the instance is destroyed. The next findLocation then
        // builds a fresh one.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    private AMapLocationClientOption getDefaultOption(boolean enableHighAccuracy,
                                                      boolean isOnce, boolean needAddress) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        if (!enableHighAccuracy) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        } else {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        // GPS-first and sensors are off, Wi-Fi scanning and the location cache are on, and isOnce
        // selects a single fix or repeated fixes every LOCATION_INTERVAL.
        option.setGpsFirst(false);
        option.setHttpTimeOut(HTTP_TIMEOUT);
        option.setInterval(LOCATION_INTERVAL);
        option.setNeedAddress(needAddress);
        option.setOnceLocation(isOnce);
        option.setOnceLocationLatest(true);
        // setLocationProtocol is a static call, so the HTTP protocol applies to every AMap client
        // in the process, not just this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);
        return option;
    }

    @Override
    public void onLocationChanged(com.amap.api.location.AMapLocation location) {
        WXLogUtils.d(TAG, "into--[onLocationChanged] location:" + (location == null
                ? "Location is NULL!" : location.toString()));
        // A null location sends nothing to JS.
        if (location != null) {
            // Error code 0 means success. Any other code is passed to JS with AMap's own code and
            // message, so JS can receive codes outside the 9000x values used here.
            if (location.getErrorCode() == 0) {
                Map<String, Object> position = new HashMap<>();
                // The address map is always created but stays empty unless addresses were
                // requested, and invokeSuccessCallback then leaves it out of the result.
                Map<String, Object> address = new HashMap<>();

                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                position.put("longitude", longitude);
                position.put("latitude", latitude);
                position.put("altitude", location.getAltitude());
                position.put("accuracy", location.getAccuracy());
                // The heading value comes from the fix's bearing.
                position.put("heading", location.getBearing());
                position.put("speed", location.getSpeed());

                if(mEnableAddress) {
                    address.put("country", location.getCountry());
                    address.put("province", location.getProvince());
                    address.put("city", location.getCity());
                    address.put("cityCode", location.getCityCode());
                    address.put("area", location.getDistrict());
                    address.put("road", location.getRoad());
                    address.put("addressLine", location.getAddress());
                }
                invokeSuccessCallback(mSucCallback, position, address);
            }else{
                WXLogUtils.e("AmapError","location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
                invokeErrorCallback(mErrorCallback, location.getErrorCode(), location.getErrorInfo());
            }
        }
        // A one-shot request releases the client after any result, including a null or failed
        // location.
        if(mIsOnce) {
            destroy();
        }
    }
}
