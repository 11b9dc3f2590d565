/*
 * Robolectric tests of MainActivity's jobs: the double-back exit, the service, receiver and event
 * bus registration it makes and undoes, the install dates and launch count it stores, the rating
 * dialog, the update prompt, and the analytics events for the results page and the start buttons.
 * Each test launches through TestHost.launch, which resets process-wide state, and idles the main
 * looper so the posted work has run. Analytics events are collected by one interceptor for the
 * whole process into a static thread-safe list, and awaitEvents polls that list because the events
 * can arrive after the action that logs them.
 */
package com.albevo.xspeed.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.rate.RatingDialog;
import com.albevo.xspeed.R;
import com.albevo.xspeed.TestHost;
import com.albevo.xspeed.result.ResultFragment;
import com.albevo.xspeed.speedtest.broadcast.NetworkReceiver;
import com.albevo.xspeed.speedtest.service.SpeedTestService;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.rating.ui.RateHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rating library's own preferences file, apart from the default preferences; the tests
     * read its install date, launch count and flags from it.
     */
    private final SharedPreferences ratePrefs = app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    /**
     * Events the real firebase-analytics hands to its event interceptor: "name" or "name star days".
     * The library takes one interceptor per process, so it is set once and the list cleared per test.
     */
    private static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Guards the single setEventInterceptor call; it is static because JUnit creates a new
     * instance for each test.
     */
    private static boolean intercepting;

    @Before
    public void setUp() {
        // Cleared before each test, so awaitEvents counts only this test's events.
        events.clear();
        if (!intercepting) {
            intercepting = true;
            AppMeasurementSdk.getInstance(app).setEventInterceptor((origin, name, params, time) -> {
                // Only events the app itself logs are kept. With a star parameter, e.g.
                // WF_bad_rate with star 3 and days 1, the entry reads "WF_bad_rate 3 1".
                if ("app".equals(origin)) {
                    events.add(params.containsKey("star") ? name + " " + params.get("star") + " " + params.get("days") : name);
                }
            });
        }
    }

    private List<String> awaitEvents(int count) throws InterruptedException {
        // Polls at most 200 times 50 ms, about 10 s, idling the looper between checks; it returns
        // the list even when fewer than count arrived, so a failing assertion shows what did
        // arrive.
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    private static MainActivity launch() {
        MainActivity activity = TestHost.launch().get();
        // Idling runs the work the activity posted during setup before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pressBack(MainActivity activity) {
        // A single key-down is enough for the activity to count one back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsUnlessARowMenuIsOpen() throws InterruptedException {
        MainActivity activity = launch();
        ResultFragment results = (ResultFragment) activity.fragments.get(1);

        // While row 0's menu is open, two quick presses neither show the toast nor exit.
        results.menuOpen(0);
        pressBack(activity);
        pressBack(activity);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        results.menuClose();
        pressBack(activity);
        // The first press with no menu open shows the toast and opens the two-second window.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Thread.sleep(2300); // ClearFlagTask runs on the Timer's thread after 2 s
        // Once the window has lapsed, this press counts as a first press again: a second toast, no
        // exit.
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This press falls within two seconds of the previous one, so the activity finishes.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindsTheServiceForThePresenterAndReleasesEverythingOnDestroy() {
        ActivityController<MainActivity> controller = TestHost.launch();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        // A one-element array, so the anonymous connection can store the service it receives.
        SpeedTestService[] service = new SpeedTestService[1];
        app.bindService(new Intent(app, SpeedTestService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((SpeedTestService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Idling delivers onServiceConnected, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The activity itself is the ServiceConnection it bound with.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(activity));
        assertTrue(shadowOf(app).getReceiversForIntent(connectivity).stream().anyMatch(r -> r instanceof NetworkReceiver));
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // The service has not stopped itself yet; after destroy it has, which shows the activity's
        // release reaches it.
        assertFalse(shadowOf(service[0]).isStoppedBySelf());

        // Walking the lifecycle to destroy triggers the release, and each registration checked
        // above must then be undone.
        controller.pause().stop().destroy();

        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity));
        // only a presenter attached to this service can stop its tests when it is released
        assertTrue(shadowOf(service[0]).isStoppedBySelf());
        assertFalse(shadowOf(app).getReceiversForIntent(connectivity).stream().anyMatch(r -> r instanceof NetworkReceiver));
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void launchesStoreTheInstallDatesOnceAndCountEachLaunch() throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        launch();
        // The first launch stores both install timestamps as non-zero values and counts one
        // launch.
        long installDay = prefs.getLong("wifi_master_install_day", 0);
        long installDate = ratePrefs.getLong("android_rate_install_date", 0);
        assertTrue(installDay > 0 && installDate > 0);
        assertEquals(1, ratePrefs.getInt("android_rate_launch_times", 0));

        // A 5 ms pause, so a timestamp rewritten on the second launch would differ and equality
        // proves the first values were kept.
        Thread.sleep(5);
        launch();
        assertEquals(installDay, prefs.getLong("wifi_master_install_day", 0));
        assertEquals(installDate, ratePrefs.getLong("android_rate_install_date", 0));
        assertEquals(2, ratePrefs.getInt("android_rate_launch_times", 0));
    }

    private static RatingDialog showRating(MainActivity activity, boolean[] ringStarted) {
        // frames at the looper's pace, so that the ring is still scaling in 500 ms later
        ShadowChoreographer.setPaused(true);
        // The helper singleton was reset to null by TestHost.launch, so it is created anew for
        // this activity.
        RateHelper.getInstance(activity).showDialog(activity);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // Attached after show; ringStarted records that the ring's animation set started, which
        // the caller checks.
        dialog.animator.mainSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ringStarted[0] = true;
            }
        });
        // Ten 50 ms steps advance the looper clock by 500 ms while the paused choreographer draws
        // frames only at that pace.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The pause is static, so it is lifted before returning to restore normal frame timing.
        ShadowChoreographer.setPaused(false);
        return dialog;
    }

    private static void tapStar(RatingDialog dialog, int star) {
        // Stars are counted from 1 by the caller, starViews from 0, e.g. star 3 is index 2.
        dialog.starViews.get(star - 1).performClick();
        // the ring stops, and its center stays hidden even when it was still scaling in
        assertEquals(View.INVISIBLE, dialog.circleView.getVisibility());
        // Two seconds of looper time let the delayed reaction to the tap run before the caller
        // checks the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void ratingDialogBelowThresholdCancelsAndAtThresholdOpensTheStore() throws InterruptedException {
        MainActivity activity = launch();
        // The dialog is shown under this flag; a rating below the threshold clears it again, as
        // asserted after the 3-star tap.
        ratePrefs.edit().putBoolean("android_rate_is_agree_show_dialog", true).commit();

        boolean[] ringStarted = {false};
        RatingDialog low = showRating(activity, ringStarted);
        assertTrue(low.isShowing());
        assertEquals("Enjoying XSpeed?", low.titleView.getText().toString());
        assertEquals(activity.getString(R.string.rating_dialog_content), low.contentView.getText().toString());
        assertNotNull(low.iconView.getDrawable());
        assertEquals(5, low.starViews.size());
        assertTrue(ringStarted[0]);
        tapStar(low, 3);
        for (int i = 0; i < 5; i++) {
            // For 3 stars, indices 0 to 2 show the enabled drawable and indices 3 and 4 the
            // disabled one.
            int expected = i < 3 ? R.drawable.ic_star_enable : R.drawable.ic_star_disable;
            assertEquals(expected, shadowOf(((ImageView) low.starViews.get(i)).getDrawable()).getCreatedFromResId());
        }
        assertFalse(low.isShowing());
        assertFalse(ratePrefs.getBoolean("android_rate_is_agree_show_dialog", true));
        // Below the threshold no activity is started and the above-threshold flag stays false.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ratePrefs.getBoolean("android_rate_is_click_greater_than_threshold", false));

        RatingDialog high = showRating(activity, ringStarted);
        tapStar(high, 5);
        assertFalse(high.isShowing());
        // Five stars reach the threshold: the store page for the app's package is started and the
        // flag is set.
        assertEquals("market://details?id=com.albevo.xspeed", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ratePrefs.getBoolean("android_rate_is_click_greater_than_threshold", false));

        // a later dialog of the same builder closes itself, not the first one
        RatingDialog again = showRating(activity, ringStarted);
        // One star, below the threshold.
        tapStar(again, 1);
        assertFalse(again.isShowing());

        // One entry per tap in order: 3 stars logs a bad rate with star 3, 5 stars a five rate
        // without parameters, 1 star a bad rate with star 1; days reads 1 in both bad-rate
        // entries.
        assertEquals(Arrays.asList("WF_bad_rate 3 1", "WF_five_rate", "WF_bad_rate 1 1"), awaitEvents(3));
    }

    @Test
    public void updatePromptOnlyWhenTheVersionCodeIsBelowMinVersion() {
        launch();
        // With the real version code, no dialog appears on launch.
        assertNull(ShadowDialog.getLatestDialog());

        // the shipped default is min_version 0: this build pretends to be older than that
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = -1;
        MainActivity activity = launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("A new version of XSpeed is available. Please update to keep testing.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Update", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Tapping Update opens the same store page as the five-star rating.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.albevo.xspeed", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void resultsPageAndStartButtonsAreLogged() throws InterruptedException {
        MainActivity activity = launch();
        // Selecting the results tab logs X_result, the first expected event.
        activity.tabLayout.getTabAt(1).select();
        // a tapped button waits for its result; closing the test makes it tappable again
        for (int id : new int[]{R.id.start_button, R.id.close_img, R.id.start_button,
                R.id.restart_button, R.id.close_img, R.id.restart_button}) {
            // The clicks are dispatched synchronously in this order, while their events may arrive
            // later, hence awaitEvents(7) for X_result plus one event per click.
            activity.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("X_result", "X_multi_tap", "X_firsttap", "X_multi_tap",
                "X_multi_tap", "X_small_tap", "X_multi_tap"), awaitEvents(7));
    }
}
