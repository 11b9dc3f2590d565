/*
 * Drives the speed-test screen as the passive view of a presenter. The presenter calls the view
 * methods here to move the screen between three states: the start layout, the running gauge with
 * its progress bar, and the results panel. Button taps and EventBus messages go back to the
 * presenter. The presenter is injected in onAttach when the host is MainActivity, and it must
 * exist before onCreateView calls its start method. Ping, download and upload callbacks fill the
 * text fields; initDashboardView sets the unit those results append, and initTestProgress sizes
 * the bar that setProgress advances. When a test completes, rating counters in shared preferences
 * are updated, and a rating dialog may be shown after locale and carrier checks.
 */
package com.albevo.xspeed.speedtest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.albevo.xspeed.R;
import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.dashboardview.view.DashboardView;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.speedtest.widget.SubmitButton;
import com.albevo.xspeed.speedtest.widget.WhewView;
import com.albevo.xspeed.util.FirebaseLogUtils;
import com.albevo.xspeed.util.IntentUtils;
import com.albevo.xspeed.util.NetworkUtils;

import java.util.Arrays;
import java.util.Date;

import app.rating.ui.RateHelper;
import app.speedtest2.CarrierUtils;
import app.util.model.IndexedLabel;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View half of the speed-test contract, and also the one click listener for the gauge, start,
 * restart, close and share controls, dispatching on view id.
 */
public class SpeedTestFragment extends Fragment implements SpeedTestContract.View, View.OnClickListener {

    private static final String TAG = "SpeedTestFragment";

    /**
     * Host activity captured in onAttach. Dialogs, toasts, system-service lookups and the rating
     * prompt all use it, so those calls need the fragment attached.
     */
    protected Activity mActivity;

    @Inject
    SpeedTestContract.Presenter mPresenter;

    /**
     * Placeholder written into result fields when ping, download or upload fails.
     */
    public static final String ERROR_INFO = "--";

    private DashboardView dashboardView;

    private SpinKitView threeBounce;

    private SubmitButton startButton;

    private WhewView whewView;

    /**
     * Next value setProgress writes to the bar. It is reset to 0 by initTestProgress and by
     * uploadStart.
     */
    private int progress;

    /**
     * Bar maximum chosen per test type in initTestProgress. Download and upload success jump the
     * bar straight to it.
     */
    private int progressMax;

    private ProgressBar testProgress;

    private RelativeLayout startLayout;

    private LinearLayout phoneWorldLayout;

    private LinearLayout speedNumberLayout;

    private ImageView downloadSpeedImg;

    private ImageView uploadSpeedImg;

    private LinearLayout dataUsedLayout;

    private ImageButton closeImg;

    private ImageButton shareImg;

    private TextView externalIPTextView;

    private TextView internalIPTextView;

    private LinearLayout myIPLayout;

    private TextView pingSpeedTextView;

    private TextView downloadSpeedTextView;

    private TextView uploadSpeedTextView;

    private SubmitButton restartButton;

    private ImageView testTypeImg;

    private TextView downloadDataUsedTextView;

    private TextView uploadDataUsedTextView;

    private AlertDialog errorDialog;

    /**
     * True until the first start-button tap since the last onStop, so that tap logs one extra
     * event. onStop sets it back to true.
     */
    private boolean isFirstTap = true;

    /**
     * Same one-time logging guard as isFirstTap, but for the restart button.
     */
    private boolean isFirstTapSmall = true;

    /**
     * Unit suffix with a leading space, set only by initDashboardView. Speed results append it, so
     * that method must run before any result arrives.
     */
    private String speedTestUnit;

    public SpeedTestFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy and spans view recreation, so both
        // onMessageEvent handlers can run at any time while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_speed_test, container, false);

