/*
 * Stand-in for the Weex engine (not the real SDK): the base of a native component. It makes its
 * host view, takes properties (setProperty first, then a @WXComponentProp setter), fires events to
 * its instance and hears the activity's lifecycle.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.CSSShorthand;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final BasicComponentData mData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mData = basicComponentData;
    }

    /**
     * This stub ignores the type argument, so isVirtualComponent stays false; in Weex the type is
     * kept, and a virtual type makes isVirtualComponent true.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    public void createView() {
        mHost = initComponentHostView(getContext());
        onHostViewInitialized(mHost);
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mData.mRef;
    }

    public Map<String, Object> getAttrs() {
        return mData.getAttrs();
    }

    public WXStyle getStyles() {
        return mData.getStyles();
    }

    public CSSShorthand getMargin() {
        WXStyle styles = getStyles();
        CSSShorthand margin = new CSSShorthand();
        margin.set(CSSShorthand.EDGE.LEFT, WXUtils.getFloat(styles.get("marginLeft"), 0f));
        margin.set(CSSShorthand.EDGE.RIGHT, WXUtils.getFloat(styles.get("marginRight"), 0f));
        margin.set(CSSShorthand.EDGE.TOP, WXUtils.getFloat(styles.get("marginTop"), 0f));
        margin.set(CSSShorthand.EDGE.BOTTOM, WXUtils.getFloat(styles.get("marginBottom"), 0f));
        return margin;
    }

    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            if (!setProperty(entry.getKey(), entry.getValue())) {
                invokeProp(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Keeps the value among the attributes; true when a subclass has handled the key. */
    protected boolean setProperty(String key, Object param) {
        getAttrs().put(key, param);
        return false;
    }

    private void invokeProp(String key, Object value) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(key) || method.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            Object arg = value;
            if (type == boolean.class || type == Boolean.class) {
                arg = WXUtils.getBoolean(value, false);
            } else if (type == float.class || type == Float.class) {
                arg = WXUtils.getFloat(value, 0f);
            } else if (type == double.class || type == Double.class) {
                arg = WXUtils.getFloat(value, 0f).doubleValue();
            } else if (type == int.class || type == Integer.class) {
                arg = WXUtils.getInteger(value, 0);
            } else if (type == String.class) {
                arg = WXUtils.getString(value, null);
            }
            try {
                method.invoke(this, arg);
            } catch (Exception e) {
                throw new IllegalStateException("cannot set " + key, e);
            }
            return;
        }
    }

    /** Lays the host view out as the engine's layout would. */
    public void setLayout(int width, int height, int left, int right, int top, int bottom) {
        setHostLayoutParams(mHost, width, height, left, right, top, bottom);
    }

    /**
     * Does nothing in this stub, so the host keeps whatever layout params it already has; in Weex
     * the base class builds them from the parent container and sets them on the host.
     */
    protected void setHostLayoutParams(T host, int width, int height, int left, int right, int top, int bottom) {
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public boolean isVirtualComponent() {
        return false;
    }

    public void removeVirtualComponent() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
