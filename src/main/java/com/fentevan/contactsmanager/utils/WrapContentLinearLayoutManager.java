package com.fentevan.contactsmanager.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The Calls list's layout manager.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
