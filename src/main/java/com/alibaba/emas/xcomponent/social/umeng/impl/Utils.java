/*
 * Converts between this component's platform enum and Umeng's SHARE_MEDIA in both directions, for
 * the five platforms that both sides name.
 */
package com.alibaba.emas.xcomponent.social.umeng.impl;

import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class Utils {

    /**
     * WEIXIN_FAVORITE, ALIPAY and a null argument all return null; because equals is called on the
     * constants, null input is accepted.
     */
    public static SHARE_MEDIA getUmengShareMedia(XSocialPlatform xSocialPlatform) {
        if (XSocialPlatform.WEIXIN.equals(xSocialPlatform)) {
            return SHARE_MEDIA.WEIXIN;
        } else if (XSocialPlatform.WEIXIN_TIMELINE.equals(xSocialPlatform)) {
            // WEIXIN_TIMELINE corresponds to Umeng's WEIXIN_CIRCLE, and WEIBO to SINA.
            return SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (XSocialPlatform.QQ.equals(xSocialPlatform)) {
            return SHARE_MEDIA.QQ;
        } else if (XSocialPlatform.QZONE.equals(xSocialPlatform)) {
            return SHARE_MEDIA.QZONE;
        } else if (XSocialPlatform.WEIBO.equals(xSocialPlatform)) {
            return SHARE_MEDIA.SINA;
        } else
            return null;
    }

    /**
     * Calls equals on the argument, so share_media must be non-null; any SHARE_MEDIA other than
     * the five mapped ones returns null.
     */
    public static XSocialPlatform getXSocialPlatform(SHARE_MEDIA share_media) {
        if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
            return XSocialPlatform.WEIXIN;
        } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            return XSocialPlatform.WEIXIN_TIMELINE;
        } else if (share_media.equals(SHARE_MEDIA.QQ)) {
            return XSocialPlatform.QQ;
        } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
            return XSocialPlatform.QZONE;
        } else if (share_media.equals(SHARE_MEDIA.SINA)) {
            return XSocialPlatform.WEIBO;
        } else
            return null;
    }

}
