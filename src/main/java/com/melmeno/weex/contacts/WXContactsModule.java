/*
 * Lets Weex JavaScript read, search, delete, add and update device contacts. Each JS method checks
 * its input, requires the instance context to be an Activity and lazily builds one shared
 * ContactProvider. If both contact permissions are held, it runs the provider call on AsyncTask's
 * default executor. Otherwise it asks for them and waits for a local broadcast, which an
 * InnerReceiver turns into a granted or denied callback. Replies are maps with a "result" of
 * success or failed, plus a "data" entry for reads and errors. destroy() drops the provider and
 * unregisters any receivers still waiting.
 */
package com.melmeno.weex.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXContactsModule extends WXSDKEngine.DestroyableModule {

    /**
     * Keys and values of every reply map: RESULT is always RESULT_SUCCESS or RESULT_FAILED, and
     * DATA carries either the contact list or a short error text.
     */
    private static final String DATA = "data";
    private static final String RESULT = "result";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAILED = "failed";

    /**
     * Sent with requestPermissions; the receivers pass on whatever code the broadcast carries
     * rather than comparing it with this value.
     */
    private static final int REQUEST_CONTACT_PERMISSION_CODE = 17001;

    /**
     * Built on first use and shared by every JS call until destroy() sets it back to null.
     */
    private ContactProvider mContactProvider = null;

    /**
     * Receivers of permission requests made by this module, unregistered at destroy().
     */
    private final List<InnerReceiver> mReceivers = new ArrayList<>();

    /**
     * The callback is required here: with a null callback the method returns without querying or
     * replying. On success RESULT is "success" whatever the list size, unlike getContactsByName.
     */
    @JSMethod
    public void getAllContacts(final JSCallback callback) {
        if (null == callback) {
            return;
        }
        final Context context = provideContext();
        // The permission check and request both cast the context to Activity, so any other context
        // is answered with "internal error" before that cast can fail.
        if (null == context || !(context instanceof Activity)) {
            Map<String, Object> result = new HashMap<>();
            result.put(DATA, "internal error");
            result.put(RESULT, RESULT_FAILED);
            callback.invoke(result);
            return;
        }
        // After a non-null context was found above, the provider is only still null if the
        // instance lost its context in between, which the next check reports as an internal error.
        createContactProviderIfNeeded();
        if (null == mContactProvider) {
            Map<String, Object> result = new HashMap<>();
            result.put(DATA, "internal error");
            result.put(RESULT, RESULT_FAILED);
            callback.invoke(result);
            return;
        }
        // destroy() clears the field, so queued work uses the provider of this call.
        final ContactProvider provider = mContactProvider;
        // Both READ_CONTACTS and WRITE_CONTACTS must be granted, even though this call only reads;
        // one missing permission sends the flow to the request branch.
        boolean hasPermission = hasContactPermission((Activity) context);
         if (hasPermission) {
             // The query runs off the calling thread, so callback.invoke is made from the
             // executor's worker thread, not the thread that called the JS method.
             AsyncTask.execute(new Runnable() {
                 @Override
                 public void run() {
                     List<Map<String, Object>> contacts = provider.getContactsSync();
                     Map<String, Object> result = new HashMap<>();
                     result.put(DATA, contacts);
                     result.put(RESULT, RESULT_SUCCESS);
                     callback.invoke(result);
                 }
             });
        } else {
            // Nothing is queried until the result broadcast reaches the receiver; a denial replies
            // "permission denied" without touching the provider.
            requireContactPermission(context, new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Map<String, Object>> contacts = provider.getContactsSync();
                            Map<String, Object> result = new HashMap<>();
                            result.put(DATA, contacts);
                            result.put(RESULT, RESULT_SUCCESS);
                            callback.invoke(result);
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    Map<String, Object> result = new HashMap<>();
                    result.put(DATA, "permission denied");
                    result.put(RESULT, RESULT_FAILED);
                    callback.invoke(result);
                }
            });
        }
    }

    /**
     * Both params and callback are required; if either is null the call returns with no reply at
     * all.
     */
    @JSMethod
    public void getContactsByName(Map<String, Object> params, final JSCallback callback) {
        if (null == callback || null == params) {
            return;
        }
        // A missing or null "name" entry maps to the null default and is rejected as "invalid
        // params" before any context or permission work.
        final String name = WXUtils.getString(params.get("name"), null);
        if (null == name) {
            Map<String, Object> result = new HashMap<>();
            result.put(DATA, "invalid params");
            result.put(RESULT, RESULT_FAILED);
            callback.invoke(result);
            return;
        }
        final Context context = provideContext();
        if (null == context || !(context instanceof Activity)) {
            Map<String, Object> result = new HashMap<>();
            result.put(DATA, "internal error");
            result.put(RESULT, RESULT_FAILED);
            callback.invoke(result);
            return;
        }
        createContactProviderIfNeeded();
        if (null == mContactProvider) {
            Map<String, Object> result = new HashMap<>();
            result.put(DATA, "internal error");
            result.put(RESULT, RESULT_FAILED);
            callback.invoke(result);
            return;
        }
        final ContactProvider provider = mContactProvider;
        boolean hasPermission = hasContactPermission((Activity) context);
        if (hasPermission) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    List<Map<String, Object>> contacts = provider.getContactsByNameSync(name);
                    Map<String, Object> result = new HashMap<>();
                    result.put(DATA, contacts);
                    // An empty match list still goes back under DATA but marks RESULT as failed,
                    // so no match gives {data: [], result: "failed"}.
                    result.put(RESULT, (contacts.size() > 0) ? RESULT_SUCCESS : RESULT_FAILED);
                    callback.invoke(result);
                }
            });
        } else {
            requireContactPermission(context, new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Map<String, Object>> contacts = provider.getContactsByNameSync(name);
                            Map<String, Object> result = new HashMap<>();
                            result.put(DATA, contacts);
                            result.put(RESULT, (contacts.size() > 0) ? RESULT_SUCCESS : RESULT_FAILED);
                            callback.invoke(result);
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    Map<String, Object> result = new HashMap<>();
                    result.put(DATA, "permission denied");
                    result.put(RESULT, RESULT_FAILED);
                    callback.invoke(result);
                }
            });
        }
    }

    /**
     * Unlike the two read methods, the callback is optional here: every reply is skipped when it
     * is null, yet the delete itself still runs.
     */
    @JSMethod
    public void deleteContactById(final String contactId, final JSCallback callback) {
        // TextUtils.isEmpty rejects both a null id and a zero-length id before any context or
        // permission check.
        if (TextUtils.isEmpty(contactId)) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "invalid contactId");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        final Context context = provideContext();
        if (null == context || !(context instanceof Activity)) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "internal error");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        createContactProviderIfNeeded();
        if (null == mContactProvider) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "internal error");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        final ContactProvider provider = mContactProvider;
        boolean hasPermission = hasContactPermission((Activity) context);
        if (hasPermission) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    boolean deleted = provider.deleteContactByIdSync(contactId);
                    if (null != callback) {
                        Map<String, Object> result = new HashMap<>();
                        // A successful delete reply carries only RESULT, taken straight from the
                        // provider's boolean; there is no DATA entry.
                        result.put(RESULT, deleted ? RESULT_SUCCESS : RESULT_FAILED);
                        callback.invoke(result);
                    }
                }
            });
        } else {
            requireContactPermission(context, new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean deleted = provider.deleteContactByIdSync(contactId);
                            if (null != callback) {
                                Map<String, Object> result = new HashMap<>();
                                result.put(RESULT, deleted ? RESULT_SUCCESS : RESULT_FAILED);
                                callback.invoke(result);
                            }
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    if (null != callback) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(DATA, "permission denied");
                        result.put(RESULT, RESULT_FAILED);
                        callback.invoke(result);
                    }
                }
            });
        }
    }

    /**
     * The map is handed to addContactSync exactly as received. A null or empty map is rejected
     * first, and the callback, as in the delete method, is optional.
     */
    @JSMethod
    public void addContact(final Map<String, Object> data, final JSCallback callback) {
        // Checking for an empty map here means a call with no fields never reaches the permission
        // prompt.
        if (null == data || data.isEmpty()) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "invalid params");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        final Context context = provideContext();
        if (null == context || !(context instanceof Activity)) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "internal error");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        createContactProviderIfNeeded();
        if (null == mContactProvider) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "internal error");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        final ContactProvider provider = mContactProvider;
        boolean hasPermission = hasContactPermission((Activity) context);
        if (hasPermission) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the provider's boolean reaches JS; the reply does not say which field,
                    // if any, made the insert fail.
                    boolean added = provider.addContactSync(data);
                    if (null != callback) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(RESULT, added ? RESULT_SUCCESS : RESULT_FAILED);
                        callback.invoke(result);
                    }
                }
            });
        } else {
            requireContactPermission(context, new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean added = provider.addContactSync(data);
                            if (null != callback) {
                                Map<String, Object> result = new HashMap<>();
                                result.put(RESULT, added ? RESULT_SUCCESS : RESULT_FAILED);
                                callback.invoke(result);
                            }
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    if (null != callback) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(DATA, "permission denied");
                        result.put(RESULT, RESULT_FAILED);
                        callback.invoke(result);
                    }
                }
            });
        }

    }

    /**
     * Mirrors addContact step for step, but passes the unchanged map to updateContactSync; which
     * entries select the contact is decided by the provider.
     */
    @JSMethod
    public void updateContact(final Map<String, Object> data, final JSCallback callback) {
        if (null == data || data.isEmpty()) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "invalid params");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        final Context context = provideContext();
        if (null == context || !(context instanceof Activity)) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "internal error");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        createContactProviderIfNeeded();
        if (null == mContactProvider) {
            if (null != callback) {
                Map<String, Object> result = new HashMap<>();
                result.put(DATA, "internal error");
                result.put(RESULT, RESULT_FAILED);
                callback.invoke(result);
            }
            return;
        }
        final ContactProvider provider = mContactProvider;
        boolean hasPermission = hasContactPermission((Activity) context);
        if (hasPermission) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The reply holds only RESULT, so a false from the provider and a successful
                    // update differ in that single value.
                    boolean updated = provider.updateContactSync(data);
                    if (null != callback) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(RESULT, updated ? RESULT_SUCCESS : RESULT_FAILED);
                        callback.invoke(result);
                    }
                }
            });
        } else {
            requireContactPermission(context, new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean updated = provider.updateContactSync(data);
                            if (null != callback) {
                                Map<String, Object> result = new HashMap<>();
                                result.put(RESULT, updated ? RESULT_SUCCESS : RESULT_FAILED);
                                callback.invoke(result);
                            }
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    if (null != callback) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(DATA, "permission denied");
                        result.put(RESULT, RESULT_FAILED);
                        callback.invoke(result);
                    }
                }
            });
        }
    }

    /**
     * Clearing the provider makes the next call build a new one. A permission answer that comes
     * after this is not acted on.
     */
    @Override
    public void destroy() {
        // Tasks already queued keep the provider they captured, so clearing this field only
        // affects calls made after destroy().
        this.mContactProvider = null;
        // Unregistering needs a context; when the instance has none the loop is skipped, and the
        // list is still cleared below.
        Context context = provideContext();
        if (null != context) {
            for (InnerReceiver receiver : mReceivers) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
        }
        mReceivers.clear();
    }

    /**
     * Reuses an existing provider and only builds one when the field is null and the Weex instance
     * has a context.
     */
    private void createContactProviderIfNeeded() {
        Context context = (null == mWXSDKInstance ? null : mWXSDKInstance.getContext());
        if (null == mContactProvider && null != context) {
            // The provider is given the application context's ContentResolver rather than the
            // Activity's own.
            mContactProvider = new ContactProvider(context.getApplicationContext().getContentResolver());
        }
    }

    /**
     * Returns null when no Weex instance is attached, which every JS method treats as an internal
     * error.
     */
    private Context provideContext() {
        return  null == mWXSDKInstance ? null : mWXSDKInstance.getContext();
    }

    /**
     * Returns true only if both permissions report PERMISSION_GRANTED; either one missing gives
     * false.
     */
    private boolean hasContactPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The receiver is registered before the system request goes out, so it is already listening
     * when the result broadcast is sent.
     */
    private void requireContactPermission (Context context, OnRequestPermissionCallback callback) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        InnerReceiver receiver = new InnerReceiver(callback);
        // Kept in the list so destroy() can unregister receivers whose broadcast never came.
        mReceivers.add(receiver);
        // Every pending receiver uses this same action, so one broadcast answers all requests
        // still waiting, each with its own callback.
        bm.registerReceiver(receiver, new IntentFilter("actionRequestPermissionsResult"));
        // Asks for both permissions together, matching the pair that hasContactPermission
        // requires.
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
                }, REQUEST_CONTACT_PERMISSION_CODE );
    }

    /**
     * Both methods receive the request code taken from the broadcast; the module's own
     * implementations do not read it.
     */
    interface OnRequestPermissionCallback {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }

    /**
     * Registered once for each permission request and removed after the first broadcast it
     * receives, or at the module's destroy(). That broadcast must use the action "actionRequestPermissionsResult" and carry the
     * extras "requestCode" and "grantResults".
     */
    static class InnerReceiver extends BroadcastReceiver {

        /**
         * Set once in the constructor and never cleared, so every broadcast that reaches this
         * receiver goes to the same callback.
         */
        private OnRequestPermissionCallback mCallback;
        InnerReceiver(OnRequestPermissionCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver built with a null callback ignores the broadcast and, because it returns
            // here, also stays registered.
            if (mCallback == null) {
                return;
            }
            // A broadcast without a "requestCode" extra yields 0, which is passed on unchanged.
            int requestCode = intent.getIntExtra("requestCode", 0);
            int[] permissionResults = intent.getIntArrayExtra("grantResults");
            // A grant array of length zero is treated as a denial.
            if (permissionResults.length > 0) {
                // ANDs one bit per entry. For {GRANTED, GRANTED} the value stays 1, so the
                // callback is granted. For {GRANTED, DENIED} it goes 1 then 0, so it is denied. A
                // single denied entry is enough to deny the request.
                int result = 1;
                for (int r : permissionResults) {
                    result &= (r == PackageManager.PERMISSION_GRANTED ? 1 : 0);
                }
                if (result == 1) {
                    mCallback.onPermissionGranted(requestCode);
                } else {
                    mCallback.onPermissionDenied(requestCode);
                }
            } else {
                mCallback.onPermissionDenied(requestCode);
            }
            // Unregisters itself after the first broadcast, whether it was granted or denied; its
            // entry stays in mReceivers until destroy() clears the list.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
