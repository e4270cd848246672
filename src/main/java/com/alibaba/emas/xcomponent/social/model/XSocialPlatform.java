/*
 * Lists the platforms callers pick for sharing, authorization and the share board.
 */
package com.alibaba.emas.xcomponent.social.model;

/**
 * 社交平台，包括：新浪微博，QQ空间，QQ好友，微信，微信朋友圈，微信收藏，支付宝
 */
public enum XSocialPlatform {
    WEIBO,
    QZONE,
    QQ,
    WEIXIN,
    WEIXIN_TIMELINE,
    WEIXIN_FAVORITE,
    ALIPAY,
}
