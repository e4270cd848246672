/*
 * Keeps one process-wide holder for the share and auth service implementations. Callers register
 * an implementation class, and the first getter call creates it through its no-argument
 * constructor and caches it. Creation runs under the instance lock, so concurrent first calls
 * build only one object.
 */
package com.alibaba.emas.xcomponent.social;

import com.alibaba.emas.xcomponent.social.api.XSocialAuthService;
import com.alibaba.emas.xcomponent.social.api.XSocialShareService;
import com.alibaba.emas.xcomponent.utils.XLog;

/**
 * 该类是分享组件总控类，全局维护share service 和 auth service
 *
 */
public class SocialManager {
    private static final String TAG = "SocialManager";

    private static SocialManager instance;

    private XSocialShareService shareService;
    private XSocialAuthService authService;

    private Class<? extends XSocialShareService> shareServiceClass;
    private Class<? extends XSocialAuthService> authServiceClass;

    public static synchronized SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager();
        }
        return instance;
    }

    /**
     * Takes effect only while no share service has been created; a cached instance is kept even if
     * another class is registered later.
     */
    public void registerShareService(Class<? extends XSocialShareService> clazz) {
        shareServiceClass = clazz;
    }

    public void registerAuthService(Class<? extends XSocialAuthService> clazz) {
        authServiceClass = clazz;
    }

    public XSocialShareService getShareService() {
        synchronized (this) {
            if (shareServiceClass != null && shareService == null) {
                try {
                    shareService = shareServiceClass.newInstance();
                } catch (InstantiationException e) {
                    XLog.e(TAG, "create share service failed", e);
                } catch (IllegalAccessException e) {
                    XLog.e(TAG, "create share service failed", e);
                }
            }
        }
        // Null when no class is registered or newInstance failed; a failure is logged, and
        // creation is tried again on the next call.
        return shareService;
    }

    public XSocialAuthService getAuthService() {
        synchronized (this) {
            if (authServiceClass != null && authService == null) {
                try {
                    authService = authServiceClass.newInstance();
                } catch (InstantiationException e) {
                    XLog.e(TAG, "create auth service failed", e);
                } catch (IllegalAccessException e) {
                    XLog.e(TAG, "create auth service failed", e);
                }
            }
        }
        return authService;
    }
}
