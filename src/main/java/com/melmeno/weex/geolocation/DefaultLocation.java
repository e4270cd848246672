/*
 * Each request parses its JSON params, checks the instance's context and both location
 * permissions, then replaces any running updates with a new request delivered on the main looper.
 * onLocationChanged builds the result map and sends it through invokeCallback. The callbacks, the
 * once flag and the address flag are fields, so the latest request's settings apply to every later
 * update. A one-shot request stops updates on its first fix; a watch runs until clearWatch or
 * destroy, which remove all updates whatever watch id is passed.
 */
package com.melmeno.weex.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.emas.xcomponent.weex.base.ILocatable;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.utils.WXLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Geolocation on Android's LocationManager, with the result maps and codes of AMapLocation:
 * 90000 success, 90001 no permission, 90002 bad params. High accuracy asks for the best fine
 * provider, else a coarse one; the address comes from Android's Geocoder when asked.
 */
public class DefaultLocation implements ILocatable, LocationListener {

    private static final String TAG = "DefaultLocation";
    /**
     * Minimum time between updates in milliseconds, passed with a minimum distance of 0.
     */
    private static final int LOCATION_INTERVAL = 2000;
    private WXSDKInstance mWXSDKInstance;
    private LocationManager mLocationManager;
    private boolean mIsOnce;
    private boolean mEnableAddress;
    /**
     * JS callback ids from the latest request that got as far as starting updates; each fix goes
     * to mSucCallback.
     */
    private String mSucCallback;
    private String mErrorCallback;

    public DefaultLocation(WXSDKInstance instance) {
        this.mWXSDKInstance = instance;
    }

    @Override
    public void setWXSDKInstance(WXSDKInstance instance) {
        this.mWXSDKInstance = instance;
    }

    @Override
    public void getCurrentPosition(String successCallback, String errorCallback, String params) {
        request(successCallback, errorCallback, params, true);
    }

    @Override
    public void watchPosition(String successCallback, String errorCallback, String params) {
        request(successCallback, errorCallback, params, false);
    }

    @Override
    public void clearWatch(String watchId) {
        // Null until a request passes its checks, so clearing before any request does nothing.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void destroy() {
        clearWatch(null);
    }

    private void request(String successCallback, String errorCallback, String params, boolean isOnce) {
        // Set before validation, so an error callback already follows the new request's one-shot
        // or watch mode.
        mIsOnce = isOnce;
        // Empty and malformed params both leave paramsData null, so "" or "{bad" answers 90002,
        // while "{}" passes with both flags false.
        JSONObject paramsData = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                paramsData = new JSONObject(params);
            } catch (JSONException e) {
                WXLogUtils.e(TAG, e);
            }
        }
        if (paramsData == null || mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            invokeCallback(errorCallback, error(90002, "PARAMS_ERROR"));
            return;
        }
        Context context = mWXSDKInstance.getContext();
        // Fine and coarse permission must both be granted; lacking either one answers 90001.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            invokeCallback(errorCallback, error(90001, "NO PERMISSION"));
            return;
        }
        if (mLocationManager == null) {
            // Fetched once from the application context and reused by later requests.
            mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        // a new request replaces a running one
        mLocationManager.removeUpdates(this);
        mSucCallback = successCallback;
        mErrorCallback = errorCallback;
        mEnableAddress = paramsData.optBoolean("address");
        Criteria criteria = new Criteria();
        // enableHighAccuracy true asks for ACCURACY_FINE; an absent or false value asks for
        // ACCURACY_COARSE.
        criteria.setAccuracy(paramsData.optBoolean("enableHighAccuracy") ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        // true limits the choice to enabled providers; when none fits, the null result falls back
        // to GPS_PROVIDER.
        String provider = mLocationManager.getBestProvider(criteria, true);
        mLocationManager.requestLocationUpdates(provider == null ? LocationManager.GPS_PROVIDER : provider,
                LOCATION_INTERVAL, 0, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed before the callback runs, so no later fix reaches a one-shot
        // request's JS side.
        if (mIsOnce) {
            clearWatch(null);
        }
        Map<String, Object> position = new HashMap<>();
        position.put("longitude", location.getLongitude());
        position.put("latitude", location.getLatitude());
        position.put("altitude", location.getAltitude());
        position.put("accuracy", location.getAccuracy());
        position.put("heading", location.getBearing());
        position.put("speed", location.getSpeed());
        Map<String, Object> result = new HashMap<>();
        result.put("coords", position);
        if (mEnableAddress) {
            // The lookup runs on the thread delivering updates, which is the main looper's.
            result.put("address", addressOf(location));
        }
        result.put("errorCode", 90000);
        result.put("errorMsg", "SUCCESS");
        invokeCallback(mSucCallback, result);
    }

    private Map<String, Object> addressOf(Location location) {
        Map<String, Object> address = new HashMap<>();
        Context context = mWXSDKInstance == null ? null : mWXSDKInstance.getContext();
        // Without a context or a Geocoder backend, "address" is an empty map rather than absent.
        if (context == null || !Geocoder.isPresent()) {
            return address;
        }
        try {
            // Asks for at most one result; an I/O failure is logged and leaves the map empty.
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                address.put("country", a.getCountryName());
                address.put("province", a.getAdminArea());
                address.put("city", a.getLocality());
                // Android's Geocoder knows no city code
                address.put("cityCode", null);
                address.put("area", a.getSubLocality());
                address.put("road", a.getThoroughfare());
                // A max line index of -1 means the Address has no lines.
                address.put("addressLine", a.getMaxAddressLineIndex() < 0 ? null : a.getAddressLine(0));
            }
        } catch (IOException e) {
            WXLogUtils.e(TAG, e);
        }
        return address;
    }

    private static Map<String, Object> error(int errCode, String errInfo) {
        Map<String, Object> result = new HashMap<>();
        result.put("errorCode", errCode);
        result.put("errorMsg", errInfo);
        return result;
    }

    /** A one-shot request releases the JS callback; a watch keeps it for later updates. */
    private void invokeCallback(String callback, Map<String, Object> result) {
        // An empty callback id or a missing instance drops the result without notice.
        if (TextUtils.isEmpty(callback) || mWXSDKInstance == null) {
            return;
        }
        SimpleJSCallback jsCallback = new SimpleJSCallback(mWXSDKInstance.getInstanceId(), callback);
        if (mIsOnce) {
            jsCallback.invoke(result);
        } else {
            jsCallback.invokeAndKeepAlive(result);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
