/*
 * Stand-in for the WindVane web container's UC-engine chrome client (not the real SDK): the system
 * WebView chrome client under this name.
 */
package android.taobao.windvane.extra.uc;

import android.taobao.windvane.webview.WVWebChromeClient;

public class WVUCWebChromeClient extends WVWebChromeClient {
}
