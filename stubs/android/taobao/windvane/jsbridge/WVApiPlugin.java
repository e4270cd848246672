/*
 * Stand-in for the WindVane web container's plugin base (not the real SDK): the bridge creates the
 * registered plugin for the page's context and calls execute with the action and JSON params.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;

public abstract class WVApiPlugin {
    protected Context mContext;

    public void initialize(Context context) {
        mContext = context;
    }

    /** @return true when the plugin took the action */
    protected abstract boolean execute(String action, String params, WVCallBackContext callback);
}
