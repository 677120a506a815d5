/*
 * Holds a context and the shared helper from ContactsDbHelper.getInstance, and exposes no methods.
 */
package com.fentevan.contactsmanager.database;

import android.content.Context;

public class ContactsDbManager {

    private ContactsDbHelper dbHelper;
    private Context context;

    public ContactsDbManager(Context context) {
        this.context = context ;
        this.dbHelper = ContactsDbHelper.getInstance(context);
    }
}
