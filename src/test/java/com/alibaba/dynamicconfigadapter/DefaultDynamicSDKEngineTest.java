/*
 * Drives the dynamic-config engine end to end against a local MockWebServer that acts as the MTOP
 * gateway. Each test points the shared EmasOptions at the server and resets the engine singleton
 * and its preferences, then starts the app, calls initSdk or calls the request adapters directly.
 * Storage writes run as AsyncTask jobs on the serial executor, so tests call flushStorage before
 * reading the stored updateCount back. The dispatcher returns whatever answer holds at that
 * moment, so a test changes the server's reply by assigning a new MockResponse.
 */
package com.alibaba.dynamicconfigadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.dynamic.DynamicSdk;
import com.alibaba.dynamic.action.adapter.StorageAdapter;
import com.alibaba.dynamic.action.adapter.UserTrackAdapter;
import com.alibaba.dynamic.data.DynamicUrlConfig;
import com.alibaba.dynamicconfigadapter.adapter.ConfigRequestAdapterImpl;
import com.alibaba.dynamicconfigadapter.adapter.StorageAdapterImpl;
import com.alibaba.dynamicconfigadapter.weex.UpdateCountInfo;
import com.alibaba.fastjson.JSON;
import com.melmeno.lib.common.EmasClient;
import com.melmeno.lib.common.EmasOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DefaultDynamicSDKEngineTest {
    private static final String PAGE = "https://h5.emas.example/order.html";
    private static final String CONFIG =
            "{\"data\":{\"redirects\":{\"" + PAGE + "\":\"https://h5.emas.example/order-v2.html\"}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on MockWebServer's own thread while test methods
     * replace it; by default every request gets the CONFIG body with status 200.
     */
    private volatile MockResponse answer = new MockResponse().setBody(CONFIG);
    private EmasOptions options;
    private String savedDomain;
    private boolean savedUseHttp;

    @Before
    public void pointGatewayAtServer() throws Exception {
        flushStorage(); // the config read queued by the app start, before the gateway moves
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
        server.start();
        options = EmasClient.getInstance().getOptions();
        savedDomain = options.MTOP.Domain;
        savedUseHttp = options.UseHttp;
        // The gateway domain becomes host:port with no scheme, and UseHttp switches the client to
        // plain HTTP to match the server, which is started without TLS.
        options.MTOP.Domain = server.getHostName() + ":" + server.getPort();
        options.UseHttp = true;
    }

    @After
    public void restoreGateway() throws Exception {
        // Puts back the values saved in setup, because the EmasClient singleton and its options
        // outlive this test.
        options.MTOP.Domain = savedDomain;
        options.UseHttp = savedUseHttp;
        server.shutdown();
    }

    @Test
    public void appStartWiresEngineOnceRequestsConfigAndRedirectsByIt() throws Exception {
        DefaultDynamicSDKEngine engine = resetEngine();
        // A null context or an empty key is refused, so neither call wires a storage adapter.
        engine.initSdk(null, "key");
        engine.initSdk(app, "");
        assertNull(engine.storageAdapter);

        // Starting the application sends one config request to the server; takeRequest waits up to
        // 5 s and returns null on timeout.
        app.onCreate();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/mtop.emas.dynamicconfig.get/1.0/", request.getPath());
        // The form body is URL-encoded, so it is decoded before searching for the JSON fragment.
        // The app key in that fragment comes from the options, not from the key passed to initSdk.
        String form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.contains("\"appKey\":\"" + options.Appkey + "\",\"appVersion\":\"1.0\""));
        // The config is applied after the response arrives on another thread, so the loop polls
        // redirectUrl every 20 ms for up to 5 s until PAGE maps elsewhere.
        long end = System.currentTimeMillis() + 5000;
        while (DynamicSdk.getInstance().redirectUrl(PAGE).equals(PAGE)) {
            if (System.currentTimeMillis() > end) fail("config never applied");
            Thread.sleep(20);
        }
        assertEquals("https://h5.emas.example/order-v2.html", DynamicSdk.getInstance().redirectUrl(PAGE));
        // A URL that has no entry in redirects comes back unchanged.
        assertEquals("https://h5.emas.example/other.html",
                DynamicSdk.getInstance().redirectUrl("https://h5.emas.example/other.html"));
        // One successful request leaves a stored count of 1.
        flushStorage();
        assertEquals(1, storedCount().count);

        StorageAdapter first = engine.storageAdapter;
        // A second initSdk with a different key changes nothing: the storage adapter is the same,
        // the app key still comes from the options, the count stays 1 and no second request
        // reaches the server.
        engine.initSdk(app, "another-key");
        flushStorage();
        assertSame(first, engine.storageAdapter);
        assertEquals(options.Appkey, DefaultDynamicSDKEngine.appKey);
        assertEquals(1, storedCount().count);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void dailyLimitCountsRequestsPerDay() throws Exception {
        // The stored count decides the outcome. A count of 3 for today becomes 4 and a request
        // arrives. A count of 4 for today stays 4. A count of 4 from three days ago (now minus
        // 259,200,000 ms) starts over at 1 with a fresh time. Unreadable JSON also starts at 1.
        long now = System.currentTimeMillis();
        UpdateCountInfo info = initWithStored(countJson(3, now));
        assertEquals(4, info.count);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));

        // At a count of 4 for today the count is not raised again, and the old updateTime is kept.
        assertEquals(4, initWithStored(countJson(4, now)).count);
        assertEquals(now, storedCount().updateTime);

        info = initWithStored(countJson(4, now - 3 * 24 * 3600 * 1000L));
        assertEquals(1, info.count);
        assertTrue(info.updateTime >= now);

        assertEquals(1, initWithStored("{not json").count);
    }

    @Test
    public void syncConfigRequestParsesBodyAndTracksGatewayFailure() throws Exception {
        startedEngine();
        final List<String> tracked = new ArrayList<>();
        DefaultDynamicSDKEngine.getInstance().userTrackAdapter = new UserTrackAdapter() {
            @Override
            public void commitSuccess(String bizName, String eventName, HashMap<String, String> args) {
            }

            @Override
            public void commitFail(String bizName, String eventName, HashMap<String, String> args,
                                   String errCode, String extraErrMsg) {
                tracked.add(bizName + "/" + eventName + "/" + errCode + "/" + args);
            }
        };

        // request() blocks until the reply arrives and returns the parsed DynamicUrlConfig.
        DynamicUrlConfig config = new ConfigRequestAdapterImpl().request();
        assertEquals("https://h5.emas.example/order-v2.html", config.redirects.get(PAGE));
        assertTrue(tracked.isEmpty());

        // A 503 makes request() return null. It reports one failure with biz name dynamicConfig,
        // event config and code 2001, and its args hold the response body under MtopResult.
        answer = new MockResponse().setResponseCode(503).setBody("busy");
        assertNull(new ConfigRequestAdapterImpl().request());
        assertEquals(1, tracked.size());
        assertTrue(tracked.get(0), tracked.get(0).startsWith("dynamicConfig/config/2001/"));
        assertTrue(tracked.get(0), tracked.get(0).contains("MtopResult=busy"));
    }

    @Test
    public void asyncConfigRequestReportsOnlyAParsedConfig() throws Exception {
        startedEngine();
        assertEquals("true:https://h5.emas.example/order-v2.html", requestAsync());
        // The async callback reports false with a null config for a 500 status, even though the
        // body holds a valid config.
        answer = new MockResponse().setResponseCode(500).setBody(CONFIG);
        assertEquals("false:null", requestAsync());
        // an empty body, bad JSON, a body without data
        for (String body : new String[]{"", "{oops", "{}"}) {
            answer = new MockResponse().setBody(body);
            assertEquals(body, "false:null", requestAsync());
        }
    }

    private String requestAsync() throws InterruptedException {
        // Capacity 1 is enough for the single callback. poll returns null if no answer comes
        // within 5 s, and that null fails the caller's assertEquals.
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        new ConfigRequestAdapterImpl().requestAsync((succ, config) ->
                results.add(succ + ":" + (config == null ? null : config.redirects.get(PAGE))));
        return results.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Writes the raw string straight under updateCount, then runs initSdk and waits for the read
     * and the write it queues; the result is what the engine stored.
     */
    private UpdateCountInfo initWithStored(String stored) throws Exception {
        resetEngine();
        assertTrue(new StorageAdapterImpl(app).setItem("updateCount", stored));
        DefaultDynamicSDKEngine.getInstance().initSdk(app, "key-7");
        flushStorage();
        flushStorage(); // the count is written by a task the first read queues
        return storedCount();
    }

    private void startedEngine() throws InterruptedException {
        resetEngine();
        // Sets the engine's static context and key directly, so the request adapters can run
        // without initSdk and without its startup request.
        DefaultDynamicSDKEngine.appContext = app;
        DefaultDynamicSDKEngine.appKey = "key-7";
    }

    /** A fresh engine and empty storage, once the app start's count write has run. */
    private DefaultDynamicSDKEngine resetEngine() throws InterruptedException {
        // Waits for queued storage tasks first, so a pending count write from app start cannot
        // land after the preferences are cleared.
        flushStorage();
        // Nulls the singleton by reflection, so getInstance builds a fresh engine with no
        // adapters.
        ReflectionHelpers.setStaticField(DefaultDynamicSDKEngine.class, "instance", null);
        DefaultDynamicSDKEngine.appContext = null;
        DefaultDynamicSDKEngine.appKey = null;
        // Clears the same preferences file that StorageAdapterImpl writes to. It uses commit
        // rather than apply so the clear is done before the next line runs.
        app.getSharedPreferences("dynamic_config_adapter", Context.MODE_PRIVATE).edit().clear().commit();
        return DefaultDynamicSDKEngine.getInstance();
    }

    private UpdateCountInfo storedCount() {
        return JSON.parseObject(new StorageAdapterImpl(app).getItem("updateCount"), UpdateCountInfo.class);
    }

    /**
     * countJson(3, 1000) gives {"count":3,"updateTime":1000}, the shape UpdateCountInfo parses.
     */
    private static String countJson(int count, long time) {
        return "{\"count\":" + count + ",\"updateTime\":" + time + "}";
    }

    /** Runs after every storage task queued so far (they share AsyncTask's serial executor). */
    static void flushStorage() throws InterruptedException {
        // The latch counts down only when this task runs, which is after every earlier task on the
        // serial executor. The 5 s await fails the test instead of letting it hang.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }
}
