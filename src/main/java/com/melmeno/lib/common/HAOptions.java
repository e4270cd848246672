/*
 * Holds three string settings nested in EmasOptions as its HA field. A Builder is offered as the
 * alternative to filling the public fields after the no-arg constructor. equals, hashCode and
 * toString cover all three fields.
 */
package com.melmeno.lib.common;

import java.io.Serializable;

public class HAOptions implements Serializable {
    public String OSSBucketName;
    public String UniversalHost;
    public String RSAPublicKey;

    public HAOptions() {
    }

    public static final class Builder {
        private String mOSSBucketName;
        private String mUniversalHost;
        private String mRSAPublicKey;

        public Builder() {
        }

        public Builder setOSSBucketName(String OSSBucketName) {
            mOSSBucketName = OSSBucketName;
            return this;
        }

        public Builder setUniversalHost(String universalHost) {
            mUniversalHost = universalHost;
            return this;
        }

        public Builder setRSAPublicKey(String RSAPublicKey) {
            mRSAPublicKey = RSAPublicKey;
            return this;
        }

        /**
         * Fields that were never set stay null; each build call makes a new instance through the
         * private constructor.
         */
        public HAOptions build() {
            return new HAOptions(mOSSBucketName, mUniversalHost, mRSAPublicKey);
        }
    }

    private HAOptions(String OSSBucketName, String universalHost, String RSAPublicKey) {
        this.OSSBucketName = OSSBucketName;
        UniversalHost = universalHost;
        this.RSAPublicKey = RSAPublicKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HAOptions that = (HAOptions) o;

        // Each field is compared null-aware: two nulls count as equal, but null against a value
        // does not.
        if (OSSBucketName != null ? !OSSBucketName.equals(that.OSSBucketName) : that.OSSBucketName != null)
            return false;
        if (UniversalHost != null ? !UniversalHost.equals(that.UniversalHost) : that.UniversalHost != null)
            return false;
        return RSAPublicKey != null ? RSAPublicKey.equals(that.RSAPublicKey) : that.RSAPublicKey == null;
    }

    @Override
    public int hashCode() {
        // Example: with only OSSBucketName set to "b", the result is 98 * 31 * 31 = 94178, since
        // each null field adds 0 at its step.
        int result = OSSBucketName != null ? OSSBucketName.hashCode() : 0;
        result = 31 * result + (UniversalHost != null ? UniversalHost.hashCode() : 0);
        result = 31 * result + (RSAPublicKey != null ? RSAPublicKey.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints all three values as they are, with a null field shown as the word null.
        return "HAOptions{" +
            "OSSBucketName='" + OSSBucketName + '\'' +
            ", UniversalHost='" + UniversalHost + '\'' +
            ", RSAPublicKey='" + RSAPublicKey + '\'' +
            '}';
    }
}
