/*
 * Checks the engine's web socket adapter end to end against an OkHttp MockWebServer. Each event
 * the adapter reports to the shared listener is stored as a short string in a blocking queue, and
 * the tests read these back in order with a five-second wait. The first test takes the adapter
 * from the factory installed on the engine and runs open, subprotocol, send, echo and close. The
 * second test builds the default factory directly and expects a refused upgrade to come back as an
 * error. The server is shut down after every test.
 */
package com.alibaba.emas.xcomponent.weex.base.adapter;

import static org.junit.Assert.assertEquals;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.appfram.websocket.IWebSocketAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The engine's web socket adapter, from the factory the app sets, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWebSocketAdapterTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The adapter's callbacks fill this queue and the test thread drains it, so the blocking queue
     * carries events across threads and keeps their order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final IWebSocketAdapter.EventListener listener = new IWebSocketAdapter.EventListener() {
        @Override
        public void onOpen() {
            events.add("open");
        }

        @Override
        public void onMessage(String data) {
            events.add("message " + data);
        }

        @Override
        public void onClose(int code, String reason, boolean wasClean) {
            events.add("close " + code + " " + reason);
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Returns null when no event arrives within five seconds, so the next assertEquals fails
     * instead of the test hanging.
     */
    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void opensSendsReceivesAndCloses() throws Exception {
        final BlockingQueue<String> protocols = new LinkedBlockingQueue<>();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Records the subprotocol header the client sent, with a missing header stored as
                // "null", so the test can check that the protocol argument of connect reaches the
                // handshake.
                protocols.add(String.valueOf(response.request().header("Sec-WebSocket-Protocol")));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("echo " + text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the client's close frame with the same code and reason, which the
                // adapter then reports as "close 1000 bye".
                webSocket.close(code, reason);
            }
        }));
        IWebSocketAdapter adapter = WXSDKEngine.getIWebSocketAdapterFactory().createWebSocketAdapter();

        adapter.connect(server.url("/ws").toString().replace("http", "ws"), "chat", listener);
        assertEquals("open", next());
        assertEquals("chat", protocols.poll(5, TimeUnit.SECONDS));
        adapter.send("hi");
        assertEquals("message echo hi", next());
        adapter.close(1000, "bye");
        assertEquals("close 1000 bye", next());
        adapter.destroy();
    }

    @Test
    public void refusedUpgradeReportsError() throws Exception {
        IWebSocketAdapter adapter = new DefaultWebSocketAdapterFactory().createWebSocketAdapter();
        adapter.connect(server.url("/").toString(), null, listener);
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("error", next());
        adapter.destroy();
    }
}
