/*
 * Query for a location search, made either from an address and city code or from a coordinate.
 * Each constructor leaves the other form's fields at defaults: null strings or 0.0 coordinates.
 */
package com.alibaba.emas.xcomponent.location.model;

public class XLocationQuery {
    private String address;
    private String cityCode;
    private double longitude;
    private double latitude;

    public XLocationQuery(String address, String cityCode) {
        this.address = address;
        this.cityCode = cityCode;
    }

    /**
     * Longitude comes first in this parameter list.
     */
    public XLocationQuery(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }


    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }
}
