/*
 * Opens the H5 activity on chosen URLs under Robolectric and inspects the web view fragment it
 * places in android.R.id.content. The web view client is reached through the web view's shadow to
 * simulate errors, resource requests and page loads. The tests cover query pairs turned into
 * fragment arguments, the helper's null results on missing input, and redirects from the
 * dynamic-config SDK that fall back once to the old URL. They also cover JS errors sent through
 * the event service to the crash log, resources served from an offline package under files/zcache,
 * and the performance monitor hooks. The @After method restores the dynamic-config SDK's own
 * adapters and clears any registered monitor, because both are held statically.
 */
package com.melmeno.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.windvane.extra.uc.WVUCWebViewFragment;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventService;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.dynamic.DynamicSdk;
import com.alibaba.dynamic.action.adapter.ConfigRequestAdapter;
import com.alibaba.dynamic.data.DynamicUrlConfig;
import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;
import com.melmeno.hybrid.monitor.EmasHybridMonitor;
import com.melmeno.hybrid.view.EmasHybridWebViewHelper;
import com.taobao.demo.webview.HybridWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** The H5 screen, the web view helper and the event filters the app start adds to the container. */
@RunWith(RobolectricTestRunner.class)
public class HybridContainerTest {

    private static HybridWebViewActivity open(String url) {
        return Robolectric.buildActivity(HybridWebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    private static WVWebViewFragment fragment(HybridWebViewActivity activity) {
        // The activity puts its fragment in the root content view, so the fragment is looked up by
        // android.R.id.content and cast to the container's fragment type.
        return (WVWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * A minimal request whose only inputs are the URL and whether it targets the main frame. The
     * other fields are fixed to a plain GET with no gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Gives the dynamic-config SDK (started by the app) a URL config with these redirects. */
    private static void redirects(final Map<String, String> redirects) {
        // Only the status and config-request adapters are set. The request adapter returns the
        // given map both synchronously and through the async listener, so requestConfig applies it
        // without a network fetch.
        DefaultDynamicSDKEngine engine = DefaultDynamicSDKEngine.getInstance();
        DynamicSdk.getInstance().init(new DynamicSdk.DynamicRuntimeConfig(RuntimeEnvironment.getApplication())
                .setSdkStatusAdapter(engine.sdkStatusAdapter).setConfigRequestAdapter(new ConfigRequestAdapter() {
                    public DynamicUrlConfig request() {
                        DynamicUrlConfig config = new DynamicUrlConfig();
                        config.redirects = redirects;
                        return config;
                    }

                    public void requestAsync(OnResultReceivedListener listener) {
                        listener.onReceived(true, request());
                    }
                }));
        DynamicSdk.getInstance().requestConfig();
    }

    @After
    public void restoreDynamicConfig() {
        // An empty redirect map goes in first so that no test's redirect stays active. Then the
        // engine's own storage, request, tracking and status adapters are put back.
        redirects(new HashMap<String, String>());
        DefaultDynamicSDKEngine engine = DefaultDynamicSDKEngine.getInstance();
        DynamicSdk.getInstance().init(new DynamicSdk.DynamicRuntimeConfig(RuntimeEnvironment.getApplication())
                .setStorageAdapter(engine.storageAdapter).setConfigRequestAdapter(engine.configRequestAdapter)
                .setUserTrackAdapter(engine.userTrackAdapter).setSdkStatusAdapter(engine.sdkStatusAdapter));
        EmasHybridMonitor.registerPerformanceMonitor(null);
    }

    @Test
    public void h5ScreenShowsItsUrlWithTheQueryPairsAsArguments() {
        // A pair without '=' is dropped and values stay percent-encoded, so c=x%20y gives "x%20y",
        // not "x y".
        HybridWebViewActivity activity = open("https://h5.example/page.html?a=1&b&c=x%20y");
        WVWebViewFragment fragment = fragment(activity);
        assertEquals("https://h5.example/page.html?a=1&b&c=x%20y", shadowOf(fragment.getWebView()).getLastLoadedUrl());
        Bundle args = fragment.getArguments();
        assertEquals("1", args.getString("a"));
        assertFalse(args.containsKey("b"));
        assertEquals("x%20y", args.getString("c"));

        EmasHybridWebViewHelper helper = EmasHybridWebViewHelper.getInstance();
        // A null activity or a null URL makes the helper return null instead of installing a
        // fragment. With both given, the helper returns a UC fragment that loads the URL.
        assertNull(helper.installWebView(null, Uri.parse("https://h5.example/"), android.R.id.content, null, null));
        assertNull(helper.installUCWebView(activity, null, android.R.id.content, null, null));
        Fragment uc = helper.installUCWebView(activity, Uri.parse("https://h5.example/uc.html"), android.R.id.content, null, null);
        assertTrue(uc instanceof WVUCWebViewFragment);
        assertEquals("https://h5.example/uc.html", shadowOf(((WVUCWebViewFragment) uc).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void dynamicUrlIsOpenedAndFallsBackOnceToTheOldUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("https://h5.example/old.html", "https://cdn.example/new.html");
        redirects(map);
        assertTrue(EmasHybrid.getInstance().checkDynamicAvailable());

        WebView webView = fragment(open("https://h5.example/old.html?id=7")).getWebView();
        // The configured target replaces the old page while the query is kept, so old.html?id=7
        // loads new.html?id=7.
        assertEquals("https://cdn.example/new.html?id=7", shadowOf(webView).getLastLoadedUrl());

        // A main-frame error on the redirected URL loads the old URL. After the redirected URL is
        // loaded again, a second error leaves it in place, so the fallback happens once per web
        // view.
        client(webView).onReceivedError(webView, request("https://cdn.example/new.html?id=7", true), null);
        assertEquals("https://h5.example/old.html?id=7", shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("https://cdn.example/new.html?id=7");
        client(webView).onReceivedError(webView, request("https://cdn.example/new.html?id=7", true), null);
        assertEquals("https://cdn.example/new.html?id=7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void jsErrorGoesToTheCrashReportAsH5Error() {
        ShadowLog.clear();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        assertTrue(WVEventService.getInstance().onEvent(1009, new WVEventContext(webView, "https://h5.example/p.html"),
                "app.js", "x is undefined", 12, "https://h5.example/p.html").isSuccess);
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AliHaBizError")) {
            reports.add(item.msg);
        }
        assertEquals(1, reports.size());
        // The report line uses the page URL without its scheme as code, followed by the line
        // number, script name and message as arg1 to arg3.
        assertTrue(reports.get(0), reports.get(0).startsWith("H5_ERROR CONTENT code=h5.example/p.html arg1=12 arg2=app.js arg3=x is undefined"));
    }

    private static void write(File file, String text) throws IOException {
        // mkdirs creates nested folders such as h5.example/js inside the package before the file
        // is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void resourceRequestIsServedFromTheOfflinePackage() throws IOException {
        File pkg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zcache/shop");
        // The "v" and "s" values of app.json come back as response headers, together with the
        // package folder name "shop" as "name".
        write(new File(pkg, "app.json"), "{\"v\":\"1.2.0\",\"s\":5}");
        write(new File(pkg, "h5.example/js/app.js"), "console.log(1)");
        assertTrue(EmasHybrid.getInstance().isZcacheEnable());

        WebView webView = fragment(open("https://h5.example/index.html")).getWebView();
        // The query is ignored when matching, so app.js?t=1 is served from h5.example/js/app.js in
        // the package. A file missing from the package gives null, which leaves the request to the
        // web view.
        WebResourceResponse response = client(webView).shouldInterceptRequest(webView, request("https://h5.example/js/app.js?t=1", false));
        // A Scanner with the \A delimiter reads the whole stream as a single token.
        assertEquals("console.log(1)", new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next());
        assertEquals("1.2.0", response.getResponseHeaders().get("v"));
        assertEquals("5", response.getResponseHeaders().get("s"));
        assertEquals("shop", response.getResponseHeaders().get("name"));
        assertTrue(response.getMimeType().endsWith("javascript"));

        assertNull(client(webView).shouldInterceptRequest(webView, "https://h5.example/js/other.js"));
    }

    @Test
    public void performanceMonitorHearsOfPageLoads() {
        final List<String> events = new ArrayList<>();
        // The monitor is registered statically; the @After method removes it again.
        EmasHybridMonitor.registerPerformanceMonitor(new WVPerformanceMonitorInterface() {
            public void didPageStartLoad(String url, long timeMillis) {
                events.add("start " + url);
            }

            public void didPageFinishLoad(String url, long timeMillis) {
                events.add("finish " + url);
            }
        });
        WebView webView = fragment(open("https://h5.example/index.html")).getWebView();
        // Calling the client's callbacks directly stands in for a real load; each call reaches the
        // monitor, in order, with the page URL.
        client(webView).onPageStarted(webView, "https://h5.example/index.html", null);
        client(webView).onPageFinished(webView, "https://h5.example/index.html");
        assertEquals("[start https://h5.example/index.html, finish https://h5.example/index.html]", events.toString());
    }
}
