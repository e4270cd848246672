/*
 * Stand-in for the Weex engine (not the real SDK). One page instance: it "renders" a page URL into
 * a plain view that names the URL (no JS runs), and is the host part that the engine would be:
 * it creates registered modules and components for this instance, calls a module's @JSMethod by
 * name, records the JS callbacks and component events that reach the page, and passes activity
 * and permission results on to its modules and the lifecycle on to its components.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    private boolean mDestroyed;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private int mRenderCount;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private final List<Object[]> mCallbacks = new ArrayList<>();
    private final List<Object[]> mEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXSDKManager.getInstance().add(this);
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    /**
     * Always 750 in this stub; in Weex this is the instance's viewport width, 750 by default and
     * changeable through setInstanceViewPortWidth.
     */
    public int getInstanceViewPortWidth() {
        return 750;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public int getRenderCount() {
        return mRenderCount;
    }

    /** Renders the page at url: the view shows the URL, as no JS runs here. */
    public void renderByUrl(String url) {
        mBundleUrl = url;
        mRenderCount++;
        TextView view = new TextView(mContext);
        view.setText(url);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, view);
        }
    }

    public void refresh() {
        if (!mDestroyed && mBundleUrl != null) {
            renderByUrl(mBundleUrl);
        }
    }

    /** The module registered under name, made for this instance on first use. */
    public WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        if (module == null) {
            Class<? extends WXModule> type = WXSDKEngine.sModules.get(name);
            if (type == null) {
                throw new IllegalArgumentException("no module registered as " + name);
            }
            try {
                module = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create module " + name, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    /**
     * Calls module.method as JS would. A String given for a JSCallback parameter is a callback id;
     * a JSON string given for a Map parameter is parsed, a Map for a String is sent as JSON.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = getModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            if (jsMethod == null) {
                continue;
            }
            if (!method.getName().equals(methodName) || method.getParameterTypes().length != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], types[i]);
            }
            try {
                return method.invoke(module, values);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " in module " + moduleName);
    }

    private Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == JSCallback.class) {
            return new SimpleJSCallback(mInstanceId, String.valueOf(value));
        }
        if (Map.class.isAssignableFrom(type) && value instanceof String) {
            return JSON.parseObject((String) value);
        }
        if (type == String.class) {
            return value instanceof Map ? JSON.toJSONString(value) : String.valueOf(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(String.valueOf(value));
        }
        return value;
    }

    /** Creates the component registered as type, with its host view, and sets its attributes. */
    public WXComponent createComponent(String type, Map<String, Object> styles, Map<String, Object> attrs) {
        Class<? extends WXComponent> componentClass = WXSDKEngine.sComponents.get(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        BasicComponentData data = new BasicComponentData(String.valueOf(mComponents.size() + 1), styles, attrs);
        WXComponent component;
        try {
            component = componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class,
                    BasicComponentData.class).newInstance(this, null, data);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mComponents.put(component.getRef(), component);
        component.createView();
        if (attrs != null) {
            component.updateProperties(attrs);
        }
        return component;
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    public void removeComponent(WXComponent component) {
        mComponents.remove(component.getRef());
        if (component.isVirtualComponent()) {
            component.removeVirtualComponent();
        }
    }

    /**
     * Only records the event in this stub, for getFiredEvents to return; in Weex the event goes
     * through the bridge to the page's JS listeners on that node.
     */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        mEvents.add(new Object[]{ref, type, params});
    }

    /** Events fired by this instance's components, each {ref, type, params}, oldest first. */
    public List<Object[]> getFiredEvents() {
        return mEvents;
    }

    public void onJSCallback(String callbackId, Object data, boolean keepAlive) {
        mCallbacks.add(new Object[]{callbackId, data, keepAlive});
    }

    /** Data sent to JS callbacks by id, each {callbackId, data, keepAlive}, oldest first. */
    public List<Object[]> getJSCallbacks() {
        return mCallbacks;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResume() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityPause();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            if (module instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityDestroy();
            removeComponent(component);
        }
        mModules.clear();
        mDestroyed = true;
        WXSDKManager.getInstance().remove(this);
    }
}
