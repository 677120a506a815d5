/*
 * A LinearLayoutManager whose only change is to catch index errors thrown while children are laid
 * out, printing them instead of letting them crash the app.
 */
package com.fentevan.contactsmanager.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The Calls list's layout manager. The list's loader posts item inserts while it is still adding
 * rows, so a layout can be told of inserts that never happened; that pass is skipped, and the
 * load's final notifyDataSetChanged lays the list out right.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
