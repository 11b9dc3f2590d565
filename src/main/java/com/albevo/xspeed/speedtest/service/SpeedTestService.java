/*
 * Runs a download test, then an upload test, in a service, and publishes progress through
 * testState and a PingEntity. startTests resets the flags, builds both tests from settings, picks
 * a timeout by network type and starts a poll that reruns every 300 ms on a Handler; each tick
 * advances a small state machine that starts the download, reports live and final speeds, then
 * starts the upload. A Timer thread ends the run with TIMEOUT, or a message to TestHandler ends it
 * with TEST_COMPLETED once both tests finish, and either way stopTests tears everything down.
 * Callers fill settings before calling startTests.
 */
package com.albevo.xspeed.speedtest.service;

import com.albevo.xspeed.util.FormatUtil;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.speedtest.DownloadSpeedTest;
import app.speedtest.TestSummary;
import app.speedtest.UploadSpeedTest;
import com.albevo.xspeed.common.constant.TimeoutConstant;
import com.albevo.xspeed.data.PingEntity;
import com.albevo.xspeed.speedtest.SpeedTestFilter;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedTestService extends Service {

    public final IBinder binder = new LocalBinder ();
    public DownloadSpeedTest downloadTest;
    public UploadSpeedTest uploadTest;
    /**
     * Latest stage of the run, overwritten by each poll, timer task or completion message; bound
     * clients read it through getTestState.
     */
    public SpeedTestFilter testState;
    public Timer timeoutTimer;
    public TestHandler handler;
    public int timeoutMillis;
    public boolean downloadStarted = false;
    public boolean downloadFinished = false;
    public boolean uploadStarted = false;
    public boolean uploadFinished = false;
    /**
     * True until the final download result has been written, so that result and its
     * DOWNLOAD_SUCCESS or DOWNLOAD_ERROR state are published on exactly one tick.
     */
    public boolean downloadPending = true;
    /**
     * Latest start id from onStartCommand, or 0 when the service was only bound; stopTests passes
     * it to stopSelf.
     */
    public int startId;

    public PingEntity speedResult = new PingEntity();
    /**
     * Final, so clients change its fields through getSettings rather than replacing it; startTests
     * reads them once per run.
     */
    public final TestSummary settings = new TestSummary();

    public SpeedTestFilter getTestState() {
        return testState;
    }

    public TestSummary getSettings() {
        return settings;
    }

    public PingEntity getSpeedResult() {
        return speedResult;
    }

    public class LocalBinder extends Binder {
        public SpeedTestService getService() {
            return SpeedTestService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTests();
    }

    public void startTests() {
        downloadStarted = false;
        downloadFinished = false;
        uploadStarted = false;
        uploadFinished = false;
        downloadPending = true;

        // New test objects each run, so finished and stopped flags from an earlier run do not
        // carry over.
        downloadTest = new DownloadSpeedTest(settings.downloadUrl, settings.networkType, settings.useCdnTest);
        uploadTest = new UploadSpeedTest(settings.uploadUrls, settings.networkType);

        // Example: networkType 2 picks the second-generation timeout, 3 the third, and any other
        // value, 0 included, the default.
        switch (settings.networkType) {
            case 2:
                timeoutMillis = TimeoutConstant.SECOND_GENERATION_TEST_TIMEOUT;
                break;
            case 3:
                timeoutMillis = TimeoutConstant.THIRD_GENERATION_TEST_TIMEOUT;
                break;
            default:
                timeoutMillis = TimeoutConstant.DEFAULT_TEST_TIMEOUT;
        }
        // A Handler built with no looper argument binds to the calling thread's looper, so
        // startTests must run on a thread that has one, and every poll then runs on that thread.
        handler = new TestHandler();
        handler.post(pollRunnable);
        // The download timeout is scheduled only when no timer exists; if one is left from an
        // earlier run, no new one is created here.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's own thread, not the handler thread, so they
                    // hold the poll's lock while they read and clear the fields it uses.
                    synchronized (pollRunnable) {
                        // If the download finished in time, the task does nothing, and the upload
                        // phase gets its own timer.
                        if (!downloadFinished) {
                            testState = SpeedTestFilter.TIMEOUT;
                            stopTests();
                        }
                    }
                }
            }, timeoutMillis);
        }
    }

    /**
     * run is synchronized on this Runnable object, the same lock the timer tasks take, so a tick
     * and a timeout never interleave; stopTests itself locks the service instead.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // A timeout's stopTests may have run while this poll waited for the lock.
            if (handler == null) {
                return;
            }
            // Polls the tests every 300 ms; once both have finished, the handler completes the run
            if (!downloadFinished || !uploadFinished) {
                // Rescheduling comes first, so the early returns below still leave the next tick
                // queued.
                handler.postDelayed(this, 300);
                // First tick: start the download and leave its results to later ticks.
                if (!downloadStarted) {
                    testState = SpeedTestFilter.DOWNLOAD_TEST_START;
                    downloadTest.start();
                    downloadStarted = true;
                } else if (downloadFinished && !uploadStarted) {
                    testState = SpeedTestFilter.UPLOAD_TEST_STARTED;
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        // A cancelled Timer cannot schedule again, so a new one replaces it. This
                        // upload timeout fires after another full timeoutMillis and has no
                        // finished check, because a completed run cancels it in stopTests.
                        timeoutTimer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (pollRunnable) {
                                    testState = SpeedTestFilter.TIMEOUT;
                                    stopTests();
                                }
                            }
                        };
                        timeoutTimer.schedule(task, timeoutMillis);
                    }
                    uploadTest.start();
                    uploadStarted = true;
                } else {
                    // The tests' own finished flags are copied into this service's flags only
                    // here, so a finish is noticed within about one 300 ms tick.
                    if (downloadTest != null && downloadTest.finished) {
                        downloadFinished = true;
                    }
                    if (uploadTest != null && uploadTest.finished) {
                        uploadFinished = true;
                    }
                    if (downloadFinished) {
                        if (downloadPending) {
                            // A download speed that FormatUtil.round maps to 0.0 is reported as an
                            // error, and this tick returns so that the error is seen.
                            if (downloadTest != null && FormatUtil.round(downloadTest.speed, 2) == 0.0) {
                                speedResult.setDownload("--");
                                testState = SpeedTestFilter.DOWNLOAD_ERROR;
                                downloadPending = false;
                                return;
                            } else {
                                String dataUsed = downloadTest != null ? downloadTest.sizeText : "";
                                double speed = downloadTest != null ? FormatUtil.round(downloadTest.speed, 2) : 0.0;
                                speedResult.setDownload(String.valueOf(speed));
                                speedResult.setDownloadDataUsed(dataUsed);
                                testState = SpeedTestFilter.DOWNLOAD_SUCCESS;
                                downloadPending = false;
                                // Returning after success skips the upload branch on this tick;
                                // the next poll starts the upload, as downloadFinished is set and
                                // uploadStarted is not.
                                return;
                            }
                        }
                    } else {
                        // Until the download finishes, each tick publishes its live speed, with
                        // 0.0 when the test object is gone.
                        String currentSpeed = String.valueOf(downloadTest != null ? downloadTest.currentSpeed() : 0.0);
                        speedResult.setDownload(currentSpeed);
                        testState = SpeedTestFilter.DOWNLOAD_TESTING;
                    }
                    // After the download result tick, downloadPending is false, so later ticks
                    // fall through to here and track the upload.
                    if (downloadFinished) {
                        if (uploadFinished) {
                            if (uploadTest != null) {
                                double speed = FormatUtil.round(uploadTest.speed, 2);
                                // Example: an upload that rounds to 0.0 is shown as -- with
                                // UPLOAD_ERROR, and the next tick sees both tests finished and
                                // sends the completion message.
                                if (speed == 0.0) {
                                    speedResult.setUpload("--");
                                    testState = SpeedTestFilter.UPLOAD_ERROR;
                                    return;
                                }
                            }
                            String dataUsed = uploadTest != null ? uploadTest.sizeText : "";
                            double speed = uploadTest != null ? FormatUtil.round(uploadTest.speed, 2) : 0.0;
                            speedResult.setUpload(String.valueOf(speed));
                            speedResult.setUploadDataUsed(dataUsed);
                            testState = SpeedTestFilter.UPLOAD_SUCCESS;
                        } else {
                            String currentSpeed = String.valueOf(uploadTest != null ? uploadTest.currentSpeed() : 0.0);
                            speedResult.setUpload(currentSpeed);
                            testState = SpeedTestFilter.UPLOAD_TESTING;
                        }
                    }
                }
            } else {
                // Both flags are set and no delayed post was made on this tick, so polling ends
                // here and the handler finishes the run.
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Marks both tests stopped and drops them, stops polling and the timer, then stops this
     * service start. Safe to call repeatedly since every field is null-checked, and from the
     * timer's thread since callers on two threads take turns.
     */
    public synchronized void stopTests() {
        if (downloadTest != null) {
            downloadTest.stopped = true;
            downloadTest = null;
        }

        if (uploadTest != null) {
            uploadTest.stopped = true;
            uploadTest = null;
        }
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // stopSelf with an id stops the service only if that id is the latest start request, so a
        // newer start keeps it running.
        stopSelf(startId);
    }

    @SuppressLint("HandlerLeak")
    public class TestHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 0 is the only one acted on, and it comes from the final poll tick.
            if (message.what == 0) {
                testState = SpeedTestFilter.TEST_COMPLETED;
                stopTests();
            }
        }
    }
}
