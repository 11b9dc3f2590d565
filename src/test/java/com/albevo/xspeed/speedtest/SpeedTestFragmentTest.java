/*
 * Drives the speed test tab end to end against servers on this machine, subscribing the test
 * instance to the EventBus so it can count finished host lookups. Most tests launch MainActivity,
 * wait through TestHost.runUntil for the first lookup, then press start and poll the page until
 * the end layout or another state shows. Some tests set presenter and service fields directly to
 * force unreachable addresses or a timeout. Others check the rating prompt, the no-network dialog,
 * lookup restarts, the dashboard's drawing arithmetic and the ripple view's redraw loop.
 */
package com.albevo.xspeed.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.rate.RatingDialog;
import com.albevo.xspeed.R;
import com.albevo.xspeed.TestHost;
import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.dashboardview.view.DashboardView;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.speedtest.service.SpeedTestService;
import com.albevo.xspeed.speedtest.widget.WhewView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The speed test tab against the stand-in servers (stubs/SpeedTestServer.java).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {

    /**
     * Each lookup-finished message adds one; the tests wait for exact counts of 1, 2 and 3.
     */
    private final AtomicInteger lookupsFinished = new AtomicInteger();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only the lookup-finished message counts; other messages on the bus are ignored.
        if ("GetSpeedTestHostsHandler finished".equals(event.getMessage())) {
            lookupsFinished.incrementAndGet();
        }
    }

    @After
    public void unregister() {
        // Unregistering after each test stops a finished test instance from counting events of
        // later ones.
        EventBus.getDefault().unregister(this);
    }

    private MainActivity launch() throws InterruptedException {
        EventBus.getDefault().register(this);
        MainActivity activity = TestHost.launch().get();
        // Waits up to 40 s for exactly one lookup, so hosts are known before start is pressed.
        assertTrue(TestHost.runUntil(() -> lookupsFinished.get() == 1, 40_000));
        return activity;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void startRunsPingDownloadAndUploadAndSavesTheResult() throws Exception {
        MainActivity activity = launch();
        View page = activity.fragments.get(0).getView();

        page.findViewById(R.id.start_button).performClick();
        // The IP row showing marks the end of the whole run; the wait is capped at 90 s.
        assertTrue(TestHost.runUntil(page.findViewById(R.id.my_ip)::isShown, 90_000));

        assertTrue(text(page, R.id.ping_speed_text).matches("\\d+\\.\\d+ ms"));
        assertTrue(text(page, R.id.download_speed_text).matches("\\d+\\.\\d+ Mbps"));
        assertTrue(text(page, R.id.upload_speed_text).matches("\\d+\\.\\d+ Mbps"));
        // every byte of the CDN files (four of 18,000,000 bytes, three of 8,000,000) is counted
        assertEquals("91.55 MB", text(page, R.id.download_data_used));
        // Upload volume is only format-checked; the download figure above is 96,000,000 bytes
        // divided by 1,048,576, which is 91.55.
        assertTrue(text(page, R.id.upload_data_used).matches("\\d+\\.\\d+ MB"));
        assertEquals("127.0.0.1", text(page, R.id.external_ip));
        assertTrue(page.findViewById(R.id.restart_button).isShown());

        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = activity.findViewById(R.id.list_view);
        View top = results.getChildAt(0);
        // The saved top row holds the same numbers without units, e.g. "12.34 Mbps" is stored as
        // "12.34".
        assertEquals(text(page, R.id.download_speed_text).replace(" Mbps", ""), text(top, R.id.item_download));
        assertEquals(text(page, R.id.upload_speed_text).replace(" Mbps", ""), text(top, R.id.item_upload));
        assertEquals(text(page, R.id.ping_speed_text).replace(" ms", ""), text(top, R.id.item_ping));
    }

    @Test
    public void secondCompletedTestOfTheDayShowsTheRatingDialogUntilRated() throws Exception {
        // Seeds the rating preferences with an install time of now and one connection already
        // counted.
        SharedPreferences rate = RuntimeEnvironment.getApplication()
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        rate.edit().putLong("android_rate_install_date", System.currentTimeMillis())
                .putInt("android_rate_connect_count", 1).commit();
        MainActivity activity = launch();
        View page = activity.fragments.get(0).getView();

        page.findViewById(R.id.start_button).performClick();
        assertTrue(TestHost.runUntil(page.findViewById(R.id.my_ip)::isShown, 90_000));
        // Completing this run makes it the second connection, and the dialog then showing is a
        // RatingDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After a rating, the second test of a day shows it no more.
        rate.edit().putBoolean("android_rate_is_agree_show_dialog", false)
                .putInt("android_rate_connect_count", 1).commit();
        ((SpeedTestFragment) activity.fragments.get(0)).testCompleted();
        // testCompleted still counts the connection, from 1 to 2, but the shown dialogs stay at
        // the single one from before.
        assertEquals(2, rate.getInt("android_rate_connect_count", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void downloadAndUploadErrorsShowDashesAndToasts() throws Exception {
        MainActivity activity = launch();
        View page = activity.fragments.get(0).getView();
        // A server that turns every connection away: nothing is downloaded or uploaded.
        setPresenterHost("isUseCDNTest", false);
        // These static presenter fields are replaced by reflection before start is pressed, so the
        // run uses them.
        setPresenterHost("downloadAddr", "http://localhost:9/");
        setPresenterHost("uploadAddr", "http://localhost:9/upload.php");

        page.findViewById(R.id.start_button).performClick();
        // Download fails first, leaving dashes and the download error toast; the run still moves
        // on to upload and reaches the end layout.
        assertTrue(TestHost.runUntil(() -> "--".equals(text(page, R.id.download_speed_text)), 60_000));
        assertEquals("--", text(page, R.id.download_data_used));
        assertEquals(activity.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.runUntil(page.findViewById(R.id.my_ip)::isShown, 60_000));
        assertEquals("--", text(page, R.id.upload_speed_text));
        assertEquals("--", text(page, R.id.upload_data_used));
        assertEquals(activity.getString(R.string.toast_upload_error), ShadowToast.getTextOfLatestToast());
    }

    private static void setPresenterHost(String name, Object value) throws ReflectiveOperationException {
        Field field = SpeedTestPresenter.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only because these fields are static.
        field.set(null, value);
    }

    @Test
    public void timeoutAndCloseReturnToTheStartLayout() throws Exception {
        MainActivity activity = launch();
        View page = activity.fragments.get(0).getView();
        // Held before start so the test can read and set the service's fields directly.
        SpeedTestService service = TestHost.service;

        page.findViewById(R.id.start_button).performClick();
        assertTrue(TestHost.runUntil(page.findViewById(R.id.close_img)::isShown, 30_000));
        page.findViewById(R.id.close_img).performClick();
        // Closing clears the running download test and returns to the start layout.
        assertNull(service.downloadTest);
        assertTrue(page.findViewById(R.id.start_layout).isShown());
        assertFalse(page.findViewById(R.id.dashboard_view).isShown());

        page.findViewById(R.id.start_button).performClick();
        assertTrue(TestHost.runUntil(page.findViewById(R.id.close_img)::isShown, 30_000));
        // What the service's timeout timer does.
        service.testState = SpeedTestFilter.TIMEOUT;
        // Setting TIMEOUT before stopTests makes the stop report as a timeout, which the toast
        // shows.
        service.stopTests();
        assertTrue(TestHost.runUntil(page.findViewById(R.id.start_layout)::isShown, 5_000));
        assertFalse(page.findViewById(R.id.close_img).isShown());
        assertEquals(activity.getString(R.string.toast_test_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsTheErrorDialog() throws Exception {
        MainActivity activity = launch();
        // With no active network the click opens the dialog instead of running a test, so one idle
        // is enough to show it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);

        activity.fragments.get(0).getView().findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.fragment_speed_test_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void hostLookupRestartsOnWifiAndAfterTwelveHours() throws Exception {
        // Registers here instead of calling launch(), because this test waits for lookups beyond
        // the first.
        EventBus.getDefault().register(this);
        MainActivity activity = TestHost.launch().get();
        long launched = System.currentTimeMillis();

        // Wi-Fi comes up while the first lookup still runs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast starts another lookup, so a second finish is awaited.
        assertTrue(TestHost.runUntil(() -> lookupsFinished.get() == 2, 40_000));

        long now = System.currentTimeMillis();
        // Of these two checks, 11 and 12 hours ahead, only one can start a lookup, since the count
        // must reach and then hold at 3.
        activity.speedTestPresenter.isNeedGetHosts(new Date(now + TimeUnit.HOURS.toMillis(11)));
        activity.speedTestPresenter.isNeedGetHosts(new Date(now + TimeUnit.HOURS.toMillis(12)));
        assertTrue(TestHost.runUntil(() -> lookupsFinished.get() == 3, 40_000));
        // past the first lookup's 15 s limit: no earlier timer times the hosts out
        TestHost.runUntil(() -> false, Math.max(2_000, launched + 17_000 - System.currentTimeMillis()));
        assertEquals(3, lookupsFinished.get());
        // No timeout toast appeared during that wait.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dialShowsTheValueInItsRangeOnACircleWithTheLayoutSizes() {
        // Sizes are given in sp and dp so the density of 3 from the xxhdpi qualifier shows in the
        // parsed pixel values.
        AttributeSet layout = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Mbps")
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(R.attr.progressStrokeWidth, "4dp")
                .addAttribute(R.attr.scaleStrSize, "12sp")
                .addAttribute(R.attr.scaleStrArray, "@array/array100")
                .addAttribute(R.attr.startNumber, "10")
                .addAttribute(R.attr.maxNumber, "110")
                .build();
        DashboardView dial = new DashboardView(RuntimeEnvironment.getApplication(), layout);
        // sizes from the layout are pixels at 3 pixels a dp
        assertEquals(60, dial.textSize);
        // 20 sp text gives 60 px, the 4 dp stroke 12 px and 12 sp labels 36 px.
        assertEquals(12, dial.strokeWidth);
        assertEquals(36f, dial.labelPaint.getTextSize(), 0f);

        dial.layout(0, 0, 900, 600);
        // Replaces the layout's scale labels with two values, which are the first texts drawn.
        dial.setScaleStrArray(new String[]{"0", "50"});
        dial.currentValue = 60;
        List<String> texts = new ArrayList<>();
        List<String> arcs = new ArrayList<>();
        // The overrides record what onDraw draws instead of checking pixels; other calls still
        // draw to the bitmap.
        dial.onDraw(new Canvas(Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(oval.toShortString() + " " + sweepAngle);
            }
        });
        // 60 is half way from 10 to 110; the arc is the circle of the 600 px height, 22 px in
        assertEquals(Arrays.asList("0", "50", "Mbps", "60.00"), texts);
        // Both arcs share an oval centred on the origin with radius 278, that is 300 minus 22; the
        // sweeps are 240 and 120, so the value arc covers (60-10)/(110-10) = half of the full one.
        assertEquals(Arrays.asList("[-278.0,-278.0][278.0,278.0] 240.0", "[-278.0,-278.0][278.0,278.0] 120.0"), arcs);
    }

    @Test
    public void rippleStopsRedrawingWhenItsScreenGoes() {
        // A plain activity hosts the view so it can be detached by replacing the content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] frames = {0};
        WhewView ripple = new WhewView(activity) {
            @Override
            public void invalidate() {
                // Each invalidate is counted as one frame.
                frames[0]++;
                super.invalidate();
            }
        };
        activity.setContentView(ripple);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At least 10 frames in 500 ms shows the view keeps asking for redraws while attached.
        assertTrue(frames[0] >= 10);

        activity.setContentView(new View(activity));
        // Counted once the view is detached; a further second of looper time must add no frames.
        int shown = frames[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, frames[0]);
    }
}
