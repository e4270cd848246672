/*
 * Stand-in for the WindVane web container's plugin registry (not the real SDK): plugin name to
 * WVApiPlugin class, as the page's JS names it.
 */
package android.taobao.windvane.jsbridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> sPlugins = new ConcurrentHashMap<>();

    /** @return false when the name is empty or the class is no WVApiPlugin */
    public static boolean registerPlugin(String name, Class<?> pluginClass) {
        if (name == null || name.isEmpty() || pluginClass == null || !WVApiPlugin.class.isAssignableFrom(pluginClass)) {
            return false;
        }
        sPlugins.put(name, pluginClass.asSubclass(WVApiPlugin.class));
        return true;
    }

    public static void unregisterPlugin(String name) {
        if (name != null) {
            sPlugins.remove(name);
        }
    }

    public static Class<? extends WVApiPlugin> getPluginClass(String name) {
        return name == null ? null : sPlugins.get(name);
    }
}
