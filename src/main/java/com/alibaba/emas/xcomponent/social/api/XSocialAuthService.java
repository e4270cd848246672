/*
 * Authorizes, revokes and fetches profile data for a third-party platform, reporting results
 * through an XSocialAuthListener; isAuthorized answers directly instead.
 */
package com.alibaba.emas.xcomponent.social.api;

import android.app.Activity;

import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;

/**
 * 该接口是第三方平台鉴权接口
 *
 */
public interface XSocialAuthService {

    /**
     * 鉴权
     */
    void authorize(Activity activity, XSocialPlatform platform, XSocialAuthListener listener);

    void revokeAuthorize(Activity activity, XSocialPlatform platform, XSocialAuthListener listener);

    void getPlatformInfo(Activity activity, XSocialPlatform platform, XSocialAuthListener listener);

    /**
     * 是否已经鉴权了
     */
    boolean isAuthorized(Activity activity, XSocialPlatform platform);
}
