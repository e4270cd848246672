/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): how the SDK asks the app for
 * the URL config.
 */
package com.alibaba.dynamic.action.adapter;

import com.alibaba.dynamic.data.DynamicUrlConfig;

public interface ConfigRequestAdapter {
    DynamicUrlConfig request();

    void requestAsync(OnResultReceivedListener listener);

    interface OnResultReceivedListener {
        void onReceived(boolean succ, DynamicUrlConfig config);
    }
}
