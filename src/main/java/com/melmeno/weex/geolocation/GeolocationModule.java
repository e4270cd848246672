package com.melmeno.weex.geolocation;

import com.alibaba.emas.xcomponent.weex.base.AbsGeolocationModule;
import com.alibaba.emas.xcomponent.weex.base.ILocatable;

/**
 * Geolocation interface for JS.
 *
 * Example:
 * const geolocation = weex.requireModule('geolocation');
 * geolocation.watchPosition('successCallback', 'errorCallback', paramsString);
 */
public class GeolocationModule extends AbsGeolocationModule {

  /**
   * Each call returns a new DefaultLocation bound to this module's current instance.
   */
  @Override
  public ILocatable getLocatable() {
    return new DefaultLocation(mWXSDKInstance);
  }
}
