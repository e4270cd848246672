/*
 * Stand-in for the WindVane web container's web view client (not the real SDK): sends resource
 * requests (1004/1008) and main-frame load failures (1010) to WVEventService, serving what a
 * listener gives back, and tells the performance monitor of page starts and finishes.
 */
package android.taobao.windvane.webview;

import android.graphics.Bitmap;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.service.WVEventService;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return intercept(1008, view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return intercept(1004, view, url);
    }

    private WebResourceResponse intercept(int id, WebView view, String url) {
        WVEventResult result = WVEventService.getInstance().onEvent(id, new WVEventContext(view, url));
        if (result.isSuccess && result.resultObj instanceof WVWrapWebResourceResponse) {
            return ((WVWrapWebResourceResponse) result.resultObj).toWebResourceResponse();
        }
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            WVEventResult result = WVEventService.getInstance().onEvent(1010, new WVEventContext(view, request.getUrl().toString()));
            if (result.isSuccess && result.resultObj instanceof String) {
                view.loadUrl((String) result.resultObj);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WVPerformanceMonitorInterface monitor = WVMonitorService.getPerformanceMonitor();
        if (monitor != null) {
            monitor.didPageStartLoad(url, System.currentTimeMillis());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WVPerformanceMonitorInterface monitor = WVMonitorService.getPerformanceMonitor();
        if (monitor != null) {
            monitor.didPageFinishLoad(url, System.currentTimeMillis());
        }
    }
}
