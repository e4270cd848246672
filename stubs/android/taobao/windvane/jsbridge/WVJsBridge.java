/*
 * Stand-in for the WindVane web container's JS bridge (not the real SDK): a page's call
 * "Plugin.action(params)" creates the registered plugin for the page's context and runs its execute.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;

public class WVJsBridge {
    private static final WVJsBridge INSTANCE = new WVJsBridge();
    private volatile boolean initialized;

    public static WVJsBridge getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    /**
     * Calls pluginName.action(params) as a page in context would. An unknown plugin, one that cannot
     * be created, or one that does not take the action answers HY_NO_HANDLER.
     */
    public WVCallBackContext callMethod(Context context, String pluginName, String action, String params) {
        WVCallBackContext callback = new WVCallBackContext();
        Class<? extends WVApiPlugin> pluginClass = initialized ? WVPluginManager.getPluginClass(pluginName) : null;
        WVApiPlugin plugin = null;
        if (pluginClass != null) {
            try {
                plugin = pluginClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                plugin = null;
            }
        }
        if (plugin != null) {
            plugin.initialize(context);
            if (plugin.execute(action, params, callback)) {
                return callback;
            }
        }
        WVResult result = new WVResult();
        result.addData("msg", WVResult.RET_NO_HANDLER);
        callback.error(result);
        return callback;
    }
}
