/*
 * Static checks on the phone: whether the SIM reports ready, and whether READ_PHONE_STATE has been
 * granted.
 */
package app.speedtest2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public final class CarrierUtils {
    public static final String[] excludedOperators = new String[]{"51000", "51001", "51009", "51010", "51011", "51027", "51028", "51078", "51089"};

    public static boolean isSimReady(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives false, and any exception from the query is caught
            // and also gives false.
            return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canReadPhoneState(Context context) {
        // Checks only the current grant; it never requests the permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED;
    }
}
