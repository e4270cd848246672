/*
 * Holds the three Mtop start-up settings (a domain and two switches) as public mutable fields.
 * They are filled either directly after the no-argument constructor or through the nested Builder,
 * whose build call passes its collected values to the private constructor. equals, hashCode and
 * toString all cover exactly those three fields, so instances can be compared by value or used as
 * map keys.
 */
package com.melmeno.lib.common;

import java.io.Serializable;

/**
 * mtop的初始化参数.
 * 1、Domain, mtop域名
 * 2、GlobalSpdySwitch, SPDY开关, 默认: false
 * 3、EnableNewDeviceId, 是否强制获取新的deviceId, 默认: false.
 */
public class MtopOptions implements Serializable {

    public boolean GlobalSpdySwitch = false;

    public boolean EnableNewDeviceId = false;

    public String Domain;

    public MtopOptions() {

    }

    /**
     * Only reached from Builder.build, and it copies its arguments without checks, so a null
     * domain stays null.
     */
    private MtopOptions(String domain, boolean globalSpdySwitch, boolean newDeviceId) {
        Domain = domain;
        GlobalSpdySwitch = globalSpdySwitch;
        EnableNewDeviceId = newDeviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because this compares getClass, a subclass instance never equals a plain MtopOptions,
        // even when all fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MtopOptions that = (MtopOptions) o;

        if (GlobalSpdySwitch != that.GlobalSpdySwitch) {
            return false;
        }
        if (EnableNewDeviceId != that.EnableNewDeviceId) {
            return false;
        }
        return Domain != null ? Domain.equals(that.Domain) : that.Domain == null;
    }

    @Override
    public int hashCode() {
        int result = Domain != null ? Domain.hashCode() : 0;
        // Example: Domain null, GlobalSpdySwitch true and EnableNewDeviceId false give
        // (0*31+1)*31+0 = 31.
        result = 31 * result + (GlobalSpdySwitch ? 1 : 0);
        result = 31 * result + (EnableNewDeviceId ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MtopOptions{" +
                "Domain='" + Domain + '\'' +
                ", GlobalSpdySwitch=" + GlobalSpdySwitch +
                ", EnableNewDeviceId=" + EnableNewDeviceId +
                '}';
    }

    /**
     * Unset fields keep their defaults, so new Builder().build() yields a null domain with both
     * switches false.
     */
    public static final class Builder {
        private String mDomain;
        private boolean mGlobalSpdySwitch = false;
        private boolean mEnableNewDeviceId = false;

        public Builder setDomain(String mDomain) {
            this.mDomain = mDomain;
            return this;
        }

        public Builder setGlobalSpdySwitch(boolean mGlobalSpdySwitch) {
            this.mGlobalSpdySwitch = mGlobalSpdySwitch;
            return this;
        }

        public Builder setEnableNewDeviceId(boolean mEnableNewDeviceId) {
            this.mEnableNewDeviceId = mEnableNewDeviceId;
            return this;
        }

        public MtopOptions build() {
            return new MtopOptions(mDomain, mGlobalSpdySwitch, mEnableNewDeviceId);
        }
    }
}
