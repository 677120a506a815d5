/*
 * Turns numbers, addresses and times into platform intents or display strings, and checks a number
 * against the blocked list that PreferenceManager keeps as JSON. Every intent goes through start,
 * which adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity. isBlocked reparses the
 * stored list on every call, so a change saved through PreferenceManager.setBlockedContacts counts
 * at once.
 */
package com.fentevan.contactsmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fentevan.contactsmanager.models.BlockedContact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallHelper {

    /**
     * The pattern follows SimpleDateFormat rules in the default locale; a fresh formatter is built
     * per call because SimpleDateFormat keeps mutable state.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The time of day, such as "09:05 AM".
     */
    public static String formatTime(long millis) {
        // hh is the 12-hour clock, so a call at 19:20 formats as "07:20" followed by the locale's
        // PM marker.
        return formatDate(millis, "hh:mm a");
    }

    public static void makeCall(Context context, String number) {
        start(context, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    public static void sendMessage(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    public static void sendEmail(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    /**
     * Shows the address in a map app.
     */
    public static void openAddress(Context context, String address) {
        // The geo URI with a q query asks a map app to search the text; Uri.encode escapes spaces
        // and commas so the whole address stays one query value.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Whether the stored blocked list holds the number's digits. No list, or one that does not
     * parse, blocks nothing.
     */
    public static boolean isBlocked(String number) {
        if (number == null) return false;
        BlockedContact probe = new BlockedContact();
        // Only digits are compared, so "+41 79 555" becomes "4179555"; contains uses
        // BlockedContact.equals, so what counts as a match is decided there.
        probe.setDigits(number.replaceAll("[^0-9]", ""));
        try {
            List<BlockedContact> blocked = new Gson().fromJson(PreferenceManager.getBlockedContacts(),
                    new TypeToken<List<BlockedContact>>() {
                    }.getType());
            return blocked != null && blocked.contains(probe);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * A context that is not an activity needs a new task to start one.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
