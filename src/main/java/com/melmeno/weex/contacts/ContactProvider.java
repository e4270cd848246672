/*
 * Reads go through Contacts, one row per aggregated contact, and a separate Phone query per
 * contact fills its numbers. Writes go to raw contacts and Data rows as a single
 * ContentProviderOperation batch per call, so any exception from the batch makes the method return
 * false. An add inserts a new raw contact with a null account, and its data rows back-reference
 * that insert. An update resolves the contact id to its first raw contact, deletes the name or
 * phone rows being replaced, then inserts the new ones.
 */
package com.melmeno.weex.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and edits the device's contacts through ContactsContract. A contact goes to JS as
 * {"id": contact id, "name": display name, "phones": [numbers]}; addContactSync takes "name" and
 * "phones", updateContactSync also "id" and replaces the name and/or the phones it is given.
 */
public class ContactProvider {

    private static final String TAG = "ContactProvider";
    private final ContentResolver mResolver;

    public ContactProvider(ContentResolver resolver) {
        mResolver = resolver;
    }

    public List<Map<String, Object>> getContactsSync() {
        return query(null, null);
    }

    /** Contacts whose display name contains name. */
    public List<Map<String, Object>> getContactsByNameSync(String name) {
        // The name goes in as a bound argument wrapped in %, so "an" becomes "%an%"; a % or _
        // inside name still acts as a LIKE wildcard.
        return query(Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + name + "%"});
    }

    public boolean deleteContactByIdSync(String contactId) {
        // A null or non-numeric id maps to -1, which returns false without touching the provider.
        long id = idOf(contactId);
        // True only when the provider reports at least one deleted row.
        return id >= 0 && mResolver.delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null, null) > 0;
    }

    public boolean addContactSync(Map<String, Object> data) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This insert must stay at index 0, because addRows with -1 back-references its result as
        // the raw contact id of every data row.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        addRows(ops, -1, data);
        return apply(ops);
    }

    public boolean updateContactSync(Map<String, Object> data) {
        long rawContactId = -1;
        // A null or non-numeric id is queried as "-1", which matches no raw contact, so the method
        // returns false. Only the first raw contact found is edited, even when the contact has
        // several.
        Cursor cursor = mResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(idOf(WXUtils.getString(data.get("id"), null)))}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rawContactId = cursor.getLong(0);
            }
            cursor.close();
        }
        if (rawContactId < 0) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The deletes come before addRows' inserts in the same batch, so the old rows are gone
        // before the new ones go in. An absent key leaves that kind untouched; "phones": []
        // deletes every number and adds none.
        if (data.containsKey("name")) {
            ops.add(deleteRows(rawContactId, StructuredName.CONTENT_ITEM_TYPE));
        }
        if (data.containsKey("phones")) {
            ops.add(deleteRows(rawContactId, Phone.CONTENT_ITEM_TYPE));
        }
        addRows(ops, rawContactId, data);
        return apply(ops);
    }

    private List<Map<String, Object>> query(String selection, String[] args) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        // Sorted by display name; the projection's order fixes the column indexes 0 and 1 read
        // below.
        Cursor cursor = mResolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME},
                selection, args, Contacts.DISPLAY_NAME);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> contact = new HashMap<>();
                // The id goes out as a string, the form that deleteContactByIdSync and
                // updateContactSync parse back.
                contact.put("id", String.valueOf(cursor.getLong(0)));
                contact.put("name", cursor.getString(1));
                // One extra query per contact, so N contacts cost N+1 queries.
                contact.put("phones", phonesOf(cursor.getLong(0)));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private List<String> phonesOf(long contactId) {
        List<String> phones = new ArrayList<>();
        Cursor cursor = mResolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                phones.add(cursor.getString(0));
            }
            cursor.close();
        }
        return phones;
    }

    /** Name and phone rows of data for a raw contact: rawContactId, or the insert at ops[0]. */
    private static void addRows(ArrayList<ContentProviderOperation> ops, long rawContactId, Map<String, Object> data) {
        // An absent or null name adds no name row; each element of a "phones" list becomes one
        // mobile-type row through String.valueOf, so ["123", "456"] gives two rows.
        String name = WXUtils.getString(data.get("name"), null);
        if (name != null) {
            ops.add(insertRow(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name).build());
        }
        Object phones = data.get("phones");
        // A "phones" value that is not a List is ignored.
        if (phones instanceof List) {
            for (Object phone : (List<?>) phones) {
                ops.add(insertRow(rawContactId, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, String.valueOf(phone))
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
            }
        }
    }

    private static ContentProviderOperation.Builder insertRow(long rawContactId, String mimeType) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.MIMETYPE, mimeType);
        // A negative id means the raw contact is being inserted at index 0 of this same batch.
        return rawContactId < 0 ? builder.withValueBackReference(Data.RAW_CONTACT_ID, 0)
                : builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    }

    private static ContentProviderOperation deleteRows(long rawContactId, String mimeType) {
        return ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(rawContactId), mimeType})
                .build();
    }

    private boolean apply(ArrayList<ContentProviderOperation> ops) {
        try {
            // Any exception, checked or not, is logged and reported as false.
            mResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "contacts batch failed", e);
            return false;
        }
    }

    /**
     * deleteContactByIdSync treats the -1 returned for null or non-numeric text as not found.
     */
    private static long idOf(String contactId) {
        try {
            return contactId == null ? -1 : Long.parseLong(contactId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
