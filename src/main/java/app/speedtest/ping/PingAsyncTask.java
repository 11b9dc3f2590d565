/*
 * Runs one ping to a single address off the main thread and reports the result back on it. The
 * background step first tries a0.a with the session's config and count. An interruption becomes an
 * unreachable result, and any other failure falls back to InetAddress.isReachable with the
 * config's TTL and timeout. On completion the task decrements the session's pending count, hands
 * the result to the listener and, when that count reaches zero, tells the listener the test is
 * finished.
 */
package app.speedtest.ping;

import a.t.a0;

import android.os.AsyncTask;

import app.speedtest.ui.SpeedTestPresenter2;

import java.io.IOException;
import java.net.InetAddress;

public class PingAsyncTask extends AsyncTask<Void, Void, PingResult> {
    public PingListener listener;
    public InetAddress address;
    public PingSession session;

    public PingAsyncTask(PingListener listener, InetAddress address, PingSession session) {
        this.listener = listener;
        this.address = address;
        this.session = session;
    }

    @Override
    public PingResult doInBackground(Void... params) {
        InetAddress address = this.address;
        PingSession session = this.session;
        PingResult result;
        PingResult pingResult;
        PingConfig config = session.config;
        int count = session.count;
        try {
            pingResult = a0.a(address, config, count);
            result = pingResult;
        } catch (InterruptedException e) {
            pingResult = new PingResult(address);
            pingResult.reachable = false;
            pingResult.error = "Interrupted";
            result = pingResult;
        } catch (Exception e) {
            pingResult = new PingResult(address);
            if (address == null) {
                pingResult.reachable = false;
            } else {
                //backup
                try {
                    long t = System.nanoTime();
                    // Fallback check: getTimeToLive() is passed as the TTL argument and getTimeout()
                    // as the timeout in ms.
                    boolean available = address.isReachable(null, config.getTimeToLive(), config.getTimeout());
                    // Elapsed nanoseconds divided by 1e6 give milliseconds; for example,
                    // 23,500,000 ns becomes 23.5.
                    pingResult.setTimeTaken(((float) (System.nanoTime() - t)) / 1e6f);
                    pingResult.reachable = available;
                    if (!available)
                        pingResult.error = "Timed Out";
                } catch (IOException e1) {
                    pingResult.reachable = false;
                    pingResult.error = "IOException: " + e1.getMessage();
                }
            }
            result = pingResult;
        }
        return result;
    }

    @Override
    public void onPostExecute(PingResult pingResult) {
        super.onPostExecute(pingResult);
        // The count drops even when there is no listener. With pendingCount at 3, the third
        // finished task brings it to 0, and that task's callback triggers finishTest.
        session.decrementPending();
        if (listener != null) {
            ((SpeedTestPresenter2) listener).onPingResult(pingResult);
            if (session.isComplete()) {
                ((SpeedTestPresenter2) listener).finishTest();
            }
        }
    }
}
