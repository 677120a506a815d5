/*
 * The launcher screen. It sets up PreferenceManager, then asks first for contacts access and then
 * for call log and call permissions. It adds RecentMainFragment only when no request is pending,
 * or after the last answer arrives. The options menu opens the contacts, block numbers and dial
 * pad screens. Back shows the rate dialog instead of closing straight away.
 */
package com.fentevan.contactsmanager.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.fragment.RecentMainFragment;
import com.fentevan.contactsmanager.utils.ContactPermissionChecker;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.fentevan.contactsmanager.utils.RateDialog;

import java.util.ArrayList;

/**
 * Launcher screen: asks for the missing permissions and shows the call tabs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The result handler treats this code as the contacts answer and follows it with the phone
     * request.
     */
    public static final int CONTACTS_REQUEST = 103;
    private static final int PHONE_REQUEST = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up before anything, restored fragments included, reads the preferences.
        PreferenceManager.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only one permission request can run at a time, so the call log and phone request
        // follows the contacts answer when that one had to be asked. The tabs read the lists once,
        // so they are shown once, after the last answer when something was asked.
        boolean asking = !new ContactPermissionChecker(this).hasContactsPermission() || requestPhonePermissions();
        // After a recreation, the fragment manager has already restored the fragment, so a new one
        // is not put in its place.
        if (savedInstanceState == null && !asking) {
            showRecentFragment();
        }
    }

    private void showRecentFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new RecentMainFragment())
                .commit();
    }

    /**
     * Returns false when nothing was missing, so no answer will come.
     */
    private boolean requestPhonePermissions() {
        ArrayList<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_CALL_LOG);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CALL_PHONE);
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PHONE_REQUEST);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the contacts answer, a true return means a second dialog is now open, so the tabs
        // wait for that answer. If the phone permissions are already granted, this falls through
        // and shows the tabs at once.
        if (requestCode == CONTACTS_REQUEST && requestPhonePermissions()) {
            return;
        }
        // Whether granted or denied, both answers end with the tabs shown; other request codes are
        // ignored.
        if (requestCode == CONTACTS_REQUEST || requestCode == PHONE_REQUEST) {
            showRecentFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // No super call: the dialog's Cancel finishes this activity and ends the app.
        new RateDialog(this).showRateDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contacts:
                startActivity(new Intent(this, ContactsActivity.class));
                return true;
            case R.id.menu_block_numbers:
                startActivity(new Intent(this, BlockNumbersActivity.class));
                return true;
            case R.id.menu_dial_pad:
                startActivity(new Intent(this, DialPadActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
