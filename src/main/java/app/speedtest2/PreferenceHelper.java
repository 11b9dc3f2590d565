/*
 * Singleton that hands out the app's default SharedPreferences.
 */
package app.speedtest2;

import com.albevo.xspeed.App;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * The holder creates the instance on first access to its field, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    public static class InstanceHolder {
        public static final PreferenceHelper instance = new PreferenceHelper();
    }

    private PreferenceHelper() {
    }
    public final SharedPreferences getPreferences() {
        // Looked up again on each call through App.getContext(), which must be set by then.
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }
}
