package com.albevo.xspeed.main;

import a.b.a.l;
import a.t.a0;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.speed.core.di.component.DaggerResultComponent;
import app.speedtest.di.ResultComponent;
import app.speedtest.di.module.DataModule;
import app.util.model.LabelledTarget;
import app.speedtest.timer.ClearFlagTask;
import app.speedtest.ui.pager.ResultPagerAdapter;
import app.speedtest.ui.result.ResultFragment;
import app.speed.core.settings.SettingsFragment;
import app.speedtest.ui.SpeedTestFragment;
import app.speedtest.ui.SpeedTestPresenter;
import app.speed.core.speedtest.SpeedTestPresenterImpl;
import app.speed.core.util.EventLogger;
import app.speed.core.util.Preferences;
import app.rating.ui.RateHelper;
import app.rating.ui.listener.RatingSelectionListener;

import b.c.b.q.f_2;
import b.c.b.q.m;
import b.c.b.q.p;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.albevo.xspeed.R;
import com.albevo.xspeed.main.widget.MyViewPager;
import com.albevo.xspeed.speedtest.broadcast.NetworkReceiver;
import com.albevo.xspeed.speedtest.service.SpeedTestService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends l implements ServiceConnection {

    public List<String> titles;
    public int[] tabIcons = {R.drawable.ic_tab_speedometer, R.drawable.ic_tab_bars, R.drawable.ic_tab_settings};

    public TabLayout tabLayout;
    public MyViewPager viewPager;

    public boolean backPressed = false;
    public boolean menuOpen = false;
    public ResultComponent mainPresenter;
    public List<Fragment> fragments;
    public Timer exitTimer;
    public b.c.b.q.g_2 remoteConfig;
    public SpeedTestPresenter presenter;
    public boolean isBound;


    public ViewPager.j pageChangeListener = new ViewPager.j() {
        @Override
        public void a(int i) {

        }

        @Override
        public void a(int i, float v, int i1) {

        }

        @Override
        public void b(int i) {
            if (i == 1) {
                EventLogger.logEvent("X_result", null);
            }
        }
    };
    public NetworkReceiver networkReceiver;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public ResultComponent getPresenter() {
        return mainPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state makes the pager rebuild fresh fragments instead of
        // restoring stale instances.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        Intent serviceIntent = new Intent(this, SpeedTestService.class);
        isBound = bindService(serviceIntent, this, BIND_AUTO_CREATE);

        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.tab_title_speedtester));
        titles.add(getResources().getString(R.string.tab_title_results));
        titles.add(getResources().getString(R.string.tab_title_settings));

        fragments = new ArrayList<>();
        SpeedTestFragment speedtestFragment = new SpeedTestFragment();
        ResultFragment resultFragment = new ResultFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        fragments.add(speedtestFragment);
        fragments.add(resultFragment);
        fragments.add(settingsFragment);

        DataModule dataModule = new DataModule(speedtestFragment);
        mainPresenter = DaggerResultComponent.builder().dataModule(dataModule).build();

        presenter = ((DaggerResultComponent) mainPresenter).presenterProvider.get();

        tabLayout = findViewById(R.id.tl_3);
        viewPager = findViewById(R.id.vp_6);
        RateHelper rateHelper = RateHelper.getInstance(MainActivity.this);
        rateHelper.promptCount = 2;
        RatingSelectionListener selectionListener = (rating, thanksShown) -> {
            if (rating == 5) {
                EventLogger.logEvent("WF_five_rate", null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("star", rating);
                long firstLaunchMillis = Preferences.Holder.INSTANCE.getPrefs().getLong("wifi_master_install_day", 0);
                int install_days = 0;
                long currentMillis = System.currentTimeMillis();
                if (currentMillis > firstLaunchMillis) {
                    // Days since the first launch are counted inclusively, so the first day counts
                    // as 1. If no install time is stored (0), the result is the whole epoch day
                    // count.
                    install_days = (int) ((currentMillis - firstLaunchMillis) / TimeUnit.DAYS.toMillis(1)) + 1;
                }
                bundle.putInt("days", install_days);
                EventLogger.logEvent("WF_bad_rate", bundle);
            }
        };
        rateHelper.options.selectionListener = selectionListener;
        // record the install date once and count this launch for the rating prompt
        if (rateHelper.context.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor installEditor = rateHelper.context.getSharedPreferences("android_rate_pref_file", 0).edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        Context rateContext = rateHelper.context;
        int launchTimes = rateContext.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor launchEditor = rateContext.getSharedPreferences("android_rate_pref_file", 0).edit();
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();
        ResultPagerAdapter adapter = new ResultPagerAdapter(this, d(), titles, fragments, tabIcons);
        // All three pages stay alive offscreen so that tab switches keep their state.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab's default view is replaced with the adapter's custom icon/title view.
            TabLayout.g_2 tab = tabLayout.b(i);
            if (tab != null) {
                tab.e = adapter.getTabView(i);
                tab.a();
            }
        }

        // This registers the activity for EventBus events. It is unregistered in onDestroy.
        h.a.a.c_2.b().b(this);

        try {
            b.c.b.c_2 firebaseApp = b.c.b.c_2.e();
            firebaseApp.a();
            remoteConfig = firebaseApp.d.a(p.class).a("firebase");
            m.b_2 settingsBuilder = new m.b_2();
            // This sets the remote config fetch interval to 30. Any failure in the setup block is
            // ignored, which can leave remoteConfig null.
            settingsBuilder.b_4 = 30L;
            m configSettings = new m(settingsBuilder, null);
            b.c.b.q.g_2 config = remoteConfig;
            Tasks.call(config.c, new f_2(config, configSettings));
            remoteConfig.a(R.xml.remote_config);
        } catch (Exception e) {
        }

        try {
            // If the key is missing from both value sources, the string is empty, and new
            // JSONObject("") throws. The update check is then silently skipped, as it is when
            // remoteConfig is null.
            remoteConfig.a();
            b.c.b.q.r.l configValues = remoteConfig.h;
            String string = b.c.b.q.r.l.a(configValues.a, "wifi_update_config");
            if (string == null) {
                string = b.c.b.q.r.l.a(configValues.b, "wifi_update_config");
                if (string == null) {
                    String.format("No value of type '%s' exists for parameter key '%s'.", "String",
                            "wifi_update_config");
                    string = "";
                }
            }
            JSONObject jsonObject = new JSONObject(string);
            int min_version = jsonObject.optInt("min_version", 0);
            String message = jsonObject.optString("message", "");
            a0.a(MainActivity.this, message, min_version);
        } catch (Exception e) {
        }
        // record first launch time ms
        long firstTime = Preferences.Holder.INSTANCE.getPrefs().getLong("wifi_master_install_day", 0);
        // The first-launch time is written only when nothing is stored yet.
        if (firstTime <= 0) {
            Preferences preferences = Preferences.Holder.INSTANCE;
            long currentMillis = System.currentTimeMillis();
            preferences.getPrefs().edit().putLong("wifi_master_install_day", currentMillis).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the pending back-press reset from running after the activity
        // is gone.
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
        // isBound reflects only bindService's return value. The presenter's service reference is
        // cleared as well, since onServiceDisconnected is not called on an explicit unbind.
        if (isBound) {
            unbindService(this);
            ((SpeedTestPresenterImpl) presenter).clearService();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        h.a.a.c_2.b().c(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored while the menu is open. A first press arms a 2-second window, and
        // ClearFlagTask presumably clears the flag when it runs. A second press inside that window
        // finishes the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || menuOpen) return false;
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(this, getResources().getString(R.string.exit_end), Toast.LENGTH_SHORT).show();
            exitTimer = new Timer();
            exitTimer.schedule(new ClearFlagTask(this), 2000);
            return false;
        }
        finish();
        return false;
    }

    @h.a.a.m(threadMode = ThreadMode.MAIN)
    public void onMenuChange(LabelledTarget labelledTarget) {
        // Only the two exact labels change menuOpen. Any other label is ignored.
        switch (labelledTarget.label) {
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
        ((SpeedTestPresenterImpl) presenter).setService(((SpeedTestService.LocalBinder) service).getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ((SpeedTestPresenterImpl) presenter).clearService();
    }
}
