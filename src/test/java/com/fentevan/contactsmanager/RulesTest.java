/*
 * Checks the rules beneath the screens: PhoneNumberFormatter's output and its fallbacks,
 * CallLogReader's filtering by code, grouping, number search, number parsing and matching against
 * the stored contacts, the duration text, ContactsDbHelper's upgrade of the backups table, and
 * MainActivity's permission requests. The call log tests seed rows, read them back through a new
 * CallLogReader and compare the numbers in order through numbers. The permission tests deny the
 * permissions and then answer each request by feeding a result back to the activity, so the second
 * request exists only after the first one has been answered.
 */
package com.fentevan.contactsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import com.fentevan.contactsmanager.activity.MainActivity;
import com.fentevan.contactsmanager.database.ContactsDbHelper;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.models.Contact;
import com.fentevan.contactsmanager.utils.CallLogReader;
import com.fentevan.contactsmanager.utils.PhoneNumberFormatter;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Number formatting, the call log reader, the backups database and the permission questions.
 */
public class RulesTest extends PhoneTestBase {

    @Test
    public void formatsInternationallyOrReturnsTheInput() {
        PhoneNumberFormatter formatter = new PhoneNumberFormatter(app);
        // The result carries the +41 prefix and the Swiss grouping of the national digits.
        assertEquals("+41 44 668 18 00", formatter.formatPhoneNumber("446681800", "41"));
        // An empty code gives the same result as 41, which matches the test's Swiss region.
        assertEquals("+41 44 668 18 00", formatter.formatPhoneNumber("446681800", ""));
        // A code that is not all digits leaves the number as given, and so does text that is not a
        // number.
        assertEquals("446681800", formatter.formatPhoneNumber("446681800", "4x"));
        assertEquals("no number", formatter.formatPhoneNumber("no number", "41"));
    }

    // The filter codes, the grouping, the number search, the past month
    @Test
    public void readsTheCallLogByFilterCode() throws Exception {
        // Three calls share one number and one call has no name; the Hans Muster row is the one
        // the past-month read leaves out.
        rows("call|+41795551234|Anna Meier|2|1|10:00|95",
                "call|+41795551234|Anna Meier|1|1|09:00|0",
                "call|+41445551234||3|2|10:00|5",
                "call|+41795551234|Anna Meier|3|3|10:00|5",
                "call|+41315551234|Hans Muster|1|40|10:00|5");
        CallLogReader reader = new CallLogReader(app);

        // The assertions pin which rows each code returns; numbers come back as national digits
        // without +41.
        List<CallLogEntry> outgoing = reader.getCallLogs(609, "", false);
        assertEquals(1, outgoing.size());
        assertEquals("Outgoing", outgoing.get(0).getCallType());
        // A duration of 95 seconds shows as 1m 35s, and a zero duration as 0 Sec.
        assertEquals("1m 35s", outgoing.get(0).getFormattedDuration());
        assertEquals("Anna Meier", outgoing.get(0).getName());

        List<CallLogEntry> incoming = reader.getCallLogs(672, "", false);
        assertEquals(Arrays.asList("795551234", "315551234"), numbers(incoming));
        assertEquals("Incoming", incoming.get(0).getCallType());
        assertEquals("0 Sec", incoming.get(0).getFormattedDuration());

        List<CallLogEntry> missed = reader.getCallLogs(874, "", false);
        assertEquals(Arrays.asList("445551234", "795551234"), numbers(missed));
        assertEquals("Missed", missed.get(1).getCallType());

        List<CallLogEntry> unnamed = reader.getCallLogs(671, "", false);
        assertEquals(Arrays.asList("445551234"), numbers(unnamed));
        // The unnamed call's name is null, not empty.
        assertNull(unnamed.get(0).getName());

        // Adjacent calls from one number merge into the first; A A B A C gives four rows.
        List<CallLogEntry> all = reader.getCallLogs(814, "", false);
        // The seeded order is Anna, Anna, unnamed, Anna, Hans; the first two merge, and that row
        // lists Outgoing and then Incoming.
        assertEquals(Arrays.asList("795551234", "445551234", "795551234", "315551234"), numbers(all));
        assertEquals(Arrays.asList("Outgoing", "Incoming"), all.get(0).getGroupedCalls());
        assertEquals(Arrays.asList("Missed"), all.get(2).getGroupedCalls());

        // The number search matches the end of the number and is not grouped.
        assertEquals(3, reader.getCallLogs(815, "795551234", false).size());

        // The past month drops the call 40 days ago and replaces the type filter.
        assertEquals(Arrays.asList("795551234", "445551234", "795551234"),
                numbers(reader.getCallLogs(609, "", true)));

        // A withheld newest call starts a run of its own.
        rows("call|||3|0|00:00|0");
        // The withheld call has an empty number and comes first as the newest, so it does not join
        // Anna's run and the list grows to five.
        assertEquals(Arrays.asList("", "795551234", "445551234", "795551234", "315551234"),
                numbers(reader.getCallLogs(814, "", false)));
    }

