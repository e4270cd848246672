/*
 * Stand-in for the Weex engine (not the real SDK). It runs no JS: it keeps the registered modules
 * and components and the init config (web socket and image adapters); WXSDKInstance creates and
 * calls them as the engine would.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static volatile InitConfig sInitConfig;

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        sInitConfig = config;
    }

    public static IWebSocketAdapterFactory getIWebSocketAdapterFactory() {
        return sInitConfig == null ? null : sInitConfig.getWebSocketAdapterFactory();
    }

    public static IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return sInitConfig == null ? null : sInitConfig.getImgAdapter();
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        if (name == null || moduleClass == null) {
            return false;
        }
        sModules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        if (type == null || componentClass == null) {
            return false;
        }
        sComponents.put(type, componentClass);
        return true;
    }

    /** Restarts the engine: every live instance renders its page again. */
    public static void reload() {
        for (WXSDKInstance instance : WXSDKManager.getInstance().all()) {
            instance.refresh();
        }
    }

    /** A module that the engine tells when its instance is destroyed. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }

    public static class InitConfig {
        private IWebSocketAdapterFactory webSocketAdapterFactory;
        private IWXImgLoaderAdapter imgAdapter;

        public IWebSocketAdapterFactory getWebSocketAdapterFactory() {
            return webSocketAdapterFactory;
        }

        public IWXImgLoaderAdapter getImgAdapter() {
            return imgAdapter;
        }

        public static class Builder {
            private final InitConfig config = new InitConfig();

            public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
                config.webSocketAdapterFactory = factory;
                return this;
            }

            public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
                config.imgAdapter = adapter;
                return this;
            }

            public InitConfig build() {
                return config;
            }
        }
    }
}
