/*
 * Runs the whole app headlessly in one Robolectric test: it registers the stub provider, fills it
 * from a text file, grants the permissions the screens use, starts MainActivity, then pumps the
 * main looper while background loads finish. It then gathers every visible TextView with text,
 * sorts them top to bottom and left to right, prints them and draws the decor view into a PNG. The
 * order matters: the provider and its data must exist before the activity's first queries, and the
 * permissions must be granted before setup so the activity finds nothing to ask for.
 */
package com.fentevan.contactsmanager;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevan.contactsmanager.activity.MainActivity;
import com.fentevan.contactsmanager.stubs.PhoneProvider;
import com.fentevan.contactsmanager.stubs.SampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs MainActivity in its host, Robolectric, on the phone data of
 * stubs/sample-data.txt (or of the file given as -Ddata=FILE), prints the text of every visible
 * view in screen order and writes a PNG of the window to target/start.png.
 * Run with: mvn -q test -Dtest=Start [-Ddata=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rCH-w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's queries on these authorities are answered by the stub from here on.
        Robolectric.setupContentProvider(PhoneProvider.class, PhoneProvider.AUTHORITIES);
        SampleData.load(app.getContentResolver(),
                new FileReader(System.getProperty("data", "stubs/sample-data.txt")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // lets the background loads finish and their results reach the screen
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 25 ms give background threads about a second in all; anything that
            // lands later is missing from the printout and the image.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        // Sorted by screen y, then x, so each row's texts print left to right and rows print top
        // to bottom; views at the same spot keep tree order because List.sort is stable.
        texts.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
        });
        for (TextView text : texts) {
            System.out.println(text.getText());
        }
        // The qualifiers fix the window at 360x640 dp at xhdpi, so the image is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs only returns false when the folder already exists; the stream then creates or
        // overwrites the file.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
    }

    private static void collect(View view, List<TextView> texts) {
        // offscreen pages of the tab pager are laid out too, outside the window
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextViews with no text are skipped so blank labels do not print as empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
