/*
 * Stand-in for the WindVane web container's web view fragment (not the real SDK): a support
 * Fragment over android.webkit.WebView that loads the URL argument with the given clients.
 */
package android.taobao.windvane.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WVWebViewFragment extends Fragment {
    public static final String URL = "url";

    private WVWebViewClient webViewClient;
    private WVWebChromeClient webChromeClient;
    private WebView webView;

    public WVWebViewFragment() {
    }

    public WVWebViewFragment(Activity activity) {
    }

    public void setWebViewClient(WVWebViewClient client) {
        webViewClient = client;
    }

    public void setWebchormeClient(WVWebChromeClient client) {
        webChromeClient = client;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        WVWebViewClient client = webViewClient != null ? webViewClient : new WVWebViewClient();
        WVWebChromeClient chromeClient = webChromeClient != null ? webChromeClient : new WVWebChromeClient();
        chromeClient.setWebView(webView);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        String url = getArguments() == null ? null : getArguments().getString(URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
