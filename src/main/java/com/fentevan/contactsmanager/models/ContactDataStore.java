/*
 * Queries the contacts provider and keeps favourite contact ids as a string set in a private
 * preferences file named "favorites". loadNumberTypes also fills the public displayName and
 * photoUri fields, so callers must read those only after calling it. getFavoriteContacts runs one
 * provider query per stored id. readEntries serves the number, email and postal lookups, each
 * value with its localised type label. Every change to the favourites reads the set, copies it and
 * writes it back whole.
 */
package com.fentevan.contactsmanager.models;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads one contact's details from the contacts provider, and keeps the set of favourite contact
 * ids in its own preferences.
 */
public class ContactDataStore {
    private static final String FAVORITES = "favorite_ids";
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Filled by loadNumberTypes.
     */
    public String displayName;
    public String photoUri;

    public ContactDataStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    /**
     * Reads the contact's name and photo into displayName and photoUri, and returns its phone
     * numbers grouped by Phone type.
     */
    public HashMap<Integer, ArrayList<String>> loadNumberTypes(Context context, String contactId) {
        HashMap<Integer, ArrayList<String>> numbersByType = new HashMap<>();
        // A null id returns an empty map without touching displayName or photoUri.
        if (contactId == null) return numbersByType;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI,
                new String[]{Contacts.DISPLAY_NAME, Contacts.PHOTO_URI},
                Contacts._ID + " = ?", new String[]{contactId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(0);
                photoUri = cursor.getString(1);
            }
            cursor.close();
        }
        cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE},
                Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(1);
                // Two mobile numbers and one home number give {TYPE_MOBILE: [a, b], TYPE_HOME:
                // [c]}, in cursor order.
                if (!numbersByType.containsKey(type)) {
                    numbersByType.put(type, new ArrayList<String>());
                }
                numbersByType.get(type).add(cursor.getString(0));
            }
            cursor.close();
        }
        return numbersByType;
    }

    public boolean isFavorite(String contactId) {
        // A null id is never a favourite.
        return contactId != null && favoriteIds().contains(contactId);
    }

    public void addFavorite(String contactId) {
        if (contactId == null) return;
        Set<String> ids = favoriteIds();
        ids.add(contactId);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new set.
        prefs.edit().putStringSet(FAVORITES, ids).apply();
    }

    public void removeFavorite(String contactId) {
        // An id that is not in the set still rewrites the same set.
        Set<String> ids = favoriteIds();
        ids.remove(contactId);
        prefs.edit().putStringSet(FAVORITES, ids).apply();
    }

    /**
     * One Contact per phone number of the phone's contacts, with the number as stored there.
     */
    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        // With no selection this returns every phone row, so a contact with two numbers gives two
        // Contacts, in the provider's default order.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI},
                null, null, null);
        if (cursor == null) return contacts;
        while (cursor.moveToNext()) {
            contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return contacts;
    }

    /**
     * The favourite contacts that still have a phone number, each with its first number.
     */
    public ArrayList<Contact> getFavoriteContacts() {
        ArrayList<Contact> favorites = new ArrayList<>();
        // An id whose contact has no phone rows left gives no row and is skipped, but it stays in
        // the stored set.
        for (String id : favoriteIds()) {
            Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI},
                    Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (cursor == null) continue;
            // Only the first phone row is used, in the provider's order.
            if (cursor.moveToFirst()) {
                Contact contact = new Contact(id, cursor.getString(0), cursor.getString(1), cursor.getString(2));
                contact.setFavorite(true);
                favorites.add(contact);
            }
            cursor.close();
        }
        return favorites;
    }

    public ArrayList<ContactEntry> getContactMatches(String contactId) {
        return readEntries(Phone.CONTENT_URI, Phone.NUMBER, contactId);
    }

    public ArrayList<ContactEntry> getEmailContacts(String contactId) {
        return readEntries(Email.CONTENT_URI, Email.ADDRESS, contactId);
    }

    public ArrayList<ContactEntry> getOtherContacts(String contactId) {
        return readEntries(StructuredPostal.CONTENT_URI, StructuredPostal.FORMATTED_ADDRESS, contactId);
    }

    /**
     * A copy, since the set SharedPreferences returns must not be changed.
     */
    private Set<String> favoriteIds() {
        return new HashSet<>(prefs.getStringSet(FAVORITES, new HashSet<String>()));
    }

    /**
     * The contact's values of one kind, each with its type label. Phone, Email and
     * StructuredPostal share the TYPE and CONTACT_ID column names.
     */
    private ArrayList<ContactEntry> readEntries(Uri uri, String valueColumn, String contactId) {
        ArrayList<ContactEntry> entries = new ArrayList<>();
        if (contactId == null) return entries;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{valueColumn, Phone.TYPE},
                Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor == null) return entries;
        Resources res = context.getResources();
        while (cursor.moveToNext()) {
            int type = cursor.getInt(1);
            CharSequence label;
            // The label is chosen by uri; any uri other than Phone or Email gets postal labels.
            if (uri.equals(Phone.CONTENT_URI)) {
                label = Phone.getTypeLabel(res, type, null);
            } else if (uri.equals(Email.CONTENT_URI)) {
                label = Email.getTypeLabel(res, type, null);
            } else {
                label = StructuredPostal.getTypeLabel(res, type, null);
            }
            entries.add(new ContactEntry(cursor.getString(0), label.toString()));
        }
        cursor.close();
        return entries;
    }
}