        dashboardView = root.findViewById(R.id.dashboard_view);
        threeBounce = root.findViewById(R.id.spin_kit);
        startButton = root.findViewById(R.id.start_button);
        whewView = root.findViewById(R.id.whew_view);
        startLayout = root.findViewById(R.id.start_layout);
        phoneWorldLayout = root.findViewById(R.id.phone_world);
        speedNumberLayout = root.findViewById(R.id.speed_number);
        downloadSpeedImg = root.findViewById(R.id.download_speed_img);
        uploadSpeedImg = root.findViewById(R.id
                .upload_speed_img);
        pingSpeedTextView = root.findViewById(R.id
                .ping_speed_text);
        downloadSpeedTextView = root.findViewById(R.id
                .download_speed_text);
        uploadSpeedTextView = root.findViewById(R.id
                .upload_speed_text);
        myIPLayout = root.findViewById(R.id.my_ip);
        internalIPTextView = root.findViewById(R.id.internal_ip);
        externalIPTextView = root.findViewById(R.id.external_ip);
        closeImg = root.findViewById(R.id.close_img);
        shareImg = root.findViewById(R.id.speed_test_share_img);
        dataUsedLayout = root.findViewById(R.id.data_used);
        testTypeImg = root.findViewById(R.id.test_type);
        downloadDataUsedTextView = root.findViewById(R.id
                .download_data_used);
        uploadDataUsedTextView = root.findViewById(R.id
                .upload_data_used);
        restartButton = root.findViewById(R.id.restart_button);
        testProgress = root.findViewById(R.id.test_progress);

