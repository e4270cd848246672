/*
 * Exposes the notification-enabled check and the system notification settings screen to Weex
 * JavaScript, using the instance's context for both calls. The result reaches JavaScript as a map
 * whose "isOpen" value is the string "true" or "false", not a boolean. Nothing is held between
 * calls, so destroy has nothing to release.
 */
package com.alibaba.emas.xcomponent.weex.base;

import com.alibaba.emas.xcomponent.notificationchecker.XNotificationChecker;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class WXNotificationChecker extends WXSDKEngine.DestroyableModule {

    private static final String NOTIFY_OPEN_RESULT = "isOpen";

    /**
     * 检查通知推送是否打开
     * @param callback
     */
    @JSMethod
    public void isNotifyOpen(JSCallback callback) {
        boolean notify = XNotificationChecker.isNotificationEnabled(mWXSDKInstance.getContext());

        if (callback != null) {
            Map result = new HashMap();
            if(notify) {
                result.put(NOTIFY_OPEN_RESULT, "true");
            } else {
                result.put(NOTIFY_OPEN_RESULT, "false");
            }
            callback.invoke(result);
        }
    }

    /**
     * 跳转到系统通知打开页面
     */
    @JSMethod(uiThread = true)
    public void goToSetting() {
        XNotificationChecker.gotoNotificationSetting(mWXSDKInstance.getContext());
    }

    @Override
    public void destroy() {

    }
}
