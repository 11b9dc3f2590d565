/*
 * Renders the speed test screen and acts as the view for a presenter. The presenter is taken from
 * the hosting MainActivity's component in onAttach and drives the dashboard gauge, progress bar,
 * texts and layouts through the SpeedTestView callbacks, while button clicks go back to it as
 * startTests or cancel calls. The fields progress, maxProgress and speedUnit are state shared
 * between those callbacks, so setProgressMax and setScaleForMode set them up before progress is
 * shown. Between onCreate and onDestroy the fragment is registered on EventBus and forwards
 * network and host-list events to the presenter. After a finished test it updates rating counters
 * and may open a rating dialog.
 */
package app.speedtest.ui;

import a.t.a0;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.rating.ui.RateHelper;
import app.speedtest.di.ResultComponent;
import app.util.model.IndexedLabel;
import app.util.model.LabelledTarget;
import app.speedtest.util.CarrierUtils;
import app.speedtest.util.EventLogger;
import app.speedtest.util.SpeedTestLog;
import app.speedtest.util.hosts.SpeedTestHosts;
import app.speedtest.util.hosts.SpeedTestHostsHandler;

import com.github.ybq.android.spinkit.SpinKitView;
import com.albevo.xspeed.App;
import com.albevo.xspeed.R;
import com.albevo.xspeed.dashboardview.view.DashboardView;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.speedtest.animation.WhewAnimation;
import com.albevo.xspeed.speedtest.service.SpeedTestService;
import com.albevo.xspeed.speedtest.widget.SubmitButton;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 速度测试UI界面
 */
public class SpeedTestFragment extends Fragment implements View.OnClickListener, SpeedTestView {

    /**
     * True until the start button's first click in the current visible session logs X_firsttap;
     * onStop sets it back to true so the next session logs it again.
     */
    public boolean                firstTapLogged = true;
    /**
     * Same one-shot flag for the stop button and its X_small_tap event, also re-armed in onStop.
     */
    public boolean                multiTapLogged = true;
    public RelativeLayout         mainLayout;
    public SubmitButton           startButton;
    public SubmitButton           stopButton;
    public DashboardView          dashboardView;
    public TextView               ipText;
    public TextView               ispText;
    public Activity               activity;
    public SpeedTestPresenter     presenter;
    public SpinKitView            spinner;
    public ImageButton            cancelButton;
    public ImageButton            helpButton;
    public WhewAnimation          animation;
    public ImageView              leftIcon;
    public ImageView              rightIcon;
    public TextView               uploadText;
    public TextView               downloadText;
    public TextView               downloadSpeedText;
    public LinearLayout           ipLayout;
    public LinearLayout           networkLayout;
    public TextView               uploadInfoText;
    public TextView               downloadInfoText;
    public ProgressBar            speedProgress;
    /**
     * Set only by setScaleForMode, with a leading space so it can be appended straight to a number
     * ("12.5" + " Mbps"); before that call it is null, and Java string concatenation would append
     * the text "null".
     */
    public String                 speedUnit;
    /**
     * Current bar step, set to 0 by resetTestState and setProgressMax and advanced by
     * incrementProgress.
     */
    public int                    progress;
    /**
     * Bar maximum chosen per mode in setProgressMax; showUploadProgress and showDownloadProgress
     * jump the bar straight to it.
     */
    public int                    maxProgress;
    public LinearLayout           progressLayout;
    public LinearLayout           statusLayout;
    public ImageView              connectionIcon;
    /**
     * Built lazily once by showNetworkDialog and reused afterwards; onDetach cancels it.
     */
    public AlertDialog            networkDialog;
    public ImageView              speedIcon;
    public ImageView              uploadIcon;


