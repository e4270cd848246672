/*
 * Stand-in for the Weex engine (not the real SDK): the live instances by id.
 */
package com.taobao.weex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    void add(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void remove(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
    }

    Iterable<WXSDKInstance> all() {
        return mInstances.values();
    }
}
