package com.melmeno.hybrid.api.storage;

import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * The app's own storage for the Storage API; each method returns true when it handled the call.
 */
public interface IStorageAdapter {
    boolean setItem(String params, WVCallBackContext callback);

    boolean getItem(String params, WVCallBackContext callback);

    boolean removeItem(String params, WVCallBackContext callback);
}