    /**
     * {@inheritDoc} 重置测试状态
     */
    @Override
    public void resetTestState() {
        // All of these colours come from resource ids, and one id feeds the gauge start colour,
        // spinner, right icon, status text and gauge text, so they change together.
        dashboardView.setStartColor(getResources().getColor(2131099709));
        dashboardView.setEndColor(getResources().getColor(2131099710));
        spinner.setRotation(0);
        spinner.setColor(getResources().getColor(2131099709));
        rightIcon.setColorFilter(getResources().getColor(2131099709));
        downloadSpeedText.setTextColor(getResources().getColor(2131099709));
        dashboardView.setTextColor(getResources().getColor(2131099709));

        // Progress returns to 0 and the bar gets a fresh ClipDrawable; ProgressBar sets the
        // drawable's level from progress/max, and the ClipDrawable reveals that fraction
        // horizontally from the start edge.
        progress = 0;
        speedProgress.setProgress(progress);
        ClipDrawable pgDrawable1 =
            new ClipDrawable(new ColorDrawable(getResources().getColor(2131099709)),
                Gravity.START, ClipDrawable.HORIZONTAL);
        speedProgress.setProgressDrawable(pgDrawable1);

        speedIcon.setColorFilter(getResources().getColor(2131099709));
        uploadIcon.setColorFilter(getResources().getColor(2131099711));
    }

