/*
 * Checks the read-contacts permission at runtime and, when it is missing, starts the system
 * request, whose result comes back to the activity under MainActivity.CONTACTS_REQUEST. Below API
 * 23 permissions are granted at install time, so it simply returns true.
 */
package com.fentevan.contactsmanager.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fentevan.contactsmanager.activity.MainActivity;

public class ContactPermissionChecker {
    public final Context context;

    public ContactPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasContactsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {

            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                return true;
            }

            Log.v("Contact Read", "Permission is revoked");
            // The context must be an AppCompatActivity or the cast throws. Returning false means
            // the request is pending, not that it was refused.
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.READ_CONTACTS}, MainActivity.CONTACTS_REQUEST);
            return false;
        } else {

            return true;
        }
    }
}
