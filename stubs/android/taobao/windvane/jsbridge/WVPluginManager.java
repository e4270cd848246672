/*
 * Stand-in for the WindVane web container's plugin registry (not the real SDK): plugin name to
 * WVApiPlugin class, as the page's JS names it.
 */
package android.taobao.windvane.jsbridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> sPlugins = new ConcurrentHashMap<>();

    /** @return false when the name is empty or the plugin is no WVApiPlugin class */
    public static boolean registerPlugin(String name, Object plugin) {
        if (name == null || name.isEmpty() || !(plugin instanceof Class)
                || !WVApiPlugin.class.isAssignableFrom((Class<?>) plugin)) {
            return false;
        }
        sPlugins.put(name, ((Class<?>) plugin).asSubclass(WVApiPlugin.class));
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
