/*
 * Groups the hosts, addresses, shared config and ping count for one ping run, and tracks how many
 * tasks are still pending.
 */
package app.speedtest.ping;

import java.net.InetAddress;
import java.util.List;

public class PingSession {
    public List<String> hosts;
    public List<InetAddress> addresses;
    public final PingConfig config = new PingConfig();
    public int count = 1;
    /**
     * Must be set to the number of started tasks. Each task decrements it, and isComplete is true
     * only at exactly 0.
     */
    public volatile int pendingCount;
    public List<PingAsyncTask> results;

    public synchronized void decrementPending() {
        --pendingCount;
    }

    public boolean isComplete() {
        return pendingCount == 0;
    }
}
