/*
 * Supplies the AMap-backed ILocatable, built fresh for the current SDK instance on each
 * getLocatable call.
 */
package com.melmeno.weex.geolocation.amap;

import com.alibaba.emas.xcomponent.weex.base.AbsGeolocationModule;
import com.alibaba.emas.xcomponent.weex.base.ILocatable;

/**
 * Geolocation interface for JS.
 */
public class AMapGeolocationModule extends AbsGeolocationModule {

  @Override
  public ILocatable getLocatable() {
    return new AMapLocation(mWXSDKInstance);
  }
}
