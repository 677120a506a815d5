/*
 * Exercises MainActivity's calls, favourites and frequents tabs against data that each test passes
 * to rows, inherited from PhoneTestBase, before the activity starts. The helpers find a tab's
 * RecyclerView by fragment class, reach bound rows by adapter position and click views inside
 * them, calling settle after each step before asserting. Intents the app starts are read back from
 * the activity's shadow, and blocked numbers are checked through CallHelper and PreferenceManager.
 * Call rows read kind, number, cached name, call type, days ago and time of day; the asserts bear
 * out that type 1 is incoming, 2 outgoing and 3 missed.
 */
package com.fentevan.contactsmanager;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevan.contactsmanager.activity.MainActivity;
import com.fentevan.contactsmanager.activity.UserProfileActivity;
import com.fentevan.contactsmanager.fragment.FavoriteFragment;
import com.fentevan.contactsmanager.fragment.FavoriteListFragment;
import com.fentevan.contactsmanager.fragment.RecentContactsFragment;
import com.fentevan.contactsmanager.models.ContactDataStore;
import com.fentevan.contactsmanager.stubs.PhoneProvider;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's three tabs, a call row's options, the tab bar and the rate dialog.
 */
public class MainScreenTest extends PhoneTestBase {
    private MainActivity activity;

    /**
     * Builds the activity through its full setup, so every test inserts its rows before calling
     * this.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /**
     * Returns the list inside the first current fragment of the given class; a tab that is not
     * among the fragments fails with its class name.
     */
    private RecyclerView list(Class<? extends Fragment> tab, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(tab.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are bound have a view holder, so the position must be laid out on screen
        // or this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position, int id) throws Exception {
        // performClick returns true only when a click listener ran, so tapping a view with no
        // listener fails the test.
        assertTrue(row(list, position).findViewById(id).performClick());
        settle();
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Walks every adapter position, so the whole grid must be bound at once.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(text(row(grid, i), R.id.txtUserName));
        }
        return names;
    }

    /**
     * The call type icons a row shows, by the drawables they were made from.
     */
    private static List<Integer> icons(View row) {
        List<Integer> icons = new ArrayList<>();
        for (int id : new int[]{R.id.ivCallType, R.id.ivCallType1, R.id.ivCallType2}) {
            ImageView icon = row.findViewById(id);
            if (icon.getVisibility() == View.VISIBLE) {
                // The drawable's source resource id, so icons compare by resource rather than by
                // pixels.
                icons.add(shadowOf(icon.getBackground()).getCreatedFromResId());
            }
        }
        return icons;
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // Gives the date daysAgo days back as month abbreviation, two-digit day and four-digit
        // year, the form the day headers are expected to use.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(day.getTime());
    }

