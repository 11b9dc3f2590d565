/*
 * Lazily creates one single-permit semaphore and shares it with PingRunnable, which acquires it
 * before fetching servers.
 */
package app.speedtest2;

import java.util.concurrent.Semaphore;

public class SpeedTestLog {
    public static Semaphore semaphore;
    public static void releaseSlot() {
        // Adds a permit. Calling this without a permit held raises the count above one.
        getSemaphore().release();
    }
    public static Semaphore getSemaphore() {
        Semaphore result = semaphore;
        if (result == null) {
            // The lock is taken only while the semaphore is still null, and the second check under
            // it ensures that only one instance is built.
            synchronized (SpeedTestLog.class) {
                result = semaphore;
                if (result == null) {
                    result = new Semaphore(1);
                    semaphore = result;
                }
            }
        }
        return result;
    }
}
