/*
 * connect stores the engine's listener and opens the socket; send, close and destroy act on the
 * socket from the latest connect. close starts the close handshake, while destroy drops the
 * connection at once and forgets the socket, after which send reports an error.
 */
package com.alibaba.emas.xcomponent.weex.base.adapter;

import android.text.TextUtils;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The engine's web socket on okhttp: one connection per adapter, all adapters on one shared
 * client. Open, text messages, close and failures reach the engine's listener on okhttp's threads.
 */
public class DefaultWebSocketAdapter implements IWebSocketAdapter {

    /**
     * The requested subprotocol is sent only when the engine names one.
     */
    private static final String HEADER_PROTOCOL = "Sec-WebSocket-Protocol";

    /**
     * A single client lets every adapter share okhttp's connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private WebSocket mWebSocket;
    private EventListener mListener;

    @Override
    public void connect(String url, String protocol, EventListener listener) {
        mListener = listener;
        Request.Builder request = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(protocol)) {
            request.addHeader(HEADER_PROTOCOL, protocol);
        }
        mWebSocket = CLIENT.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mListener.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mListener.onMessage(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close frame with the same code and reason, so the handshake
                // completes and onClosed follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                mListener.onClose(code, reason, true);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the engine.
                mListener.onError(String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void send(String data) {
        // okhttp's send returns false when the socket is closing or closed, or its outgoing queue
        // is full. That case, like sending before any connect, becomes an error event.
        if (mWebSocket == null || !mWebSocket.send(data)) {
            if (mListener != null) {
                mListener.onError("WebSocket is not ready");
            }
        }
    }

    @Override
    public void close(int code, String reason) {
        if (mWebSocket != null) {
            mWebSocket.close(code, reason);
        }
    }

    @Override
    public void destroy() {
        if (mWebSocket != null) {
            // cancel drops the connection without a close handshake, so the engine's listener may
            // get onFailure rather than onClose.
            mWebSocket.cancel();
            mWebSocket = null;
        }
    }
}
