/*
 * Stand-in for the WindVane web container's callback context (not the real SDK): one bridge call's
 * way back to the page. It records whether the plugin answered success or error, with its WVResult;
 * as with a JS callback, the first answer is the one the page gets.
 */
package android.taobao.windvane.jsbridge;

public class WVCallBackContext {
    public enum State { PENDING, SUCCESS, ERROR }

    private volatile State state = State.PENDING;
    private volatile WVResult result;

    public void success() {
        success(new WVResult());
    }

    public void success(WVResult result) {
        answer(State.SUCCESS, result);
    }

    public void error() {
        error(new WVResult());
    }

    public void error(WVResult result) {
        answer(State.ERROR, result);
    }

    private synchronized void answer(State state, WVResult result) {
        if (this.state != State.PENDING) {
            return;
        }
        this.state = state;
        this.result = result == null ? new WVResult() : result;
    }

    public State getState() {
        return state;
    }

    /** The data of the answer, null while pending. */
    public WVResult getResult() {
        return result;
    }
}
