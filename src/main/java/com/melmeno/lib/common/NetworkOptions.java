/*
 * Wraps one string-to-string IP strategy map as a serializable options value, created empty or
 * through its Builder, with equality and hashing handed to the map.
 */
package com.melmeno.lib.common;

import java.io.Serializable;
import java.util.Map;

public class NetworkOptions implements Serializable {
    public Map<String, String> IPStrategy ;

    public NetworkOptions() {

    }

    /**
     * Stores the caller's map reference itself, so later changes to that map show through this
     * object and its equals and hashCode.
     */
    private NetworkOptions(Map<String, String> ipStrategy) {
        IPStrategy = ipStrategy ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NetworkOptions that = (NetworkOptions) o;

        return IPStrategy != null ? IPStrategy.equals(that.IPStrategy) : that.IPStrategy == null;

    }

    @Override
    public int hashCode() {
        // A null map hashes to 0, which matches equals treating two null maps as equal.
        return IPStrategy != null ? IPStrategy.hashCode() : 0;
    }

    public static final class Builder{
        private Map<String, String> mIPStrategy ;

        public Builder setmIPStrategy(Map<String, String> mIPStrategy) {
            this.mIPStrategy = mIPStrategy;
            return this ;
        }

        public NetworkOptions build() {
            return new NetworkOptions(mIPStrategy) ;
        }
    }

    @Override
    public String toString() {
        return "NetworkOptions{" +
                "IPStrategy=" + IPStrategy +
                '}';
    }
}
