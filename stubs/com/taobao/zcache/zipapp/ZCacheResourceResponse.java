/*
 * Stand-in for the maker's offline package cache (not the real SDK): one file served from a package.
 */
package com.taobao.zcache.zipapp;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ZCacheResourceResponse {
    public InputStream inputStream;
    public String mimeType;
    public String encoding;
    public Map<String, String> headers = new HashMap<>();
}