    // The number parsing and the match against the stored contacts
    @Test
    public void parsesNumbersAndTakesStoredContactNames() throws Exception {
        // The stored contact holds national digits and the country code 41, in the form the reader
        // produces.
        Contact anna = new Contact("1", "Anna Meier", "795551234", null);
        anna.setCountryCode("41");
        PreferenceManager.setStoredContacts(new Gson().toJson(Arrays.asList(anna)));
        // Four spellings: spaced with +41, with +041, with 41 and no plus, and a national number
        // starting with 0.
        rows("call|+41 79 555 12 34||1|1|10:00|5",
                "call|+041315551234||1|3|10:00|5",
                "call|41625551234||1|4|10:00|5",
                "call|081 555 12 34||1|5|10:00|5");
        List<CallLogEntry> calls = new CallLogReader(app).getCallLogs(814, "", false);

        // All four reduce to nine national digits.
        assertEquals(Arrays.asList("795551234", "315551234", "625551234", "815551234"),
                numbers(calls));
        for (CallLogEntry call : calls) {
            assertEquals("41", call.getCountryCode());
        }
        assertEquals("Anna Meier", calls.get(0).getName());
        // Only the stored contact whose digits match supplies a name, because the call rows
        // themselves carry none.
        assertNull(calls.get(1).getName());
    }

    // The duration text
    @Test
    public void formatsDurations() {
        // 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s.
        assertEquals("1h 2m 5s", CallLogReader.formatDuration(3725000));
        // Less than a second rounds down to 0s instead of failing.
        assertEquals("0s", CallLogReader.formatDuration(500));
        try {
            // Zero is refused with IllegalArgumentException, unlike 500.
            CallLogReader.formatDuration(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void backupsTableIsCreatedAndEmptiedOnUpgrade() {
        ContactsDbHelper helper = new ContactsDbHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues backup = new ContentValues();
        backup.put("file_name", "contacts.vcf");
        backup.put("contacts_count", 3);
        // insert returns the new row id, or -1 on failure.
        assertTrue(db.insert("backup_contacts", null, backup) > 0);

        // Called directly from version 1 to 2; the table must still exist afterwards, or the query
        // would throw, and it must be empty.
        helper.onUpgrade(db, 1, 2);
        try (Cursor cursor = db.query("backup_contacts", null, null, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        helper.close();
    }

    // Contacts asked first, then the call log and phone; the tabs show after the last answer
    @Test
    public void callsTabShowsTheLogOncePermissionsAreGranted() throws Exception {
        rows("call|+41795551234|Anna Meier|2|1|10:00|95");
        Activity activity = startAnswering(true);
        // The single seeded call gives two adapter items.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.logsRecyclerView)).getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.txtNoData).isShown());
    }

    @Test
    public void callsTabShowsItsEmptyViewWhenPermissionsAreRefused() throws Exception {
        // Refusing both requests leaves the empty view showing.
        assertTrue(startAnswering(false).findViewById(R.id.txtNoData).isShown());
    }

    /**
     * Starts MainActivity with the three permissions denied and answers its two questions as the
     * system does, granting or refusing each whole.
     */
    private Activity startAnswering(boolean grant) throws Exception {
        // Denying the permissions first makes MainActivity ask for them when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The contacts request, with code 103, is answered first; the call log and phone request,
        // with code 104, is made only after that answer arrives.
        answer(activity, grant, 103, Manifest.permission.READ_CONTACTS);
        answer(activity, grant, 104, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        settle();
        return activity;
    }

    private void answer(Activity activity, boolean grant, int code, String... permissions) {
        // Reads the most recent request, so it must run after the activity has made that request.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        // The grant is also recorded on the application, so later permission checks agree with the
        // result delivered.
        if (grant) shadowOf(app).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Robolectric treats the request as an activity started for result; popping it and
        // returning the names and the per-permission results drives the activity's permission
        // callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static List<String> numbers(List<CallLogEntry> calls) {
        List<String> numbers = new ArrayList<>();
        for (CallLogEntry call : calls) {
            numbers.add(call.getNumber());
        }
        return numbers;
    }
}
