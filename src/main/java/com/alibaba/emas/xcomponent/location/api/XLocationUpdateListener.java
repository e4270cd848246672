/*
 * Callback contract that receives each new XLocation as the position changes.
 */
package com.alibaba.emas.xcomponent.location.api;

import com.alibaba.emas.xcomponent.location.model.XLocation;

public interface XLocationUpdateListener {
    /**
     * 获取定位信息
     * @param xLocation
     */
    void onLocationChanged(XLocation xLocation);

}
