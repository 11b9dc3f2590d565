/*
 * A single test method without assertions: it reports through standard output and a PNG file, and
 * fails only when a step throws. TestHost resets the process state and launches MainActivity, and
 * the main looper is idled before any view is read. The recursive printTexts helper walks a view
 * tree depth first and prints the shown texts, both for the selected page and for the first
 * results row.
 */
package com.albevo.xspeed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albevo.xspeed.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: does the host's part (TestHost), creates MainActivity with the real App, prints what
 * the screen shows and writes target/start-example.png. With -Dstart.mode=speedtest it taps start
 * first, runs until the test completes and prints the results and the Results tab's top row. Not
 * part of the test run; the README names the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestHost.launch().get();
        // Idling runs the work posted during setup, so the tabs and fragment views exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tl_3);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv);
            // The selected tab gets the prefix "[tab] " and the others " tab  " of the same width,
            // so the titles line up.
            System.out.println((tabs.getSelectedTabPosition() == i ? "[tab] " : " tab  ") + title.getText());
        }
        // The speed page is fragment 0 whichever tab is selected; the start button and the result
        // texts are looked up in it.
        View speedPage = activity.fragments.get(0).getView();
        printTexts(activity.fragments.get(tabs.getSelectedTabPosition()).getView());

        // A JVM system property, set with -D; any other value, or none, skips the speed test.
        if ("speedtest".equals(System.getProperty("start.mode"))) {
            System.out.println("tapping start");
            speedPage.findViewById(R.id.start_button).performClick();
            View ipLayout = speedPage.findViewById(R.id.my_ip);
            // The my_ip block being shown is taken as completion: runUntil advances the looper in
            // 50 ms steps and checks isShown, giving up after 120 s.
            boolean completed = TestHost.runUntil(ipLayout::isShown, 120_000);
            System.out.println(completed ? "test completed" : "test did not complete in 120 s");
            for (int id : new int[]{R.id.ping_speed_text, R.id.download_speed_text, R.id.upload_speed_text,
                    R.id.download_data_used, R.id.upload_data_used, R.id.internal_ip, R.id.external_ip}) {
                // Each label is the resource entry name, e.g. "ping_speed_text: " followed by that
                // view's text.
                System.out.println("  " + speedPage.getResources().getResourceEntryName(id) + ": "
                        + ((TextView) speedPage.findViewById(id)).getText());
            }
            // Selecting tab 1 and then idling lets the selection and the list's layout run before
            // its rows are read.
            tabs.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            ListView results = activity.findViewById(R.id.list_view);
            // The list can have no rows, e.g. when no result was stored, so the top row is printed
            // only when present.
            if (results.getChildCount() > 0) {
                System.out.println("Results tab, top row:");
                printTexts(results.getChildAt(0));
            }
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the NATIVE graphics mode the draw
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the JVM's working directory, and the target directory must
        // already exist for the stream to open; the quality 100 has no effect on lossless PNG.
        try (OutputStream out = new FileOutputStream("target/start-example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start-example.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; buttons are TextViews too, so their labels are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
