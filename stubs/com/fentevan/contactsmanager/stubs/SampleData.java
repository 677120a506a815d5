// Part of the stand-in for the phone's call log and contacts providers (see PhoneProvider),
// which can't be had here: it fills them with rows read from a small text file such as
// stubs/sample-data.txt, inserting each row through a ContentResolver.
//
// One row a line, fields split by '|'; blank lines and lines starting with # are skipped:
//   contact|<contact id>|<name>|<number>|<phone type: 1 home, 2 mobile, 3 work, 7 other>
//       (the first line of an id inserts the contact; each line adds one phone number to it)
//   email|<contact id>|<address>|<type: 1 home, 2 work, 3 other, 4 mobile>
//   postal|<contact id>|<formatted address>|<type: 1 home, 2 work, 3 other>
//   call|<number>|<cached name, or empty for none>|<type: 1 incoming, 2 outgoing, 3 missed>|
//       <days ago>|<HH:mm, local time on that day>|<duration in seconds>
package com.fentevan.contactsmanager.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * load picks each row's kind from its first field together with its field count, so a line with
 * one '|' too many or too few is rejected. The -1 split limit keeps an empty cached name as a
 * field. Call dates count back from the day the data is loaded, so stored dates move with it. Any
 * failure is rethrown with its line number and text.
 */
public class SampleData {

    /** Inserts every row of the file; a malformed line throws IllegalArgumentException. */
    public static void load(ContentResolver resolver, Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        Set<String> contactIds = new HashSet<>();
        String line;
        int lineNumber = 0;
        while ((line = in.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0] + "/" + f.length) {
                    case "contact/5":
                        if (contactIds.add(f[1])) {
                            ContentValues contact = new ContentValues();
                            contact.put(Contacts._ID, Long.parseLong(f[1]));
                            contact.put(Contacts.DISPLAY_NAME, f[2]);
                            resolver.insert(Contacts.CONTENT_URI, contact);
                        }
                        insertData(resolver, Phone.CONTENT_ITEM_TYPE, f);
                        break;
                    case "email/4":
                        insertData(resolver, Email.CONTENT_ITEM_TYPE, f);
                        break;
                    case "postal/4":
                        insertData(resolver, StructuredPostal.CONTENT_ITEM_TYPE, f);
                        break;
                    case "call/7":
                        String[] time = f[5].split(":");
                        Calendar date = Calendar.getInstance();
                        date.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(f[4]));
                        date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                        date.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                        date.set(Calendar.SECOND, 0);
                        date.set(Calendar.MILLISECOND, 0);
                        ContentValues values = new ContentValues();
                        values.put(CallLog.Calls.NUMBER, f[1]);
                        if (!f[2].isEmpty()) {
                            values.put(CallLog.Calls.CACHED_NAME, f[2]);
                        }
                        values.put(CallLog.Calls.TYPE, Integer.parseInt(f[3]));
                        values.put(CallLog.Calls.DATE, date.getTimeInMillis());
                        values.put(CallLog.Calls.DURATION, Long.parseLong(f[6]));
                        resolver.insert(CallLog.Calls.CONTENT_URI, values);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown row or wrong field count");
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("line " + lineNumber + ": " + line + ": " + e, e);
            }
        }
    }

    // f[1] is the contact id; the last two fields are data1 (number or address) and data2 (type).
    private static void insertData(ContentResolver resolver, String mimeType, String[] f) {
        int last = f.length - 1;
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, Long.parseLong(f[1]));
        values.put(Data.MIMETYPE, mimeType);
        values.put(Data.DATA1, f[last - 1]);
        values.put(Data.DATA2, Integer.parseInt(f[last]));
        resolver.insert(Data.CONTENT_URI, values);
    }
}
