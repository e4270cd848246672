/*
 * Turns the Weex remote debugger on or off by setting static WXEnvironment debug flags and then
 * reloading the SDK engine.
 */
package com.melmeno.weex.inspector;

import android.content.Context;
import android.net.Uri;

import com.melmeno.weex.util.EWLog;
import com.melmeno.weex.util.Utils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

public class WeexInspectorManager {

  public static boolean startInspector(Uri uri, Context context) {
    // Start is refused, returning false, in release builds, for a null uri, or when the uri has no
    // _wx_devtool query parameter. That parameter's value becomes the remote debug proxy URL.
    if (!Utils.isDebug(context)) {
      EWLog.e("can not start inspector under release mode");
      return false;
    }
    if (uri == null) {
      EWLog.e("error uri");
      return false;
    }
    if (!uri.getQueryParameterNames().contains("_wx_devtool")) {
      EWLog.e("please scan suitable qr code (contains _wx_devtool)");
      return false;
    }
    WXEnvironment.sDebugServerConnectable = true;
    WXEnvironment.sDebugMode = true;
    WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
    WXSDKEngine.reload();
    return true;
  }

  public static void stopInspector() {
    // Only the two flags are cleared; sRemoteDebugProxyUrl keeps the last value set by
    // startInspector.
    WXEnvironment.sDebugServerConnectable = false;
    WXEnvironment.sDebugMode = false;
    WXSDKEngine.reload();
  }
}
