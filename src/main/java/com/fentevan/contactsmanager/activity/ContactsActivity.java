/*
 * Loads every phone number of the phone's contacts and turns each into national digits plus a
 * calling code. It sorts them by name, saves the list as JSON through PreferenceManager and shows
 * it. For each contact, loadContacts first fills a missing name, then splits the number, then
 * formats the display number. The list is saved again each time the screen opens, so the stored
 * copy matches the contacts as they were at the last visit.
 */
package com.fentevan.contactsmanager.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.adapters.ContactsAdapter;
import com.fentevan.contactsmanager.models.Contact;
import com.fentevan.contactsmanager.models.ContactDataStore;
import com.fentevan.contactsmanager.utils.PhoneNumberFormatter;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the phone's contacts by name and stores them for the call log's name lookups.
 */
public class ContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        ArrayList<Contact> contacts = loadContacts();
        // Stored for CallLogReader and UserProfileActivity, which match calls against it.
        PreferenceManager.setStoredContacts(new Gson().toJson(contacts));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contactsRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ContactsAdapter(this, contacts));
    }

    /**
     * Contacts sorted by name, each number split into national digits and calling code as
     * CallLogReader compares them, with an international display number.
     */
    private ArrayList<Contact> loadContacts() {
        ArrayList<Contact> contacts = new ContactDataStore(this).getAllContacts();
        PhoneNumberFormatter formatter = new PhoneNumberFormatter(this);
        for (Contact contact : contacts) {
            // ContactsAdapter needs a name for its letter headers.
            if (contact.getName() == null || contact.getName().trim().length() == 0) {
                contact.setName(contact.getNumber());
            }
            // Kept because splitNumber overwrites the contact's number with the national digits.
            String storedNumber = contact.getNumber();
            splitNumber(contact, storedNumber);
            // Formatted from the number as stored, since the national digits drop a leading
            // zero that some countries show, e.g. Italy's "06".
            contact.setDisplayNumber(formatter.formatPhoneNumber(storedNumber, contact.getCountryCode()));
        }
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact first, Contact second) {
                // compareToIgnoreCase sorts "anna" and "Anna" next to each other, whichever case
                // the contact was saved in.
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return contacts;
    }

    /**
     * "+41 44 668 18 00", or "044 668 18 00" with default code 41, gives code "41" and number
     * "446681800". A number libphonenumber cannot parse keeps its digits with the default code.
     */
    private void splitNumber(Contact contact, String number) {
        // The user's stored calling code is the default for numbers written without a plus, and
        // the value kept if parsing fails.
        String countryCode = PreferenceManager.getCountryCode();
        // This is the fallback when parsing fails, and it keeps a leading zero: an unparsed "044
        // 668 18 00" stays "0446681800".
        String nationalNumber = number.replaceAll("[^0-9]", "");
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // A code that is not a number makes parseInt throw. The catch then keeps the fallback
            // digits and the stored code.
            String defaultRegion = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(number.trim(), defaultRegion);
            countryCode = String.valueOf(parsed.getCountryCode());
            nationalNumber = String.valueOf(parsed.getNationalNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        contact.setNumber(nationalNumber);
        contact.setCountryCode(countryCode);
    }
}
