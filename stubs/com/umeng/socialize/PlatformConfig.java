/*
 * Stand-in for the social share and sign-in service (not the real SDK): each platform's app id,
 * sent along with every share and sign-in request to that platform.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> sAppIds = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        sAppIds.put(SHARE_MEDIA.WEIXIN, appId);
        sAppIds.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setQQZone(String appId, String appKey) {
        sAppIds.put(SHARE_MEDIA.QQ, appId);
        sAppIds.put(SHARE_MEDIA.QZONE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sAppIds.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setAlipay(String appId) {
        sAppIds.put(SHARE_MEDIA.ALIPAY, appId);
    }

    static String appId(SHARE_MEDIA platform) {
        return sAppIds.get(platform);
    }
}
