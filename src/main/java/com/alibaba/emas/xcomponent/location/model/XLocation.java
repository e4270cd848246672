/*
 * Location record holding coordinates, motion data, administrative names and codes, an address,
 * and an error code and message. Instances are made only through the nested Builder: chained
 * setters fill the builder's fields, and build() passes the builder to the private constructor,
 * which copies every field across. The class exposes getters only, so a built instance keeps the
 * values it was built with.
 */
package com.alibaba.emas.xcomponent.location.model;

public class XLocation {
    // 纬度
    private double latitude;
    // 经度
    private double longitude;
    // 定位精度
    private float accuracy;
    // 速度
    private float speed;
    // 航向
    private float bearing;
    // 卫星数
    private int satellites;
    // 国家
    private String country;
    // 国家代码
    private String countryCode;
    // 省名
    private String province;
    // 省市code
    private String provinceCode;
    // 城市
    private String city;
    // 城市code
    private String cityCode;
    // 区县
    private String district;
    // 区县code
    private String districtCode;
    // 定位失败错误码
    private int errorCode;
    // 定位失败错误消息
    private String errorMsg;
    // 地址描述
    private String address;

    /**
     * Copies all seventeen builder fields; with a null builder every field keeps its Java default,
     * 0 for numbers and null for strings.
     */
    private XLocation(Builder builder) {
        if (builder != null) {
            this.accuracy = builder.accuracy;
            this.address = builder.address;
            this.bearing = builder.bearing;
            this.city = builder.city;
            this.cityCode = builder.cityCode;
            this.country = builder.country;
            this.countryCode = builder.countryCode;
            this.district = builder.district;
            this.districtCode = builder.districtCode;
            this.errorCode = builder.errorCode;
            this.errorMsg = builder.errorMsg;
            this.latitude = builder.latitude;
            this.longitude = builder.longitude;
            this.province = builder.province;
            this.provinceCode = builder.provinceCode;
            this.satellites = builder.satellites;
            this.speed = builder.speed;
        }
    }

    /**
     * Mutable collector for XLocation values. Every setter returns the same builder so calls can
     * be chained, and a field never set stays at its default; e.g. a builder given only
     * setLatitude(30.5) builds a location with longitude 0.0, accuracy 0.0f and city null.
     */
    public static final class Builder {

        /**
         * These fields mirror the XLocation fields one to one; a field added here must also be
         * copied in the private constructor, or build() drops it.
         */
        private double latitude;
        private double longitude;
        private float accuracy;
        private float speed;
        private float bearing;
        private int satellites;
        private String country;
        private String countryCode;
        private String province;
        private String provinceCode;
        private String city;
        private String cityCode;
        private String district;
        private String districtCode;
        private String address;
        private int errorCode;
        private String errorMsg;

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        /**
         * Sets longitude, which is read back through getLongtitude.
         */
        public Builder setLongtitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setAccuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setBearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder setSatellites(int satellites) {
            this.satellites = satellites;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setProvince(String province) {
            this.province = province;
            return this;
        }

        public Builder setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public Builder setDistrict(String district) {
            this.district = district;
            return this;
        }

        public Builder setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
            return this;
        }

        /**
         * Left unset, errorCode builds as 0 and errorMsg as null.
         */
        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Each call creates a new XLocation from the builder's current values, so the builder can
         * be reused; later setter calls do not change locations already built, because their
         * fields were copied.
         */
        public XLocation build() {
            return new XLocation(this);
        }
    }

    /**
     * Getters return the values copied at build time; string getters return null for fields never
     * set.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public int getSatellites() {
        return satellites;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAddress() {
        return address;
    }
}
