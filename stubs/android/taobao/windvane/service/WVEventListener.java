/*
 * Stand-in for the WindVane web container's event listener (not the real SDK).
 */
package android.taobao.windvane.service;

public interface WVEventListener {
    WVEventResult onEvent(int id, WVEventContext context, Object... args);
}
