/*
 * Stand-in for the WindVane web container's event service (not the real SDK): the container sends
 * each event to the listeners in the order added; the first that handles it answers.
 * Ids used: 1004/1008 resource request, 1009 JS error, 1010 page load failed.
 */
package android.taobao.windvane.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WVEventService {
    private static final WVEventService INSTANCE = new WVEventService();
    private final List<WVEventListener> listeners = new CopyOnWriteArrayList<>();

    public static WVEventService getInstance() {
        return INSTANCE;
    }

    public void addEventListener(WVEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public WVEventResult onEvent(int id, WVEventContext context, Object... args) {
        for (WVEventListener listener : listeners) {
            WVEventResult result = listener.onEvent(id, context, args);
            if (result != null && result.isSuccess) {
                return result;
            }
        }
        return new WVEventResult(false);
    }
}
