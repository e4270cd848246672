/*
 * Carries one URL setting for ZCache setup as a serializable value, built directly or through
 * Builder. equals, hashCode and toString are all based on that URL alone.
 */
package com.melmeno.lib.common;

import java.io.Serializable;

/**
 * ZCache初始化参数
 */
public class ZCacheOptions implements Serializable {
    public String URL;

    public ZCacheOptions() {

    }

    private ZCacheOptions(String url) {
        URL = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ZCacheOptions that = (ZCacheOptions) o;

        // Two instances whose URLs are both null compare equal.
        return URL != null ? URL.equals(that.URL) : that.URL == null;

    }

    @Override
    public int hashCode() {
        return URL != null ? URL.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ZCacheOptions{" +
                "URL='" + URL + '\'' +
                '}';
    }

    public static final class Builder{
        private String URL ;

        /**
         * Sets the only field, so calling build without it gives an options object whose URL is
         * null.
         */
        public Builder setPreUrl(String url) {
            this.URL = url ;
            return this ;
        }

        public ZCacheOptions build() {
            return new ZCacheOptions(URL) ;
        }
    }
}
