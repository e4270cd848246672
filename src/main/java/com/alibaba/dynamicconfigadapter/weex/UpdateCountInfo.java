package com.alibaba.dynamicconfigadapter.weex;

/**
 * The daily config-request counter, stored as JSON: requests made on the day of updateTime (ms).
 */
public class UpdateCountInfo {
    public int count;
    public long updateTime;
}
