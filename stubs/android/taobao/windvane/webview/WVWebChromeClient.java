/*
 * Stand-in for the WindVane web container's chrome client (not the real SDK): sends a page's JS
 * errors to WVEventService as event 1009 with (source, message, line, page URL).
 */
package android.taobao.windvane.webview;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventService;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WVWebChromeClient extends WebChromeClient {
    protected WebView mWebView;

    /** The fragment names the web view this client serves. */
    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR && mWebView != null) {
            String page = mWebView.getUrl();
            WVEventService.getInstance().onEvent(1009, new WVEventContext(mWebView, page),
                    message.sourceId(), message.message(), message.lineNumber(), page);
        }
        return super.onConsoleMessage(message);
    }
}
