/*
 * Logs Firebase Analytics events and adds a "time" string with minute resolution to each one.
 * Events are skipped on devices whose ANDROID_ID is in a fixed list. The analytics instance, the
 * date format and the device id are created lazily on first use and cached in static fields.
 */
package com.albevo.xspeed.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.albevo.xspeed.App;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class FirebaseLogUtils {

    private static FirebaseAnalytics firebaseAnalytics;
    private static SimpleDateFormat format;
    private static String uniqueID;

    /**
     * Compared against Settings.Secure.ANDROID_ID; a matching device sends no events at all.
     */
    private static final String[] testPhonesID = {"6f4a387c0f25d45c"
            ,"dd94ea5c05732b83"
            ,"84c2c6d21a4fdb4e"
            ,"909d41e86af9f569"
            ,"27b6fde2b3b81797"
            ,"a57472fbb4589c62"
    };

    /***
     * 记录事件
     */
    @SuppressLint("HardwareIds")
    public static void log(final String event, Bundle bundle) {
        // The id is read once and cached. If App.getContext() is null it stays null, and the
        // lookup is retried on the next call.
        if (uniqueID == null && App.getContext() != null){
            uniqueID = Settings.Secure.getString(App.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        // With a null id the filter is skipped and the event is logged.
        if ( uniqueID != null && Arrays.asList(testPhonesID).contains(uniqueID)) return;

        if (firebaseAnalytics == null && App.getContext() != null){
            firebaseAnalytics = FirebaseAnalytics.getInstance(App.getContext());
        }
        if (format == null){
            format = new SimpleDateFormat("yyyy/MM/dd-HH:mm", Locale.getDefault());
        }
        // A null bundle is replaced so the one-argument overload works. A caller's own bundle is
        // changed in place, gaining or overwriting the "time" key.
        if (bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("time",format.format(System.currentTimeMillis()));
        firebaseAnalytics.logEvent(event,bundle);

    }
    public static void log(final String event) {
        log(event,null);
    }
}
