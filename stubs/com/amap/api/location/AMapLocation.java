/*
 * Stand-in for the AMap location SDK (not the real SDK): one result of the location client, an
 * Android Location with an error code (0 for a fix) and the Geocoder's address when one was asked.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private final int mErrorCode;
    private final String mErrorInfo;
    private Address mAddress;

    AMapLocation(Location location, Address address) {
        super(location);
        mErrorCode = 0;
        mErrorInfo = "success";
        mAddress = address;
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getCountry() {
        return mAddress == null ? null : mAddress.getCountryName();
    }

    public String getProvince() {
        return mAddress == null ? null : mAddress.getAdminArea();
    }

    public String getCity() {
        return mAddress == null ? null : mAddress.getLocality();
    }

    /** Android's Geocoder knows no city code: always null here. */
    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return mAddress == null ? null : mAddress.getSubLocality();
    }

    public String getRoad() {
        return mAddress == null ? null : mAddress.getThoroughfare();
    }

    public String getAddress() {
        return mAddress == null || mAddress.getMaxAddressLineIndex() < 0 ? null : mAddress.getAddressLine(0);
    }
}
