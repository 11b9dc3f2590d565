package app.speedtest2;

import com.albevo.xspeed.App;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class EventLogger {
    public static FirebaseAnalytics firebaseAnalytics;
    public static SimpleDateFormat timeFormat;
    public static String androidId;
    public static final String[] testDeviceIds = {"6f4a387c0f25d45c",
            "dd94ea5c05732b83",
            "84c2c6d21a4fdb4e",
            "909d41e86af9f569",
            "27b6fde2b3b81797",
            "a57472fbb4589c62",
    };

    @SuppressLint("HardwareIds")
    public static void logEvent(String eventName, Bundle bundle) {
        // The ID is read once and cached; while App.getContext() is null it stays null and is retried on the
        // next call.
        if (androidId == null && App.getContext() != null) {
            androidId = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // events from the listed test devices are not reported
        if (androidId != null && Arrays.asList(EventLogger.testDeviceIds).contains(androidId)) {
            return;
        }
        // Created lazily on first use and then reused.
        if (firebaseAnalytics == null && App.getContext() != null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(App.getContext());
        }
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm", Locale.getDefault());
        }
        // A null bundle becomes an empty one, so the time can still be attached.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Overwrites any "time" key the caller set, at minute precision in the default locale.
        bundle.putString("time", timeFormat.format(System.currentTimeMillis()));
        // Without a context there is no instance yet; creating it is tried again on the next call.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }
}
