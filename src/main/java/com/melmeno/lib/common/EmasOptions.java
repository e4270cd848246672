/*
 * Holds the top-level configuration used by EmasClient: three strings (Appkey, AppSecret,
 * ChannelId), two flags, a start activity name, five nested option groups and a list of class
 * names to auto-start. fromJson builds it by unwrapping the private_cloud_config member of a JSON
 * document. It can also be made with the public no-arg constructor and public fields, or with the
 * Builder, which can start from an existing instance and change selected fields. equals and
 * hashCode cover all twelve fields, and the nested groups compare through their own equals.
 */
package com.melmeno.lib.common;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.util.List;

public class EmasOptions implements Serializable {
    public String Appkey;
    public String AppSecret;
    public String ChannelId;
    public boolean UseHttp = false;
    public boolean Debug = false;
    public String StartActivity;
    public AccsOptions ACCS;
    public MtopOptions MTOP;
    public HAOptions HA;
    public NetworkOptions Network;
    public ZCacheOptions ZCache;
    /**
     * Class names that EmasClient.init passes to Class.forName before starting each class through
     * a public static getInstance method; null means nothing is started.
     */
    public List<String> AutoStartSdks;


    public EmasOptions() {
    }

    /**
     * Expects a JSON object whose private_cloud_config member holds these fields. Parse errors are
     * logged rather than rethrown, and give null.
     */
    public static EmasOptions fromJson(String json) {
        OptionsWrapper wrapper = null;
        try {
            // The anonymous TypeReference subclass gives fastjson the target type OptionsWrapper.
            // Only the wrapper's private_cloud_config member is returned, and the rest of the
            // wrapper is dropped.
            wrapper = JSON.parseObject(json,
                new TypeReference<OptionsWrapper>() {
                });
        } catch (Throwable throwable) {
            Log.e("EmasOptions", "fromJson error", throwable);
        }

        // Gives null both when parsing failed and when the wrapper's private_cloud_config is null;
        // EmasClient.init treats either case as missing options and throws.
        return wrapper == null ? null : wrapper.private_cloud_config;
    }

    /**
     * Reached only through Builder.build. The parameter order differs from the field declaration
     * order, and startActivity comes last.
     */
    private EmasOptions(String appkey, String appSecret, String channelId, boolean useHttp,
                        boolean debug, AccsOptions accsOptions, MtopOptions mtopOptions, HAOptions HAOptions,
                        NetworkOptions networkOptions, ZCacheOptions zCacheOptions,
                        List<String> autoStartSdks, String startActivity) {
        Appkey = appkey;
        AppSecret = appSecret;
        ChannelId = channelId;
        UseHttp = useHttp;
        Debug = debug;
        ACCS = accsOptions;
        MTOP = mtopOptions;
        HA = HAOptions;
        Network = networkOptions;
        ZCache = zCacheOptions;
        AutoStartSdks = autoStartSdks;
        StartActivity = startActivity;
    }

    public static final class Builder {
        private String mAppkey;
        private String mAppSecret;
        private String mChannelId;
        /**
         * These defaults repeat the field defaults in EmasOptions, so a builder with nothing set
         * yields the same flag values as the public constructor.
         */
        private boolean mUseHttp = false;
        private boolean mDebug = false;
        private AccsOptions mAccsOptions;
        private MtopOptions mMtopOptions;
        private HAOptions mHAOptions;
        private NetworkOptions mNetworkOptions;
        private ZCacheOptions mZCacheOptions;
        private List<String> mAutoStartSdks;
        private String mStartActivity;

        public Builder() {
        }

        /**
         * options must not be null. References are copied, not contents, so the builder and
         * everything it builds share the nested option objects and the AutoStartSdks list with
         * options.
         */
        public Builder(EmasOptions options) {
            mAccsOptions = options.ACCS;
            mMtopOptions = options.MTOP;
            mHAOptions = options.HA;
            mNetworkOptions = options.Network;
            mZCacheOptions = options.ZCache;
            mAppkey = options.Appkey;
            mAppSecret = options.AppSecret;
            mChannelId = options.ChannelId;
            mUseHttp = options.UseHttp;
            mDebug = options.Debug;
            mAutoStartSdks = options.AutoStartSdks;
            mStartActivity = options.StartActivity;
        }

        public Builder setAppkey(String appkey) {
            mAppkey = appkey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            mAppSecret = appSecret;
            return this;
        }

        public Builder setChannelId(String channelId) {
            mChannelId = channelId;
            return this;
        }

