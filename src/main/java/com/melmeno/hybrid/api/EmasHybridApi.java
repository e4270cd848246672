/*
 * Sets up the WebView JavaScript bridge and registers the hybrid API plugins under fixed names, so
 * H5 pages can reach them by those names. setup initializes the bridge first and then registers
 * the Call, Navigator and Storage plugins. It registers the Mtop plugin only when that class can
 * be loaded at runtime. registerPlugin and unregisterPlugin pass extra plugins straight to the
 * plugin manager.
 */
package com.melmeno.hybrid.api;

import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.melmeno.hybrid.api.call.EHApiCall;
import com.melmeno.hybrid.api.navigator.EHApiNavigator;
import com.melmeno.hybrid.api.storage.EHApiStorage;
import com.taobao.mtop.MtopWVPluginRegister;

/**
 * Emas H5容器(内嵌WebView)对H5页面提供的API(通过向WindVane框架注册自定义Api)
 */
public class EmasHybridApi {

    public static void setup() {
        // The bridge is initialized before any plugin is registered.
        WVJsBridge.getInstance().init();

        //注册Call API
        WVPluginManager.registerPlugin(APIName.API_CALL, EHApiCall.class);
        //注册Navigator API
        WVPluginManager.registerPlugin(APIName.API_NAVIGATOR, EHApiNavigator.class);
        //注册Storage API
        WVPluginManager.registerPlugin(APIName.API_STORAGE, EHApiStorage.class);

        //注册Mtop API
        if(checkMtopPluginAvailable()) {
            MtopWVPluginRegister.register();
        }
    }

    /**
     * 向WindVane注册插件
     * @param name 插件的名字,用于js化调用
     * @param pluginClass 插件类Class对象
     */
    public static void registerPlugin(String name, Class<?> pluginClass) {
        WVPluginManager.registerPlugin(name, pluginClass);
    }

    /**
     * 向WindVane注销插件
     * @param pluginName 插件的名字
     */
    public static void unregisterPlugin(String pluginName) {
        WVPluginManager.unregisterPlugin(pluginName);
    }

    /**
     * Returns true only if the class loads by name; a ClassNotFoundException or
     * NoClassDefFoundError leaves the result false.
     */
    private static boolean checkMtopPluginAvailable() {
        boolean available = false;
        try {
           Class.forName("com.taobao.mtop.MtopWVPluginRegister");
            available = true;
        } catch (ClassNotFoundException e) {
        } catch (NoClassDefFoundError e) {
        }
        return available;
    }

    private EmasHybridApi() {
        // Throwing here keeps even reflective construction from producing an instance, so the
        // class is used only through its static methods.
        throw new AssertionError();
    }

    /**
     * These names are the identifiers JavaScript uses to reach each plugin; the fields are
     * package-private, so only this package reads them.
     */
    public static class APIName {
        final static String API_CALL = "Call";
        final static String API_NAVIGATOR = "Navigator";
        final static String API_STORAGE = "Storage";
    }

}
