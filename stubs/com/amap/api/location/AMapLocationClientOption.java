/*
 * Stand-in for the AMap location SDK (not the real SDK): the options of one location request.
 * The client reads the mode (which provider), the interval, once-only and the address wish; the
 * other settings mean nothing to LocationManager and are ignored.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    private AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
    private long mInterval = 2000;
    private boolean mNeedAddress = true;
    private boolean mOnceLocation;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setLocationMode(AMapLocationMode mode) {
        mMode = mode;
    }

    AMapLocationMode getLocationMode() {
        return mMode;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    long getInterval() {
        return mInterval;
    }

    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    boolean isNeedAddress() {
        return mNeedAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
    }

    boolean isOnceLocation() {
        return mOnceLocation;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setHttpTimeOut(long httpTimeOut) {
    }

    public void setSensorEnable(boolean sensorEnable) {
    }

    public void setWifiScan(boolean wifiScan) {
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }
}
