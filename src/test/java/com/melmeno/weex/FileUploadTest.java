/*
 * Drives the "fileUpload" Weex module's uploadFile and cancel through
 * WXSDKInstance.callModuleMethod against a local MockWebServer. Each upload gets its own success,
 * failure and progress Recorder, and each Recorder queues the maps it is called with so a test can
 * wait for replies that come from other threads. A test enqueues its responses and then starts the
 * server, calls upload, reads the reply maps, and afterwards checks what the server received.
 */
package com.melmeno.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private final MockWebServer server = new MockWebServer();
    private final WXSDKInstance instance = new WXSDKInstance(RuntimeEnvironment.getApplication());
    /**
     * These three are passed to every uploadFile call in the order success, failure, progress.
     */
    private final Recorder success = new Recorder(), failure = new Recorder(), progress = new Recorder();

    /** A JS callback that keeps what it is given. */
    static class Recorder implements JSCallback {
        /**
         * It is a blocking queue so that next() can wait for callbacks that arrive after the test
         * has moved on.
         */
        final BlockingQueue<Map<String, Object>> data = new LinkedBlockingQueue<>();

        @SuppressWarnings("unchecked")
        @Override
        public void invoke(Object value) {
            // A value that is not a Map makes this cast throw, so any callback sent with a non-map
            // payload fails visibly.
            data.add((Map<String, Object>) value);
        }

        @Override
        public void invokeAndKeepAlive(Object value) {
            // Progress callbacks may be kept alive for repeated calls, and those calls land in the
            // same queue, one entry each.
            invoke(value);
        }

        Map<String, Object> next() throws InterruptedException {
            // Waits up to 5 seconds; a timeout returns null, which the next line turns into a "no
            // callback" failure.
            Map<String, Object> value = data.poll(5, TimeUnit.SECONDS);
            assertNotNull("no callback", value);
            return value;
        }
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String file(String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds the argument map uploadFile reads: url, filePath, the form part name, mime, extra
     * request headers and form fields. It returns what the module returns, which is a job id
     * string when the upload starts and null when the module rejects the call.
     */
    private Object upload(String url, String filePath, String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("filePath", filePath);
        data.put("name", name);
        data.put("mime", "text/plain");
        Map<String, Object> header = new HashMap<>();
        header.put("X-Token", "t1");
        data.put("header", header);
        Map<String, Object> form = new HashMap<>();
        form.put("user", "u7");
        data.put("formData", form);
        return instance.callModuleMethod("fileUpload", "uploadFile", data, success, failure, progress);
    }

    @Test
    public void uploadsFileAsNamedPartWithFormAndHeaders() throws Exception {
        // The response is enqueued before start, and the server hands out queued responses one per
        // request in order.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"id\":9}"));
        server.start();
        String jobId = (String) upload(server.url("/up").toString(), file("hello upload"), "doc");
        assertNotNull(jobId);

        Map<String, Object> done = success.next();
        assertEquals("success", done.get("result"));
        assertEquals(201, done.get("statusCode"));
        assertEquals("{\"id\":9}", done.get("data"));
        // Only the first progress report is read; for this 12-byte file it is already the complete
        // fraction 1.0.
        assertEquals(1.0, progress.next().get("progress"));
        // Checked only after the success reply has arrived, so an early failure would already be
        // queued by now.
        assertTrue(failure.data.isEmpty());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("t1", request.getHeader("X-Token"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"doc\"; filename=\"upload.txt\""));
        assertTrue(body, body.contains("hello upload"));
        // The form field travels as its own part with a Content-Length of 2 for "u7", separated by
        // CRLF pairs.
        assertTrue(body, body.contains("name=\"user\"\r\nContent-Length: 2\r\n\r\nu7"));
    }

    @Test
    public void serverErrorAndCancelReportFailure() throws Exception {
        // Requests get these responses in order: the first upload receives 500, and the second
        // upload's request is never answered, so it stays open until it is cancelled.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.start();
        String path = file("x");

        upload(server.url("/up").toString(), path, "doc");
        Map<String, Object> failed = failure.next();
        assertEquals("failed", failed.get("result"));
        // A non-2xx reply goes to the failure callback and keeps the HTTP status.
        assertEquals(500, failed.get("statusCode"));

        String jobId = (String) upload(server.url("/up").toString(), path, "doc");
        // The first take returns the 500 request that was already recorded. The second waits until
        // the hanging upload reaches the server, so cancel acts on a request that is in flight.
        server.takeRequest();
        server.takeRequest(10, TimeUnit.SECONDS);
        instance.callModuleMethod("fileUpload", "cancel", jobId);
        // Cancelling is reported through the failure callback with statusCode -2, which is
        // distinct from the -1 used for a missing file.
        assertEquals(-2, failure.next().get("statusCode"));
        assertTrue(success.data.isEmpty());
    }

    @Test
    public void invalidParamsAndMissingFileFailAtOnce() throws Exception {
        // An empty part name is refused before any request: uploadFile returns null and the
        // failure data reads "params invalid". The server is never started in this test.
        assertNull(upload("http://localhost/up", file("x"), ""));
        assertEquals("params invalid", failure.next().get("data"));
        assertNull(upload("http://localhost/up", "/no/such/file.txt", "doc"));
        Map<String, Object> missing = failure.next();
        assertEquals("file not exists", missing.get("data"));
        assertEquals(-1, missing.get("statusCode"));
        // A null argument map also makes uploadFile return null.
        assertNull(instance.callModuleMethod("fileUpload", "uploadFile", null, success, failure, progress));
    }
}
