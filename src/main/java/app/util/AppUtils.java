/*
 * Reads the device's total memory through the context that App stores in onCreate, so it needs
 * App.onCreate to have run first.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import com.albevo.xspeed.App;

public class AppUtils {

    /**
     * Total memory of the device in bytes.
     */
    public static long getMemorySize() {
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, and totalMem is then read from it.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
