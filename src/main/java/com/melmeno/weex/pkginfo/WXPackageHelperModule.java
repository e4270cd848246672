/*
 * Lets Weex JavaScript check whether an app is installed and launch it. Both methods read the
 * package name from the "name" entry of the params map and use the Weex instance's context.
 */
package com.melmeno.weex.pkginfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXUtils;

import java.util.Map;

public class WXPackageHelperModule extends WXModule {

  @JSMethod (uiThread = false)
  public boolean isAppInstalled(Map<String, String> params) {

    if (params == null || params.isEmpty()) {
      return false;
    }

    String pkg = WXUtils.getString(params.get("name"), null);
    if (TextUtils.isEmpty(pkg)) {
      return false;
    }

    Context context = provideContext();
    if (context == null) {
      return false;
    }

    PackageManager pm = context.getPackageManager();
    PackageInfo info;

    boolean isInstalled = false;
    try {
      // getPackageInfo throws NameNotFoundException for an unknown package; the empty catch turns
      // that, or any other throwable, into false.
      info = pm.getPackageInfo(pkg, 0);
      isInstalled = info != null;
    } catch (Throwable e) {}

    return isInstalled;
  }

  @JSMethod (uiThread = true)
  public void openApp(Map<String, String> params) {
    String pkg = params == null ? null : WXUtils.getString(params.get("name"), null);
    Context context = provideContext();
    if (TextUtils.isEmpty(pkg) || context == null) {
      return;
    }
    // Null when no launch intent exists for the package, in which case the call does nothing.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
    if (intent != null) {
      // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
      // or startActivity throws.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
    }
  }

  private Context provideContext() {
    if (mWXSDKInstance == null) {
      return null;
    }

    return mWXSDKInstance.getContext();
  }
}
