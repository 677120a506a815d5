/*
 * Reads the device call log through the content resolver and turns each row into a CallLogEntry
 * with a call-type label and a duration string. It then fills in name, photo and country code from
 * contacts that were saved as JSON in preferences. The constructor loads that contact list once,
 * so matches reflect preferences at construction time. getCallLogs runs the query, builds the
 * entries and calls applyContactDetails on each, which calls parseNumber first. Except for the
 * number search, it then merges consecutive rows with the same number through groupByNumber.
 */
package com.fentevan.contactsmanager.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.models.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogReader {
    public int incomingCount = 0, outgoingCount = 0, missedCount = 0, totalCount = 0;
    public long totalDuration = 0, lastCallTime = 0;
    /**
     * Gson target type for reading the stored JSON as a List of Contact; the anonymous subclass
     * keeps the generic argument available at runtime.
     */
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;
    /**
     * Read once in the constructor; applyContactDetails searches it with contains and indexOf, so
     * matching depends on Contact.equals.
     */
    private final ArrayList<Contact> contacts;

    public CallLogReader(Context context) {
        this.context = context;
        contacts = loadContacts();
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, drops any remainder under a
     * second and leaves out zero hours or minutes. For 3725000 ms: 1h, leaving 125000; 2m, leaving
     * 5000; gives "1h 2m 5s", while 59999 gives "59s". Values below 1 throw, so callers must pass
     * a positive duration.
     */
    public static String formatDuration(long durationInMs) {
        if (durationInMs < 1)
            throw new IllegalArgumentException("Duration must be greater than zero!");

        long hours = TimeUnit.MILLISECONDS.toHours(durationInMs);
        durationInMs -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMs);
        durationInMs -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMs);

        StringBuilder sb = new StringBuilder(64);
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }
        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /**
     * Gives an empty list when nothing is stored or when reading or parsing throws, so
     * construction does not fail on bad stored data.
     */
    private ArrayList<Contact> loadContacts() {
        try {
            if (!PreferenceManager.getStoredContacts().equals("")) {
                Gson gson = new Gson();

                return gson.fromJson(PreferenceManager.getStoredContacts(), listType);
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Merges runs of adjacent entries whose numbers match ignoring case. The first entry of a run
     * is kept and gets a new groupedCalls list, and each later entry in the run only adds its call
     * type to it. Only neighbours merge, so the query order decides the grouping: numbers A, A, B,
     * A give three entries, the first A holding two types. The kept entries are the input objects,
     * changed in place.
     */
    private ArrayList<CallLogEntry> groupByNumber(ArrayList<CallLogEntry> callLogs) {
        ArrayList<CallLogEntry> finalGroupedList = new ArrayList<>();
        String previousNumber = "";
        int position = 0;
        for (int i = 0; i < callLogs.size(); i++) {
            if (i == 0 || !previousNumber.equalsIgnoreCase(callLogs.get(i).getNumber())) {
                previousNumber = callLogs.get(i).getNumber();
                // Index of the run's head in the input list, so later rows of the same run append
                // to that entry.
                position = i;
                CallLogEntry callLogEntry = callLogs.get(i);
                ArrayList<String> stringArrayList = new ArrayList<>();
                stringArrayList.add(callLogEntry.getCallType());
                callLogEntry.setGroupedCalls(stringArrayList);
                finalGroupedList.add(callLogEntry);
            } else {
                CallLogEntry callLogEntry = callLogs.get(position);
                if (callLogEntry != null) {
                    callLogEntry.getGroupedCalls().add(callLogs.get(i).getCallType());
                }
            }
        }
        return finalGroupedList;
    }

    /**
     * Normalises the entry's number first, then looks for a stored contact with that number and
     * the entry's country code, then with the country code from preferences. If neither matches,
     * the entry keeps the name and photo from the call log. On a match, the contact's country
     * code, photo URI and name overwrite the entry's.
     */
    private void applyContactDetails(CallLogEntry logEntry, String number) {
        parseNumber(logEntry, number);
        Contact logContact = new Contact();
        logContact.setNumber(logEntry.getNumber());
        logContact.setCountryCode(logEntry.getCountryCode());
        if (contacts.contains(logContact)) {
            int contactIndex = contacts.indexOf(logContact);
            if (contactIndex == -1) return;
        } else {
            // Second attempt for entries whose parsed country code differs from the one the
            // contact was saved with.
            logContact.setCountryCode(PreferenceManager.getCountryCode());
            if (contacts.contains(logContact)) {
                int contactIndex = contacts.indexOf(logContact);
                if (contactIndex == -1) return;
            } else {
                return;
            }
        }
        int contactIndex = contacts.indexOf(logContact);
        logEntry.setCountryCode(contacts.get(contactIndex).getCountryCode());
        logEntry.setPhotoPath(contacts.get(contactIndex).getPhotoUri());
        logEntry.setName(contacts.get(contactIndex).getName());
    }

    /**
     * Splits a raw number into country code and national number on the entry. One leading 0 is
     * dropped, then a leading +0. Numbers starting with + are parsed by libphonenumber; if that
     * parsing fails, they fall through to the default assignment at the end.
     */
    private void parseNumber(CallLogEntry contact, String number) {
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }

        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }

        if (number.startsWith("+")) {
            try {
                // An empty default region is enough here because a leading + carries its own
                // country code.
                Phonenumber.PhoneNumber parsedNumber = PhoneNumberUtil.getInstance().parse(number.trim(), "");
                String countryCode = String.valueOf(parsedNumber.getCountryCode());
                String nationalNumber = String.valueOf(parsedNumber.getNationalNumber());
                nationalNumber = nationalNumber.replaceAll("[^0-9]", "");
                contact.setNumber(nationalNumber);
                contact.setCountryCode(countryCode);
                return;
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else if (number.startsWith(PreferenceManager.getCountryCode())) {
            String primaryNumber = number.replaceAll("[^0-9]", "");
            // The number starts with the preferred code's digits. For the listed codes, a digit
            // string no longer than the given length is taken as a national number that merely
            // begins with those digits, so it stays whole; otherwise the code's length is cut off
            // the front. With stored code "91", "919876543210" (12 digits) becomes 91 and
            // 9876543210, while the 10-digit "9198765432" stays whole.
            String countryCode = "";

            // Short numbers already lack the country code prefix
            if (PreferenceManager.getCountryCode().equals("91") && primaryNumber.length() <= 10
                    || PreferenceManager.getCountryCode().equals("95") && primaryNumber.length() <= 8
                    || PreferenceManager.getCountryCode().equals("298") && primaryNumber.length() <= 5
                    || PreferenceManager.getCountryCode().equals("233") && primaryNumber.length() <= 9
                    || PreferenceManager.getCountryCode().equals("39") && primaryNumber.length() <= 10) {
                countryCode = PreferenceManager.getCountryCode();
            } else {
                countryCode = primaryNumber.substring(0, PreferenceManager.getCountryCode().length());
                primaryNumber = primaryNumber.substring(PreferenceManager.getCountryCode().length(), primaryNumber.length());
            }

            contact.setCountryCode(countryCode);
            contact.setNumber(primaryNumber);
            return;
        } else {
            number = number.replaceAll("[^0-9]", "");
        }

        // Reached by the digits-only branch and by a failed + parse, which keeps its text
        // unfiltered; both get the preferred country code.
        contact.setNumber(number);
        contact.setCountryCode(PreferenceManager.getCountryCode());
    }

    /**
     * Queries the call log with a selection chosen by callType, in the provider's default sort
     * order, then enriches and groups the rows. Any exception during the query or while reading
     * rows returns the empty noData list.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogEntry> getCallLogs(int callType, String number, boolean pastMonth) {
        ArrayList<CallLogEntry> callLogEntries = new ArrayList<>();
        ArrayList<CallLogEntry> noData = new ArrayList<>();
        Cursor cursor = null;
        // Stays null for any code not listed below, which selects every row.
        String query = null;
        // Selection for the requested filter code
        switch (callType) {
            case 609:
                query = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case 672:
                query = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case 815:
                query = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            case 874:
                query = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
        }
        try {
            if (callType == 815) {
                // The % before the digits makes LIKE match numbers that end with them, so a search
                // without a prefix also finds numbers stored with one.
                number = "%" + number;
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, query, new String[]{number}, CallLog.Calls.DEFAULT_SORT_ORDER);
            } else if (!pastMonth) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, query, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            } else {
                // The window runs from one calendar month ago to now, in epoch milliseconds like
                // the date column. This selection replaces the type filter, so pastMonth with any
                // type code returns calls of every type in that window.
                Calendar calendar = Calendar.getInstance();
                String datePattern = "date between ";

                calendar.add(Calendar.MONTH, -1);

                datePattern += calendar.getTimeInMillis() + " and " + System.currentTimeMillis() + "";
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, datePattern, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                System.out.println(">>>> total records are::::" + cursor.getCount());
            }

            // Indexes are looked up once before the loop; the null projection returns all columns.
            int number_ = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_uri = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {

                    CallLogEntry entry = new CallLogEntry();
                    System.out.println(">>>> logs cursor call type:::::" + callType);
                    // Code 671 is not in the selection switch, so every row is queried and only
                    // rows without a cached name are kept here.
                    if (callType == 671) {
                        if (cursor.getString(name) != null) {
                            continue;
                        }
                    }
                    entry.setName(cursor.getString(name));
                    entry.setNumber(cursor.getString(number_));
                    entry.setFormattedNumber(cursor.getString(formatted_number));
                    entry.setDate(cursor.getLong(date));
                    long durationValue = cursor.getLong(duration);

                    int callTypeValue = cursor.getInt(type);
                    String callTypeValueString = "";

                    // Rejected calls count as Missed; any other type keeps an empty label.
                    switch (callTypeValue) {
                        case CallLog.Calls.MISSED_TYPE:
                            callTypeValueString = "Missed";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            callTypeValueString = "Incoming";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callTypeValueString = "Outgoing";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            callTypeValueString = "Missed";
                            break;
                    }
                    entry.setCallType(callTypeValueString);
                    entry.setDuration(durationValue + "");
                    // Stays as the photo path if reading the column throws.
                    String photo = "exceptions";

                    try {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photo = cursor.getString(photo_uri);
                        } else {
                            photo = "";
                        }
                    } catch (Exception ignored) {
                        // keep the fallback value
                    }
                    entry.setPhotoPath(photo);
                    // The duration column is in seconds, so it is scaled to milliseconds; zero
                    // gets a fixed label because formatDuration rejects values below 1.
                    entry.setFormattedDuration(durationValue > 0 ? formatDuration(durationValue * 1000) : "0 Sec");


                    // Runs after the cursor fields are set, since it reparses the stored number
                    // and may overwrite number, name and photo.
                    applyContactDetails(entry, entry.getNumber());
                    callLogEntries.add(entry);


                } while (cursor.moveToNext());
            }
            ArrayList<CallLogEntry> groupByContacts = callLogEntries;
            // Number search results stay ungrouped, one entry per call.
            if (callType != 815)
                groupByContacts = groupByNumber(callLogEntries);

            return groupByContacts;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noData;
    }


}
