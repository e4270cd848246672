/*
 * Holds the two optional adapters the H5 container can use for Navigator and Storage calls. Each
 * setter returns the same config so calls chain, and a getter returns null for an adapter that was
 * never set.
 */
package com.melmeno.hybrid;

import com.melmeno.hybrid.api.navigator.INavigatorAdapter;
import com.melmeno.hybrid.api.storage.IStorageAdapter;

/**
 * The app's optional adapters for the H5 container's Navigator and Storage APIs.
 */
public class EmasHybridConfig {
    /**
     * Null until set; DemoApplication passes a config with neither adapter set.
     */
    private INavigatorAdapter navigatorAdapter;
    private IStorageAdapter storageAdapter;

    public EmasHybridConfig setNavigatorAdapter(INavigatorAdapter navigatorAdapter) {
        this.navigatorAdapter = navigatorAdapter;
        return this;
    }

    public EmasHybridConfig setStorageAdapter(IStorageAdapter storageAdapter) {
        this.storageAdapter = storageAdapter;
        return this;
    }

    public INavigatorAdapter getNavigatorAdapter() {
        return navigatorAdapter;
    }

    public IStorageAdapter getStorageAdapter() {
        return storageAdapter;
    }
}
