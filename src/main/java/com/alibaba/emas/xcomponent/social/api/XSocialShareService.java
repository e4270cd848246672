package com.alibaba.emas.xcomponent.social.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;
import com.alibaba.emas.xcomponent.social.model.XSocialShareContent;

import java.util.List;
import java.util.Map;

/**
 * 该接口是第三方平台分享接口，具体实现由backend去实现
 *
 */
public interface XSocialShareService {

    /**
     * 初始化函数
     *
     * @param context {@link Context}
     * @param extras 扩展字段
     */
    void init(Context context, Map<String, String> extras);

    /**
     * 分享
     *
     * @param activity {@link Activity}
     * @param platform 第三方平台信息
     * @param content 分享内容
     * @param listener 分享回调函数
     */
    void share(Activity activity, XSocialPlatform platform, XSocialShareContent content, XSocialShareListener listener);

    /**
     * 展示分享板
     *
     * @param activity {@link Activity}
     * @param platforms 展示的平台
     * @param extras 扩展字段
     * @param listener 分享板点击回调
     */
    void showShareBoard(Activity activity, List<XSocialPlatform> platforms, Map<String, String> extras, XSocialShareBoardClickListener listener);

    /**
     * 支付宝平台参数设置
     *
     */
    void setAliPay(String appKey);

    /**
     * QQ平台参数设置
     */
    void setQQ(String qqAppId, String qqAppSecret);

    /**
     * 微信平台参数设置
     */
    void setWeixin(String weixinAppId, String weixinAppSecret);

    /**
     * 微博平台参数设置
     */
    void setWeibo(String weiboAppKey, String weiboAppSecret, String weiboTargetUrl);

    /**
     * 转发Activity的onActivityResult回调
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
