/*
 * Each test seeds the contacts and call log through rows, starts a screen, calls settle so the
 * background loads and the main-thread posts finish, and then reads the views with texts.
 * setUpPhone runs before each test, so every test starts from a fresh application with the
 * provider registered and the permissions granted.
 */
package com.fentevan.contactsmanager;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevan.contactsmanager.stubs.PhoneProvider;
import com.fentevan.contactsmanager.stubs.SampleData;
import com.fentevan.contactsmanager.utils.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a phone in Switzerland (calling code 41) with the permissions granted, the
 * call log and contacts stand-in registered and empty, and the app's preferences set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rCH-w360dp-h640dp-xhdpi")
public abstract class PhoneTestBase {
    /**
     * Set again before every test, so nothing held here carries over from one test to the next.
     */
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // Registering PhoneProvider under its authorities makes the application's content resolver
        // answer the contact and call queries from it for this test.
        Robolectric.setupContentProvider(PhoneProvider.class, PhoneProvider.AUTHORITIES);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        // Tests that read or write preferences through PreferenceManager rely on this call having
        // run first.
        PreferenceManager.init(app);
    }

    /**
     * Adds rows in the format of stubs/sample-data.txt.
     */
    protected void rows(String... lines) throws Exception {
        // Each argument becomes one line, so rows("a", "b") loads the two lines a and b.
        SampleData.load(app.getContentResolver(), new StringReader(String.join("\n", lines)));
    }

    /**
     * Lets the background loads finish and their results reach the screen.
     */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at least 20 rounds of a 20 ms sleep and a main looper idle, so at least 400 ms
        // passes even when nothing is queued. It then keeps going while the AsyncTask pool has
        // active or queued tasks, up to 500 rounds (about 10 s of sleep), and after that it stops
        // even if work remains.
        for (int i = 0; i < 20 || (i < 500 && tasks.getActiveCount() + tasks.getQueue().size() > 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle delivers any result posted by a task that finished during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown text views under root, in tree order.
     */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A view counts only when it is shown and its text is not empty; isShown also needs every
        // ancestor to be visible, so the texts under a hidden group are left out even though the
        // walk still visits them.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are visited in index order after their parent, which gives a
                // depth-first, pre-order list.
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
