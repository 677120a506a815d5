/*
 * Reads the call log into one selectable row per distinct number, filters the rows as the user
 * types, and adds the checked rows to the blocked list that PreferenceManager stores as JSON.
 * onCreate builds the full list once into contacts and gives the adapter its own copy. The search
 * box only re-filters that copy. The block button reads the adapter's checked flags by index
 * against contacts, so both must keep the same unfiltered order. Saving ends the activity.
 */
package com.fentevan.contactsmanager.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.adapters.ContactSelectionAdapter;
import com.fentevan.contactsmanager.models.BlockedContact;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.utils.CallLogReader;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the call log's numbers; the checked ones are added to the stored blocked list.
 */
public class BlockNumbersActivity extends AppCompatActivity {
    /**
     * The unfiltered rows in call log order; position i here is the row that adapter.checked[i]
     * refers to.
     */
    private ArrayList<BlockedContact> contacts;
    private ContactSelectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_numbers);

        EditText searchText = (EditText) findViewById(R.id.edtSearch);
        TextView selectedText = (TextView) findViewById(R.id.txtSelected);
        FloatingActionButton blockButton = (FloatingActionButton) findViewById(R.id.fabBlock);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.blockRecycler);

        contacts = loadCallLogNumbers();
        // The adapter filters its own copy, so contacts stays in checked's order.
        adapter = new ContactSelectionAdapter(this, new ArrayList<>(contacts), selectedText, blockButton);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockCheckedNumbers();
            }
        });
    }

    /**
     * One row per distinct number of the call log, in the log's order.
     */
    private ArrayList<BlockedContact> loadCallLogNumbers() {
        ArrayList<BlockedContact> numbers = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        ArrayList<CallLogEntry> logs = new CallLogReader(this).getCallLogs(814, "", false);
        for (CallLogEntry entry : logs) {
            String number = entry.getNumber();
            // seen.add returns false for a number already taken, so the first row and its name
            // win, and rows with no number are dropped. The strings are compared exactly, so "+41
            // 44 668 18 00" and "044 668 18 00" stay two rows.
            if (number == null || !seen.add(number)) {
                continue;
            }
            BlockedContact contact = new BlockedContact();
            contact.setNumber(number);
            // The digits are what BlockedContact.equals compares: "+41 44 668 18 00" gives
            // "41446681800".
            contact.setDigits(number.replaceAll("[^0-9]", ""));
            contact.setName(entry.getName());
            numbers.add(contact);
        }
        return numbers;
    }

    private void blockCheckedNumbers() {
        Type type = new TypeToken<List<BlockedContact>>() {
        }.getType();
        ArrayList<BlockedContact> blockedList;
        // An empty or unreadable stored list starts from an empty one.
        try {
            if (PreferenceManager.getBlockedContacts().equals("")) {
                blockedList = new ArrayList<>();
            } else {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), type);
            }
        } catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // checked holds a flag per number of the unfiltered list, whatever the search shows.
        int added = 0;
        // Bounding by both sizes means no index past the end of either list is read if their
        // lengths differ.
        for (int i = 0; i < adapter.checked.length && i < contacts.size(); i++) {
            if (adapter.checked[i]) {
                BlockedContact contact = contacts.get(i);
                // contains goes through BlockedContact.equals, so a number already blocked in
                // another form is neither added again nor counted.
                if (!blockedList.contains(contact)) {
                    blockedList.add(contact);
                    added++;
                }
            }
        }
        // The whole list is written back, with the earlier entries and the new ones.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));
        // Only new entries are counted: three checked rows, one of them already blocked, show "2
        // blocked."
        Toast.makeText(this, added + " blocked.", Toast.LENGTH_SHORT).show();
        finish();
    }
}
