/*
 * Opens the SQLite file ContactsDb.db at version 1, which holds one table of contacts backup
 * metadata. getInstance caches a single helper for the whole process.
 */
package com.fentevan.contactsmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDbHelper extends SQLiteOpenHelper {

    /**
     * Created on first use; the context passed on that first call is the one the helper keeps.
     */
    private static ContactsDbHelper instance;

    public ContactsDbHelper(Context context) {
        super(context, "ContactsDb.db", null, 1);
    }

    public static ContactsDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Table holding one row per contacts backup
        sqLiteDatabase.execSQL("create table backup_contacts (id integer primary key,file_name text, backup_time text, file_size text, contacts_count integer, backup_type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS backup_contacts");
        onCreate(sqLiteDatabase);
    }
}