        public Builder setUseHttp(boolean useHttp) {
            mUseHttp = useHttp;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setAccsOptions(AccsOptions accsOptions) {
            mAccsOptions = accsOptions;
            return this;
        }

        public Builder setMtopOptions(MtopOptions mtopOptions) {
            mMtopOptions = mtopOptions;
            return this;
        }

        public Builder setHAOptions(HAOptions HAOptions) {
            mHAOptions = HAOptions;
            return this;
        }

        public Builder setNetworkOptions(NetworkOptions networkOptions) {
            mNetworkOptions = networkOptions;
            return this;
        }

        public Builder setAutoStartSdks(List<String> autoStartSdks) {
            mAutoStartSdks = autoStartSdks;
            return this;
        }

        public Builder setZCacheOptions(ZCacheOptions zCacheOptions) {
            mZCacheOptions = zCacheOptions;
            return this;
        }

        public Builder setStartActivity(String startActivity) {
            mStartActivity = startActivity;
            return this;
        }

        /**
         * Makes a new EmasOptions on each call; calling build twice gives two equal but distinct
         * objects that share the same nested references.
         */
        public EmasOptions build() {
            return new EmasOptions(mAppkey,
                mAppSecret,
                mChannelId,
                mUseHttp,
                mDebug,
                mAccsOptions,
                mMtopOptions,
                mHAOptions,
                mNetworkOptions,
                mZCacheOptions,
                mAutoStartSdks,
                mStartActivity);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmasOptions that = (EmasOptions) o;

        // Flags are compared first, then the four strings, the five nested groups and the list,
        // each with null-aware equals. AutoStartSdks uses List.equals, so the same names in a
        // different order make the options unequal.
        if (UseHttp != that.UseHttp) return false;
        if (Debug != that.Debug) return false;
        if (Appkey != null ? !Appkey.equals(that.Appkey) : that.Appkey != null) return false;
        if (AppSecret != null ? !AppSecret.equals(that.AppSecret) : that.AppSecret != null)
            return false;
        if (ChannelId != null ? !ChannelId.equals(that.ChannelId) : that.ChannelId != null)
            return false;
        if (StartActivity != null ? !StartActivity.equals(that.StartActivity) : that.StartActivity != null)
            return false;
        if (ACCS != null ? !ACCS.equals(that.ACCS) : that.ACCS != null) return false;
        if (MTOP != null ? !MTOP.equals(that.MTOP) : that.MTOP != null) return false;
        if (HA != null ? !HA.equals(that.HA) : that.HA != null) return false;
        if (Network != null ? !Network.equals(that.Network) : that.Network != null) return false;
        if (ZCache != null ? !ZCache.equals(that.ZCache) : that.ZCache != null) return false;
        return AutoStartSdks != null ? AutoStartSdks.equals(that.AutoStartSdks) : that.AutoStartSdks == null;
    }

    @Override
    public int hashCode() {
        // Combines the same twelve fields as equals using the 31 multiplier, with null and false
        // counting as 0 and true as 1, so equal options give equal hashes.
        int result = Appkey != null ? Appkey.hashCode() : 0;
        result = 31 * result + (AppSecret != null ? AppSecret.hashCode() : 0);
        result = 31 * result + (ChannelId != null ? ChannelId.hashCode() : 0);
        result = 31 * result + (UseHttp ? 1 : 0);
        result = 31 * result + (Debug ? 1 : 0);
        result = 31 * result + (StartActivity != null ? StartActivity.hashCode() : 0);
        result = 31 * result + (ACCS != null ? ACCS.hashCode() : 0);
        result = 31 * result + (MTOP != null ? MTOP.hashCode() : 0);
        result = 31 * result + (HA != null ? HA.hashCode() : 0);
        result = 31 * result + (Network != null ? Network.hashCode() : 0);
        result = 31 * result + (ZCache != null ? ZCache.hashCode() : 0);
        result = 31 * result + (AutoStartSdks != null ? AutoStartSdks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, and each nested group through its own toString. EmasClient.init
        // writes this text to the info log when it creates a client.
        return "EmasOptions{" +
            "Appkey='" + Appkey + '\'' +
            ", AppSecret='" + AppSecret + '\'' +
            ", ChannelId='" + ChannelId + '\'' +
            ", UseHttp=" + UseHttp +
            ", Debug=" + Debug +
            ", StartActivity='" + StartActivity + '\'' +
            ", ACCS=" + ACCS +
            ", MTOP=" + MTOP +
            ", HA=" + HA +
            ", Network=" + Network +
            ", ZCache=" + ZCache +
            ", AutoStartSdks=" + AutoStartSdks +
            '}';
    }
}
