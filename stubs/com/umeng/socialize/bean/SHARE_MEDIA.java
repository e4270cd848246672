/*
 * Stand-in for the social share and sign-in service (not the real SDK): the platforms it reaches.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, ALIPAY
}
