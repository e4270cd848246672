/*
 * Stand-in for the AMap location SDK (not the real SDK): a location client handing on to
 * Android's LocationManager. High accuracy asks for the best enabled fine provider, battery
 * saving for a coarse one; a once-only request stops after its first fix; the address comes from
 * Android's Geocoder when the option asks for it. Location switched off (no provider enabled) or a
 * refused permission comes back to the listener as an error location.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Error codes 1 (location switched off) and 2 (permission refused) are this stub's own numbers,
 * not the real SDK's, and both errors reach the listener one main-loop turn after startLocation
 * returns.
 */
public class AMapLocationClient {
    private static final int ERROR_LOCATION_OFF = 1;
    private static final int ERROR_NO_PERMISSION = 2;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mOption.isOnceLocation()) {
                stopLocation();
            }
            // When Geocoder is absent or its lookup fails, the fix still carries error code 0 and
            // every address getter returns null.
            report(new AMapLocation(location, mOption.isNeedAddress() ? addressOf(location) : null));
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
    };

    public AMapLocationClient(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void startLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(mOption.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
            post(new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_LOCATION_OFF, "location is switched off"));
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(provider, mOption.getInterval(), 0, mUpdates, Looper.getMainLooper());
            mStarted = true;
        } catch (SecurityException e) {
            post(new AMapLocation(provider, ERROR_NO_PERMISSION, String.valueOf(e.getMessage())));
        }
    }

    public void stopLocation() {
        mLocationManager.removeUpdates(mUpdates);
        mStarted = false;
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private Address addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    private void post(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                report(location);
            }
        });
    }

    private void report(AMapLocation location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }
}