    /**
     * {@inheritDoc} 显示网络不可用
     */
    @Override
    public void onNetworkUnavailable(boolean showToast) {
        // Buttons are reset in every case; only the toast depends on showToast.
        resetButtons();

        if (showToast) {
            Toast.makeText(activity.getApplicationContext(),
                getResources().getString(2131689615), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc} 设置表盘刻度
     */
    @Override
    public void setScaleForMode(int mode) {
        String[] modeStrings;
        float modeMax;
        // Change the scale and labels depending on the mode
        if (mode == 2) {
            speedUnit = " kb/s";
            modeStrings = getResources().getStringArray(2130903041);
            modeMax = 50.0f;
        } else if (mode == 3) {
            speedUnit = " kb/s";
            modeStrings = getResources().getStringArray(2130903042);
            modeMax = 500.0f;
        } else {
            speedUnit = " Mbps";
            modeStrings = getResources().getStringArray(2130903040);
            modeMax = 100.0f;
        }
        dashboardView.setScaleStrArray(modeStrings);
        // The unit is trimmed for the gauge label, so " Mbps" shows as "Mbps", while the spaced
        // form stays in speedUnit for the text views.
        dashboardView.setText(speedUnit.trim());
        dashboardView.setTextColor(getResources().getColor(2131099711));
        // The needle is put back to 0 before the new maximum is applied.
        dashboardView.setSpeed(0);
        dashboardView.setMaxNum(modeMax);
    }

    /**
     * {@inheritDoc} 显示连接错误
     */
    @Override
    public void showConnectError() {
        Toast.makeText(activity, getResources().getString(2131689612), Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * 设置开始按钮状态
     */
    @Override
    public void setStartLoading(boolean isLoading) {
        // The main layout is hidden whatever isLoading is; only the button's result display
        // follows the flag.
        startButton.showResult(isLoading);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * 设置停止按钮状态
     */
    @Override
    public void setStopLoading(boolean isLoading) {
        // stopButton is hidden regardless of isLoading; only its result display follows the flag.
        stopButton.showResult(isLoading);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc} 显示上传进度
     */
    @Override
    public void showUploadProgress(String speed, String ms) {
        // The gauge drops to 0 and the bar is filled to maxProgress, while the figure stays in the
        // text view with the unit appended, e.g. "3.2" becomes "3.2 Mbps" in Mbps mode.
        dashboardView.setSpeed(0f);
        uploadText.setText(speed + speedUnit);
        uploadInfoText.setText(ms);
        speedProgress.setProgress(maxProgress);
    }

    /**
     * {@inheritDoc} 显示下载进度
     */
    @Override
    public void showDownloadProgress(String speed, String ms) {
        // Mirrors showUploadProgress for the download fields: needle to 0, bar full, speed plus
        // unit and the timing text shown.
        dashboardView.setSpeed(0f);
        downloadSpeedText.setText(speed + speedUnit);
        downloadInfoText.setText(ms);
        speedProgress.setProgress(maxProgress);
    }

    /**
     * {@inheritDoc} 显示上传错误
     */
    @Override
    public void showUploadError() {
        // Both fields show "--" so no stale figure remains beside the error toast.
        uploadText.setText("--");
        uploadInfoText.setText("--");

        Toast.makeText(activity, getResources().getString(2131689613), Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * {@inheritDoc} 显示下载错误
     */
    @Override
    public void showDownloadError() {
        downloadSpeedText.setText("--");
        downloadInfoText.setText("--");

        Toast.makeText(activity, getResources().getString(2131689617), Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * {@inheritDoc} 重置下载文本
     */
    @Override
    public void resetDownloadText() {
        downloadText.setText("--");
    }

    /**
     * {@inheritDoc} 显示准备状态
     */
    @Override
    public void showReadyState() {
        // Shows the test widgets (cancel and help buttons, gauge, bar, status) and hides the start
        // area and the IP and network panels; showStoppedState and showErrorState reverse this.
        cancelButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        dashboardView.setVisibility(View.VISIBLE);
        speedProgress.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);

        mainLayout.setVisibility(View.GONE);
        ipLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc} 设置速度
     */
    @Override
    public void setSpeed(float speed) {
        dashboardView.setSpeed(speed);
    }

    /**
     * {@inheritDoc} 设置ip信息
     */
    @Override
    public void showIpInfo(String ispInfo) {
        // Hides the same panels and restores the same texts and colours as showErrorState, then
        // fills in the local IP address and the ISP text.
        cancelButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        ipLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);

        downloadText.setText(getResources().getString(2131689534));
        uploadText.setText(getResources().getString(2131689531));
        downloadSpeedText.setText(getResources().getString(2131689537));
        leftIcon.setColorFilter(getResources().getColor(2131099711));
        rightIcon.setColorFilter(getResources().getColor(2131099711));
        uploadText.setTextColor(getResources().getColor(2131099711));
        downloadSpeedText.setTextColor(getResources().getColor(2131099711));

        // Stays null when no address is found or Wi-Fi is off; TextView.setText(null) then shows
        // empty text.
        String ipAddress = null;
        // Which source is used depends only on a0.h(): false walks the network interfaces, true
        // asks the WifiManager.
        if (!a0.h()) {
            // 取第一个非回环、非链路本地地址
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                search:
                while (interfaces.hasMoreElements()) {
                    Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        // The first address that is neither loopback nor link-local wins, IPv4 or
                        // IPv6, in the order interfaces and addresses are enumerated; the labelled
                        // break leaves both loops at once.
                        if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                            ipAddress = address.getHostAddress();
                            break search;
                        }
                    }
                }
            } catch (SocketException e) {
                // 无可用地址
            }
        } else {
            WifiManager wifiManager =
                (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi address is read only when the manager exists and Wi-Fi is enabled;
            // otherwise ipAddress stays null.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                // WifiManager returns the IPv4 address as an int with the first octet in the
                // lowest byte, so bytes are taken from low to high: 0x0101A8C0 yields 192.168.1.1.
                // The & 0xff mask also strips the sign bits that the arithmetic shift copies in.
                ipAddress = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "."
                    + (ip >> 24 & 0xff);
            }
        }
        ipText.setText(ipAddress);
        ispText.setText(ispInfo);
    }

    /**
     * {@inheritDoc} 设置连接图标
     */
    @Override
    public void setConnectionIcon(int mode) {
        // Modes 2, 3 and 4 each map to their own drawable; any other mode, including 0 or negative
        // values, falls to the default icon.
        switch (mode) {
            case 2:
                connectionIcon.setImageDrawable(
                    getResources().getDrawable(2131230829));
                break;
            case 3:
                connectionIcon.setImageDrawable(
                    getResources().getDrawable(2131230830));
                break;
            case 4:
                connectionIcon.setImageDrawable(
                    getResources().getDrawable(2131230831));
                break;
            default:
                connectionIcon.setImageDrawable(
                    getResources().getDrawable(2131230857));
        }
    }

    /**
     * {@inheritDoc} 显示状态
     */
    @Override
    public void showStatus(String status) {
        downloadText.setText(status);
    }

    /**
     * {@inheritDoc} 假如界面显示中
     */
    @Override
    public boolean isActive() {
        // Returns Fragment.isAdded(), true from attachment to an activity until removal.
        return isAdded();
    }

    /**
     * 重置按钮状态
     */
    public final void resetButtons() {
        // Both SubmitButtons are reset together; onNetworkUnavailable, onTestFinished,
        // showErrorState and showStoppedState all start with this call.
        startButton.reset();
        stopButton.reset();
    }

    /**
     * {@inheritDoc} 进度条+1
     */
    @Override
    public void incrementProgress() {
        // The bar receives the value before the increment: with progress 0 the bar is set to 0 and
        // the field becomes 1, so the bar trails the field by one step.
        speedProgress.setProgress(progress++);
    }

    /**
     * {@inheritDoc} 显示对话框, 任何操作后进入停止状态
     */
    @Override
    public void showNetworkDialog() {
        // Built once against activity and reused on later calls.
        if (networkDialog == null) {
            // Every way out, OK, cancel or dismissal, leads to showStoppedState; pressing OK also
            // dismisses the dialog, so showStoppedState can run twice for one close, and it only
            // resets buttons, cancels presenter callbacks and sets visibilities.
            networkDialog = new AlertDialog.Builder(activity)
                .setTitle(getResources().getString(2131689530))
                .setMessage(getResources().getString(2131689529))
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> showStoppedState())
                .setOnCancelListener(dialog -> showStoppedState())
                .setOnDismissListener(dialog -> showStoppedState())
                .create();
        }
        networkDialog.show();
    }

    /**
     * {@inheritDoc} 测试结束
     */
    @Override
    public void onTestFinished() {
        // Shows the result panels (IP info, network, stop button) and hides the start area, gauge
        // and progress bar.
        resetButtons();
        ipLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        dashboardView.setVisibility(View.GONE);
        speedProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // 更新评分统计
        RateHelper rateHelper = RateHelper.instance;
        // Rating bookkeeping runs only when a RateHelper instance exists and has a context; every
        // value goes to the private preferences file "android_rate_pref_file".
        if (rateHelper != null) {
            Context rateContext = rateHelper.context;
            if (rateContext != null) {
                // The connect count restarts at 1 when shouldResetConnectCount() is true;
                // otherwise it is one more than a0.a(context).
                int connectCount = rateHelper.shouldResetConnectCount()
                    ? 1 : a0.a(RateHelper.instance.context) + 1;
                SharedPreferences.Editor editor =
                    rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                editor.putInt("android_rate_connect_count", connectCount);
                editor.apply();

                Context dateContext = RateHelper.instance.context;
                // The last-connect date key gets a0.a(a0.b(context)), written with its own editor
                // after the count.
                int lastConnectDate = a0.a(a0.b(dateContext));
                SharedPreferences.Editor dateEditor =
                    dateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                dateEditor.putInt("android_rate_last_connect_date", lastConnectDate);
                dateEditor.apply();

                // The after-click counter grows only when the click-threshold flag is true
                // (default false) and the never-show-share flag is true (default true); a stored 2
                // becomes 3, a missing value becomes 1.
                if (RateHelper.instance.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_click_greater_than_threshold", false)
                    && RateHelper.instance.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_never_show_share_dialog", true)) {
                    Context clickContext = RateHelper.instance.context;
                    int countAfterClick = clickContext
                        .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getInt("android_rate_connect_count_after_click", 0) + 1;
                    SharedPreferences.Editor clickEditor =
                        clickContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                    clickEditor.putInt("android_rate_connect_count_after_click", countAfterClick);
                    clickEditor.apply();
                }
            }
        }

        // 满足条件时显示评分对话框
        if (activity instanceof FragmentActivity) {
            // The rating check needs a FragmentActivity host because showRateDialog is given one.
            RateHelper helper = RateHelper.instance;
            // By operator precedence this is debug OR (agree flag, default true, AND SDK_INT not
            // in excludedSdkVersions AND a0.a(context) equal to connectThreshold); the equality
            // means only the exact count qualifies, not higher ones. Arrays.binarySearch gives a
            // meaningful result only if excludedSdkVersions is sorted ascending.
            boolean shouldShow = helper != null && (helper.debug
                || helper.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                    .getBoolean("android_rate_is_agree_show_dialog", true)
                && Arrays.binarySearch(helper.excludedSdkVersions, Build.VERSION.SDK_INT) < 0
                && a0.a(helper.context) == helper.connectThreshold);
            if (shouldShow) {
                boolean allowed = false;
                String networkCountryIso;
                // A missing TelephonyManager or any exception leaves the network country null,
                // which passes the next check.
                try {
                    TelephonyManager telephonyManager =
                        (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        networkCountryIso = telephonyManager.getNetworkCountryIso();
                    } else {
                        networkCountryIso = null;
                    }
                } catch (Exception e) {
                    networkCountryIso = null;
                }
                // A network country of "id" blocks the dialog outright.
                if (!"id".equalsIgnoreCase(networkCountryIso)) {
                    String language = a0.c(activity).getLanguage();
                    String country = a0.c(activity).getCountry();
                    // The locale is blocked only when its country is "id" and its language is jv,
                    // in or su; other languages with that country pass.
                    boolean excludedLocale = ("jv".equalsIgnoreCase(language)
                        || "in".equalsIgnoreCase(language)
                        || "su".equalsIgnoreCase(language))
                        && "id".equalsIgnoreCase(country);
                    if (!excludedLocale) {
                        String simOperator;
                        // SIM operator is null without phone-state permission or on an exception,
                        // and empty when no TelephonyManager exists; either way TextUtils.isEmpty
                        // lets it through the operator check below.
                        if (CarrierUtils.canReadPhoneState(activity)) {
                            try {
                                TelephonyManager telephonyManager =
                                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    simOperator = telephonyManager.getSimOperator();
                                } else {
                                    simOperator = "";
                                }
                            } catch (Exception e) {
                                simOperator = null;
                            }
                        } else {
                            simOperator = null;
                        }
                        // Network operator follows the same rules, except that an exception leaves
                        // it at its initial null.
                        String networkOperator = null;
                        if (CarrierUtils.canReadPhoneState(activity)) {
                            try {
                                TelephonyManager telephonyManager =
                                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    networkOperator = telephonyManager.getNetworkOperator();
                                } else {
                                    networkOperator = "";
                                }
                            } catch (Exception e) {
                                // 忽略
                            }
                        }
                        // && binds tighter than ||, so the device is excluded when either the
                        // non-empty SIM operator or the non-empty network operator appears in
                        // CarrierUtils.excludedOperators.
                        boolean excludedOperator = !TextUtils.isEmpty(simOperator)
                            && Arrays.asList(CarrierUtils.excludedOperators).contains(simOperator)
                            || !TextUtils.isEmpty(networkOperator)
                            && Arrays.asList(CarrierUtils.excludedOperators).contains(networkOperator);
                        if (!excludedOperator) {
                            allowed = true;
                        }
                    }
                }
                // allowed is true only after the country, locale and operator checks have all
                // passed in turn.
                if (allowed) {
                    FragmentActivity hostActivity = (FragmentActivity) activity;
                    // The dialog is not opened on a finishing host or once the RateHelper instance
                    // is gone.
                    if (RateHelper.instance != null && !hostActivity.isFinishing()) {
                        RateHelper.instance.showRateDialog(hostActivity);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc} 播放动图
     */
    @Override
    public void playAnimation() {
        // Delegates to animation.detach with this fragment; onDetach and the cancel button reach
        // it through the presenter's view.
        animation.detach(this);
    }

    /**
     * {@inheritDoc} 设置进度条最大进度
     */
    @Override
    public void setProgressMax(int mode) {
        // Mode 2 gives a 1000-step bar, mode 3 750 and any other mode 500; with 500 steps each
        // incrementProgress call advances the bar by 0.2 %.
        progress = 0;

        // 最大进度取决于模式
        if (mode == 2) {
            maxProgress = 1000;
        } else if (mode == 3) {
            maxProgress = 750;
        } else {
            maxProgress = 500;
        }
        speedProgress.setMax(maxProgress);
        speedProgress.setProgress(progress);
        // The fill colour is set with its own ClipDrawable, so resetTestState and setProgressMax
        // each replace the other's drawable.
        ClipDrawable pgDrawable =
            new ClipDrawable(new ColorDrawable(getResources().getColor(2131099697)), Gravity.START,
                ClipDrawable.HORIZONTAL);
        speedProgress.setProgressDrawable(pgDrawable);
    }

    /**
     * {@inheritDoc} 显示错误界面
     */
    @Override
    public void showErrorState() {
        // Returns to the start area with every test and result panel hidden, restores the idle
        // texts and colours as showIpInfo does, then shows a long toast.
        resetButtons();

        mainLayout.setVisibility(View.VISIBLE);
        dashboardView.setVisibility(View.GONE);
        speedProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        ipLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        downloadText.setText(getResources().getString(2131689534));
        uploadText.setText(getResources().getString(2131689531));
        downloadSpeedText.setText(getResources().getString(2131689537));
        leftIcon.setColorFilter(getResources().getColor(2131099711));
        rightIcon.setColorFilter(getResources().getColor(2131099711));
        uploadText.setTextColor(getResources().getColor(2131099711));
        downloadSpeedText.setTextColor(getResources().getColor(2131099711));

        Toast.makeText(activity, getResources().getString(2131689616), Toast.LENGTH_LONG)
            .show();
    }

    /**
     * {@inheritDoc} 设置空闲主题
     */
    @Override
    public void setIdleTheme() {
        // Turns the spinner to 180 degrees, where resetTestState sets 0, and switches the gauge
        // gradient, texts and icons to a second set of colour ids.
        dashboardView.setStartColor(getResources().getColor(2131099699));
        dashboardView.setEndColor(getResources().getColor(2131099698));
        dashboardView.setSpeed(0);
        spinner.setRotation(180);
        spinner.setColor(getResources().getColor(2131099697));
        leftIcon.setColorFilter(getResources().getColor(2131099697));
        uploadText.setTextColor(getResources().getColor(2131099697));
        dashboardView.setTextColor(getResources().getColor(2131099697));
        speedIcon.setColorFilter(getResources().getColor(2131099711));
        uploadIcon.setColorFilter(getResources().getColor(2131099697));
    }

    /**
     * 显示测试停止
     */
    public void showStoppedState() {
        // Also reached from the network dialog listeners and the cancel button; presenter
        // callbacks are cancelled before the start area is shown and the test and result panels
        // hidden.
        resetButtons();
        ((SpeedTestPresenter2) presenter).cancelCallbacks();
        mainLayout.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        dashboardView.setVisibility(View.GONE);
        speedProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        ipLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        // presenter comes from MainActivity's presenter, cast to ResultComponent, through its
        // serviceProvider; other hosts leave it unset. Later code casts presenter to
        // SpeedTestPresenter2, so the provider must supply that type or a ClassCastException
        // follows.
        if (context instanceof MainActivity) {
            final ResultComponent component = (ResultComponent) ((MainActivity) context).getPresenter();
            presenter = component.serviceProvider.get();
        }
        super.onAttach(context);
        // activity is kept for the toasts, dialogs and system services used throughout the class.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with unregister in onDestroy, so both subscriber methods receive
        // events for the fragment's whole created lifetime.
        super.onCreate(savedInstanceState);
        // EventBus: 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every widget field first, since the view callbacks
        // dereference these fields.
        View view = inflater.inflate(2131492916, container, false);
        dashboardView = (DashboardView) view.findViewById(R.id.dashboard_box);
        spinner = (SpinKitView) view.findViewById(R.id.spin_kit);
        startButton = (SubmitButton) view.findViewById(R.id.start_button);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        progressLayout = (LinearLayout) view.findViewById(R.id.bottom_wrapper);
        statusLayout = (LinearLayout) view.findViewById(R.id.main_status_text_wrapper);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        downloadText = (TextView) view.findViewById(R.id.status_text_view);
        uploadText = (TextView) view.findViewById(R.id.start_button_text);
        downloadSpeedText = (TextView) view.findViewById(R.id.main_status_text);
        ipLayout = (LinearLayout) view.findViewById(R.id.ip_info_layout);
        ipText = (TextView) view.findViewById(R.id.ip_textview);
        ispText = (TextView) view.findViewById(R.id.isp_textview);
        cancelButton = (ImageButton) view.findViewById(R.id.cancel_button);
        helpButton = (ImageButton) view.findViewById(R.id.help_button);
        networkLayout = (LinearLayout) view.findViewById(R.id.signal_layout);
        connectionIcon = (ImageView) view.findViewById(R.id.network_type_imageview);
        uploadInfoText = (TextView) view.findViewById(R.id.upload_info_text);
        downloadInfoText = (TextView) view.findViewById(R.id.download_info_text);
        stopButton = (SubmitButton) view.findViewById(R.id.stop_button);
        speedProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        speedIcon = (ImageView) view.findViewById(R.id.speed_view);
        uploadIcon = (ImageView) view.findViewById(R.id.upload_view);

        // 动画
        animation = new WhewAnimation(view.findViewById(R.id.animation), startButton, this);
        // The animation wraps the animation view and startButton and is shown as soon as the view
        // is built.
        animation.show();

        //获取结果结束回调
        startButton.setOnResultEndListener(() -> ((SpeedTestPresenter2) presenter).resume());
        // Both buttons call presenter.resume() when their result display ends.
        stopButton.setOnResultEndListener(() -> ((SpeedTestPresenter2) presenter).resume());
        // 点击监听
        dashboardView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // presenter.start() comes last, after all fields and listeners are set, so any view
        // callback it triggers finds them bound.
        presenter.start();

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the register call in onCreate.
        super.onDestroy();
        // EventBus: 取消事件注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the dialog built against activity, then stops any running tests through the
        // presenter's service, then runs the view's playAnimation.
        if (networkDialog != null) {
            networkDialog.cancel();
        }
        if (presenter != null) {
            SpeedTestPresenter2 presenterImpl = (SpeedTestPresenter2) presenter;
            SpeedTestService service = presenterImpl.service;
            if (service != null) {
                service.cancelTests();
            }
            presenterImpl.view.playAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; dashboardView is registered as a listener but has no case, so its
        // clicks fall to default and do nothing.
        switch (view.getId()) {
            case R.id.cancel_button: {
                // Cancel stops the service's tests if a service exists, runs the animation through
                // the presenter's view, then switches to the stopped layout.
                SpeedTestPresenter2 presenterImpl = (SpeedTestPresenter2) presenter;
                SpeedTestService service = presenterImpl.service;
                if (service != null) {
                    service.cancelTests();
                }
                presenterImpl.view.playAnimation();
                showStoppedState();
                break;
            }
            case R.id.stop_button:
                // Each stop-button click logs X_multi_tap; X_small_tap is logged only on the first
                // click since the last onStop. This button starts tests again, like the start
                // button.
                EventLogger.log("X_multi_tap", null);
                if (multiTapLogged) {
                    multiTapLogged = false;
                    EventLogger.log("X_small_tap", null);
                }
                ((SpeedTestPresenter2) presenter).startTests();
                break;
            case R.id.help_button:
                // Help delegates to a0.f with the activity.
                a0.f(activity);
                break;
            case R.id.start_button:
                // Each start-button click logs X_multi_tap, and X_firsttap only once per session,
                // before tests start.
                EventLogger.log("X_multi_tap", null);
                if (firstTapLogged) {
                    firstTapLogged = false;
                    EventLogger.log("X_firsttap", null);
                }
                ((SpeedTestPresenter2) presenter).startTests();
                break;
            default:
        }
    }

    @Override
    public void onStop() {
        // Re-arming both flags makes the first-click events log again the next time the screen is
        // used.
        super.onStop();
        firstTapLogged = true;
        multiTapLogged = true;
    }

    /**
     * EventBus: 接收事件回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexedLabel event) {
        // 网络监听通知
        if (event.index == 1) {
            ((SpeedTestPresenter2) presenter).startTimedPing();
        }
    }

    /**
     * EventBus: 接收地址监听通知事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelledTarget event) {
        // Only the "GetSpeedTestHostsHandler finished" label is handled; other labels are ignored.
        switch (event.label) {
            case "GetSpeedTestHostsHandler finished":
                SpeedTestPresenter2 presenterImpl = (SpeedTestPresenter2) presenter;
                SpeedTestHostsHandler hostsHandler = presenterImpl.hostsHandler;
                if (hostsHandler != null) {
                    SpeedTestHosts hosts = hostsHandler.hosts;
                    List<String> servers = hosts.servers;
                    // serverList is replaced only by a non-empty list, so an empty or null result
                    // keeps the previous servers, while host map, distances and client info are
                    // overwritten every time.
                    if (servers != null && !servers.isEmpty()) {
                        SpeedTestPresenter2.serverList.clear();
                        SpeedTestPresenter2.serverList.addAll(hosts.servers);
                    }
                    SpeedTestPresenter2.hostMap = hosts.getHostMap();
                    SpeedTestPresenter2.hostDistances = hosts.getHostDistances();
                    SpeedTestPresenter2.clientInfo = hosts.clientInfo;
                    // Records when the static host data on SpeedTestPresenter2 was last refreshed.
                    SpeedTestPresenter2.hostsUpdatedAt = new Date();
                    // onHostsLoaded runs with the new static data in place, before hostsRetryCount
                    // is reset to 0.
                    presenterImpl.onHostsLoaded();
                    presenterImpl.hostsRetryCount = 0;
                }
                // SpeedTestLog.record runs for this label even when no hosts handler exists.
                SpeedTestLog.record();
                break;
            default:
        }
    }

    /**
     * 返回
     */
    @Override
    public void onResume() {
        // checkRetest gets the current time on every resume.
        super.onResume();
        ((SpeedTestPresenter2) presenter).checkRetest(new Date());
    }

}
