/*
 * Adapts the platform-neutral auth service to Umeng. Each call maps the platform with Utils, hands
 * it to UMShareAPI, and routes Umeng's callbacks through one shared UMAuthListener to the caller's
 * listener. The caller's listener lives in a single field, so only the most recent call's listener
 * receives callbacks, including those from an earlier call that is still running. A null activity
 * makes every call do nothing, and makes isAuthorized return false.
 */
package com.alibaba.emas.xcomponent.social.umeng.impl;

import android.app.Activity;

import com.alibaba.emas.xcomponent.social.api.XSocialAuthListener;
import com.alibaba.emas.xcomponent.social.api.XSocialAuthService;
import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * @Description umeng授权实现
 */

public class UmengAuthServiceImpl implements XSocialAuthService {

    /**
     * Set by each auth call before Umeng starts the request; read by umAuthListener when Umeng
     * calls back.
     */
    private XSocialAuthListener listener;

    @Override
    public void getPlatformInfo(Activity activity, XSocialPlatform xSocialPlatform, final XSocialAuthListener xSocialAuthListener) {
        if (activity != null) {
            listener = xSocialAuthListener;
            // Platforms that Utils does not map, such as ALIPAY, reach Umeng as null.
            UMShareAPI.get(activity).getPlatformInfo(activity, Utils.getUmengShareMedia(xSocialPlatform), umAuthListener);
        }
    }

    @Override
    public void authorize(Activity activity, XSocialPlatform xSocialPlatform, final XSocialAuthListener xSocialAuthListener) {
        if (activity != null) {
            listener = xSocialAuthListener;
            UMShareAPI.get(activity).doOauthVerify(activity, Utils.getUmengShareMedia(xSocialPlatform), umAuthListener);
        }
    }

    @Override
    public void revokeAuthorize(Activity activity, XSocialPlatform xSocialPlatform, final XSocialAuthListener xSocialAuthListener) {
        if (activity != null) {
            listener = xSocialAuthListener;
            UMShareAPI.get(activity).deleteOauth(activity, Utils.getUmengShareMedia(xSocialPlatform), umAuthListener);
        }
    }

    @Override
    public boolean isAuthorized(Activity activity, XSocialPlatform xSocialPlatform) {
        if (activity != null) {
            // Asks Umeng directly; no listener is involved and the stored listener is left
            // unchanged.
            return UMShareAPI.get(activity).isAuthorize(activity, Utils.getUmengShareMedia(xSocialPlatform));
        }

        return false;
    }


    /**************************************************************************************************************
     * 授权回调监听，转发给当前的XSocialAuthListener
     *************************************************************************************************************/


    private UMAuthListener umAuthListener = new UMAuthListener() {
        // Each callback converts the Umeng platform back through Utils, so an unmapped platform
        // arrives as null. The null check on listener covers callbacks that arrive before any auth
        // call has set it.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (listener != null) {
                listener.onStart(Utils.getXSocialPlatform(share_media));
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The int code and the map are forwarded from Umeng unchanged.
            if (listener != null) {
                listener.onComplete(Utils.getXSocialPlatform(share_media), i, map);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (listener != null) {
                listener.onError(Utils.getXSocialPlatform(share_media), i, throwable);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (listener != null) {
                listener.onCancel(Utils.getXSocialPlatform(share_media), i);
            }
        }
    };


}
