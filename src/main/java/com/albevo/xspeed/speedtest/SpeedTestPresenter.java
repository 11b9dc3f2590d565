/*
 * Runs a speed-test screen. It looks up test hosts, pings the chosen host, then passes the
 * addresses to a bound service and mirrors that service's state on the view.
 * startGetSpeedTestHostsHandler starts a host lookup and guards it with a timer. When the lookup
 * reports through getSpeedTestHosts, the addresses land in static fields and SemaphoreUtils is
 * released. clickStartButton either replays a recent ping or waits on that semaphore before
 * running PingAsyncTask, whose success gates startButtonCallback. Two handler pollers then track
 * the service until the completion message formats the result and posts it on the EventBus. attach
 * must come before stop, detach and startButtonCallback.
 */
package com.albevo.xspeed.speedtest;

import android.annotation.SuppressLint;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.albevo.xspeed.common.constant.TimeoutConstant;
import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.data.PingEntity;
import com.albevo.xspeed.speedtest.service.SpeedTestService;
import com.albevo.xspeed.util.FormatUtil;
import com.albevo.xspeed.util.NetworkUtils;
import com.albevo.xspeed.util.SemaphoreUtils;
import com.albevo.xspeed.util.TimeUtils;
import com.albevo.xspeed.util.speed.GetClientConfig;
import com.albevo.xspeed.util.speed.GetLocalSpeedTestHosts;
import com.albevo.xspeed.util.speed.GetSpeedTestHostsHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SpeedTestPresenter implements SpeedTestContract.Presenter {

    private static final String TAG = "SpeedTestPresenter";
    /**
     * These lookup results are static, so they outlive this presenter and are shared by any other
     * instance; the three addresses are nulled when a new lookup starts and filled again only by
     * getSpeedTestHosts.
     */
    private static String downloadAddr;
    private static String uploadAddr;
    private static String pingAddr;
    private static boolean isUseCDNTest;
    private static String mExternalIP;
    private static Date lastGetHostsTime;
    /**
     * Set true by PingAsyncTask once the ping process has run and exited without an exception,
     * even when no rtt line was found; startButtonCallback starts tests only when it is true.
     */
    private boolean isSucceed = false;
    /**
     * Average round-trip time in ms as text, "--" while a ping is pending or has failed, and null
     * before the first ping.
     */
    private String ping;
    private Date lastPingCompletedTime;
    private int networkType;
    private GetClientConfig getSpeedTestHostsHandler;
    private Timer timer;
    private PingEntity pingEntity;
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Codes handled by handler below; PING_COMPLETED and PING_ERROR are sent from the ping thread
     * and the rest from the main-side code and timer threads.
     */
    private static final int PING_TEST_START = 1;
    private static final int PING_COMPLETED = 2;
    private static final int PING_ERROR = 3;
    private static final int TEST_COMPLETED = 4;
    private static final int TIMEOUT = 5;
    private static final int GET_SERVER_TIMEOUT = -1;


    @SuppressLint("StaticFieldLeak")
    class PingAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        private static final int PING_TRY_COUNT = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ping = "--";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Sends five echo requests, waiting up to two seconds for each reply; pingAddr
                // must be set, which pingTest checks before this task is launched.
                ProcessBuilder processBuilder = new ProcessBuilder("ping", "-c " + PING_TRY_COUNT, "-W 2", pingAddr);
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.startsWith("rtt")) {
                        // For "rtt min/avg/max/mdev = 10.1/20.345/30.0/5.0 ms", splitting on "/"
                        // puts the average "20.345" at index 4, which FormatUtil.round turns into
                        // a two-place value.
                        ping = String.valueOf(FormatUtil.round(Double.parseDouble(line.split("/")[4]), 2));
                        handler.sendEmptyMessage(PING_COMPLETED);
                        break;
                    } else if (line.contains("DUP!")){
                        // Duplicate replies end the ping early, leaving ping as "--" so PING_ERROR
                        // is sent below.
                        process.destroy();
                        break;
                    }
                }
                // Still "--" means no summary line was seen, because of duplicates, an unreachable
                // host or output without an rtt line.
                if ("--".equals(ping)) {
                    handler.sendEmptyMessage(PING_ERROR);
                }
                process.waitFor();
                bufferedReader.close();
                isSucceed = true;
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ", e);
            }
            // Returns the field, so once a ping has succeeded, a later run that throws still
            // reports true.
            return isSucceed;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);
            // clickStartButton reuses the ping result while this time is under five minutes old.
            lastPingCompletedTime = new Date();
            mSpeedTestView.startButton(succeeded);
            mSpeedTestView.restartButton(succeeded);
        }

    }

    /**
     * Reposts itself every 30 ms until reset removes it, and advances the view's progress only
     * while a download or upload is running.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            switch (mService.getTestState()) {
                case DOWNLOAD_TESTING:
                case UPLOAD_TESTING:
                    mSpeedTestView.setProgress();
                    break;
            }
            progressHandler.postDelayed(this, 30);
        }
    };

    private Runnable testStatePoller = new Runnable() {
        @Override
        public void run() {

            // Returning before the repost ends this polling loop for good once the view is
            // inactive.
            if (!mSpeedTestView.isActive()) return;

            // Keeps the latest result so the TEST_COMPLETED message can format and publish it.
            pingEntity = mService.getSpeedResult();
            switch (mService.getTestState()) {
                case DOWNLOAD_TEST_START:
                    mSpeedTestView.downloadStart();
                    break;
                case UPLOAD_TEST_STARTED:
                    mSpeedTestView.uploadStart();
                    break;
                case DOWNLOAD_ERROR:
                    mSpeedTestView.downloadError();
                    break;
                case DOWNLOAD_SUCCESS:
                    mSpeedTestView.downloadSuccess(pingEntity.getDownload(), pingEntity.getDownloadDataUsed());
                    break;
                case DOWNLOAD_TESTING:
                    // The service reports speed as text; a value that isn't a number would throw
                    // here on the main thread.
                    mSpeedTestView.setSpeed(Float.parseFloat(pingEntity.getDownload()));
                    break;
                case UPLOAD_ERROR:
                    mSpeedTestView.uploadError();
                    break;
                case UPLOAD_SUCCESS:
                    mSpeedTestView.uploadSuccess(pingEntity.getUpload(), pingEntity.getUploadDataUsed(), mExternalIP);
                    break;
                case UPLOAD_TESTING:
                    mSpeedTestView.setSpeed(Float.parseFloat(pingEntity.getUpload()));
                    break;
                case TEST_COMPLETED:
                    mSpeedTestView.testCompleted();
                    // The message is queued before the repost below, so the reset it triggers
                    // removes that pending repost and polling stops.
                    handler.sendEmptyMessage(TEST_COMPLETED);
                    break;
                case TIMEOUT:
                    mSpeedTestView.testTimeout();
                    handler.sendEmptyMessage(TIMEOUT);
                    break;
            }
            // Polls every 300 ms.
            handler.postDelayed(this, 300);
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // While the view is inactive, every message is dropped, including lookup timeouts and
            // ping results.
            if (!mSpeedTestView.isActive()) return true;

            switch (msg.what) {
                case GET_SERVER_TIMEOUT:
                    // Frees any pingTest thread that is blocked waiting for hosts, then starts a
                    // new lookup from scratch.
                    SemaphoreUtils.release();
                    reset();
                    mSpeedTestView.getServerTimeout();
                    if (getSpeedTestHostsHandler != null) {
                        getSpeedTestHostsHandler.stopThread();
                        getSpeedTestHostsHandler = null;
                    }
                    startGetSpeedTestHostsHandler();
                    break;
                case PING_TEST_START:
                    // The ping runs in the background while the dashboard is set up for the
                    // current networkType.
                    new PingAsyncTask().execute();
                    mSpeedTestView.initDashboardView(networkType);
                    mSpeedTestView.setTestTypeImage(networkType);
                    mSpeedTestView.initTestProgress(networkType);
                    mSpeedTestView.pingTestStart();
                    break;
                case PING_COMPLETED:
                    mSpeedTestView.pingCompleted(ping + " ms");
                    break;
                case PING_ERROR:
                    mSpeedTestView.pingError();
                    break;
                case TEST_COMPLETED:
                    // Stops both pollers before the final result is rewritten and published.
                    reset();
                    // Format download and upload
                    pingEntity.setDownload(FormatUtil.formatSpeed(pingEntity.getDownload(), networkType));
                    pingEntity.setUpload(FormatUtil.formatSpeed(pingEntity.getUpload(), networkType));
                    pingEntity.setNetworkType(networkType);
                    pingEntity.setPing(ping);
                    pingEntity.setTestDate(df.format(new Date()));
                    EventBus.getDefault().post(new MessageEvent("Insert data", pingEntity));
                    break;
                case TIMEOUT:
                    reset();
                    break;
            }
            return false;
        }
    });

    private SpeedTestService mService;
    private final SpeedTestContract.View mSpeedTestView;
    private Handler progressHandler = new Handler();

    public SpeedTestPresenter(SpeedTestContract.View view) {
        mSpeedTestView = view;
    }

    @Override
    public void reset() {
        // Only stops the two pollers; the lookup thread and its timers are left running.
        handler.removeCallbacks(testStatePoller);
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void stop() {
        mService.stopTests();
        mSpeedTestView.stopWhewView();
    }

    @Override
    public synchronized void startGetSpeedTestHostsHandler() {
        // Clearing the addresses makes pingTest skip pinging until this lookup reports through
        // getSpeedTestHosts.
        pingAddr = null;
        downloadAddr = null;
        uploadAddr = null;
        getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
        getSpeedTestHostsHandler.start();
        // An earlier lookup's timer is cancelled, so it can't time this lookup out.
        if (timer != null) {
            timer.cancel();
        }
        // The task compares the field with this timer to tell whether a newer lookup, a report or
        // detach has replaced it.
        final Timer lookupTimer = timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread: it takes turns with getSpeedTestHosts, a new lookup
                // and detach, and does nothing once one of them has dropped its timer.
                synchronized (SpeedTestPresenter.this) {
                    if (timer != lookupTimer) {
                        return;
                    }
                    // The first lookup is still running after the timeout, so it is swapped for
                    // GetLocalSpeedTestHosts under a second timeout of the same length, making the
                    // longest wait twice DEFAULT_GET_SERVERS_TIMEOUT.
                    if (getSpeedTestHostsHandler != null && !getSpeedTestHostsHandler.isFinished()) {
                        getSpeedTestHostsHandler.stopThread();
                        getSpeedTestHostsHandler = new GetLocalSpeedTestHosts();
                        getSpeedTestHostsHandler.start();
                        // Replaces the field so getSpeedTestHosts and detach cancel this second
                        // timer, not the first, whose thread ends once this run returns.
                        timer.cancel();
                        final Timer fallbackTimer = timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (SpeedTestPresenter.this) {
                                    if (timer == fallbackTimer) {
                                        handler.sendEmptyMessage(GET_SERVER_TIMEOUT);
                                    }
                                }
                            }
                        }, TimeoutConstant.DEFAULT_GET_SERVERS_TIMEOUT);
                    } else {
                        // Reached when the lookup finished without its result being taken through
                        // getSpeedTestHosts, which would have nulled the timer.
                        handler.sendEmptyMessage(GET_SERVER_TIMEOUT);
                    }
                }
            }
        }, TimeoutConstant.DEFAULT_GET_SERVERS_TIMEOUT);
    }

    @Override
    public void attach(Service service) {
        // Any service that isn't a SpeedTestService throws ClassCastException here.
        mService = (SpeedTestService) service;
    }

    @Override
    public void start() {
        // The error dialog is shown, but the host lookup still starts.
        if (!NetworkUtils.isMobile()
                && !NetworkUtils.isWifi()
                && !NetworkUtils.isNetworkAvailable()) {
            mSpeedTestView.showErrorDialog();
        }
        startGetSpeedTestHostsHandler();
    }

    @Override
    public synchronized void detach() {
        // Nulling the timer makes any pending timeout task see a mismatch and do nothing.
        reset();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getSpeedTestHostsHandler != null) {
            getSpeedTestHostsHandler.stopThread();
            getSpeedTestHostsHandler = null;
        }
        mService.stopTests();
    }

    @Override
    public void startButtonCallback() {
        if (isSucceed) {
            mSpeedTestView.startButtonCallback();
            // Copies the looked-up hosts into the service's settings before starting, with the
            // single upload address wrapped in a one-item list.
            mService.getSettings().useCdnTest = isUseCDNTest;
            mService.getSettings().networkType = networkType;
            mService.getSettings().downloadUrl = downloadAddr;
            mService.getSettings().uploadUrls = Collections.singletonList(uploadAddr);
            mService.startTests();
            // Both pollers start here and run until reset.
            handler.post(testStatePoller);
            progressHandler.post(progressRunnable);
        } else {
            mSpeedTestView.connectError();
        }
    }

    @Override
    public synchronized void getSpeedTestHosts() {
        // With no lookup in progress, nothing is copied and the semaphore isn't released.
        if (getSpeedTestHostsHandler != null) {
            pingAddr = getSpeedTestHostsHandler.getPingAddr();
            uploadAddr = getSpeedTestHostsHandler.getUploadAddr();
            downloadAddr = getSpeedTestHostsHandler.getDownloadAddr();
            isUseCDNTest = getSpeedTestHostsHandler.isUseCDNTest();
            lastGetHostsTime = new Date();
            mExternalIP = getSpeedTestHostsHandler.getExternalIP();
            // Cancelling and nulling the timer stops the pending lookup timeout from firing.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            SemaphoreUtils.release();
        }
    }

    @Override
    public void clickStartButton() {
        // Read on each press; the view and FormatUtil.formatSpeed use this value.
        networkType = NetworkUtils.getNetWorkStatus();
        if (NetworkUtils.isMobile()
                || NetworkUtils.isWifi()
                || NetworkUtils.isNetworkAvailable()) {
            // Reuse the recent ping result if it is less than 5 minutes old
            if (pingAddr != null
                    && ping != null
                    && lastPingCompletedTime != null
                    && TimeUtils.differentMinutesByMillisecond(lastPingCompletedTime, new Date()) < 5) {
                mSpeedTestView.initDashboardView(networkType);
                mSpeedTestView.setTestTypeImage(networkType);
                mSpeedTestView.initTestProgress(networkType);
                mSpeedTestView.pingTestStart();
                // Goes through handler so the inactive-view check applies; a reused "--" replays
                // as an error, so a ping that failed three minutes ago shows PING_ERROR again.
                handler.sendEmptyMessage("--".equals(ping) ? PING_ERROR : PING_COMPLETED);
                mSpeedTestView.downloadStart();
                mSpeedTestView.startButton(true);
                mSpeedTestView.restartButton(true);
            } else {
                pingTest();
            }
        } else {
            mSpeedTestView.showErrorDialog();
        }
    }

    @Override
    public void isNeedGetHosts(Date inputDate) {
        // Refreshes only after an earlier lookup has reported; for example, a lookup 13 hours
        // before inputDate gives 13, which is at least 12, so the hosts are fetched again.
        if (lastGetHostsTime != null
                && TimeUtils.differentHoursByMillisecond(lastGetHostsTime, inputDate) >= 12) {
            startGetSpeedTestHostsHandler();
        }
    }

    private void pingTest() {
        mSpeedTestView.stopWhewView();
        // Waits off the main thread in SemaphoreUtils.acquire, which getSpeedTestHosts and the
        // lookup timeout path release.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SemaphoreUtils.acquire();
                if (pingAddr != null) {
                    handler.sendEmptyMessage(PING_TEST_START);
                }
                // Releases again so the next waiting ping thread, if any, can proceed.
                SemaphoreUtils.release();
            }
        }).start();
    }

}
