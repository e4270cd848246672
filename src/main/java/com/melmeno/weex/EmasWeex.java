package com.melmeno.weex;

import android.app.Application;
import android.content.Context;

/**
 * The Weex library's hold on the application: DemoApplication inits it at start, components read
 * the application context from it.
 */
public class EmasWeex {
    private static final EmasWeex sInstance = new EmasWeex();

    private Context mContext;

    public static EmasWeex getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public Context getContext() {
        return mContext;
    }
}
