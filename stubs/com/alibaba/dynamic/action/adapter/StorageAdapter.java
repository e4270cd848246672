/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): the storage the app lends it.
 */
package com.alibaba.dynamic.action.adapter;

import com.alibaba.dynamic.data.StorageResultData;

public interface StorageAdapter {
    boolean setItem(String key, String data);

    void setItemAsync(String key, String data, OnResultReceivedListener listener);

    String getItem(String key);

    void getItemAsync(String key, OnResultReceivedListener listener);

    boolean removeItem(String key);

    void removeItemAsync(String key, OnResultReceivedListener listener);

    void removeAll(OnResultReceivedListener listener);

    boolean contains(String key);

    interface OnResultReceivedListener {
        void onReceived(boolean succ, StorageResultData result);
    }
}
