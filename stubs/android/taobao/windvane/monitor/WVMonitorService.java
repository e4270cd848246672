/*
 * Stand-in for the WindVane web container's monitor registry (not the real SDK).
 */
package android.taobao.windvane.monitor;

public class WVMonitorService {
    private static volatile WVPerformanceMonitorInterface sPerformanceMonitor;

    public static void registerPerformanceMonitor(WVPerformanceMonitorInterface monitor) {
        sPerformanceMonitor = monitor;
    }

    public static WVPerformanceMonitorInterface getPerformanceMonitor() {
        return sPerformanceMonitor;
    }
}
