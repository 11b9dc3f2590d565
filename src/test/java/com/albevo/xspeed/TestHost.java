package com.albevo.xspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.rating.ui.RateHelper;

import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.speedtest.service.SpeedTestService;
import com.albevo.xspeed.util.SemaphoreUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the real SpeedTestService's binder answers bindService, and
 * the device has a connected network of the given type.
 */
public final class TestHost {

    /**
     * Holds the service of the latest launch, so tests can inspect the very instance the activity
     * binds to.
     */
    public static SpeedTestService service;

    private static ActivityController<MainActivity> controller;

    private TestHost() {
    }

    public static void connect(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // A connected network with subtype 0, marked available.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /**
     * Starts as a new process would: the JVM's static event bus no longer delivers to an earlier
     * test's activity and fragments, and the static singletons start anew.
     */
    public static ActivityController<MainActivity> launch() {
        // On the first launch there is no earlier activity to detach.
        if (controller != null) {
            // The fragments are copied so that adding the activity leaves the activity's own list
            // untouched.
            List<Object> subscribers = new ArrayList<>(controller.get().fragments);
            subscribers.add(controller.get());
            for (Object subscriber : subscribers) {
                // Only registered subscribers are unregistered, so one that already unregistered
                // itself is passed over.
                if (EventBus.getDefault().isRegistered(subscriber)) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        }
        // Process-wide state: the rating helper keeps the first application it saw, and a lookup
        // of an earlier test may still hold the host lookup's permit.
        RateHelper.instance = null;
        try {
            // The field is private and static. If it is renamed, this fails at once with an
            // AssertionError.
            Field semaphore = SemaphoreUtils.class.getDeclaredField("semaphore");
            semaphore.setAccessible(true);
            semaphore.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The network is set before the activity is built, so its first network check already sees
        // Wi-Fi.
        connect(ConnectivityManager.TYPE_WIFI);
        service = Robolectric.setupService(SpeedTestService.class);
        // Binding to SpeedTestService hands out this instance's binder, so the activity and the
        // test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SpeedTestService.class), service.onBind(null));
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
    }

    /**
     * Runs the main looper alongside real time, so that work on other threads and the looper's
     * delayed posts keep one clock, until done holds; false after timeoutMillis.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper by 50 ms and then sleeps 50 ms of real time, so the
            // two clocks move together. done is checked only between rounds, so the result can
            // come up to about 100 ms late.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
