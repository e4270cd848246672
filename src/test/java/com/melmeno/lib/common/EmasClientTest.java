/*
 * Tests that EmasClient's static registry builds one client per key, keeps the first client when
 * init is repeated, and rejects a missing or unparseable configuration. The first test loads
 * options from the application and checks that they survive a copy through EmasOptions.Builder.
 */
package com.melmeno.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EmasClientTest {

    @Test
    public void initReadsAssetAndRepeatInitKeepsFirstClient() {
        Context app = RuntimeEnvironment.getApplication();
        EmasClient.mEmasClients.clear(); // the registry outlives each test's application
        EmasClient client = EmasClient.init(app);
        assertEquals("mtop.emas.example", client.getOptions().MTOP.Domain);
        assertEquals("YOUR_EMAS_APP_KEY", client.getOptions().Appkey);
        assertEquals(true, client.getOptions().UseHttp);
        assertEquals("http://zcache.emas.example/eweex/", client.getOptions().ZCache.URL);
        assertNull(client.getOptions().AutoStartSdks);
        assertSame(app, client.getApplicationContext());
        // Copying every option into a new Builder and building again must give an equal object, so
        // EmasOptions equality compares field values and the Builder copy drops no field.
        assertEquals(client.getOptions(), new EmasOptions.Builder(client.getOptions()).build());
        assertEquals(new AccsOptions.Builder().setDomain("accs.emas.example").setChannelDomain("accs-channel.emas.example")
                .setServiceIdMap(new HashMap<String, String>()).build(), client.getOptions().ACCS);

        EmasOptions other = new EmasOptions.Builder().setAppkey("other").build();
        // A second init with different options for the same application returns the already
        // registered client; the new options, including Appkey "other", are ignored.
        assertSame(client, EmasClient.init(app, other));
        assertEquals(client.getOptions().Appkey, EmasClient.init(app).getOptions().Appkey);
    }

    @Test
    public void getInstanceBeforeInitThrows() {
        // The key is never passed to init anywhere in this class, so the lookup fails even though
        // other tests in the same JVM fill the shared registry.
        assertThrows(IllegalStateException.class, () -> EmasClient.getInstance("never-initialised"));
    }

    @Test
    public void fromJsonGivesNullOnBadJson() {
        // Malformed JSON makes fromJson return null rather than throw.
        assertNull(EmasOptions.fromJson("{not json"));
        // Passing that null options object on to the three-argument init is then reported as
        // IllegalArgumentException, so a bad configuration fails at init and not at first use.
        assertThrows(IllegalArgumentException.class,
                () -> EmasClient.init(RuntimeEnvironment.getApplication(), EmasOptions.fromJson("{not json"), "bad"));
    }
}
