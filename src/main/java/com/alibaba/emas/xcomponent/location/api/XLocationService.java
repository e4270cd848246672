/*
 * Location service lifecycle contract: init with a Context, start and stop updates, then destroy;
 * updates go to the XLocationUpdateListener set on it.
 */
package com.alibaba.emas.xcomponent.location.api;

import android.content.Context;

public interface XLocationService {
    /**
     * 初始化定位服务
     * @param context
     */
    void init(Context context);

    /**
     * 开始定位
     */
    void startLocation();

    /**
     * 停止定位
     */
    void stopLocation();

    /**
     * 销毁定位服务
     */
    void destroy();

    /**
     * 设置定位监听
     * @param locationListener
     */
    void setLocationListener(XLocationUpdateListener locationListener);
}
