/*
 * Implements key-value storage for the dynamic SDK on top of EncodedSharedPreferences, offering
 * each write, read and removal both as a direct call on the caller's thread and as an async
 * variant. The async variants check their arguments on the calling thread, then run the preference
 * commit through AsyncTask.execute, whose shared serial executor runs queued tasks one at a time
 * in submission order. They report to the optional listener from that background thread.
 */
package com.alibaba.dynamicconfigadapter.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.dynamic.action.adapter.StorageAdapter;
import com.alibaba.dynamic.data.StorageResultData;
import com.alibaba.dynamicconfigadapter.cache.EncodedSharedPreferences;

public class StorageAdapterImpl implements StorageAdapter {

    private static final String TAG = "DefaultStorageAdapterImpl";

    private final EncodedSharedPreferences preferences;


    public StorageAdapterImpl(Context context) {
        preferences = new EncodedSharedPreferences(context);
    }

    @Override
    public boolean setItem(String key, String data) {

        // A null key or null data fails at once; an empty string is accepted here, unlike in
        // setItemAsync.
        if (key == null || data == null) {
            return false;
        }

        return preferences.edit().putString(key, data).commit();
    }

    /**
     * Asynchronously store a value for the given key.
     */
    @Override
    public void setItemAsync(final String key, final String data, final OnResultReceivedListener listener) {
        // Both key and data are checked for emptiness, so an empty value is refused with a (false,
        // null) callback delivered synchronously on the caller's thread.
        if (!isValidKey(key, listener)) {
            return;
        }
        if (!isValidKey(data, listener)) {
            return;
        }


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean succ = preferences.edit().putString(key, data).commit();
                if (listener != null) {
                    // The result carries only the key; its data is null even on success.
                    listener.onReceived(succ, resultForKey(key));
                }

            }
        });
    }


    /**
     * Return the value stored for the given key, as a String.
     */
    @Override
    public String getItem(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Asynchronously return the value stored for the given key, as a String. If there is no value, then the listener will be called with
     * false and a result whose data is null.
     */
    @Override
    public void getItemAsync(final String key, final OnResultReceivedListener listener) {
        if (!isValidKey(key, listener)) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // A missing key is reported as failure with the key and null data, which
                // DefaultDynamicSDKEngine treats as having no stored counter.
                String result = preferences.getString(key, null);
                if (listener != null) {
                    listener.onReceived(result != null, createResultData(key, result));
                }

            }
        });
    }

    @Override
    public boolean removeItem(String key) {
        return preferences.edit().remove(key).commit();
    }

    /**
     * Asynchronously remove the item stored for the given key.
     */
    @Override
    public void removeItemAsync(final String key, final OnResultReceivedListener listener) {
        if (!isValidKey(key, listener)) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean succ = preferences.edit().remove(key).commit();
                if (listener != null) {
                    listener.onReceived(succ, resultForKey(key));
                }
            }
        });
    }

    /**
     * Asynchronously remove all things storage
     */
    @Override
    public void removeAll(final OnResultReceivedListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean succ = preferences.edit().clear().commit();
                if (listener != null) {
                    // No result object is built for a full clear, so the listener receives null.
                    listener.onReceived(succ, null);
                }

            }
        });
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Rejects null or empty keys, and notifies the listener with a null result rather than a
     * StorageResultData.
     */
    private boolean isValidKey(String key, OnResultReceivedListener listener) {
        if (TextUtils.isEmpty(key)) {
            if (listener != null) {
                listener.onReceived(false, null);
            }
            return false;
        }
        return true;
    }

    private StorageResultData resultForKey(String key) {
        return createResultData(key, null);
    }

    private StorageResultData createResultData(String key, String data) {
        StorageResultData resultData = new StorageResultData();
        resultData.key = key;
        resultData.data = data;
        return resultData;
    }
}
