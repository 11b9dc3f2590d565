/*
 * Checks the Settings tab by launching MainActivity, selecting tab 2, clicking a row and reading
 * the next activity Robolectric recorded as started, so no outside app opens. Explicit intents are
 * then built into their target activities. This checks the About screen's texts, its two links to
 * bundled asset pages, its website link, its back navigation and its exit button.
 */
package com.albevo.xspeed.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.albevo.xspeed.R;
import com.albevo.xspeed.TestHost;
import com.albevo.xspeed.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Opens the Settings tab of a launched MainActivity, taps the row and returns the started intent. */
    private static Intent tapRow(int rowId) {
        MainActivity activity = TestHost.launch().get();
        // The idle lets the tab switch run before the row view is looked up.
        activity.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(rowId).performClick();
        // Returns null if the click started nothing, which makes callers fail when they read it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Confirms the intent is explicit and names the expected class before that activity is
        // built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through creation to a resumed, visible state.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rateUsOpensTheStorePage() {
        Intent intent = tapRow(R.id.setting_rate_us);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.albevo.xspeed", intent.getDataString());
    }

    @Test
    public void shareOffersTheShareText() {
        Intent chooser = tapRow(R.id.setting_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("XSpeed", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the opening sentence of the share text is compared; what follows is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I check my internet speed with XSpeed."));
    }

    @Test
    public void feedbackWritesAnEmailWithTheDeviceLines() {
        Intent intent = tapRow(R.id.setting_feedback);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[]{"support@feedback.example"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("XSpeed feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body ends with model and SDK lines read from Build at run time, so the expectation
        // matches whatever device Robolectric reports.
        assertEquals("Please describe your question or suggestion:\n\n\n\nVersion: 1.0\nModel: "
                        + Build.MODEL + "\nAndroid SDK: " + Build.VERSION.SDK_INT
                        + " (" + Build.VERSION.RELEASE + ")",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsVersionCopyrightAndLinks() {
        AboutActivity about = start(AboutActivity.class, tapRow(R.id.setting_about_us));
        assertEquals("Version 1.0", text(about, R.id.app_version_text));
        // The end year is read from the current calendar, so the expected text follows the clock.
        assertEquals("Copyright\u00a9\ufe0f 2015-" + Calendar.getInstance().get(Calendar.YEAR),
                text(about, R.id.app_copyright_text));

        // Each pair holds a link's page title and the asset file its WebView should load, in the
        // same order as links.
        String[][] pages = {{"Terms of Service", "service.html"}, {"Privacy Policy", "privacy.html"}};
        int[] links = {R.id.service_link, R.id.privacy_link};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // Reading the started intent consumes it, so the next pass of the loop gets the next
            // link's intent.
            AffirmActivity affirm = start(AffirmActivity.class, shadowOf(about).getNextStartedActivity());
            assertEquals(pages[i][0], text(affirm, R.id.affirm_title));
            WebView web = affirm.findViewById(R.id.myWeb);
            assertEquals("file:///android_asset/" + pages[i][1], shadowOf(web).getLastLoadedUrl());
            affirm.findViewById(R.id.affirm_exit).performClick();
            assertTrue(affirm.isFinishing());
        }

        about.findViewById(R.id.website_link).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example", site.getDataString());

        // Back does not only finish: it starts MainActivity with CLEAR_TOP set, checked by masking
        // the flags.
        about.onBackPressed();
        Intent back = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        about.findViewById(R.id.setting_exit).performClick();
        assertTrue(about.isFinishing());
    }
}
