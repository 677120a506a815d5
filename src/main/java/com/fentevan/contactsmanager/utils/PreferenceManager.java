/*
 * Holds one private SharedPreferences file and the display size in static fields that init fills;
 * every other method reads that state, so a call before init fails on the null prefs or scales by
 * zero. The blocked and stored lists are kept as raw JSON strings that callers write with Gson,
 * and getContactJson reparses the stored list into a number-keyed JSONObject. The country code and
 * the scaling derive their values from the default locale and from the screen size recorded at
 * init.
 */
package com.fentevan.contactsmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.fentevan.contactsmanager.models.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The app's one SharedPreferences, and the screen size for scaling. init must run first, at the
 * app's start.
 */
public class PreferenceManager {
    private static final String BLOCKED_CONTACTS = "blocked_contacts";
    private static final String STORED_CONTACTS = "stored_contacts";
    private static SharedPreferences prefs;
    private static int screenWidth, screenHeight;

    public static void init(Context context) {
        // The application context is taken so the static field never holds on to the activity
        // passed in.
        prefs = context.getApplicationContext().getSharedPreferences("contacts_manager", Context.MODE_PRIVATE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Read once at init; a later rotation or resize leaves these values as they were.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The blocked list as JSON, "" when none.
     */
    public static String getBlockedContacts() {
        return prefs.getString(BLOCKED_CONTACTS, "");
    }

    public static void setBlockedContacts(String json) {
        // apply writes to disk in the background, but the next getBlockedContacts already sees the
        // new value.
        prefs.edit().putString(BLOCKED_CONTACTS, json).apply();
    }

    /**
     * The stored list of Contact as JSON, "" when none.
     */
    public static String getStoredContacts() {
        return prefs.getString(STORED_CONTACTS, "");
    }

    public static void setStoredContacts(String json) {
        prefs.edit().putString(STORED_CONTACTS, json).apply();
    }

    /**
     * The stored contacts keyed by number, each with "name" and "image". A missing value leaves
     * its key out. Empty when there is no list or it does not parse.
     */
    public static JSONObject getContactJson() {
        JSONObject json = new JSONObject();
        try {
            List<Contact> contacts = new Gson().fromJson(getStoredContacts(), new TypeToken<List<Contact>>() {
            }.getType());
            if (contacts == null) return json;
            for (Contact contact : contacts) {
                // The number is the key, so contacts without one are skipped; a second contact
                // with the same number replaces the first.
                if (contact.getNumber() == null) continue;
                JSONObject entry = new JSONObject();
                // JSONObject.put with a null value removes the key, which is how a missing name or
                // image is left out.
                entry.put("name", contact.getName());
                entry.put("image", contact.getPhotoUri());
                json.put(contact.getNumber(), entry);
            }
        } catch (JSONException | RuntimeException e) {
            // Entries added before the failure stay in the object that is returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The calling code of the device's region as digits, such as "41" for Switzerland; "" when
     * the region is unknown.
     */
    public static String getCountryCode() {
        // libphonenumber answers 0 for a region it does not know, including a locale with no
        // country.
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry());
        return code == 0 ? "" : String.valueOf(code);
    }

    /**
     * Scales a width drawn for a 720 pixel wide portrait screen to this screen.
     */
    public static int scaleWidth(int value) {
        // Integer arithmetic, multiplied first so small values keep precision: on a 1080 px wide
        // screen scaleWidth(100) = 108000 / 720 = 150, and fractions truncate toward zero.
        return value * screenWidth / 720;
    }

    /**
     * Scales a height drawn for a 1280 pixel high portrait screen to this screen.
     */
    public static int scaleHeight(int value) {
        // On a 1920 px high screen scaleHeight(100) = 192000 / 1280 = 150.
        return value * screenHeight / 1280;
    }
}
