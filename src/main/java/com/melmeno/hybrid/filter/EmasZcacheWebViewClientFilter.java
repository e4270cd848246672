/*
 * Serves WebView resource requests from the ZCache local package store when ZCache is enabled in
 * EmasHybrid. For events 1004 and 1008 that carry a url, onEvent asks ZCacheRuntime for a cached
 * response. A hit is wrapped in a WVWrapWebResourceResponse and returned in a true result, with
 * headers giving the package version, sequence and name when package info is found. Misses, other
 * events, a null context and disabled ZCache all give a false result.
 */
package com.melmeno.hybrid.filter;

import android.os.Build;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.WVWrapWebResourceResponse;

import com.melmeno.hybrid.EmasHybrid;
import com.taobao.zcache.ZCacheRuntime;
import com.taobao.zcache.packageapp.zipapp.data.ZipAppInfo;
import com.taobao.zcache.zipapp.ZCacheResourceResponse;

/**
 * 拦截资源请求(事件1004/1008)，命中ZCache时返回本地资源，并在响应头中附带包的版本、序号和名称
 */
public class EmasZcacheWebViewClientFilter implements WVEventListener {

    @Override
    public WVEventResult onEvent(int id, WVEventContext webViewContext, Object... args) {
        // The enable flag is read on every event, so a change applies from the next request.
        if (webViewContext != null && EmasHybrid.getInstance().isZcacheEnable()) {
            if ((id == 1004 || id == 1008) && webViewContext.url != null) {
                // Non-http urls are only logged; the cache lookup still runs.
                if (!webViewContext.url.startsWith("http")) {
                    TaoLog.w("EmasHybrid", "request resource url is not start with http, may be error occur !");
                }
                TaoLog.d("EmasHybrid", "intercept url: " + webViewContext.url);
                // Start time for the read cost logged below, which covers the lookup and the
                // wrapping.
                long zcacheStartTime = System.currentTimeMillis();
                WVWrapWebResourceResponse webResourceResponse = null;
                ZCacheResourceResponse zCacheResourceResponse = ZCacheRuntime.getZCacheResourceResponse(webViewContext.url);
                // A response without an input stream counts as a miss, so the request falls
                // through to the false result.
                if (zCacheResourceResponse != null && zCacheResourceResponse.inputStream != null) {
                    webResourceResponse = getWrapResourceResponse(zCacheResourceResponse);
                    TaoLog.d("EmasHybrid", "read ZCache cost time " + (System.currentTimeMillis() - zcacheStartTime));
                }
                if (webResourceResponse != null) {
                    // Package info is looked up separately; when it is absent, the cached response
                    // is still returned, just without the extra headers.
                    ZipAppInfo zipAppInfo = ZCacheRuntime.getAppInfoByUrl(webViewContext.url);
                    if (zipAppInfo != null) {
                        // Headers "v", "s" and "name" carry installedVersion, installedSeq as a
                        // string, and the package name.
                        webResourceResponse.mHeaders.put("v", zipAppInfo.installedVersion);
                        webResourceResponse.mHeaders.put("s", String.valueOf(zipAppInfo.installedSeq));
                        webResourceResponse.mHeaders.put("name", zipAppInfo.name);
                    }
                    return new WVEventResult(true, webResourceResponse);
                }
            }
        }
        return new WVEventResult(false);
    }

    private WVWrapWebResourceResponse getWrapResourceResponse(ZCacheResourceResponse zCacheResourceResponse) {
        WVWrapWebResourceResponse response = null;
        if (zCacheResourceResponse != null) {
            // Below API 21 (Lollipop) the ZCache headers are passed as null, since
            // WebResourceResponse accepts response headers only from that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response = new WVWrapWebResourceResponse(zCacheResourceResponse.mimeType, zCacheResourceResponse.encoding, zCacheResourceResponse.inputStream, zCacheResourceResponse.headers);
            } else {
                response = new WVWrapWebResourceResponse(zCacheResourceResponse.mimeType, zCacheResourceResponse.encoding, zCacheResourceResponse.inputStream, null);
            }
        }
        return response;
    }

}
