/*
 * Builds a list of recent callers from the call log and shows them in a two-column grid, hiding or
 * showing the tab bar of RecentMainFragment as the grid scrolls. onCreateView creates the
 * CallLogReader and sets the activity, then loadFavorites fills the list, and only then does
 * initRecyclerView bind that list to a CallHistoryAdapter. loadFavorites keeps one entry per phone
 * number, ordered by where each number first appears in the log, and drops entries without a name.
 */
package com.fentevan.contactsmanager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.activity.MainActivity;
import com.fentevan.contactsmanager.adapters.CallHistoryAdapter;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.utils.CallLogReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Set;

public class FavoriteListFragment extends Fragment {

    private RecyclerView recyclerView;
    private CallHistoryAdapter adapter;
    private ArrayList<CallLogEntry> favorites;
    private MainActivity activity;
    private CallLogReader callLogReader;

    /**
     * True only for a non-null, non-empty name. Entries that fail this check are never shown.
     */
    private boolean hasValidName(CallLogEntry entry) {
        return entry.getName() != null && !entry.getName().equalsIgnoreCase("");
    }

    /**
     * Reuses the existing list object when there is one, so an adapter already bound to it keeps
     * pointing at the refilled list.
     */
    private void loadFavorites() {
        if (favorites == null) {
            favorites = new ArrayList<>();
        } else {
            favorites.clear();
        }

        ArrayList<CallLogEntry> logs = callLogReader.getCallLogs(814, "", true);
        // Counts calls per number. LinkedHashMap keeps the numbers in order of first appearance,
        // and that order becomes the display order.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        if (logs != null) {
            for (int i = 0; i < logs.size(); i++) {
                Calendar cal = Calendar.getInstance();

                if (logs.get(i).getTimestamp() != null) {
                    // A timestamp that is not a decimal number throws NumberFormatException out of
                    // loadFavorites.
                    cal.setTimeInMillis(Long.parseLong(logs.get(i).getTimestamp()));
                }
                if (logs.get(i).getNumber() != null) {
                    if (!map.containsKey(logs.get(i).getNumber())) {
                        map.put(logs.get(i).getNumber(), 1);
                    } else {
                        Integer val = map.get(logs.get(i).getNumber());
                        val = val + 1;
                        map.put(logs.get(i).getNumber(), val);
                    }
                }
            }
            //move through the acquired numbers.
            ArrayList<String> numbersAdded = new ArrayList<>();

            Set<String> keys = map.keySet();
            // For each number, the first log entry that matches it (ignoring case) and has a name
            // is added, and numbersAdded blocks any later entries for that number. Example: logs A
            // (no name), B, A (named), B give [third entry A, second entry B]. A number whose
            // entries all lack a name is left out.
            for (String number : keys) {

                if (map.get(number) >= 1) {
                    for (int y = 0; y < logs.size(); y++) {
                        if (number != null && number.equalsIgnoreCase(logs.get(y).getNumber())) {

                            if (!numbersAdded.contains(logs.get(y).getNumber())) {
                                if (hasValidName(logs.get(y))) {
                                    favorites.add(logs.get(y));
                                    numbersAdded.add(logs.get(y).getNumber());
                                }
                            }
                        }
                    }

                }
            }

        }

    }

    private void initRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.favRecyclerView);
        int numberOfColumns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, numberOfColumns);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CallHistoryAdapter(activity, favorites);
        recyclerView.setAdapter(adapter);

        // Sends the tab bar visibility through RecentMainFragment.handler only when the scroll
        // direction flips it, as in FavoriteFragment.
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
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // callLogReader must exist before loadFavorites runs.
        callLogReader = new CallLogReader(getContext());
        activity = (MainActivity) getActivity();
        // Must run before initRecyclerView, since the adapter is built around the list this fills.
        loadFavorites();
        initRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
