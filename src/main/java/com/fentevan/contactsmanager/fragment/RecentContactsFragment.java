/*
 * Shows the call log as a vertical list with a header row before each new day, filled one row at a
 * time by a background LoadContactsTask. It also loads a banner ad, supports pull-to-refresh and
 * hides the tab bar on scroll like the other list fragments. loadContacts cancels any running task
 * and starts a new one; that task's onPreExecute swaps in an empty list, its worker loop reads the
 * log and posts each row to the UI thread, and its onPostExecute refreshes the adapter. The
 * contacts list and the adapter are shared between the fragment and whichever task is current,
 * they are changed only on the UI thread, and loadTask marks which task is current.
 */
package com.fentevan.contactsmanager.fragment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.adapters.CallHistoryAdapter2;
import com.fentevan.contactsmanager.ads.AdManager;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.CallLogReader;
import com.fentevan.contactsmanager.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class RecentContactsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<CallLogEntry> contacts;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The most recently started load. loadContacts replaces it, and a cancelled task's posted code
     * compares itself against it.
     */
    private LoadContactsTask loadTask;
    private CallHistoryAdapter2 adapter;
    private TextView emptyView;
    private AdManager adManager;
    /**
     * Passed to loadContacts on every pull-to-refresh. It starts false and this class never
     * changes it, so a pull reruns the same query as the first load.
     */
    private boolean refreshing = false;
    public static String apiVersion = "API_C2L/1";


    /**
     * One load of the call log; each instance runs once, and isFavoritesLoad picks which log query
     * fetchContacts sends.
     */
    public class LoadContactsTask extends AsyncTask {

        private CallLogReader callLogReader;
        boolean isFavoritesLoad = false;
        /**
         * Set when the worker loop stops on a cancel, which tells showResults to skip its final
         * refresh.
         */
        boolean loopBroken = false;

        public LoadContactsTask(boolean favoritesLoad) {
            this.isFavoritesLoad = favoritesLoad;
        }


        /**
         * Finds the contact that owns mobileNumber and returns the URI of its photo directory. It
         * returns null when no contact matches, when the contact has no photo row in the Data
         * table, or when the query fails or throws. Example: a number whose contact ID is 42 gives
         * Contacts.CONTENT_URI with 42 and then the photo directory appended.
         */
        public Uri getPhotoUri(String mobileNumber) {
            // get the contact id from the mobile number
            String contactId = getContactId(mobileNumber);

            // getContactId returns an empty string when no contact matches the number.
            if (contactId != null && contactId.equalsIgnoreCase("")) return null;
            if (contactId != null) {

                ContentResolver cr = getContext().getContentResolver();

                try {
                    Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                    if (cursor != null) {
                        // Only whether a photo row exists matters, so the cursor is closed right
                        // after the first move.
                        boolean hasPhoto = cursor.moveToFirst();
                        cursor.close();
                        if (!hasPhoto) {
                            return null; // no photo
                        }
                    } else {
                        return null; // query failed
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                Uri photo = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                if (photo != null) {
                    return photo;
                }
                return null;
            }
            return null;
        }

        /**
         * Runs on the worker thread. The list, the adapter, swipeRefresh and emptyView are only
         * touched inside posted Runnables.
         */
        protected ArrayList<CallLogEntry> fetchContacts(Void... unused) {

            System.out.println(">>> doInBackground:::::running...");
            // the query type depends on the load mode
            ArrayList<CallLogEntry> lst = callLogReader.getCallLogs(isFavoritesLoad ? 671 : 814, "", false);
            System.out.println(">>> doInBackground:::::running...000");

            // A null result and an empty result end the same way: no rows are added and emptyView
            // is shown.
            if (lst != null) {
                if (lst.size() > 0) {
                    // dateGroup holds the day of the previous row, so a header is inserted
                    // whenever the formatted day changes. Rows are expected to be grouped by day:
                    // days X, X, Y give header X, two rows, header Y and one row, while X, Y, X
                    // would give three headers.
                    String dateGroup = "";
                    int pos = -1;
                    for (int i = 0; i < lst.size(); i++) {

                        // Checked once per row, so a cancel from loadContacts stops this loop at
                        // the next row. The adapter then gets a new empty list, unless a newer
                        // load has taken over the list.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + contacts.size());

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadTask != LoadContactsTask.this) return;
                                    contacts = new ArrayList<CallLogEntry>();
                                    adapter.setItems(contacts);
                                }
                            });


                            loopBroken = true;
                            return null;
                        }

                        CallLogEntry callLogEntry = lst.get(i);

                        String day = CallHelper.formatDate(callLogEntry.getCallDate(), "MMM dd, yyyy");

                        // a new date starts: insert a header row first
                        if (!TextUtils.equals(dateGroup, day)) {
                            pos++;
                            pos = pos % 2;
                            try {
                                // The header is a clone of the day's first row with its title set
                                // to the day, so the row itself is still added afterwards as an
                                // ordinary entry.
                                CallLogEntry header = (CallLogEntry) callLogEntry.clone();
                                header.setTitle(day);
                                header.setHeader(true);

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows are added on the UI thread, one at a time, and a
                                        // cancelled load adds none to the list of a newer one.
                                        if (isCancelled()) return;
                                        contacts.add(header);
                                        // Inserting at the last index keeps each change to a
                                        // single-row insert, and the spinner stops as soon as the
                                        // first row arrives.
                                        adapter.notifyItemInserted(contacts.size() - 1);
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Advanced even when building the header threw, so a failed header is
                            // not retried for every row of that day.
                            dateGroup = day;
                        }
                        try {
                            CallLogEntry entry = (CallLogEntry) callLogEntry.clone();
                            try {
                                entry.setDisplayTime(CallHelper.formatTime(entry.getCallDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            entry.setTitle(lst.get(i).getName());
                            entry.setHeader(false);
                            // Rows without a usable photo path (null, empty or the literal
                            // "exceptions") get a photo URI looked up through the contacts
                            // provider. The path is then set to empty in every case; when the
                            // lookup throws, no URI is set.
                            if (entry.getPhotoPath() == null || entry.getPhotoPath().equalsIgnoreCase("exceptions") || entry.getPhotoPath().equalsIgnoreCase("")) {
                                try {
                                    Uri uri = getPhotoUri(lst.get(i).getNumber());
                                    entry.setPhotoUri(uri);
                                    entry.setPhotoPath("");
                                } catch (Exception e) {
                                    entry.setPhotoPath("");
                                }
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) return;
                                    contacts.add(entry);
                                    adapter.notifyItemInserted(contacts.size() - 1);
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            return null;
        }

        protected void showResults(ArrayList<CallLogEntry> result) {
            super.onPostExecute(result);

            if (loopBroken) {
                System.out.println(">>>> loop is broken 111....." + contacts.size());
                loopBroken = false;
                return;
            }
            // Runs on the UI thread after the worker returns. A full notify covers all rows added
            // one by one and stops the refresh spinner, even when no row was added.
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);

        }

        /**
         * Looks up the number through PhoneLookup and returns the _ID of the last matching row, or
         * an empty string when none match. With two matching contacts, the second row's ID wins
         * because each pass overwrites contactId.
         */
        public String getContactId(String number) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = null;
            String contactId = "";


            cursor = RecentContactsFragment.this.getContext().getContentResolver().query(
                    lookupUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

                } while (cursor.moveToNext());
            }
            cursor.close();
            return contactId;

        }


        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask type passes Object[]; fetchContacts ignores these parameters.
            return fetchContacts((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object params) {
            showResults((ArrayList<CallLogEntry>) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the worker starts, so the reader is ready when
            // fetchContacts calls it.
            callLogReader = new CallLogReader(RecentContactsFragment.this.getActivity());
            emptyView.setVisibility(View.GONE);
            try {
                // A non-empty list from an earlier load is replaced with a new empty one, so this
                // load's rows are not appended to the old ones.
                if (contacts != null && contacts.size() > 0) {
                    contacts = new ArrayList<>();
                    adapter.setItems(contacts);
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            Log.d("Start", "log fetcher start");
        }
    }

    /**
     * Cancels the running load with interruption, then starts a new one for the given mode. On API
     * 11 and later the task goes to the shared thread pool, so it does not wait behind other
     * AsyncTasks on the serial executor; older versions use execute.
     */
    private void loadContacts(boolean favList) {
        try {
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(">>> Starting task....load contacts.....");

        loadTask = new LoadContactsTask(favList);

        if (loadTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            loadTask.execute(new Void[0]);
        }
    }


    /**
     * The views and the adapter must be set up before the first loadContacts call, because
     * onPreExecute and the posted Runnables use emptyView, swipeRefresh, contacts and adapter.
     */
    private void initViews(View v) {
        AdView adView = (AdView) v.findViewById(R.id.bannerAdView);
        adManager.loadBanner(adView);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) v.findViewById(R.id.logsRecyclerView);
        emptyView = (TextView) v.findViewById(R.id.txtNoData);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1, R.color.swipe_color2);

        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        contacts = new ArrayList<>();
        adapter = new CallHistoryAdapter2(getContext(), contacts);
        adapter.setShowAll(true);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadContacts(refreshing);
            }
        });

        // Starts the first load with the non-favorites query as soon as the view is built.
        loadContacts(false);

        // Same direction-flip rule as the other list fragments: a message goes to
        // RecentMainFragment.handler only when visibility changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int visibility = View.VISIBLE;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && visibility == View.VISIBLE) //bottom swipe
                {
                    visibility = View.GONE;
                } else if (dy < 0 && visibility == View.GONE) {    //top swipe
                    visibility = View.VISIBLE;
                } else {
                    return;
                }

                RecentMainFragment.handler.sendEmptyMessage(visibility);
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent, container, false);

        // Must be set before initViews, which loads the banner through it.
        adManager = AdManager.getInstance(getContext());

        initViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
