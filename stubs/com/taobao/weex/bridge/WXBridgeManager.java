/*
 * Stand-in for the Weex engine (not the real SDK): the bridge between JS and native. There is no
 * JS thread here; posted work runs on the main looper, callbacks are recorded on their instance.
 */
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

public class WXBridgeManager {
    private static final WXBridgeManager sInstance = new WXBridgeManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void setStyleWidth(String instanceId, String ref, float value) {
        setStyle(instanceId, ref, "width", value);
    }

    public void setStyleHeight(String instanceId, String ref, float value) {
        setStyle(instanceId, ref, "height", value);
    }

    private void setStyle(String instanceId, String ref, String key, float value) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        WXComponent component = instance == null ? null : instance.getComponent(ref);
        if (component != null) {
            component.getStyles().put(key, value);
        }
    }

    public void callbackJavascript(String instanceId, String callbackId, Object data, boolean keepAlive) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance != null) {
            instance.onJSCallback(callbackId, data, keepAlive);
        }
    }
}
