/*
 * Measures upload throughput by having four workers repeatedly POST a zero-filled buffer to one
 * URL and counting the kilobytes the server accepted. run() resets the shared counter and start
 * time, runs the workers in a four-thread pool, polls every 100 ms until they end, then stores the
 * final rate and data used. Workers add to a static kilobyte counter under a lock on the class,
 * which getInstantUploadRate reads during the test. Each worker keeps posting until stopThread is
 * called or its time limit passes after an accepted upload.
 */
package com.albevo.xspeed.util.speed;

import android.util.Log;

import com.albevo.xspeed.common.constant.TimeoutConstant;
import com.albevo.xspeed.util.FormatUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUpload extends Thread {

    private static final String TAG = "HttpUpload";
    private volatile boolean stop = false;
    private volatile boolean finished = false;
    /**
     * Counts kilobytes, not bytes: each accepted POST adds the buffer length / 1024. Static, so it
     * is shared by all instances and workers.
     */
    private static volatile int uploadedKByte;
    private long startTime;
    private int networkType;
    private double finalUploadRate = 0;
    private String fileURL;
    private String dataUsed;

    public HttpUpload(String fileURL, int networkType) {
        this.fileURL = fileURL;
        this.networkType = networkType;
    }

    public String getDataUsed() {
        return dataUsed;
    }

    public boolean isFinished() {
        return finished;
    }

    public void stopThread() {
        stop = true;
    }

    // Megabits per second, or kilobytes per second for network types 2 and 3
    public double getInstantUploadRate() {
        double uploadRate = 0.0;
        if (uploadedKByte >= 0) {
            // Example: 10,000 KB after 4 s gives 10,000 × 8 / 1,024 / 4 ≈ 19.53 Mbps, or for types
            // 2 and 3, 10,000 / 4 = 2,500 KB/s.
            double time = (System.currentTimeMillis() - startTime) / 1000.0;
            if (networkType != 2 && networkType != 3) {
                uploadRate = FormatUtil.round((uploadedKByte * 8) / 1024.0 / time, 2);
            } else {
                uploadRate = FormatUtil.round(uploadedKByte / time, 2);
            }
        }
        return uploadRate;
    }

    public double getFinalUploadRate() {
        return FormatUtil.round(finalUploadRate, 2);
    }

    public void run() {
        URL url;
        try {
            url = new URL(fileURL);
            uploadedKByte = 0;
            startTime = System.currentTimeMillis();
            // A fixed four workers, each posting to the same URL.
            ExecutorService executor = Executors.newFixedThreadPool(4);
            for (int i = 0; i < 4; i++) {
                executor.execute(new HandlerUpload(url));
            }

            executor.shutdown();
            // Waits for all four workers; an interrupt during sleep jumps to the catch and skips
            // computing the final rate.
            while (!executor.isTerminated()) {
                Thread.sleep(100);
            }

            double time = (System.currentTimeMillis() - startTime) / 1000.0;
            if (networkType != 2 && networkType != 3)
                finalUploadRate = (uploadedKByte * 8 / 1024.0) / time;
            else
                finalUploadRate = uploadedKByte / time;
            // Kilobytes divided by 1,024 give MB; 10,000 KB reports 9.77 MB.
            dataUsed = FormatUtil.round(uploadedKByte / 1024.0, 2) + " MB";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // 恢复中断状态
        } catch (MalformedURLException e) {
            Log.e(TAG, "run: ", e);
        }
        // Set outside the try, so a bad URL or an interrupt still marks the test finished, with
        // the final rate at zero and dataUsed null.
        finished = true;
    }

    class HandlerUpload extends Thread {
        private static final String TAG = "HandlerUpload";
        private URL url;
        private HttpURLConnection conn;
        private DataOutputStream dos;

        HandlerUpload(URL url) {
            this.url = url;
        }

        public void run() {
            byte[] buffer;
            // Payload size per POST depends on network type: 10,240 bytes for 2, 102,400 for 3,
            // 512,000 for 4 and 2,560,000 otherwise, counted as 10, 100, 500 and 2,500 KB.
            switch (networkType) {
                case 2:
                    buffer = new byte[10240];
                    break;
                case 3:
                    buffer = new byte[102400];
                    break;
                case 4:
                    buffer = new byte[512000];
                    break;
                default:
                    buffer = new byte[2560000];
            }

            // Per-worker start, so UPLOAD_TIMEOUT counts from when this worker began.
            long startTime = System.currentTimeMillis();
            while (!stop) {
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(TimeoutConstant.UPLOAD_CONNECT_TIMEOUT);
                    conn.setReadTimeout(TimeoutConstant.UPLOAD_READ_TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    // Fixed-length mode sends the exact buffer size as Content-Length and streams
                    // the body rather than buffering it whole.
                    conn.setFixedLengthStreamingMode(buffer.length);

                    dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(buffer, 0, buffer.length);
                    dos.flush();

                    // Only a 200 response counts; bytes sent with any other response are not added
                    // to the total.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        synchronized (HttpUpload.class) {
                            uploadedKByte += (buffer.length / 1024);
                        }
                        long endTime = System.currentTimeMillis();
                        double elapsedSeconds = (endTime - startTime) / 1000.0;
                        // The time limit is only checked after an accepted upload, so a worker
                        // whose POSTs keep failing runs until stop is set.
                        if (elapsedSeconds >= TimeoutConstant.UPLOAD_TIMEOUT) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Failed uploads are retried until stopped
                } finally {
                    // Each pass opens a new connection, so the stream and connection are closed on
                    // every iteration, whether the POST succeeded or threw.
                    try {
                        if (dos != null)
                            dos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "DataOutputStream cannot be closed", e);
                    }
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }
    }
}
