/*
 * Measures download throughput by fetching a list of image files in parallel and counting the
 * bytes received. run() resets the shared counter and start time and picks five, six or seven URLs
 * based on the CDN flag and network type. It then starts one pool worker per URL, polls every 100
 * ms until all of them end, and stores the final rate and data used before raising finished.
 * Workers add to one static byte counter under a lock on the class, and getInstantDownloadRate
 * reads it while the test runs.
 */
package com.albevo.xspeed.util.speed;

import android.util.Log;

import com.albevo.xspeed.common.constant.TimeoutConstant;
import com.albevo.xspeed.util.FormatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownload extends Thread {

    private static final String TAG = "HttpDownload";
    /**
     * Read by every worker before each read; once set, each worker leaves after the read in
     * progress.
     */
    private volatile boolean stop = false;
    private String baseUrl;
    /**
     * Static, so all instances and all their workers share one running byte total; run resets it
     * to zero at start.
     */
    private static volatile int downloadedByte;
    private String dataUsed;
    /**
     * Wall-clock start of the whole test, set in run; both rate calculations measure elapsed time
     * from it.
     */
    private long startTime = 0;
    private int networkType;
    private double finalDownloadRate = 0;
    /**
     * Volatile so a polling thread sees completion; set only as the last step of run, after
     * finalDownloadRate and dataUsed are written.
     */
    private volatile boolean finished = false;
    private boolean isUseCDNTest;
    private static final String FILE_RANDOM_1500X1500 = "https://cdn.jsdelivr.net/gh/sample-dev/test@0.0.3/app/src/main/res/files/random1500x1500.jpg";
    private static final String FILE_RANDOM_2000X2000 = "https://cdn.jsdelivr.net/gh/sample-dev/test@0.0.3/app/src/main/res/files/random2000x2000.jpg";
    private static final String FILE_RANDOM_3000X3000 = "https://cdn.jsdelivr.net/gh/sample-dev/test@0.0.3/app/src/main/res/files/random3000x3000.jpg";

    public HttpDownload(String baseUrl, int networkType, boolean isUseCDNTest) {
        this.baseUrl = baseUrl;
        this.networkType = networkType;
        this.isUseCDNTest = isUseCDNTest;
    }

    public String getDataUsed() {
        return dataUsed;
    }

    public void stopThread() {
        stop = true;
    }

    // Megabits per second, or kilobytes per second for network types 2 and 3
    public double getInstantDownloadRate() {
        double downloadRate = 0.0;
        if (downloadedByte >= 0) {
            // Elapsed seconds since run began. Example: 5,242,880 bytes after 2 s gives 5,242,880
            // × 8 / 1,048,576 / 2 = 20 Mbps, or for types 2 and 3, 5,120 KB / 2 = 2,560 KB/s.
            double time = (System.currentTimeMillis() - startTime) / 1000.0;
            if (networkType != 2 && networkType != 3)
                downloadRate = FormatUtil.round((downloadedByte * 8) / (1024.0 * 1024) / time, 2);
            else
                downloadRate = FormatUtil.round((downloadedByte / 1024.0) / time, 2);
        }
        return downloadRate;
    }

    public double getFinalDownloadRate() {
        // run stores the unrounded value; rounding to two decimals happens on each read.
        return FormatUtil.round(finalDownloadRate, 2);
    }

    public boolean isFinished() {
        return finished;
    }

    public void run() {
        downloadedByte = 0;
        startTime = System.currentTimeMillis();

        List<String> urls = new ArrayList<>();
        if (isUseCDNTest) {
            // Network types 2, 3 and 4 get five smaller files; every other type gets more and
            // larger files.
            if (networkType == 2 || networkType == 3 || networkType == 4) {
                urls.add(FILE_RANDOM_1500X1500);
                urls.add(FILE_RANDOM_2000X2000);
                urls.add(FILE_RANDOM_1500X1500);
                urls.add(FILE_RANDOM_2000X2000);
                urls.add(FILE_RANDOM_1500X1500);
            } else {
                urls.add(FILE_RANDOM_3000X3000);
                urls.add(FILE_RANDOM_2000X2000);
                urls.add(FILE_RANDOM_3000X3000);
                urls.add(FILE_RANDOM_2000X2000);
                urls.add(FILE_RANDOM_3000X3000);
                urls.add(FILE_RANDOM_2000X2000);
                urls.add(FILE_RANDOM_3000X3000);
            }
        } else {
            if (networkType == 2 || networkType == 3 || networkType == 4) {
                urls.add(baseUrl + "random1500x1500.jpg");
                urls.add(baseUrl + "random2000x2000.jpg");
                urls.add(baseUrl + "random1500x1500.jpg");
                urls.add(baseUrl + "random2000x2000.jpg");
                urls.add(baseUrl + "random1500x1500.jpg");
            } else {
                urls.add(baseUrl + "random4000x4000.jpg");
                urls.add(baseUrl + "random3000x3000.jpg");
                urls.add(baseUrl + "random2500x2500.jpg");
                urls.add(baseUrl + "random2000x2000.jpg");
                urls.add(baseUrl + "random3000x3000.jpg");
                urls.add(baseUrl + "random2000x2000.jpg");
            }
        }

        // One thread per URL, so every file downloads at the same time and the measured rate is
        // the combined throughput.
        ExecutorService executor = Executors.newFixedThreadPool(urls.size());
        for (String url : urls) {
            executor.execute(new HandlerDownload(url));
        }

        // shutdown takes no new tasks but lets the submitted ones run; the loop then polls every
        // 100 ms until every worker has returned, including those that failed.
        executor.shutdown();
        while (!executor.isTerminated()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still keeps waiting for the pool.
                Thread.currentThread().interrupt();
            }
        }

        // Time covers the whole wait, so the slowest worker sets the denominator.
        double time = (System.currentTimeMillis() - startTime) / 1000.0;

        // Megabits per second, or kilobytes per second for network types 2 and 3
        if (networkType != 2 && networkType != 3) {
            finalDownloadRate = ((downloadedByte * 8) / (1024.0 * 1024) / time);
        } else {
            finalDownloadRate = (downloadedByte / 1024.0) / time;
        }
        // Data used is always reported in MB, whatever the network type.
        dataUsed = FormatUtil.round(downloadedByte / (1024.0 * 1024), 2) + " MB";
        finished = true;
    }

    /**
     * Submitted to the pool as a Runnable, so its run executes on a pool thread rather than as a
     * separately started thread.
     */
    class HandlerDownload extends Thread {
        private static final String TAG = "HandlerDownload";
        private String link;
        private HttpURLConnection conn;
        private InputStream inputStream;

        HandlerDownload(String link) {
            this.link = link;
        }

        public void run() {
            super.run();
            // Per-worker start time, separate from the outer field, so each worker's time limit
            // counts from when it began.
            long startTime = System.currentTimeMillis();
            // buffer size is 10kb
            byte[] buffer = new byte[10240];
            try {
                conn = (HttpURLConnection) new URL(link).openConnection();
                conn.setConnectTimeout(TimeoutConstant.DOWNLOAD_CONNECT_TIMEOUT);
                conn.setReadTimeout(TimeoutConstant.DOWNLOAD_READ_TIMEOUT);
                // Only a 200 response is read; any other status ends the worker without adding
                // bytes.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    int bytesRead;
                    // stop is checked before each read, so a stop request takes effect after at
                    // most one more buffer.
                    while ((!stop) && ((bytesRead = inputStream.read(buffer)) != -1)) {
                        // The class lock serializes the read-modify-write of the static counter
                        // across workers, since volatile alone does not make += atomic.
                        synchronized (HttpDownload.class) {
                            downloadedByte += bytesRead;
                        }
                        long endTime = System.currentTimeMillis();
                        double elapsedSeconds = (endTime - startTime) / 1000.0;
                        // DOWNLOAD_TIMEOUT is compared against seconds and checked only after a
                        // read returns, so a blocked read is bounded by the read timeout instead.
                        if (elapsedSeconds >= TimeoutConstant.DOWNLOAD_TIMEOUT) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Failed transfers are ignored
            } finally {
                // Closing happens whether the transfer finished, broke on time or threw.
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream cannot be closed", e);
                }
                if (conn != null)
                    conn.disconnect();
            }
        }
    }
}
