/*
 * Single search hit pairing an address string with its XLatLonPoint coordinate, both fixed at
 * construction since only getters exist.
 */
package com.alibaba.emas.xcomponent.location.model;

public class XLocationSearchResult {

    private String address;
    private XLatLonPoint coordinate;

    public XLocationSearchResult(String address, XLatLonPoint coordinate) {
        this.address = address;
        this.coordinate = coordinate;
    }

    public String getAddress() {
        return address;
    }

    public XLatLonPoint getCoordinate() {
        return coordinate;
    }

}
