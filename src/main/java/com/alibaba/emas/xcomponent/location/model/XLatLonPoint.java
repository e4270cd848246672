/*
 * Coordinate pair fixed at construction, since there are no setters; longitude is read through
 * getLontitude.
 */
package com.alibaba.emas.xcomponent.location.model;

public class XLatLonPoint {

    private double latitude;
    private double longitude;

    public XLatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLontitude() {
        return longitude;
    }
}
