// A stand-in for the phone's own call log and contacts providers (authorities "call_log" and
// "com.android.contacts"), which can't be had here: Robolectric has neither. It keeps its rows in
// an in-memory SQLite database, new for each instance, and answers every query with plain SQL
// over them, passing the caller's projection, selection, arguments and sort order through.
//
// URIs served:
//   call_log/calls                    the calls table (CallLog.Calls columns); query, insert
//   com.android.contacts/contacts     the contacts table; query, insert
//   com.android.contacts/data         data rows joined with their contact's display_name and
//                                     photo_uri; query, insert
//   .../data/phones, /emails, /postals  the same, fixed to the Phone, Email or StructuredPostal
//                                     mimetype; query
//   .../raw_contacts                  one raw contact per contact (_id = contact_id); delete
//                                     removes the selected contacts and their data rows
//   .../phone_lookup/<number>         one row per stored phone number that matches: _id (the
//                                     contact's id), display_name, number, type, label,
//                                     photo_uri, lookup; query
// Number matching (phone_lookup): two numbers match when the last 7 digits of each are equal;
// a number with fewer than 7 digits matches only a number with the very same digits, and a
// number without digits (or phone_lookup with none given) matches nothing.
package com.fentevan.contactsmanager.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/**
 * Rows live only in this instance, and no cursor gets a notification URI and no write calls
 * notifyChange, so, unlike the system providers, ContentObservers and loaders are never told that
 * rows changed.
 */
public class PhoneProvider extends ContentProvider {
    public static final String AUTHORITIES = CallLog.AUTHORITY + ";" + ContactsContract.AUTHORITY;

    private static final int CALLS = 1, CONTACTS = 2, DATA = 3, PHONES = 4, EMAILS = 5,
            POSTALS = 6, RAW_CONTACTS = 7, PHONE_LOOKUP = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " type INTEGER, date INTEGER, duration INTEGER, name TEXT, photo_uri TEXT,"
                + " formatted_number TEXT)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, lookup TEXT, photo_uri TEXT)");
        // min_match holds the digits that phone_lookup compares, set on insert for phone rows.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " account_type TEXT, min_match TEXT)");
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.contact_id AS contact_id,"
                + " d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
                + " d.data2 AS data2, d.data3 AS data3, d.account_type AS account_type,"
                + " d.min_match AS min_match, c.display_name AS display_name,"
                + " c.photo_uri AS photo_uri, c.lookup AS lookup"
                + " FROM data d LEFT JOIN contacts c ON c._id = d.contact_id");
        db.execSQL("CREATE VIEW raw_contacts AS SELECT _id, _id AS contact_id FROM contacts");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        switch (match) {
            case CALLS:
                return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
            case EMAILS:
            case POSTALS:
                return db.query("data_view", projection, and("mimetype = ?", selection),
                        prepend(mimeType(match), selectionArgs), null, null, sortOrder);
            case PHONE_LOOKUP:
                String table = "(SELECT contact_id AS _id, display_name, data1 AS number,"
                        + " data2 AS type, data3 AS label, photo_uri, lookup FROM data_view"
                        + " WHERE mimetype = ? AND min_match = ? AND min_match <> '')";
                String[] args = prepend(Phone.CONTENT_ITEM_TYPE,
                        prepend(minMatch(uri.getPathSegments().size() > 1
                                ? uri.getLastPathSegment() : ""), selectionArgs));
                return db.query(table, projection, selection, args, null, null, sortOrder);
            default:
                // Any other URI throws here, including URIs the system providers serve, such as
                // single rows by id or the phone and email filter URIs.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case CALLS:
                id = db.insertOrThrow("calls", null, values);
                break;
            case CONTACTS:
                id = db.insertOrThrow("contacts", null, values);
                // A contact inserted without a lookup key gets its id as key.
                db.execSQL("UPDATE contacts SET lookup = _id WHERE _id = ? AND lookup IS NULL",
                        new Object[]{id});
                break;
            case DATA:
                if (!values.containsKey("raw_contact_id")) {
                    values.put("raw_contact_id", values.getAsLong("contact_id"));
                }
                if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    values.put("min_match", minMatch(values.getAsString("data1")));
                }
                id = db.insertOrThrow("data", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only raw_contacts takes deletes here, while the system contacts provider also deletes
        // through the contacts and data URIs; there a raw contact deleted by an ordinary caller is
        // at first only marked deleted, while here its contact and data rows go at once.
        if (MATCHER.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String ids = " IN (SELECT contact_id FROM raw_contacts"
                + (selection == null ? "" : " WHERE " + selection) + ")";
        db.beginTransaction();
        try {
            db.delete("data", "contact_id" + ids, selectionArgs);
            int deleted = db.delete("contacts", "_id" + ids, selectionArgs);
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, while the system providers update call, contact and data rows.
        throw new UnsupportedOperationException("update is not served: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, while the system providers return the MIME type of each URI,
        // such as Contacts.CONTENT_TYPE for the contacts list.
        return null;
    }

    /** The last 7 digits of the number, or all its digits when it has fewer. */
    static String minMatch(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
    }

    private static String mimeType(int match) {
        return match == PHONES ? Phone.CONTENT_ITEM_TYPE
                : match == EMAILS ? Email.CONTENT_ITEM_TYPE : StructuredPostal.CONTENT_ITEM_TYPE;
    }

    private static String and(String fixed, String selection) {
        return selection == null || selection.isEmpty() ? fixed : fixed + " AND (" + selection + ")";
    }

    private static String[] prepend(String first, String[] rest) {
        String[] all = new String[1 + (rest == null ? 0 : rest.length)];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, rest.length);
        }
        return all;
    }
}
