/*
 * Script-callable module that broadcasts an "INSTANCE_RELOAD" intent through the instance's
 * context, bare for reload and carrying a "url" extra for replace; either call returns without
 * broadcasting when the context is null.
 */
package com.melmeno.weex.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXLocationModule extends WXModule {

  @JSMethod
  public void reload(Boolean forceDownload) {
    Context context = mWXSDKInstance.getContext();
    if(context == null){
      return;
    }

    Intent intent = new Intent("INSTANCE_RELOAD");
    context.sendBroadcast(intent);
  }

  @JSMethod
  public void replace(String url) {
    // A null or empty url stops here, before the context is even read.
    if(TextUtils.isEmpty(url)){
      return;
    }

    Context context = mWXSDKInstance.getContext();
    if(context == null){
      return;
    }

    Intent intent = new Intent("INSTANCE_RELOAD");
    intent.putExtra("url",url);
    context.sendBroadcast(intent);
  }


}
