/*
 * Stand-in for the device's contacts store (Android's contacts provider, which has no stand-in
 * under Robolectric): a ContentProvider for ContactsContract's authority over SQLite, with only
 * the URIs the app calls. Each raw contact is its own contact (no aggregation); its display name
 * is its name data row. Tests register it with Robolectric.buildContentProvider(...)
 * .create(ContactsContract.AUTHORITY), as the device, not the app, owns this authority.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;

/**
 * Queries reach only the columns these views define, so a projection naming another contract
 * column fails in SQLite, where Android's provider would return it.
 */
public class ContactsStoreProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts-store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT)");
                db.execSQL("CREATE VIEW view_raw_contacts AS SELECT _id, _id AS contact_id, account_type, account_name FROM raw_contacts");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id FROM data");
                // Display name is the first name row's data1; Android's provider derives it and
                // falls back to phone or email without a name.
                db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id"
                        + " AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1) AS display_name FROM raw_contacts r");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String view;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                view = "view_contacts";
                break;
            case RAW_CONTACTS:
                view = "view_raw_contacts";
                break;
            case PHONES:
                view = "view_data";
                selection = DatabaseUtils.concatenateWhere("mimetype = ?", selection);
                selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{Phone.CONTENT_ITEM_TYPE}, selectionArgs);
                break;
            default:
                // Queries on contacts/# or data throw here; Android's provider answers them.
                throw new IllegalArgumentException("unsupported URI " + uri);
        }
        return mHelper.getReadableDatabase().query(view, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                break;
            default:
                throw new IllegalArgumentException("unsupported URI " + uri);
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACT_ID: {
                // Rows go at once; Android's provider, without the sync-adapter flag, only marks
                // raw contacts deleted.
                String[] id = {String.valueOf(ContentUris.parseId(uri))};
                db.delete("data", "raw_contact_id = ?", id);
                return db.delete("raw_contacts", "_id = ?", id);
            }
            case DATA:
                return db.delete("data", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unsupported URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws, unlike Android's provider.
        throw new IllegalArgumentException("unsupported URI " + uri);
    }

    /** All operations of a batch apply, or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, unlike Android's provider.
        return null;
    }
}
