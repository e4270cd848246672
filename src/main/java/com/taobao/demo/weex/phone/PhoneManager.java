package com.taobao.demo.weex.phone;

import com.taobao.weex.bridge.JSCallback;

/**
 * Holds the one JS callback that MyPhoneStateListener invokes when an answered call ends.
 */
public class PhoneManager {
    public static JSCallback callback;

    public static void addPhoneStartCallCallBack(JSCallback cb) {
        callback = cb;
    }

    public static void removeCallback() {
        callback = null;
    }
}
