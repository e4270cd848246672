/*
 * Stand-in for the maker's push service (not the real SDK): the answer to a registration.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
