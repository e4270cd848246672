/*
 * Stand-in for the WindVane web container's resource response (not the real SDK): what a listener
 * serves in place of a network request; the web view client turns it into a WebResourceResponse.
 */
package android.taobao.windvane.webview;

import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class WVWrapWebResourceResponse {
    public String mMimeType;
    public String mEncoding;
    public InputStream mInputStream;
    public Map<String, String> mHeaders = new HashMap<>();

    public WVWrapWebResourceResponse(String mimeType, String encoding, InputStream inputStream, Map<String, String> headers) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mInputStream = inputStream;
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    public WebResourceResponse toWebResourceResponse() {
        return new WebResourceResponse(mMimeType, mEncoding, HttpURLConnection.HTTP_OK, "OK", mHeaders, mInputStream);
    }
}
