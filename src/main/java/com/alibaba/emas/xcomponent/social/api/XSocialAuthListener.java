package com.alibaba.emas.xcomponent.social.api;

import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;

import java.util.Map;

/**
 * 该接口是第三方平台鉴权回调
 *
 */
public interface XSocialAuthListener {

    /** 授权行为*/
    public static final int ACTION_AUTHORIZE = 0;
    /** 撤销授权行为*/
    public static final int ACTION_DELETE = 1;
    /** 获取用户信息行为*/
    public static final int ACTION_GET_PROFILE = 2;

    /**
     * 授权/撤销授权/获取用户信息开始前
     */
    void onStart(XSocialPlatform platform);

    /**
     * 授权/撤销授权/获取用户信息成功
     *
     * @param extras 额外参数
     */
    void onComplete(XSocialPlatform platform, int action, Map<String, String> extras);

    /**
     * 授权/撤销授权/获取用户信息遭遇错误
     */
    void onError(XSocialPlatform platform, int action, Throwable throwable);

    /**
     * 授权/撤销授权/获取用户信息被取消
     */
    void onCancel(XSocialPlatform platform, int action);
}
