/*
 * Stand-in for the WindVane web container's UC-engine web view client (not the real SDK): the
 * system WebView client under this name.
 */
package android.taobao.windvane.extra.uc;

import android.taobao.windvane.webview.WVWebViewClient;

public class WVUCWebViewClient extends WVWebViewClient {
}
