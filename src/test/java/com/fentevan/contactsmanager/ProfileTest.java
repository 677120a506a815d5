/*
 * Exercises UserProfileActivity: each test seeds contacts, calls or data rows, opens the profile
 * through an intent whose extras say where it came from, waits with settle, and checks the title,
 * the number and call lists, and the intents that menu items and buttons start. The helpers menu
 * and click return the next started activity, which Robolectric removes from its queue, so each
 * check sees only the intent started by its own action and gets null when nothing was started. The
 * favourite, blocked and stored-contact state is checked through ContactDataStore,
 * PreferenceManager and CallHelper as well as on the screen.
 */
package com.fentevan.contactsmanager;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentevan.contactsmanager.activity.ContactsActivity;
import com.fentevan.contactsmanager.activity.ImagePreviewActivity;
import com.fentevan.contactsmanager.activity.UserProfileActivity;
import com.fentevan.contactsmanager.models.ContactDataStore;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends PhoneTestBase {
    /**
     * Contact 1 with a spaced mobile number (type 2 shows as Mobile); most tests start from this
     * row.
     */
    private static final String ANNA = "contact|1|Anna Meier|+41 79 555 12 34|2";

    private UserProfileActivity open(String... extras) throws Exception {
        Intent intent = new Intent(app, UserProfileActivity.class);
        // Extras come as alternating key and value, so open("From", "CallHistory") adds one extra;
        // an odd count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /**
     * Opens the profile as the call history does, identified only by the number.
     */
    private UserProfileActivity fromCall(String number) throws Exception {
        return open("From", "CallHistory", "contactNumber", number);
    }

    /**
     * Calls the handler directly with a fake menu item instead of going through the toolbar, then
     * pops the next started intent; null means the action started nothing.
     */
    private Intent menu(UserProfileActivity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent click(UserProfileActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String uri(Intent i, String action) {
        assertEquals(action, i.getAction());
        // Joins the scheme with the decoded scheme-specific part, giving for example tel:+41 79
        // 555 12 34 with its spaces.
        return i.getScheme() + ":" + i.getData().getSchemeSpecificPart();
    }

    private String blockTitle(UserProfileActivity a) {
        // The block item's title is how the screen shows the blocked state, so it is read from the
        // toolbar's menu.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_block).getTitle().toString();
    }

    @Test
    public void showsNameTileNumbersByTypeAndRecentCalls() throws Exception {
        // Two rows give Anna's mobile number with different spacing and one gives a work number
        // (type 3); two calls use the mobile number and one uses the work number.
        rows(ANNA, "contact|1|Anna Meier|+41795551234|2", "contact|1|Anna Meier|+41 44 668 18 00|3",
                "call|+41795551234|Anna Meier|2|1|19:20|95", "call|+41795551234|Anna Meier|3|2|08:00|0",
                "call|+41446681800|Anna Meier|1|3|10:00|30");
        UserProfileActivity a = fromCall("+41795551234");
        assertEquals("Anna Meier", a.getSupportActionBar().getTitle());
        ImageView tile = a.findViewById(R.id.imgProfileTile);
        assertTrue(tile.isShown());
        assertNotNull(tile.getDrawable());
        // the duplicate mobile number is shown once
        assertEquals(Arrays.asList("+41795551234", "Mobile", "+41446681800", "Work"),
                texts(a.findViewById(R.id.phoneNumbersLayout)));
        RecyclerView calls = a.findViewById(R.id.userDetailCallLogRecycler);
        // Two of the three seeded calls make up the recent list.
        assertEquals(2, calls.getAdapter().getItemCount());
        assertTrue(a.findViewById(R.id.txtRecent).isShown());
        // No WhatsApp or email rows were seeded, so both sections stay hidden.
        assertFalse(a.findViewById(R.id.whatsAppLayout).isShown());
        assertFalse(a.findViewById(R.id.lyt_email).isShown());
    }

    @Test
    public void menuFavouriteEditShareBlock() throws Exception {
        rows(ANNA);
        UserProfileActivity a = fromCall("+41795551234");
        menu(a, R.id.menu_fav);
        // A new store is created each time, so it reads the saved state instead of anything the
        // screen holds.
        assertTrue(new ContactDataStore(app).isFavorite("1"));
        menu(a, R.id.menu_fav);
        assertFalse(new ContactDataStore(app).isFavorite("1"));
        Intent edit = menu(a, R.id.menu_edit);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.withAppendedPath(Contacts.CONTENT_URI, "1"), edit.getData());
        Intent share = menu(a, R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Contacts.CONTENT_VCARD_TYPE, share.getType());
        assertEquals(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, "1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(a, R.id.menu_block);
        // The blocked list keeps the number's digits without the plus sign.
        assertTrue(PreferenceManager.getBlockedContacts().contains("41795551234"));
        // the Calls tab looks it up in national digits
        assertTrue(CallHelper.isBlocked("795551234"));
        assertEquals("Unlock", blockTitle(a));
        // a blocked number opens with the unblock title
        assertEquals("Unlock", blockTitle(fromCall("+41795551234")));
        menu(a, R.id.menu_block);
        // Pressing block again removes the entry and leaves the JSON text [].
        assertEquals("[]", PreferenceManager.getBlockedContacts());
        assertEquals("Block", blockTitle(a));
        // blocked in national digits, as the Calls tab stores it, and unblocked here
        PreferenceManager.setBlockedContacts("[{\"digits\":\"795551234\"}]");
        menu(fromCall("+41795551234"), R.id.menu_block);
        assertEquals("[]", PreferenceManager.getBlockedContacts());
    }

    @Test
    public void deleteRemovesContactAndStoredEntry() throws Exception {
        rows(ANNA, "email|1|anna@example.ch|1", "contact|2|Ben Roth|+41 44 668 18 00|3");
        // The last checks rely on the stored contacts having been written, since Ben Roth must
        // still be found in them after the delete.
        Robolectric.buildActivity(ContactsActivity.class).setup();
        // opened with its id and without a number
        UserProfileActivity a = open("From", "Contact", "contactID", "1", "contactNumber", "");
        menu(a, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, count(Contacts.CONTENT_URI, "_id = 1"));
        assertEquals(0, count(Data.CONTENT_URI, "contact_id = 1"));
        // Anna's contact row and her phone and email data rows are gone, while Ben's contact row
        // and phone row remain, so 1 + 1 = 2.
        assertEquals(2, count(Data.CONTENT_URI, null) + count(Contacts.CONTENT_URI, null));
        String stored = PreferenceManager.getStoredContacts();
        assertFalse(stored.contains("Anna"));
        assertTrue(stored.contains("Ben Roth"));
    }

    private int count(Uri uri, String where) {
        // try-with-resources closes the cursor; a null where counts every row of the table.
        try (Cursor c = app.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void callMessageEmailButtons() throws Exception {
        rows(ANNA, "email|1|anna@example.ch|1");
        UserProfileActivity a = fromCall("+41795551234");
        // The buttons use the contact's stored number with its spaces, not the number +41795551234
        // that opened the screen.
        assertEquals("tel:+41 79 555 12 34", uri(click(a, R.id.lyt_call), Intent.ACTION_CALL));
        assertEquals("smsto:+41 79 555 12 34", uri(click(a, R.id.lyt_msg), Intent.ACTION_SENDTO));
        assertEquals("mailto:anna@example.ch", uri(click(a, R.id.lyt_email), Intent.ACTION_SENDTO));
    }

    @Test
    public void severalNumbersOpenChooser() throws Exception {
        rows(ANNA, "contact|1|Anna Meier|+41 44 668 18 00|3");
        UserProfileActivity a = fromCall("+41795551234");
        // With two numbers the call button starts nothing directly and shows a chooser dialog
        // instead.
        a.findViewById(R.id.lyt_call).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup rows = d.findViewById(R.id.linear_data);
        assertEquals(Arrays.asList("+41 79 555 12 34", "Mobile", "+41 44 668 18 00", "Work"), texts(rows));
        // Each child of linear_data holds one number and its type, so child 1 is the work number.
        rows.getChildAt(1).performClick();
        assertEquals("tel:+41 44 668 18 00", uri(shadowOf(a).getNextStartedActivity(), Intent.ACTION_CALL));
    }

    @Test
    public void whatsAppRows() throws Exception {
        rows(ANNA);
        String mime = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
        // A data row for contact 1 with WhatsApp's voice-call mimetype is enough to show the
        // section with three actions labelled with the number.
        Uri row = insert(Data.CONTENT_URI, "contact_id", 1, "mimetype", mime, "account_type", "com.whatsapp");
        UserProfileActivity a = fromCall("+41795551234");
        assertEquals(Arrays.asList("Voice call +41795551234", "Video call +41795551234", "Message +41795551234"),
                texts(a.findViewById(R.id.whatsAppLayout)));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.whatsAppLayout)).getChildAt(0)).getChildAt(0).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", call.getPackage());
        assertEquals(mime, call.getType());
        // The intent points at the inserted data row itself, whose id is the last segment of the
        // URI that insert returned.
        assertEquals("content://com.android.contacts/data/" + row.getLastPathSegment(), call.getData().toString());
    }

    @Test
    public void unknownNumberFallsBackToNumber() throws Exception {
        // No rows are seeded, so nothing matches this number.
        UserProfileActivity a = fromCall("+41765550000");
        assertEquals("+41765550000", a.getSupportActionBar().getTitle());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.phoneNumbersLayout)).getChildCount());
        assertFalse(a.findViewById(R.id.txtRecent).isShown());
        assertEquals("tel:+41765550000", uri(click(a, R.id.lyt_call), Intent.ACTION_CALL));
        // Share starts nothing without a contact.
        assertNull(menu(a, R.id.menu_share));
        menu(a, R.id.menu_fav);
        // Without a contact id, the favourite press writes nothing to the favorites preference
        // file.
        assertTrue(app.getSharedPreferences("favorites", 0).getAll().isEmpty());
        menu(a, R.id.menu_block);
        // Blocking still works on the bare number.
        assertTrue(PreferenceManager.getBlockedContacts().contains("41765550000"));
    }

    @Test
    public void photoOpensPreview() throws Exception {
        String photo = "android.resource://com.fentevan.contactsmanager/drawable/user_thumb";
        // Inserted directly instead of through rows so that the contact can carry a photo_uri.
        insert(Contacts.CONTENT_URI, "_id", 3, "display_name", "Cara Weber", "photo_uri", photo);
        insert(Data.CONTENT_URI, "contact_id", 3, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", "+41795551234", "data2", 2);
        UserProfileActivity a = fromCall("+41795551234");
        settle();
        // With a photo, the letter tile is hidden.
        assertFalse(a.findViewById(R.id.imgProfileTile).isShown());
        Intent preview = click(a, R.id.imgProfile);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the photo URI, unchanged, as the image extra.
        assertEquals(photo, preview.getStringExtra("image"));
        ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // A second settle gives the preview's image load another round of background work and
        // main-loop idling before the drawable is checked.
        settle();
        settle();
        assertNotNull(((ImageView) p.findViewById(R.id.imgPreview)).getDrawable());
    }

    private Uri insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        // Every value is stored as its String.valueOf text, so 3 becomes "3"; keys and values
        // alternate.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return app.getContentResolver().insert(uri, v);
    }
}
