package com.alibaba.emas.xcomponent.social.api;

import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;

/**
 * 该接口是第三方平台分享回调
 *
 */
public interface XSocialShareListener {

    /**
     * 分享开始
     */
    void onStart(XSocialPlatform platform);

    /**
     * 分享成功
     */
    void onComplete(XSocialPlatform platform);

    /**
     * 分享遭遇错误
     */
    void onError(XSocialPlatform platform, Throwable throwable);

    /**
     * 分享取消
     */
    void onCancel(XSocialPlatform platform);
}
