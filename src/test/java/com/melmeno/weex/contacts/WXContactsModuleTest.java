/*
 * Tests the "contacts" Weex module against a real contacts provider registered under
 * ContactsContract.AUTHORITY. The module does its work on AsyncTask's serial executor and replies
 * through JS callbacks that the instance records. drain queues a marker behind that work, so a
 * test can read the reply afterwards. Calls made without the contacts permission wait until
 * PermissionAnswer answers the request, then run, or reply "permission denied".
 */
package com.melmeno.weex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsStoreProvider;
import com.melmeno.weex.PermissionAnswer;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WXContactsModuleTest {

    private WeexActivity activity;
    private WXSDKInstance instance;

    @Before
    public void open() {
        // The provider is registered before the activity starts, so the module's content resolver
        // queries reach it.
        Robolectric.buildContentProvider(ContactsStoreProvider.class).create(ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
        instance = activity.getWXSDKInstance();
    }

    /** Waits for the module's background work (AsyncTask.execute runs it in order). */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the marker counts down only
        // after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Calls contacts.method and returns its one reply. */
    private Map<?, ?> call(String method, Object... args) throws InterruptedException {
        // The size before the call is the index where this call's reply will appear.
        int before = instance.getJSCallbacks().size();
        instance.callModuleMethod("contacts", method, args);
        drain();
        // Exactly one new reply is expected; a call that replied twice or not at all fails here.
        assertEquals(before + 1, instance.getJSCallbacks().size());
        // Element 1 of a recorded callback holds the reply map.
        return (Map<?, ?>) instance.getJSCallbacks().get(before)[1];
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** Calls contacts.method without the permission, answers the request with a grant, returns the reply. */
    private Map<?, ?> afterGrant(String method, Object... args) throws InterruptedException {
        // Denying first forces the module to ask for the permission even after an earlier grant.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        int before = instance.getJSCallbacks().size();
        instance.callModuleMethod("contacts", method, args);
        // No reply before the answer shows the call waits for the permission instead of failing.
        assertEquals(before, instance.getJSCallbacks().size());
        PermissionAnswer.answer(activity, true);
        drain();
        return (Map<?, ?>) instance.getJSCallbacks().get(before)[1];
    }

    @Test
    public void eachCallRunsAfterThePermissionAnswer() throws InterruptedException {
        assertEquals("success", afterGrant("addContact", "{\"name\":\"张三\",\"phones\":[\"13800000001\",\"0731-8000\"]}", "add").get("result"));
        List<?> contacts = (List<?>) afterGrant("getAllContacts", "all").get("data");
        assertEquals(1, contacts.size());
        Map<?, ?> contact = (Map<?, ?>) contacts.get(0);
        assertEquals("张三", contact.get("name"));
        // Both numbers come back in the order they were added.
        assertEquals(Arrays.asList("13800000001", "0731-8000"), contact.get("phones"));
        String id = (String) contact.get("id");
        assertEquals("success", afterGrant("updateContact", "{\"id\":\"" + id + "\",\"name\":\"张三丰\"}", "upd").get("result"));
        // "三丰" matches the renamed contact by substring, so exactly one contact is found.
        assertEquals(contacts.size(), ((List<?>) afterGrant("getContactsByName", "{\"name\":\"三丰\"}", "find").get("data")).size());
        assertEquals("success", afterGrant("deleteContactById", id, "del").get("result"));
        // No request is needed here because the last answer granted the permission to the shadow
        // application.
        assertEquals(Collections.emptyList(), call("getAllContacts", "all").get("data"));
    }

    @Test
    public void findUpdateAndDeleteById() throws InterruptedException {
        grant();
        call("addContact", "{\"name\":\"张三\",\"phones\":[\"13800000001\"]}", "add");
        call("addContact", "{\"name\":\"李四\"}", "add");
        // "张" matches only 张三, not 李四.
        List<?> found = (List<?>) call("getContactsByName", "{\"name\":\"张\"}", "find").get("data");
        assertEquals(1, found.size());
        String id = (String) ((Map<?, ?>) found.get(0)).get("id");
        Map<?, ?> none = call("getContactsByName", "{\"name\":\"王\"}", "find");
        // An empty search is reported as "failed" but still carries an empty list.
        assertEquals("failed", none.get("result"));
        assertEquals(Collections.emptyList(), none.get("data"));

        assertEquals("success", call("updateContact", "{\"id\":\"" + id + "\",\"phones\":[\"13900000002\"]}", "upd").get("result"));
        Map<?, ?> updated = (Map<?, ?>) ((List<?>) call("getContactsByName", "{\"name\":\"张三\"}", "find").get("data")).get(0);
        // Updating phones replaces the old number rather than adding to it.
        assertEquals(Collections.singletonList("13900000002"), updated.get("phones"));
        assertEquals("failed", call("updateContact", "{\"id\":\"999\",\"name\":\"王五\"}", "upd").get("result"));

        assertEquals("success", call("deleteContactById", id, "del").get("result"));
        // Deleting the same id a second time reports "failed".
        assertEquals("failed", call("deleteContactById", id, "del").get("result"));
        List<?> left = (List<?>) call("getAllContacts", "all").get("data");
        assertEquals(1, left.size());
        assertEquals("李四", ((Map<?, ?>) left.get(0)).get("name"));
    }

    @Test
    public void refusedPermissionAndBadParamsFail() throws InterruptedException {
        // Nothing grants the permission in this test, so the call waits for a request answer.
        instance.callModuleMethod("contacts", "getAllContacts", "all");
        PermissionAnswer.answer(activity, false);
        // The refusal reply is already recorded once answer returns, without a drain.
        assertEquals("permission denied", ((Map<?, ?>) instance.getJSCallbacks().get(0)[1]).get("data"));
        // These replies come without any permission answer, so bad parameters are rejected even
        // while the permission is refused.
        assertEquals("invalid params", call("addContact", "{}", "add").get("data"));
        assertEquals("invalid contactId", call("deleteContactById", "", "del").get("data"));
    }

    @Test
    public void workQueuedBeforeThePageCloses() throws InterruptedException {
        grant();
        CountDownLatch busy = new CountDownLatch(1);
        // The blocker holds the serial executor, so the addContact work waits in the queue behind
        // it until after the page is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        instance.callModuleMethod("contacts", "addContact", "{\"name\":\"张三\"}", "add");
        instance.onActivityDestroy();
        busy.countDown();
        drain();
        instance = Robolectric.buildActivity(WeexActivity.class).setup().get().getWXSDKInstance();
        // A new page sees the contact, so work queued before onActivityDestroy still runs.
        assertEquals(1, ((List<?>) call("getAllContacts", "all").get("data")).size());
    }
}
