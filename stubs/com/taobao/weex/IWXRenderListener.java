/*
 * Stand-in for the Weex engine (not the real SDK): told when an instance has made its view.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);
}
