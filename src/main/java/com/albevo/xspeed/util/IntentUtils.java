/*
 * Builds and starts intents for rating the app in the store, sharing it and composing an e-mail,
 * and reads the app's version name and the device's name. Every method is static and keeps no
 * state; the intent methods start activities through the context they are given.
 */
package com.albevo.xspeed.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.albevo.xspeed.R;

/***
 * intents to the store, sharing and e-mail
 */
public class IntentUtils {

    private static final String STORE_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the store page of the package; without a store app, its web page.
     */
    public static void sendRate(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URI + packageName));
        // NEW_TASK lets the start succeed when the context is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, keeping its action and flag, is retried with the web address when
            // no app handles the store scheme.
            intent.setData(Uri.parse(STORE_WEB_URL + packageName));
            context.startActivity(intent);
        }
    }

    public static void shareXSpeed(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        // A chooser makes the user pick the target app each time, with share_title as its heading.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
    }

    public static void sendEmail(Context context, String[] addresses, String subject, String text) {
        // ACTION_SENDTO with the bare mailto: scheme limits the handlers to e-mail apps; the
        // recipients travel in EXTRA_EMAIL rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package manager does not know the package.
            return "";
        }
    }

    /**
     * Manufacturer and model, or the model alone when it already names the manufacturer.
     */
    public static String getDeviceName() {
        // Compared in lower case, so manufacturer "Maker" with model "maker M1" yields just "maker
        // M1", while model "M1" yields "Maker M1".
        if (Build.MODEL.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