        // Listeners are wired only after every view lookup above. The presenter is started last so
        // that its first view calls find all fields assigned.
        initController();
        mPresenter.start();

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume passes the current time to the presenter's host-refresh check.
        mPresenter.isNeedGetHosts(new Date());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-arms the first-tap logging, so each return to the screen can log it once more.
        isFirstTap = true;
        isFirstTapSmall = true;
    }

    private void initController() {
        // Starts the idle animation; stopWhewView stops and hides it when the presenter asks.
        whewView.start();
        // Start and restart both lead to the presenter's startButtonCallback once the button
        // reports that its result has ended.
        startButton.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                mPresenter.startButtonCallback();
            }
        });
        restartButton.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                mPresenter.startButtonCallback();
            }
        });
        dashboardView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    }

    @Override
    public void showErrorDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (errorDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 0);

            builder.setTitle(getResources().getString(R.string
                    .fragment_speed_test_dialog_title));
            builder.setMessage(getResources().getString(R.string.fragment_speed_test_dialog_message));
            // OK, cancel and any dismissal all route to closeTest, so however the dialog goes away
            // the screen returns to the start layout. An OK tap also dismisses the dialog, so
            // closeTest can run more than once for a single closing.
            builder.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final
                        int id) {
                            closeTest();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    closeTest();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    closeTest();
                }
            });

            errorDialog = builder.create();
        }

        errorDialog.show();
    }

    @Override
    public boolean isActive() {
        // Lets the presenter check that the fragment is still attached before it touches views.
        return isAdded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // The message text must match this literal exactly for the presenter to fetch the host
        // list; any other message is ignored.
        switch (event.getMessage()) {
            case "GetSpeedTestHostsHandler finished":
                mPresenter.getSpeedTestHosts();
                break;
        }
    }

    @Override
    public void uploadSuccess(String speed, String dataUsed, String externalIP) {

        // Upload end drops the gauge to zero and fills the bar. The speed gets the unit appended:
        // for the default type, "12.3" becomes "12.3 Mbps". The external IP comes from the
        // presenter, while the local IP is read here.
        dashboardView.setSpeed(0);
        uploadSpeedTextView.setText(speed + speedTestUnit);
        uploadDataUsedTextView.setText(dataUsed);
        internalIPTextView.setText(NetworkUtils.getLocalIPAddress());
        externalIPTextView.setText(externalIP);
        testProgress.setProgress(progressMax);
    }

    @Override
    public void downloadSuccess(String speed, String dataUsed) {

        // Download end also zeroes the gauge and fills the bar. uploadStart then empties the bar
        // again for the upload phase.
        dashboardView.setSpeed(0);
        downloadSpeedTextView.setText(speed + speedTestUnit);
        downloadDataUsedTextView.setText(dataUsed);
        testProgress.setProgress(progressMax);
    }

    @Override
    public void pingCompleted(String avgP) {

        pingSpeedTextView.setText(avgP);
    }

    @Override
    public void pingError() {
        pingSpeedTextView.setText(ERROR_INFO);
    }

    @Override
    public void startButtonCallback() {
        // Switches from the start screen to the running-test layout. The gauge, bar and live
        // numbers are shown, while the start screen, IP panel and data-used panel are hidden.
        closeImg.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        dashboardView.setVisibility(View.VISIBLE);
        testProgress.setVisibility(View.VISIBLE);
        phoneWorldLayout.setVisibility(View.VISIBLE);
        speedNumberLayout.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.GONE);
        myIPLayout.setVisibility(View.GONE);
        dataUsedLayout.setVisibility(View.GONE);
    }

    @Override
    public void testTimeout() {

        // Buttons are reset before the layout swaps back, so the start button can be tapped again.
        // Labels and icon tints return to the same idle white defaults that pingTestStart sets.
        reset();

        startLayout.setVisibility(View.VISIBLE);
        dashboardView.setVisibility(View.GONE);
        testProgress.setVisibility(View.GONE);
        phoneWorldLayout.setVisibility(View.GONE);
        closeImg.setVisibility(View.GONE);
        shareImg.setVisibility(View.GONE);
        myIPLayout.setVisibility(View.GONE);
        dataUsedLayout.setVisibility(View.GONE);
        speedNumberLayout.setVisibility(View.GONE);
        pingSpeedTextView.setText(getResources().getString(R.string.fragment_speed_test_ping));
        downloadSpeedTextView.setText(getResources().getString(R.string
                .fragment_speed_test_download));
        uploadSpeedTextView.setText(getResources().getString(R.string
                .fragment_speed_test_upload));
        downloadSpeedImg.setColorFilter(getResources().getColor(R.color.colorWhite));
        uploadSpeedImg.setColorFilter(getResources().getColor(R.color.colorWhite));
        downloadSpeedTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        uploadSpeedTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        Toast.makeText(mActivity, getResources().getString(R.string.toast_test_timeout), Toast
                .LENGTH_LONG).show();
    }

    @Override
    public void testCompleted() {

        // Switches to the results layout: IP, data-used and restart are visible, and the gauge and
        // start screen are hidden. The rest of the method updates rating counters and may prompt
        // for a rating.
        reset();
        myIPLayout.setVisibility(View.VISIBLE);
        dataUsedLayout.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.GONE);
        dashboardView.setVisibility(View.GONE);
        testProgress.setVisibility(View.GONE);
        phoneWorldLayout.setVisibility(View.GONE);

        // 更新评分统计
        RateHelper rateHelper = RateHelper.instance;
        if (rateHelper != null) {
            Context rateContext = rateHelper.appContext;
            if (rateContext != null) {
                // The counter restarts at 1 when the helper asks for a reset; otherwise it is the
                // stored count plus one, so a stored 4 becomes 5.
                int connectCount = rateHelper.shouldResetConnectCount()
                    ? 1 : storedConnectCount(RateHelper.instance.appContext) + 1;
                SharedPreferences.Editor editor =
                    rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                editor.putInt("android_rate_connect_count", connectCount);
                // apply updates the in-memory preferences at once, so the later read of the count
                // in shouldShow already includes this test.
                editor.apply();

                long installDate = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                    .getLong("android_rate_install_date", 0L);
                // Whole days since the stored install time, by integer division: 3.5 days in
                // milliseconds gives 3.
                int lastConnectDate = (int) ((new Date().getTime() - installDate) / DateUtils.DAY_IN_MILLIS);
                SharedPreferences.Editor dateEditor =
                    rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                dateEditor.putInt("android_rate_last_connect_date", lastConnectDate);
                dateEditor.apply();

                // The after-click counter grows only when both flags are true. The never-show flag
                // counts as true when its key is absent.
                if (RateHelper.instance.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_click_greater_than_threshold", false)
                    && RateHelper.instance.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_never_show_share_dialog", true)) {
                    int countAfterClick = rateContext
                        .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getInt("android_rate_connect_count_after_click", 0) + 1;
                    SharedPreferences.Editor clickEditor =
                        rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                    clickEditor.putInt("android_rate_connect_count_after_click", countAfterClick);
                    clickEditor.apply();
                }
            }
        }

        // 满足条件时显示评分对话框
        if (mActivity instanceof FragmentActivity) {
            RateHelper helper = RateHelper.instance;
            // Because && binds tighter than ||, the debug flag alone is enough. Otherwise three
            // things must all hold: the agree flag (default true), an SDK version missing from
            // excludedSdkVersions, and a stored count exactly equal to promptCount. binarySearch
            // needs that array sorted ascending; a negative result means the version is not
            // listed. With promptCount 5, only the test that brings the count to 5 prompts.
            boolean shouldShow = helper != null && (helper.debug
                || helper.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                    .getBoolean("android_rate_is_agree_show_dialog", true)
                && Arrays.binarySearch(helper.excludedSdkVersions, Build.VERSION.SDK_INT) < 0
                && storedConnectCount(helper.appContext) == helper.promptCount);
            if (shouldShow) {
                boolean allowed = false;
                String networkCountryIso;
                // Any failure reading the network country counts as null, which passes the country
                // check below.
                try {
                    TelephonyManager telephonyManager =
                        (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        networkCountryIso = telephonyManager.getNetworkCountryIso();
                    } else {
                        networkCountryIso = null;
                    }
                } catch (Exception e) {
                    networkCountryIso = null;
                }
                // The prompt is withheld when the network country code equals "id", ignoring case;
                // a null code passes.
                if (!"id".equalsIgnoreCase(networkCountryIso)) {
                    String language = ConfigurationCompat.getLocales(mActivity.getResources().getConfiguration())
                        .get(0).getLanguage();
                    String country = ConfigurationCompat.getLocales(mActivity.getResources().getConfiguration())
                        .get(0).getCountry();
                    // The prompt is also withheld when the first configured locale pairs one of
                    // the three listed languages with country "id".
                    boolean excludedLocale = ("jv".equalsIgnoreCase(language)
                        || "in".equalsIgnoreCase(language)
                        || "su".equalsIgnoreCase(language))
                        && "id".equalsIgnoreCase(country);
                    if (!excludedLocale) {
                        String simOperator;
                        // Without phone-state access, both operators stay null and cannot exclude
                        // the prompt.
                        if (CarrierUtils.canReadPhoneState(mActivity)) {
                            try {
                                TelephonyManager telephonyManager =
                                    (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    simOperator = telephonyManager.getSimOperator();
                                } else {
                                    // With no telephony service the operator is empty, which
                                    // TextUtils.isEmpty treats the same as null.
                                    simOperator = "";
                                }
                            } catch (Exception e) {
                                simOperator = null;
                            }
                        } else {
                            simOperator = null;
                        }
                        String networkOperator = null;
                        if (CarrierUtils.canReadPhoneState(mActivity)) {
                            try {
                                TelephonyManager telephonyManager =
                                    (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    networkOperator = telephonyManager.getNetworkOperator();
                                } else {
                                    networkOperator = "";
                                }
                            } catch (Exception e) {
                                // 忽略
                            }
                        }
                        // Excluded when either operator code is non-empty and listed in
                        // excludedOperators. Each side needs a value, so a missing code never
                        // matches.
                        boolean excludedOperator = !TextUtils.isEmpty(simOperator)
                            && Arrays.asList(CarrierUtils.excludedOperators).contains(simOperator)
                            || !TextUtils.isEmpty(networkOperator)
                            && Arrays.asList(CarrierUtils.excludedOperators).contains(networkOperator);
                        if (!excludedOperator) {
                            allowed = true;
                        }
                    }
                }
                if (allowed) {
                    FragmentActivity hostActivity = (FragmentActivity) mActivity;
                    // Re-reads the shared instance and skips a finishing activity before showing
                    // the dialog.
                    if (RateHelper.instance != null && !hostActivity.isFinishing()) {
                        RateHelper.instance.showDialog(hostActivity);
                    }
                }
            }
        }
    }

    /**
     * The completed tests that the rating prompt has counted so far.
     */
    private static int storedConnectCount(Context context) {
        // A missing key reads as 0, so the first completed test stores 1.
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
            .getInt("android_rate_connect_count", 0);
    }

    @Override
    public void uploadError() {
        // A failure sets both upload fields to the placeholder and shows a short toast.
        uploadSpeedTextView.setText(ERROR_INFO);
        uploadDataUsedTextView.setText(ERROR_INFO);
        Toast.makeText(mActivity, getResources().getString(R.string.toast_upload_error), Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void downloadError() {
        downloadSpeedTextView.setText(ERROR_INFO);
        downloadDataUsedTextView.setText(ERROR_INFO);
        Toast.makeText(mActivity, getResources().getString(R.string.toast_download_error), Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void uploadStart() {
        // Upload recolours the gauge, spinner, icon and text to purple, and restarts the bar at 0
        // with a purple fill. The maximum set by initTestProgress is kept, so upload gets the same
        // number of steps as download.
        dashboardView.setStartColor(Color.rgb(238, 130, 238));
        dashboardView.setEndColor(Color.rgb(148, 0, 211));
        threeBounce.setRotation(0);
        threeBounce.setColor(getResources().getColor(R.color.colorPurple));
        uploadSpeedImg.setColorFilter(getResources().getColor(R.color.colorPurple));
        uploadSpeedTextView.setTextColor(getResources().getColor(R.color.colorPurple));
        dashboardView.setTextColor(getResources().getColor(R.color.colorPurple));
        progress = 0;
        testProgress.setProgress(progress);
        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(getResources().getColor
                (R.color.colorPurple)), Gravity.START, ClipDrawable.HORIZONTAL);
        testProgress.setProgressDrawable(drawable);
    }

    @Override
    public void downloadStart() {
        dashboardView.setStartColor(Color.rgb(135, 206, 250));
        dashboardView.setEndColor(Color.rgb(0, 0, 255));
        dashboardView.setSpeed(0);
        // The spinner is turned 180 degrees for download and 0 for upload.
        threeBounce.setRotation(180);
        threeBounce.setColor(getResources().getColor(R.color.colorBlue));
        downloadSpeedImg.setColorFilter(getResources().getColor(R.color.colorBlue));
        downloadSpeedTextView.setTextColor(getResources().getColor(R.color.colorBlue));
        dashboardView.setTextColor(getResources().getColor(R.color.colorBlue));
    }

    @Override
    public void pingTestStart() {
        // Clears earlier results before the ping starts: panels are hidden, labels get their
        // placeholder text, and tints go back to white.
        closeImg.setVisibility(View.GONE);
        shareImg.setVisibility(View.GONE);
        myIPLayout.setVisibility(View.GONE);
        dataUsedLayout.setVisibility(View.GONE);
        speedNumberLayout.setVisibility(View.GONE);
        pingSpeedTextView.setText(getResources().getString(R.string.fragment_speed_test_ping));
        downloadSpeedTextView.setText(getResources().getString(R.string
                .fragment_speed_test_download));
        uploadSpeedTextView.setText(getResources().getString(R.string
                .fragment_speed_test_upload));
        downloadSpeedImg.setColorFilter(getResources().getColor(R.color.colorWhite));
        uploadSpeedImg.setColorFilter(getResources().getColor(R.color.colorWhite));
        downloadSpeedTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        uploadSpeedTextView.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexedLabel event) {
        // Only connectivity events whose index is TYPE_WIFI restart host fetching; other network
        // types are ignored.
        if (event.index == ConnectivityManager.TYPE_WIFI) {
            Log.d(TAG, "onNetEvent: " + event.label);
            mPresenter.startGetSpeedTestHostsHandler();
        }
    }


    private void reset() {
        // Returns both submit buttons to their initial state. Every path back to the start or
        // results layout calls this first.
        startButton.reset();
        restartButton.reset();
    }

    @Override
    public void setTestTypeImage(int testType) {
        // 2, 3 and 4 are the mobile network generations; anything else shows Wi-Fi
        switch (testType) {
            case 2:
                testTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_2g));
                break;
            case 3:
                testTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_3g));
                break;
            case 4:
                testTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_4g));
                break;
            default:
                testTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_white_24dp));
                break;
        }
    }

    @Override
    public void stopWhewView() {

        // The guard means a second call leaves the already hidden view alone.
        if (whewView.isStarting()) {
            whewView.stop();
            whewView.setVisibility(View.GONE);
        }

    }

    @Override
    public void getServerTimeout() {

        // Buttons are reset so the user can tap start again after the no-connection toast.
        reset();
        Toast.makeText(mActivity.getApplicationContext(), getResources().getString(R.string
                .toast_no_connection), Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void connectError() {
        Toast.makeText(mActivity, getResources().getString(R.string.toast_connect_error)
                , Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        // Only a MainActivity host supplies the presenter, and onCreateView and the click handlers
        // need it.
        if (context instanceof MainActivity) {
            ((MainActivity) context).getSpeedTestComponent().injectFragment(this);
        }
        super.onAttach(context);
        // The cast requires the attaching context to be an Activity.
        mActivity = (Activity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any error dialog and stops the presenter; the null check covers a host that
        // injected nothing.
        if (errorDialog != null) {
            errorDialog.cancel();
        }
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_img:
                // Close stops the running test in the presenter before the view resets itself.
                mPresenter.stop();
                closeTest();
                break;
            case R.id.start_button:

                // Every start tap logs the multi-tap event; only the first tap since onStop also
                // logs the first-tap event.
                FirebaseLogUtils.log("X_multi_tap");
                if (isFirstTap) {
                    isFirstTap = false;
                    FirebaseLogUtils.log("X_firsttap");
                }

                mPresenter.clickStartButton();

                break;
            case R.id.restart_button:

                // Restart taps log the same multi-tap event as start, plus their own one-time
                // event.
                FirebaseLogUtils.log("X_multi_tap");

                if (isFirstTapSmall) {
                    isFirstTapSmall = false;
                    FirebaseLogUtils.log("X_small_tap");
                }
                mPresenter.clickStartButton();
                break;
            case R.id.speed_test_share_img:
                IntentUtils.shareXSpeed(mActivity);
                break;
        }
    }

    @Override
    public void closeTest() {

        // Resets the view buttons and the presenter state, then shows only the start layout.
        // Unlike testTimeout, it also hides the restart button.
        reset();

        mPresenter.reset();

        startLayout.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);
        dashboardView.setVisibility(View.GONE);
        testProgress.setVisibility(View.GONE);
        phoneWorldLayout.setVisibility(View.GONE);
        closeImg.setVisibility(View.GONE);
        shareImg.setVisibility(View.GONE);
        myIPLayout.setVisibility(View.GONE);
        dataUsedLayout.setVisibility(View.GONE);
        speedNumberLayout.setVisibility(View.GONE);


    }

    @Override
    public void initDashboardView(int testType) {
        // Scale, unit and maximum are chosen by network generation: 2 gives kb/s up to 50, 3 gives
        // kb/s up to 500, and any other value gives Mbps up to 100, each with its matching label
        // array.
        String[] scaleStrArray;
        float maxNum;
        switch (testType) {

            case 2:
                speedTestUnit = " kb/s";
                maxNum = 50;
                scaleStrArray = getResources().getStringArray(R.array.array50);
                break;
            case 3:
                speedTestUnit = " kb/s";
                maxNum = 500;
                scaleStrArray = getResources().getStringArray(R.array.array500);
                break;
            default:
                speedTestUnit = " Mbps";
                maxNum = 100;
                scaleStrArray = getResources().getStringArray(R.array.array100);
                break;
        }
        dashboardView.setScaleStrArray(scaleStrArray);
        // The gauge shows the unit without the leading space used for results, for example "Mbps".
        dashboardView.setText(speedTestUnit.trim());
        dashboardView.setTextColor(getResources().getColor(R.color.colorWhite));
        dashboardView.setSpeed(0);
        dashboardView.setMaxNum(maxNum);
    }

    @Override
    public void initTestProgress(int testType) {

        progress = 0;

        // Bar steps per type: 1000 for 2, 750 for 3, and 500 otherwise. Each setProgress call adds
        // one step.
        switch (testType) {
            case 2:
                progressMax = 1000;
                break;
            case 3:
                progressMax = 750;
                break;
            default:
                progressMax = 500;
                break;
        }
        testProgress.setMax(progressMax);
        testProgress.setProgress(progress);
        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(getResources().getColor
                (R.color.colorBlue)), Gravity.START, ClipDrawable.HORIZONTAL);
        testProgress.setProgressDrawable(drawable);
    }

    @Override
    public void setSpeed(float speed) {
        dashboardView.setSpeed(speed);
    }

    @Override
    public void setProgress() {
        // Post-increment writes the current value, then advances it. After initTestProgress the
        // first call sets 0 and the second sets 1; ProgressBar clamps values above progressMax.
        testProgress.setProgress(progress++);
    }

    @Override
    public void startButton(boolean succeeded) {
        // Hands the outcome to the button and hides the start screen. The button's result-end
        // listener later calls the presenter.
        startButton.doResult(succeeded);
        startLayout.setVisibility(View.GONE);
    }

    @Override
    public void restartButton(boolean succeeded) {
        restartButton.doResult(succeeded);
        // The restart button is hidden right after it receives its result.
        restartButton.setVisibility(View.GONE);
    }
}
