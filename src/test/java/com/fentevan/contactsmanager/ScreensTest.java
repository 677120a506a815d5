/*
 * Drives the Contacts, Block numbers and Dial pad screens and checks their effect on
 * MainActivity's Calls tab. Screens are either reached by clicking MainActivity's menu and
 * building the intent it started, or built directly, and each step is followed by settle so that
 * the lists are filled. callRows builds a fresh MainActivity after the action under test and opens
 * each call row's options, so it reads the state the action left behind, such as names taken from
 * the stored contacts and the Block spam or Unblock label. Rows are looked up by visible child
 * index, which matches the adapter position only while a list is unscrolled.
 */
package com.fentevan.contactsmanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevan.contactsmanager.activity.BlockNumbersActivity;
import com.fentevan.contactsmanager.activity.ContactsActivity;
import com.fentevan.contactsmanager.activity.DialPadActivity;
import com.fentevan.contactsmanager.activity.MainActivity;
import com.fentevan.contactsmanager.activity.UserProfileActivity;
import com.fentevan.contactsmanager.models.BlockedContact;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts, Block numbers and Dial pad screens. */
public class ScreensTest extends PhoneTestBase {
    /**
     * Anna, an unnamed number and Bruno Keller, which appear in this order in both the Calls tab
     * and the block list.
     */
    private static final String[] CALLS = {"call|+41795551234|Anna Meier|2|1|19:20|95",
            "call|+41769876543||3|1|12:10|0", "call|+41313222111|Bruno Keller|2|2|09:30|62"};

