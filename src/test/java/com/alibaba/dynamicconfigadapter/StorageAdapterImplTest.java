/*
 * Checks StorageAdapterImpl over the dynamic_config_adapter preferences file. Synchronous calls
 * return a success flag. Async calls report through a listener in the order they were queued, and
 * the test reads those results once flushStorage has drained the serial executor.
 */
package com.alibaba.dynamicconfigadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alibaba.dynamic.action.adapter.StorageAdapter;
import com.alibaba.dynamicconfigadapter.adapter.StorageAdapterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageAdapterImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StorageAdapterImpl storage = new StorageAdapterImpl(app);

    @Test
    public void syncItemsAreKeptEncodedAndInvalidInputsRejected() {
        // A non-ASCII value reads back intact while the raw preference string differs, so values
        // are encoded before they are stored.
        assertTrue(storage.setItem("city", "长沙"));
        assertEquals("长沙", storage.getItem("city"));
        assertTrue(storage.contains("city"));
        String raw = app.getSharedPreferences("dynamic_config_adapter", Context.MODE_PRIVATE).getString("city", null);
        assertNotEquals("长沙", raw);

        // A null key or a null value is refused, but an empty string is a valid value for setItem.
        assertFalse(storage.setItem(null, "v"));
        assertFalse(storage.setItem("city", null));
        assertTrue(storage.setItem("empty", ""));
        assertEquals("", storage.getItem("empty"));

        assertTrue(storage.removeItem("city"));
        assertFalse(storage.contains("city"));
        assertNull(storage.getItem("city"));
    }

    @Test
    public void asyncItemsAnswerInOrderAndInvalidKeysFailAtOnce() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        StorageAdapter.OnResultReceivedListener listener = (succ, result) ->
                seen.add(succ + ":" + (result == null ? null : result.key + "=" + result.data));

        // Invalid async calls (empty key, empty value, null key) answer false:null at once, before
        // any flush. setItemAsync refuses an empty value that setItem accepts.
        storage.setItemAsync("", "v", listener);
        storage.setItemAsync("k", "", listener);
        storage.getItemAsync(null, listener);
        storage.removeItemAsync("", listener);
        assertEquals(Collections.nCopies(4, "false:null"), seen);

        // Valid calls answer only after the flush, in queue order. Set and remove report the key
        // with null data, and a get of a missing key fails. A null listener gets nothing.
        // removeAll reports true with no result and clears j as well.
        storage.setItemAsync("k", "v", listener);
        storage.getItemAsync("k", listener);
        storage.removeItemAsync("k", listener);
        storage.getItemAsync("k", listener);
        storage.setItemAsync("j", "w", null);
        storage.removeAll(listener);
        storage.getItemAsync("j", listener);
        DefaultDynamicSDKEngineTest.flushStorage();
        // subList skips the four immediate failures.
        assertEquals(Arrays.asList("true:k=null", "true:k=v", "true:k=null", "false:k=null",
                "true:null", "false:j=null"), seen.subList(4, seen.size()));
    }
}
