/*
 * Forwards a caller's WindVane performance-monitor implementation unchanged to WVMonitorService's
 * static registration, with no checks or state of its own.
 */
package com.melmeno.hybrid.monitor;

import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;

public class EmasHybridMonitor {

    /**
     * 注册性能监控
     */
    public static void registerPerformanceMonitor(WVPerformanceMonitorInterface wvpmi) {
        WVMonitorService.registerPerformanceMonitor(wvpmi);
    }
}
