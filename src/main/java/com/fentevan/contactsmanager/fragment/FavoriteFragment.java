/*
 * Shows the favorite contacts from ContactDataStore in a two-column grid and hides or shows the
 * tab bar of RecentMainFragment as the grid scrolls. onCreateView sets the activity and the data
 * store before initRecyclerView, which reads both to fetch the list once and bind it to a
 * FavoriteContactsAdapter. The scroll listener reaches the tab bar only through the static
 * RecentMainFragment.handler, so that handler must already exist when the user scrolls.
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
import com.fentevan.contactsmanager.adapters.FavoriteContactsAdapter;
import com.fentevan.contactsmanager.models.Contact;
import com.fentevan.contactsmanager.models.ContactDataStore;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    private RecyclerView favoriteRecyclerView;
    private FavoriteContactsAdapter adapter;
    private ArrayList<Contact> favorites;
    private MainActivity activity;
    private ContactDataStore contactsHelper;

    /**
     * The favorites are fetched once per view creation. The adapter keeps the list returned here,
     * and nothing in this class reloads it.
     */
    private void initRecyclerView(View v) {
        favoriteRecyclerView = (RecyclerView) v.findViewById(R.id.favRecyclerView);
        int numberOfColumns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, numberOfColumns);
        favoriteRecyclerView.setLayoutManager(layoutManager);
        favorites = contactsHelper.getFavoriteContacts();
        adapter = new FavoriteContactsAdapter(activity, favorites);
        favoriteRecyclerView.setAdapter(adapter);

        favoriteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the last visibility sent, so a message goes out only on a change. Scrolling
            // down by dy 12 while VISIBLE sends GONE, a further dy 5 sends nothing, and dy 0 never
            // sends.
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
        // Assigned before initRecyclerView, which passes it to the layout manager and the adapter.
        activity = (MainActivity) getActivity();
        contactsHelper = new ContactDataStore(activity);
        initRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
