/*
 * Contract pairing a search call that takes an XLocationQuery with a setter for the listener whose
 * callbacks carry geocode and reverse geocode results.
 */
package com.alibaba.emas.xcomponent.location.api;

import com.alibaba.emas.xcomponent.location.model.XLocationQuery;

public interface XLocationSearchService {
    /**
     * 地址逆地址编码查询接口
     * @param query
     */
    void locationSearch(XLocationQuery query);


    /**
     * 设置查询结果回调
     * @param searchListener
     */
    void setLocationSearchListener(XLocationSearchListener searchListener);
}
