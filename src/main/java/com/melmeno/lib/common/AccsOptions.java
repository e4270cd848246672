/*
 * Holds one group of settings, nested in EmasOptions as its ACCS field, as a serializable value
 * object: two domains, a service-id map, two flags and two int key fields. It can be filled field
 * by field through the public no-arg constructor and public fields, as when EmasOptions.fromJson
 * parses the nested ACCS object. It can also be built through the Builder, which feeds the private
 * all-field constructor. equals, hashCode and toString cover every field, so two instances compare
 * by content.
 */
package com.melmeno.lib.common;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.Map;

public class AccsOptions implements Serializable {
    public String Domain;
    public String ChannelDomain;
    /**
     * Starts as an empty map only for instances made with the public constructor. Instances from
     * Builder.build carry whatever map was set, which is null when setServiceIdMap was never
     * called.
     */
    public Map<String, String> ServiceIdMap = new ArrayMap<>();
    public boolean EnableAmdc = false;
    public boolean ForbiddenBgSession = false;
    public int PubKey;
    public int ChannelPubKey;

    public AccsOptions() {
    }

    private AccsOptions(String domain, String channelDomain,
                        Map<String, String> serviceIdMap, boolean enableAmdc,
                        boolean forbiddenBgSession, int pubKey, int channelPubKey) {
        Domain = domain;
        ChannelDomain = channelDomain;
        ServiceIdMap = serviceIdMap;
        EnableAmdc = enableAmdc;
        ForbiddenBgSession = forbiddenBgSession;
        PubKey = pubKey;
        ChannelPubKey = channelPubKey;
    }

    public static final class Builder {
        private String mDomain;
        private String mChannelDomain;
        private Map<String, String> mServiceIdMap;
        private boolean mEnableAmdc;
        private boolean mForbiddenBgSession;
        private int mPubKey;
        private int mChannelPubKey;

        public Builder setDomain(String domain) {
            mDomain = domain;
            return this;
        }

        public Builder setChannelDomain(String channelDomain) {
            mChannelDomain = channelDomain;
            return this;
        }

        /**
         * Keeps the caller's map reference itself, so later changes to that map show through in
         * the built object.
         */
        public Builder setServiceIdMap(Map<String, String> serviceIdMap) {
            mServiceIdMap = serviceIdMap;
            return this;
        }

        public Builder setEnableAmdc(boolean enableAmdc) {
            mEnableAmdc = enableAmdc;
            return this;
        }

        public Builder setForbiddenBgSession(boolean forbiddenBgSession) {
            mForbiddenBgSession = forbiddenBgSession;
            return this;
        }

        public Builder setPubKey(int pubKey) {
            mPubKey = pubKey;
            return this;
        }

        public Builder setChannelPubKey(int channelPubKey) {
            mChannelPubKey = channelPubKey;
            return this;
        }

        /**
         * Builder fields that were never set keep Java defaults: null strings and map, false flags
         * and zero keys.
         */
        public AccsOptions build() {
            return new AccsOptions(mDomain,
                mChannelDomain,
                mServiceIdMap,
                mEnableAmdc,
                mForbiddenBgSession,
                mPubKey,
                mChannelPubKey);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccsOptions that = (AccsOptions) o;

        // Primitives are compared first, then the two domains and the map with null-aware equals;
        // a null map equals only another null map.
        if (EnableAmdc != that.EnableAmdc) return false;
        if (ForbiddenBgSession != that.ForbiddenBgSession) return false;
        if (PubKey != that.PubKey) return false;
        if (ChannelPubKey != that.ChannelPubKey) return false;
        if (Domain != null ? !Domain.equals(that.Domain) : that.Domain != null) return false;
        if (ChannelDomain != null ? !ChannelDomain.equals(that.ChannelDomain) : that.ChannelDomain != null)
            return false;
        return ServiceIdMap != null ? ServiceIdMap.equals(that.ServiceIdMap) : that.ServiceIdMap == null;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields as equals using the 31 multiplier, with null and false
        // counting as 0 and true as 1. An instance whose fields are all null, false or zero hashes
        // to 0.
        int result = Domain != null ? Domain.hashCode() : 0;
        result = 31 * result + (ChannelDomain != null ? ChannelDomain.hashCode() : 0);
        result = 31 * result + (ServiceIdMap != null ? ServiceIdMap.hashCode() : 0);
        result = 31 * result + (EnableAmdc ? 1 : 0);
        result = 31 * result + (ForbiddenBgSession ? 1 : 0);
        result = 31 * result + PubKey;
        result = 31 * result + ChannelPubKey;
        return result;
    }

    @Override
    public String toString() {
        return "AccsOptions{" +
            "Domain='" + Domain + '\'' +
            ", ChannelDomain='" + ChannelDomain + '\'' +
            ", ServiceIdMap=" + ServiceIdMap +
            ", EnableAmdc=" + EnableAmdc +
            ", ForbiddenBgSession=" + ForbiddenBgSession +
            ", PubKey=" + PubKey +
            ", ChannelPubKey=" + ChannelPubKey +
            '}';
    }
}
