/*
 * Stand-in for the WindVane web container's event answer (not the real SDK): whether a listener
 * handled the event, and what it gives back.
 */
package android.taobao.windvane.service;

public class WVEventResult {
    public boolean isSuccess;
    public Object resultObj;

    public WVEventResult(boolean isSuccess) {
        this(isSuccess, null);
    }

    public WVEventResult(boolean isSuccess, Object resultObj) {
        this.isSuccess = isSuccess;
        this.resultObj = resultObj;
    }
}
