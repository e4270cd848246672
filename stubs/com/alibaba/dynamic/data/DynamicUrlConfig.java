/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): the URL config, each URL (without
 * its query) mapped to the URL to open instead.
 */
package com.alibaba.dynamic.data;

import java.util.Map;

public class DynamicUrlConfig {
    public Map<String, String> redirects;
}
