/*
 * Hosts three tabbed pages (speed test, results, settings) in a view pager and links them to the
 * speed test service and presenter. onCreate registers a connectivity receiver, binds the service,
 * and builds the pages and the dependency component. It also counts launches for the rating
 * prompt, reads an update rule from remote config and records the first launch time. onDestroy
 * undoes the receiver, the binding and the event bus registration. The service connection attaches
 * the presenter to the bound service and detaches it on disconnect, while back-key handling and
 * menu events share the backPressed and menuOpen flags.
 */
package com.albevo.xspeed.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.speedtest.timer.ClearFlagTask;
import app.speedtest2.PreferenceHelper;
import app.rating.ui.RateHelper;
import app.rating.ui.listener.RatingSelectionListener;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.albevo.xspeed.R;
import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.di.component.DaggerSpeedTestComponent;
import com.albevo.xspeed.di.component.SpeedTestComponent;
import com.albevo.xspeed.di.module.SpeedTestModule;
import com.albevo.xspeed.main.adapter.MyPagerAdapter;
import com.albevo.xspeed.main.widget.MyViewPager;
import com.albevo.xspeed.result.ResultFragment;
import com.albevo.xspeed.setting.SettingFragment;
import com.albevo.xspeed.speedtest.SpeedTestContract;
import com.albevo.xspeed.speedtest.SpeedTestFragment;
import com.albevo.xspeed.speedtest.broadcast.NetworkReceiver;
import com.albevo.xspeed.speedtest.service.SpeedTestService;
import com.albevo.xspeed.util.FirebaseLogUtils;
import com.albevo.xspeed.util.IntentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ServiceConnection {

    public List<String> titles;
    /**
     * Icons in the same order as titles and fragments, so index i of each describes the same tab.
     */
    public int[] tabIcons = {R.drawable.ic_tab_speedometer, R.drawable.ic_tab_bars, R.drawable.ic_tab_settings};

    public TabLayout tabLayout;
    public MyViewPager viewPager;

    /**
     * True inside the exit window armed by the first back press.
     */
    public boolean backPressed = false;
    /**
     * Mirrors the menu state reported over the event bus.
     */
    public boolean menuOpen = false;
    public SpeedTestComponent speedTestComponent;
    public List<Fragment> fragments;
    public Timer exitTimer;
    public FirebaseRemoteConfig remoteConfig;
    public SpeedTestContract.Presenter speedTestPresenter;
    /**
     * Result of bindService; onDestroy unbinds and detaches the presenter only when it is true.
     */
    public boolean isBound;


    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 1 is the results tab, per the order of titles and fragments built in onCreate.
            if (position == 1) {
                FirebaseLogUtils.log("X_result", null);
            }
        }
    };
    public NetworkReceiver networkReceiver;

    /**
     * Does not call super, so the framework does not restore saved view state into the views.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public SpeedTestComponent getSpeedTestComponent() {
        return speedTestComponent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops the saved fragment state under the support library's key before
            // super.onCreate, so the fragment manager has nothing to restore and the fragments
            // created below are the ones shown.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Unregistered in onDestroy when non-null.
        registerReceiver(networkReceiver, filter);

        Intent serviceIntent = new Intent(this, SpeedTestService.class);
        // The connection callbacks are delivered later on the main thread, not from within
        // bindService.
        isBound = bindService(serviceIntent, this, BIND_AUTO_CREATE);

        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.tab_title_speedtester));
        titles.add(getResources().getString(R.string.tab_title_results));
        titles.add(getResources().getString(R.string.tab_title_settings));

        fragments = new ArrayList<>();
        SpeedTestFragment speedtestFragment = new SpeedTestFragment();
        ResultFragment resultFragment = new ResultFragment();
        SettingFragment settingsFragment = new SettingFragment();
        fragments.add(speedtestFragment);
        fragments.add(resultFragment);
        fragments.add(settingsFragment);

        // Builds the component around the speed test fragment and injects this activity;
        // getSpeedTestComponent hands out the same component.
        speedTestComponent = DaggerSpeedTestComponent.builder()
                .speedTestModule(new SpeedTestModule(speedtestFragment)).build();
        speedTestComponent.injectActivity(this);

        tabLayout = findViewById(R.id.tl_3);
        viewPager = findViewById(R.id.vp_6);
        RateHelper rateHelper = RateHelper.getInstance(MainActivity.this);
        rateHelper.promptCount = 2;
        // Five stars logs one event; any other rating logs the star count and the days since first
        // launch.
        RatingSelectionListener selectionListener = (rating, aboveThreshold) -> {
            if (rating == 5) {
                FirebaseLogUtils.log("WF_five_rate", null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("star", rating);
                long firstLaunchMillis = PreferenceHelper.InstanceHolder.instance.getPreferences().getLong("wifi_master_install_day", 0);
                int install_days = 0;
                long currentMillis = System.currentTimeMillis();
                if (currentMillis > firstLaunchMillis) {
                    // Days are counted from 1: a first launch 36 hours ago gives 36 / 24 = 1 whole
                    // day plus 1, so 2. A stored time not in the past gives 0.
                    install_days = (int) ((currentMillis - firstLaunchMillis) / TimeUnit.DAYS.toMillis(1)) + 1;
                }
                bundle.putInt("days", install_days);
                FirebaseLogUtils.log("WF_bad_rate", bundle);
            }
        };
        rateHelper.dialogBuilder.listener = selectionListener;
        // record the install date once and count this launch for the rating prompt
        if (rateHelper.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor installEditor = rateHelper.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        Context rateContext = rateHelper.appContext;
        // Example: a stored count of 3 becomes 4. Recreating the activity runs onCreate again and
        // also counts.
        int launchTimes = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor launchEditor = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();
        MyPagerAdapter adapter = new MyPagerAdapter(this, getSupportFragmentManager(), titles, fragments, tabIcons);
        // A limit equal to the page count keeps all three fragments alive when off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter, so the custom views are set
        // afterwards, one per tab index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }

        // Paired with unregister in onDestroy; onMenuChange receives events only while registered.
        EventBus.getDefault().register(this);

        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Allows a fetch at most every 30 seconds, with defaults from the bundled XML. No
            // fetch is started here, so the read below sees whatever values are active or
            // defaulted at that moment.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(30L).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config);
        } catch (Exception e) {
        }

        try {
            // If the key is missing, the string is empty, and new JSONObject("") throws. The
            // update check is then silently skipped, as it is when remoteConfig is null.
            String updateConfig = remoteConfig.getString("wifi_update_config");
            JSONObject jsonObject = new JSONObject(updateConfig);
            // min_version defaults to 0, which any version code meets, so no dialog shows; e.g.
            // min_version 12 with version code 10 shows it.
            int min_version = jsonObject.optInt("min_version", 0);
            String message = jsonObject.optString("message", "");
            showUpdateDialog(message, min_version);
        } catch (Exception e) {
        }
        // record first launch time ms
        long firstTime = PreferenceHelper.InstanceHolder.instance.getPreferences().getLong("wifi_master_install_day", 0);
        // Written only on the first launch; the rating listener measures install days from it.
        if (firstTime <= 0) {
            PreferenceHelper.InstanceHolder.instance.getPreferences().edit()
                .putLong("wifi_master_install_day", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops a pending flag reset so it does not run after the activity is gone.
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
        if (isBound) {
            unbindService(this);
            // Detach is called here as well as in onServiceDisconnected, because unbindService
            // does not deliver that callback.
            speedTestPresenter.detach();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored while the menu is open. A first press arms a 2-second window, and
        // ClearFlagTask clears the flag when it runs. A second press inside that window
        // finishes the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || menuOpen) return false;
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(this, getResources().getString(R.string.exit_end), Toast.LENGTH_SHORT).show();
            exitTimer = new Timer();
            exitTimer.schedule(new ClearFlagTask(this), 2000);
            return false;
        }
        // Returns false on every path, including after finish.
        finish();
        return false;
    }

    /**
     * Runs on the main thread; only the exact strings "Menu open" and "Menu close" change
     * menuOpen, and others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChange(MessageEvent event) {
        switch (event.getMessage()) {
            case "Menu open":
                menuOpen = true;
                break;
            case "Menu close":
                menuOpen = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Casts the binder to the service's LocalBinder, which only works for the in-process
        // service bound in onCreate.
        speedTestPresenter.attach(((SpeedTestService.LocalBinder) service).getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        speedTestPresenter.detach();
    }

    /**
     * Asks for an update when this version's code is below minVersion; the button opens the store
     * page.
     */
    private void showUpdateDialog(String message, int minVersion) {
        int versionCode;
        try {
            // A missing package info ends the check without a dialog.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (versionCode >= minVersion) {
            return;
        }
        // Shown without a negative button; it stays cancelable as an AlertDialog is by default.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.update_button,
                        (dialog, which) -> IntentUtils.sendRate(this, getPackageName()))
                .show();
    }
}
