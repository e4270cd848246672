/*
 * Stand-in for the AMap location SDK (not the real SDK): receives the client's locations, fixes
 * and errors alike.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
