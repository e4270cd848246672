/*
 * Builds a WindVane web-view fragment, plain or UC-based, for a URI and attaches it at once to a
 * container view in the given activity. Both public install methods go through one private
 * routine. That routine checks its input and, when EmasHybrid reports dynamic support, may rewrite
 * the URL through DynamicSdk. It then copies the URI's query pairs into the fragment arguments,
 * attaches the chosen clients and commits the add. The helper keeps no state of its own; the only
 * shared state it touches is the redirect record stored in EmasHybrid.
 */
package com.melmeno.hybrid.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.taobao.windvane.extra.uc.WVUCWebViewFragment;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.text.TextUtils;

import com.alibaba.dynamic.DynamicSdk;
import com.melmeno.hybrid.EmasHybrid;

public class EmasHybridWebViewHelper {

    private EmasHybridWebViewHelper() {
    }

    public static EmasHybridWebViewHelper getInstance() {
        return EmasHybridWebViewHelperHolder.instance;
    }

    /**
     * Holder idiom: the single instance is created when this nested class is first loaded, on the
     * first getInstance call, and class initialisation runs only once even if several threads make
     * that first call together.
     */
    private static class EmasHybridWebViewHelperHolder {
        private static EmasHybridWebViewHelper instance = new EmasHybridWebViewHelper();
    }

    public Fragment installWebView(AppCompatActivity activity,
                                   Uri uri, int containerViewId,
                                   WVWebViewClient client, WVWebChromeClient webChromeClient) {
        return getFragment(activity, uri, containerViewId, false, client, webChromeClient, null, null);
    }

    public Fragment installUCWebView(AppCompatActivity activity,
                                     Uri uri, int containerViewId,
                                     WVUCWebViewClient client, WVUCWebChromeClient webChromeClient) {
        return getFragment(activity, uri, containerViewId, true, null, null, client, webChromeClient);
    }

    /**
     * Logs and returns null when activity or uri is null; otherwise it returns the fragment
     * already added to containerViewId. Only the client pair that matches useUCWebView is used,
     * and the other pair arrives as null.
     */
    private Fragment getFragment(AppCompatActivity activity, Uri uri,
                                 int containerViewId, boolean useUCWebView,
                                 WVWebViewClient client, WVWebChromeClient webChromeClient,
                                 WVUCWebViewClient ucClient, WVUCWebChromeClient ucWebChromeClient) {
        if (activity == null) {
            TaoLog.e("EmasHybrid", "invalid fragment activity");
            return null;
        }
        if (uri == null) {
            TaoLog.e("EmasHybrid", "error uri!");
            return null;
        }
        String uriStr = uri.toString();
        if (EmasHybrid.getInstance().checkDynamicAvailable()) {
            Uri simpleUri = Uri.parse(uriStr);
            simpleUri = simpleUri.buildUpon().clearQuery().build();
            String simpleUriStr = simpleUri.toString();

            String newUrl = DynamicSdk.getInstance().redirectUrl(simpleUriStr);
            if (!newUrl.equals(simpleUriStr)) {
                newUrl = uriStr.replace(simpleUriStr, newUrl);
                EmasHybrid.DynamicUrlInfo info = new EmasHybrid.DynamicUrlInfo(uriStr, newUrl);
                EmasHybrid.getInstance().setDynamicUrlInfoByUrl(newUrl, info);
                uriStr = newUrl;
            }
        }

        Fragment fragment;
        if (useUCWebView) {
            fragment = new WVUCWebViewFragment(activity);
        } else {
            fragment = new WVWebViewFragment(activity);
        }
        // Query pairs come from the original uri even after a redirect. Each &-separated item must
        // split into exactly two parts: for a=1&b=&c=x=y only a=1 is kept, because b= splits into
        // one part and c=x=y into three. Values stay percent-encoded.
        String encodedQuery = uri.getEncodedQuery();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(encodedQuery)) {
            String[] encodedQueryList = encodedQuery.split("&");
            for (String item : encodedQueryList) {
                String[] temp = item.split("=");
                if (temp.length != 2) {
                    continue;
                }
                bundle.putString(temp[0], temp[1]);
            }
        }
        // Written after the query pairs, so this value replaces any query parameter that used the
        // same key as WVWebViewFragment.URL.
        bundle.putString(WVWebViewFragment.URL, uriStr);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        if (useUCWebView) {
            ((WVUCWebViewFragment) fragment).setWebViewClient(ucClient);
            ((WVUCWebViewFragment) fragment).setWebchormeClient(ucWebChromeClient);
        } else {
            ((WVWebViewFragment) fragment).setWebViewClient(client);
            ((WVWebViewFragment) fragment).setWebchormeClient(webChromeClient);
        }
        transaction.add(containerViewId, fragment);
        transaction.commit();
        // Runs the add now rather than on a later main-thread pass, so the fragment is already
        // added when it is returned.
        fragmentManager.executePendingTransactions();
        return fragment;
    }
}