    /** Opens a screen from MainActivity's menu. */
    private <T extends Activity> T open(int menuId, Class<T> cls) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // clickMenuItem returns false when the item isn't handled, which fails here before the
        // intent is read.
        assertTrue(shadowOf(main).clickMenuItem(menuId));
        // The screen is built from the intent that MainActivity started, so its extras are the
        // real ones.
        T screen = Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return screen;
    }

    private static View row(Activity a, int list, int i) {
        // getChildAt counts laid-out children, so i matches the adapter position only while the
        // list sits at its top.
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int i, int id) throws Exception {
        row(a, R.id.blockRecycler, i).findViewById(id).performClick();
        settle();
    }

    /** Each call row's texts in a new MainActivity's Calls tab, its options opened. */
    private List<String> callRows() throws Exception {
        // A new MainActivity for each call re-reads the log and the preferences.
        RecyclerView log = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.logsRecyclerView);
        settle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < log.getAdapter().getItemCount(); i++) {
            // Rows without detailLayout are skipped, so the result can be shorter than the adapter
            // count.
            View detail = log.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.detailLayout);
            if (detail != null) {
                detail.performClick();
                settle();
                // The holder is looked up again after settle, so the texts include the options
                // that were just opened.
                rows.add(String.join(" ", texts(log.findViewHolderForAdapterPosition(i).itemView)));
            }
        }
        return rows;
    }

    @Test
    public void contactsScreenListsCallsOpensProfileAndNamesCalls() throws Exception {
        // Bruno has a lower-case name and a national number; the unnamed call comes from Anna's
        // work number in national form.
        rows("contact|2|bruno Keller|031 322 21 11|1", "contact|1|Anna Meier|+41 44 668 18 00|3",
                "contact|3|Anton Berg|+41 79 555 12 34|2", "call|0446681800||1|2|21:05|180");
        // Before the Contacts screen has run, the unnamed call has no name.
        assertFalse(callRows().get(0).startsWith("Anna Meier"));

        ContactsActivity contacts = open(R.id.menu_contacts, ContactsActivity.class);
        // Rows are sorted ignoring case, and a section title shows only on the first row of each
        // letter, so Anton has none; every number comes out formatted with +41.
        String[][] shown = {{"Anna Meier", "A", "+41 44 668 18 00"}, {"Anton Berg", null, "+41 79 555 12 34"},
                {"bruno Keller", "B", "+41 31 322 21 11"}};
        assertEquals(3, ((RecyclerView) contacts.findViewById(R.id.contactsRecycler)).getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = row(contacts, R.id.contactsRecycler, i);
            assertEquals(shown[i][0], text(row, R.id.txtName));
            assertEquals(shown[i][2], text(row, R.id.txtNumber));
            assertEquals(shown[i][1] != null, row.findViewById(R.id.section_title).isShown());
            if (shown[i][1] != null) assertEquals(shown[i][1], text(row, R.id.section_title));
        }

        row(contacts, R.id.contactsRecycler, 0).findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getScheme());
        // Only the digits are compared, so any spacing or prefix passes as long as the number ends
        // with the national digits.
        assertTrue(call.getData().getSchemeSpecificPart().replaceAll("\\D", "").endsWith("446681800"));

        row(contacts, R.id.contactsRecycler, 1).findViewById(R.id.imgDetail).performClick();
        Intent profile = shadowOf(contacts).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("contactID"));
        // The profile receives the contact id and the number as national digits.
        assertEquals("795551234", profile.getStringExtra("contactNumber"));

        // The stored list names the unnamed call from Anna's work number.
        assertTrue(callRows().get(0).startsWith("Anna Meier"));
    }

    @Test
    public void contactsNamesANamelessContactByItsNumber() throws Exception {
        rows("contact|1||044 668 18 00|2", "contact|2|Anna Meier|+41 79 555 12 34|2");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        settle();
        View row = row(contacts, R.id.contactsRecycler, 0);
        // With no name, the raw number is shown as the name and its first character, 0, as the
        // section title, which sorts before Anna.
        assertEquals("044 668 18 00", text(row, R.id.txtName));
        assertEquals("0", text(row, R.id.section_title));
        assertEquals("+41 44 668 18 00", text(row, R.id.txtNumber));
    }

    @Test
    public void aLatePhotoFailureLeavesTheRecycledContactRowAlone() throws Exception {
        ContentValues values = new ContentValues();
        values.put(Contacts._ID, 1);
        // A file URI that points at nothing, so the photo load fails.
        values.put(Contacts.PHOTO_URI, "file:///no/photo.png");
        app.getContentResolver().insert(Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.CONTACT_ID, 1);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Data.DATA1, "044 668 18 00");
        app.getContentResolver().insert(Data.CONTENT_URI, values);
        for (int i = 10; i < 40; i++) {
            // Thirty nameless contacts make the list long enough for the first row to scroll off
            // screen.
            rows("contact|" + i + "||044 668 18 " + i + "|2");
        }
        // The first row's photo starts loading only once the list has scrolled it away.
        ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class).create().start().resume();
        RequestManager glide = Glide.with(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing Glide after the first idle holds back the photo request until the row has been
        // recycled.
        glide.pauseRequests();
        RecyclerView list = screen.visible().get().findViewById(R.id.contactsRecycler);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Scrolling 3000 px recycles the first holder, which is then rebound to a later position.
        list.scrollBy(0, 3000);
        assertTrue(first.getAdapterPosition() > 0);
        ImageView image = first.itemView.findViewById(R.id.ivProfile);
        Drawable shown = image.getDrawable();
        glide.resumeRequests();
        settle();
        // The failed load for contact 1 must not change the drawable of the holder that now shows
        // another contact.
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void blockNumbersScreenBlocksTheSelected() throws Exception {
        rows(CALLS);
        BlockNumbersActivity block = open(R.id.menu_block_numbers, BlockNumbersActivity.class);
        View fab = block.findViewById(R.id.fabBlock);
        assertFalse(fab.isShown());
        click(block, 0, R.id.chk_contact);
        // Ticking the checkbox and tapping the row body both select a row, giving two.
        click(block, 1, R.id.mainLayout);
        assertEquals("2 selected", text(block.getWindow().getDecorView(), R.id.txtSelected));
        assertTrue(fab.isShown());

        fab.performClick();
        // Blocking finishes the screen and stores both numbers; the Calls tab then offers Unblock
        // for them, while Bruno keeps Block spam.
        assertTrue(block.isFinishing());
        assertTrue(CallHelper.isBlocked("795551234"));
        assertTrue(CallHelper.isBlocked("769876543"));
        List<String> calls = callRows();
        assertTrue(calls.get(0).startsWith("Anna Meier") && calls.get(0).contains("Unblock"));
        assertTrue(calls.get(1).startsWith("769876543") && calls.get(1).contains("Unblock"));
        assertTrue(calls.get(2).startsWith("Bruno Keller") && calls.get(2).contains("Block spam"));
    }

    @Test
    public void blockSelectionThroughFilterAndStoredListRules() throws Exception {
        rows(CALLS);
        // Stores text that cannot be parsed as JSON as the blocked list.
        PreferenceManager.setBlockedContacts("{broken");
        BlockNumbersActivity block = Robolectric.buildActivity(BlockNumbersActivity.class).setup().get();
        settle();
        RecyclerView list = block.findViewById(R.id.blockRecycler);
        EditText search = block.findViewById(R.id.edtSearch);
        // Unchecking the only checked row hides the button again.
        click(block, 2, R.id.chk_contact);
        // Tapping the row body clears the same tick that the checkbox set.
        click(block, 2, R.id.mainLayout);
        assertEquals("0 selected", text(block.getWindow().getDecorView(), R.id.txtSelected));
        assertFalse(block.findViewById(R.id.fabBlock).isShown());

        // The search narrows the list by name, ignoring case, or by number; an empty one restores it.
        search.setText("KEL");
        settle();
        assertEquals(1, list.getChildCount());
        assertEquals("Bruno Keller", text(list.getChildAt(0), R.id.txtNameOrNumber));
        // A tick follows its number through the search.
        click(block, 0, R.id.chk_contact);
        search.setText("98765");
        settle();
        assertEquals("769876543", text(list.getChildAt(0), R.id.txtNameOrNumber));
        // The unnamed number was never ticked, while Bruno's tick stays with his number even
        // though his row is filtered out.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chk_contact)).isChecked());
        search.setText("");
        settle();
        assertEquals(3, list.getChildCount());

        // The unreadable stored list starts afresh.
        click(block, 0, R.id.chk_contact);
        // Blocks Anna and Bruno, whose tick survived the searches.
        block.findViewById(R.id.fabBlock).performClick();
        assertTrue(CallHelper.isBlocked("795551234"));
        assertTrue(CallHelper.isBlocked("313222111"));
        assertFalse(CallHelper.isBlocked("769876543"));

        // A number already blocked is not added twice.
        block = Robolectric.buildActivity(BlockNumbersActivity.class).setup().get();
        settle();
        // Anna is ticked again although she is already blocked.
        click(block, 0, R.id.chk_contact);
        block.findViewById(R.id.fabBlock).performClick();
        // Two entries remain: Anna once, and Bruno.
        assertEquals(2, new Gson().fromJson(PreferenceManager.getBlockedContacts(), BlockedContact[].class).length);
    }

    @Test
    public void dialPadPlaysKeyTonesTypesAndDials() throws Exception {
        DialPadActivity pad = open(R.id.menu_dial_pad, DialPadActivity.class);
        pad.findViewById(R.id.btnCall).performClick();
        // With nothing typed, the call button starts nothing.
        assertNull(shadowOf(pad).getNextStartedActivity());

        for (int key : new int[]{R.id.btnKey0, R.id.btnKey7, R.id.btnKey9, R.id.btnKey7}) {
            pad.findViewById(key).performClick();
        }
        // Each key adds its digit in the order pressed.
        assertEquals("0797", text(pad.getWindow().getDecorView(), R.id.txtDialNumber));
        // The SoundPool is reached through the private fields keySoundPlayer and soundPool, so
        // renaming either one breaks this test.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(
                ReflectionHelpers.getField(pad, "keySoundPlayer"), "soundPool"));
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.key0).size());
        // Each press plays its key's sound once, so the two presses of 7 give two playbacks.
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.key7).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.key9).size());
        assertFalse(sounds.wasResourcePlayed(R.raw.key1));

        pad.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(pad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is dialled exactly as typed, with no formatting.
        assertEquals("tel:0797", call.getDataString());
    }
}
