/*
 * Keeps a process-wide registry of named client objects, each holding an application Context and
 * an EmasOptions, all guarded by one lock. init creates and registers a client under a name, or
 * returns the one already there. It then asks each class listed in the options' AutoStartSdks to
 * start itself by reflection. getInstance only looks a client up and throws when the name is
 * missing, so some init call must come first. The no-argument init reads its options from a JSON
 * asset and uses the DEFAULT name.
 */
package com.melmeno.lib.common;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class EmasClient {
    private static final String TAG = "EmasClient";
    /**
     * Keyed by instance name; this class reads and writes it only while holding mLock.
     */
    static final Map<String, EmasClient> mEmasClients = new ArrayMap<>();
    private static final Object mLock = new Object();
    public static final String DEFAULT_INSTANCE_NAME = "DEFAULT";
    private static final String EMAS_OPTIONS_FILENAME = "aliyun-emas-services.json";

    private Context mContext;
    private String mInstanceName;
    private EmasOptions mOptions;

    public static EmasClient getInstance() {
        return getInstance(EmasClient.DEFAULT_INSTANCE_NAME);
    }

    /**
     * Throws IllegalStateException, listing the registered names, when instanceName has no client;
     * it never creates one.
     */
    public static EmasClient getInstance(String instanceName) {
        synchronized (mLock) {
            EmasClient instance = mEmasClients.get(instanceName);
            if (null == instance) {
                String error = instanceName + "not exist Available instance:"
                    + mEmasClients.keySet().toString();
                Log.e(TAG, error);
                throw new IllegalStateException(error);
            }

            return instance;
        }
    }


    /**
     * Returns the DEFAULT client without reading the asset when one exists. Otherwise the asset is
     * parsed; a parse failure gives null options, which the three-argument init rejects with
     * IllegalArgumentException. Calling that init while holding mLock works because Java monitors
     * are reentrant.
     */
    public static EmasClient init(Context context) {
        synchronized (mLock) {
            if (mEmasClients.containsKey(EmasClient.DEFAULT_INSTANCE_NAME)) {
                return getInstance();
            }

            return init(context, EmasOptions.fromJson(Utils.getFromAssets(EMAS_OPTIONS_FILENAME, context)));
        }
    }

    public static EmasClient init(Context context, EmasOptions emasOptions) {
        return init(context, emasOptions, EmasClient.DEFAULT_INSTANCE_NAME);
    }

    /**
     * The first registration wins: when instanceName is already present, the options passed here
     * are ignored and the stored client is returned with its original options.
     */
    public static EmasClient init(Context context, EmasOptions options, String instanceName) {
        if (null == context
            || TextUtils.isEmpty(instanceName)
            || null == options) {
            String error = "init input params null context:"
                + context
                + " instanceName:"
                + instanceName
                + " options:"
                + options;
            Log.e(TAG, error);
            throw new IllegalArgumentException(error);
        }

        // Uses the application context, and falls back to the given context only when
        // getApplicationContext returns null.
        Context applicationContext = null != context.getApplicationContext()
            ? context.getApplicationContext() : context;

        EmasClient instance = null;
        synchronized (mLock) {
            if (mEmasClients.containsKey(instanceName)) {
                instance = getInstance(instanceName);
            }

            if (null == instance) {
                instance = new EmasClient(applicationContext, options, instanceName);
                Log.i(TAG, "create client:"
                    + instanceName
                    + " options:"
                    + instance.getOptions().toString());
                mEmasClients.put(instanceName, instance);
            }
        }

        // Runs outside the lock on every init call, including calls that found an existing client,
        // so the listed getInstance methods may be invoked again; the instance name is the String
        // argument.
        autoInitSdk(String.class, instanceName, instance.getOptions().AutoStartSdks);
        return instance;
    }


    private EmasClient(Context context, EmasOptions options, String instanceName) {
        if (null == context
            || TextUtils.isEmpty(instanceName)
            || null == options) {
            String error = "input params null context:"
                + context
                + " instanceName:"
                + instanceName
                + " options:"
                + options;
            Log.e(TAG, error);
            throw new IllegalArgumentException(error);
        }

        mContext = context;
        mOptions = options;
        mInstanceName = instanceName;
    }

    public String getInstanceName() {
        return mInstanceName;
    }

    public EmasOptions getOptions() {
        return mOptions;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Clients compare and hash by instance name alone, which matches the registry's rule of one
     * client per name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmasClient that = (EmasClient) o;

        return mInstanceName != null ? mInstanceName.equals(that.mInstanceName) : that.mInstanceName == null;
    }

    @Override
    public int hashCode() {
        return mInstanceName != null ? mInstanceName.hashCode() : 0;
    }

    // Tries the static getInstance(argType) of each class first, then falls back to getInstance().
    private static <T> void autoInitSdk(Class<T> argType, T argValue, Iterable<String> autoStartSdkList) {
        if (null == autoStartSdkList) {
            Log.i(TAG, "autoInitSdk no auto init sdks");
            return;
        }

        for (String autoStartSdk : autoStartSdkList) {
            // init stays false if the one-argument method is missing, is not public static, or
            // throws. In each of those cases the no-argument getInstance is tried next, and return
            // values are discarded.
            boolean init = false;

            try {
                Method method = Class.forName(autoStartSdk).getMethod("getInstance", argType);
                int modifiers = method.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                    method.invoke(null, argValue);
                    init = true;
                } else {
                    Log.e(TAG, "fail to init sdk getInstance(String):" + autoStartSdk);
                }

            } catch (Throwable throwable) {
                // Catching Throwable means a class that is not found, or whose getInstance fails,
                // is only logged, and the loop still goes on to the remaining names.
                Log.e(TAG, "fail to init sdk getInstance(String):" + autoStartSdk, throwable);
            }

            if (init) {
                continue;
            }

            try {
                Method method = Class.forName(autoStartSdk).getMethod("getInstance");
                int modifiers = method.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                    method.invoke(null);
                } else {
                    Log.e(TAG, "fail to init sdk getInstance():" + autoStartSdk);
                }

            } catch (Throwable throwable) {
                Log.e(TAG, "fail to init sdk getInstance():" + autoStartSdk, throwable);
            }
        }
    }
}
