/*
 * Stand-in for the WindVane web container's page performance monitor (not the real SDK): the
 * container's web view client tells it when a page starts and finishes loading.
 */
package android.taobao.windvane.monitor;

public interface WVPerformanceMonitorInterface {
    void didPageStartLoad(String url, long timeMillis);

    void didPageFinishLoad(String url, long timeMillis);
}
