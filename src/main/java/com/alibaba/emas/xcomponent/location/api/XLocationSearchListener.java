package com.alibaba.emas.xcomponent.location.api;

import com.alibaba.emas.xcomponent.location.model.XLocationSearchResult;

import java.util.List;

public interface XLocationSearchListener {

    /**
     * 逆地址编码查询回调
     * @param rCode
     * @param result
     */
    void onRegeocodeSearched(int rCode, XLocationSearchResult result);


    /**
     * 地址编码查询回调
     * @param rCode
     * @param result
     */
    void onGeocodeSearched(int rCode, List<XLocationSearchResult> result);
}
