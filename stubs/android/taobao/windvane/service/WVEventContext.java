/*
 * Stand-in for the WindVane web container's event context (not the real SDK): the web view and URL
 * an event is about.
 */
package android.taobao.windvane.service;

import android.webkit.WebView;

public class WVEventContext {
    public WebView webView;
    public String url;

    public WVEventContext(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