    @Test
    public void callsTabGroupsTheLogByDay() throws Exception {
        rows("call|+41795551234|Anna Meier|2|1|19:20|95", "call|+41795551234|Anna Meier|1|1|18:55|240",
                "call|+41769876543||3|1|12:10|0",
                "call|+41791110001|Dana Frei|3|2|20:40|0", "call|+41791110001|Dana Frei|1|2|20:30|20",
                "call|+41791110001|Dana Frei|2|2|20:20|30", "call|+41791110001|Dana Frei|1|2|20:10|40");
        start();
        RecyclerView list = list(RecentContactsFragment.class, R.id.logsRecyclerView);
        // Five items: the header for one day ago, Anna, the unnamed number, the header for two
        // days ago, and Dana; calls from one number on one day share a row.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(day(1)), texts(row(list, 0)));
        assertEquals(Arrays.asList(day(2)), texts(row(list, 3)));

        View anna = row(list, 1);
        assertEquals("Anna Meier", text(anna, R.id.text));
        // The row shows the latest call, the outgoing 19:20 one, in 12-hour time, and the icons
        // run newest first: outgoing, then the 18:55 incoming call.
        assertTrue(text(anna, R.id.txtCallTime).startsWith("07:20"));
        assertEquals(Arrays.asList(R.drawable.iv_outgoingcall, R.drawable.iv_incomingcall), icons(anna));
        // Two calls fit in the icons, so no count is shown.
        assertFalse(anna.findViewById(R.id.txtCallCount).isShown());
        int red = ContextCompat.getColor(app, R.color.block);
        assertEquals(ContextCompat.getColor(app, R.color.black), ((TextView) anna.findViewById(R.id.text)).getCurrentTextColor());

        View unknown = row(list, 2);
        // The stored +41769876543 shows without its leading +41, and the unnamed missed call is
        // drawn in the block colour.
        assertEquals("769876543", text(unknown, R.id.text));
        assertEquals(red, ((TextView) unknown.findViewById(R.id.text)).getCurrentTextColor());

        // four calls: the first three icons and the count
        View dana = row(list, 4);
        // Dana's four calls newest first are 20:40 missed, 20:30 incoming and 20:20 outgoing; the
        // 20:10 call only adds to the count.
        assertEquals(Arrays.asList(R.drawable.iv_misscalled, R.drawable.iv_incomingcall, R.drawable.iv_outgoingcall),
                icons(dana));
        assertEquals("(4),", text(dana, R.id.txtCallCount));
        assertFalse(activity.findViewById(R.id.txtNoData).isShown());
        // all granted: nothing was asked
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void lateInsertNoticesFromTheLoadDoNotBreakTheCallsList() throws Exception {
        rows("call|+41795551234|Anna Meier|2|1|19:20|95", "call|+41769876543||3|1|12:10|0",
                "call|+41313222111|Bruno Keller|2|2|09:30|62", "call|+41791110001|Dana Frei|3|2|20:40|0");
        start();
        RecyclerView list = list(RecentContactsFragment.class, R.id.logsRecyclerView);
        // Two insert notices for rows that do not exist, like the ones the loader sends early; the
        // layout pass that fails on them must be swallowed by the layout manager.
        list.getAdapter().notifyItemInserted(list.getAdapter().getItemCount() - 1);
        list.getAdapter().notifyItemInserted(list.getAdapter().getItemCount() - 1);
        settle();
        // A full change notice must then lay the list out from the adapter's real contents.
        list.getAdapter().notifyDataSetChanged();
        settle();
        // Two day headers plus four single-call rows, all on screen.
        assertEquals(6, list.getChildCount());
    }

    @Test
    public void aRefreshAddsEachRowOnTheUiThreadAndClosesItsCursors() throws Exception {
        // Replaces the stub so every cursor the app is given can be checked at the end.
        Robolectric.setupContentProvider(CursorKeepingProvider.class, PhoneProvider.AUTHORITIES);
        rows("contact|1|Anna Meier|+41 79 555 12 34|2", "call|+41795551234|Anna Meier|2|1|19:20|95",
                "call|+41769876543||3|1|12:10|0", "call|+41313222111|Bruno Keller|2|2|09:30|62");
        start();
        RecyclerView list = list(RecentContactsFragment.class, R.id.logsRecyclerView);
        final List<Integer> inserted = new ArrayList<>();
        // Records the start position of every insert notice sent after the first load.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // The pool's completed-task count rises when the refresh's background task ends, which is
        // how the loop below waits for it.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // the load ends before its rows reach the list
        while (tasks.getCompletedTaskCount() == done) {
            Thread.sleep(10);
        }
        settle();
        // Each of the five items, header, Anna, the unnamed number, header, Bruno, arrives as its
        // own insert, in order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), inserted);
        assertEquals(5, list.getChildCount());
        for (Cursor cursor : CursorKeepingProvider.cursors) {
            // Cursors from the first load as well as from the refresh must all be closed.
            assertTrue(cursor.isClosed());
        }
    }

    /** The stand-in, keeping the cursors that it hands out. */
    public static class CursorKeepingProvider extends PhoneProvider {
        /**
         * A Vector, whose methods are synchronized, because queries add to it from background
         * threads while the test thread reads it.
         */
        static final List<Cursor> cursors = new Vector<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void anEmptyLogShowsTheEmptyView() throws Exception {
        start();
        // With no rows at all the calls tab shows its empty view.
        assertTrue(activity.findViewById(R.id.txtNoData).isShown());
    }

    @Test
    public void aCallRowsOptions() throws Exception {
        rows("call|+41795551234|Anna Meier|2|1|19:20|95", "call|+41769876543||3|1|12:10|0");
        start();
        RecyclerView list = list(RecentContactsFragment.class, R.id.logsRecyclerView);
        // Position 0 is the day header, 1 is Anna and 2 the unnamed number.
        tap(list, 2, R.id.detailLayout);
        assertTrue(row(list, 2).findViewById(R.id.optionsLinear).isShown());
        // one row open at a time; a named number offers no "add to contacts"
        tap(list, 1, R.id.detailLayout);
        assertFalse(row(list, 2).findViewById(R.id.optionsLinear).isShown());
        assertFalse(row(list, 1).findViewById(R.id.addToContactLinear).isShown());
        tap(list, 1, R.id.detailLayout);
        assertFalse(row(list, 1).findViewById(R.id.optionsLinear).isShown());

        tap(list, 2, R.id.detailLayout);
        // The add, message and detail actions of the unnamed number all carry its digits without
        // +41.
        tap(list, 2, R.id.addToContactLinear);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("769876543", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        tap(list, 2, R.id.sendMessageLinear);
        assertEquals("smsto:769876543", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(list, 2, R.id.detailLinear);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("769876543", profile.getStringExtra("contactNumber"));

        assertEquals("Block spam", text(row(list, 2), R.id.txtBlockReport));
        // Blocking stores the digits, which isBlocked then finds; unblocking leaves an empty JSON
        // array rather than removing the stored value.
        tap(list, 2, R.id.blockReportLinear);
        assertTrue(CallHelper.isBlocked("769876543"));
        assertEquals("Unblock", text(row(list, 2), R.id.txtBlockReport));
        tap(list, 2, R.id.blockReportLinear);
        assertEquals("[]", PreferenceManager.getBlockedContacts());
        assertEquals("Block spam", text(row(list, 2), R.id.txtBlockReport));
    }

    @Test
    public void favoritesTabShowsTheFavouriteContacts() throws Exception {
        // Contact rows read kind, id, name and number; favourites are set by id through
        // ContactDataStore, so only contacts 1, 3 and 4 show.
        rows("contact|1|Anna Meier|+41 79 555 12 34|2", "contact|2|Bruno Keller|031 322 21 11|1",
                "contact|3|Carla Rossi|+39 06 6982 1234|2", "contact|4|  |+41 79 111 00 01|2");
        new ContactDataStore(app).addFavorite("3");
        new ContactDataStore(app).addFavorite("1");
        new ContactDataStore(app).addFavorite("4");
        start();
        RecyclerView grid = list(FavoriteFragment.class, R.id.favRecyclerView);
        List<String> names = names(grid);
        // Only membership is checked, not the grid's order.
        assertEquals(3, names.size());
        // a blank name shows the number
        assertTrue(names.contains("Anna Meier") && names.contains("Carla Rossi") && names.contains("+41 79 111 00 01"));

        View anna = row(grid, names.indexOf("Anna Meier"));
        // The big letter is the first letter of the name.
        assertEquals("A", text(anna, R.id.txtBigChar));
        anna.findViewById(R.id.fakeClickView).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Tapping a tile calls the number exactly as stored, spaces included.
        assertEquals("+41 79 555 12 34", call.getData().getSchemeSpecificPart());
        anna.findViewById(R.id.txtOptionMenu).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The option menu opens the profile by contact id, not by number.
        assertEquals("1", profile.getStringExtra("contactID"));
    }

    @Test
    public void frequentsTabShowsEachNamedNumberOfThePastMonthOnce() throws Exception {
        // Anna's two calls give one entry; the unnamed number is left out, Eva's call 40 days ago
        // is too old, and the blank-named number is kept.
        rows("call|+41795551234|Anna Meier|2|1|10:00|60", "call|+41769876543||3|2|10:00|0",
                "call|+41313222111|Bruno Keller|1|3|10:00|30", "call|+41795551234|Anna Meier|1|4|10:00|30",
                "call|+420224123456|Eva Novak|2|40|10:00|30", "call|+41791110001|  |2|5|10:00|30");
        start();
        // a blank cached name shows the number
        assertEquals(Arrays.asList("Anna Meier", "Bruno Keller", "791110001"),
                names(list(FavoriteListFragment.class, R.id.favRecyclerView)));
    }

    @Test
    public void theTabBarHidesOnScrollingDownAndShowsOnScrollingUpOrAPageChange() throws Exception {
        // Thirty calls from distinct numbers on one day make the list long enough to scroll both
        // ways.
        for (int i = 10; i < 40; i++) {
            rows("call|+417955510" + i + "|Person " + i + "|2|1|08:" + i + "|10");
        }
        start();
        // as a finger leaves it: outside touch mode, hiding the bar moves the focus to a row
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchMode", ClassParameter.from(boolean.class, true));
        RecyclerView list = list(RecentContactsFragment.class, R.id.logsRecyclerView);
        View tabBar = activity.findViewById(R.id.tabCard);
        // Scrolling down hides the bar; scrolling back up by a smaller amount already shows it
        // again.
        list.scrollBy(0, 300);
        settle();
        assertEquals(View.GONE, tabBar.getVisibility());
        list.scrollBy(0, -100);
        settle();
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        list.scrollBy(0, 300);
        settle();
        assertEquals(View.GONE, tabBar.getVisibility());
        ((ViewPager) activity.findViewById(R.id.recentPager)).setCurrentItem(1);
        settle();
        // Turning to the second page shows the bar even though the list was last scrolled down.
        assertEquals(View.VISIBLE, tabBar.getVisibility());
    }

    @Test
    public void backShowsTheRateDialog() throws Exception {
        start();
        // The first back press opens the rate dialog instead of finishing the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Rate Now opens the app's store page and closes the dialog.
        dialog.findViewById(R.id.btnRateNow).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.fentevan.contactsmanager",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        // A one-element array so the anonymous SecurityManager can hand the exit status back to
        // the test.
        final int[] exitStatus = {-1};
        // Cancel ends the app: its System.exit is turned into an exception the dialog catches.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException();
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        } finally {
            // Removed in finally so later tests run without this manager even if the click throws.
            System.setSecurityManager(null);
        }
        // Cancel finishes the activity before asking to exit with status 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, exitStatus[0]);
    }
}
