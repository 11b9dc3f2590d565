/*
 * Measures download throughput by fetching a fixed set of image files in parallel and summing the
 * bytes read. run picks a URL list from useCdn and mode, gives each URL its own pooled
 * DownloadThread task, waits up to 20 s, then stores speed and sizeText and sets finished. Every
 * task adds to the static totalBytes under the class lock, and currentSpeed reads that counter at
 * any moment for a live figure. Setting stopped ends every task's read loop early.
 */
package app.speedtest;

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
import java.util.concurrent.TimeUnit;

/**
 * 下载测速
 */
public class DownloadSpeedTest extends Thread {
    public String baseUrl;
    public int mode;
    /**
     * Static, so every instance and every task adds to the same counter; run resets it to zero at
     * start.
     */
    public static volatile int totalBytes;
    /**
     * Read by each DownloadThread loop before every read; setting it ends the loops after the read
     * in progress.
     */
    public volatile boolean stopped = false;
    public long startTime = 0;
    public double speed = 0;
    public boolean useCdn; // 是否启用cdn测速
    /**
     * Written last in run, after speed and sizeText; since it is a volatile write, a thread that
     * reads it as true also sees those two values.
     */
    public volatile boolean finished = false;
    public String sizeText;

    public DownloadSpeedTest(String baseUrl, int mode, boolean useCdn) {
        this.baseUrl = baseUrl;
        this.mode = mode;
        this.useCdn = useCdn;
    }

    // 计算速度
    public double currentSpeed() {
        double speedMbps = 0;
        if (totalBytes >= 0) {
            double timeSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
            // Modes 2 and 3 report KB/s and the others report Mbit/s. For example, 5,242,880 bytes
            // after 4 s gives 5242880 / 1024 / 4 = 1280 KB/s, or 5242880 × 8 / 1048576 / 4 = 10.0
            // Mbit/s.
            if (mode == 2 || mode == 3) {
                speedMbps = FormatUtil.round((double) totalBytes / 1024 / timeSeconds, 2);
            } else {
                speedMbps = FormatUtil.round((totalBytes * 8.0d) / 1048576.0d / timeSeconds, 2);
            }
        }
        return speedMbps;
    }

    @Override
    public void run() {
        // Clears the shared counter, so starting a second instance while another runs also resets
        // the first one's count.
        totalBytes = 0;
        startTime = System.currentTimeMillis();

        List<String> imageUrls = new ArrayList<String>();

        if (useCdn){
            // 使用网络默认的
            if (mode == 2 || mode == 3 || mode == 4) {
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random1500x1500.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random2000x2000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random1500x1500.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random2000x2000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random1500x1500.jpg");
            } else {
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random3000x3000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random2000x2000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random3000x3000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random2000x2000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random3000x3000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random2000x2000.jpg");
                imageUrls.add("https://cdn.jsdelivr.net/gh/exampleuser/test@0.0.3/app/src/main/res/files/random3000x3000.jpg");
            }
        }else {
            // 使用自定义的 baseUrl
            if (mode == 2 || mode == 3 || mode == 4) {
                imageUrls.add(this.baseUrl + "random1500x1500.jpg");
                imageUrls.add(this.baseUrl + "random2000x2000.jpg");
                imageUrls.add(this.baseUrl + "random1500x1500.jpg");
                imageUrls.add(this.baseUrl + "random2000x2000.jpg");
                imageUrls.add(this.baseUrl + "random1500x1500.jpg");
            } else {
                imageUrls.add(this.baseUrl + "random4000x4000.jpg");
                imageUrls.add(this.baseUrl + "random3000x3000.jpg");
                imageUrls.add(this.baseUrl + "random2500x2500.jpg");
                imageUrls.add(this.baseUrl + "random2000x2000.jpg");
                imageUrls.add(this.baseUrl + "random3000x3000.jpg");
                imageUrls.add(this.baseUrl + "random2000x2000.jpg");
            }
        }

        // One thread per URL, so every file downloads at the same time.
        ExecutorService pool = Executors.newFixedThreadPool(imageUrls.size());
        for (String url : imageUrls) {
            pool.execute(new DownloadThread(url));
        }
        pool.shutdown();
        try {
            // Waits at most 20 s; the figures below use the count at that moment.
            pool.awaitTermination(20L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; speed is still computed from whatever has been counted.
            Thread.currentThread().interrupt();
        }
        double timeSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
        // Same units as currentSpeed, KB/s for modes 2 and 3 and Mbit/s otherwise, but not
        // rounded.
        if (mode == 2 || mode == 3) {
            speed = (double) totalBytes / 1024 / timeSeconds;
        } else {
            speed = (totalBytes * 8.0d) / 1048576.0d / timeSeconds;
        }
        // Size is always given in MB whatever the mode; for example, 5,242,880 bytes gives 5.0 MB.
        sizeText = FormatUtil.round(totalBytes / 1048576.0d, 2) + " MB";
        finished = true;
    }

    /**
     * An inner class, so each task reads the outer stopped flag and adds to the outer counter. It
     * is handed to the pool's execute as a Runnable rather than started as its own thread.
     */
    public class DownloadThread extends Thread {
        public String url;
        public InputStream input;
        public HttpURLConnection connection;

        // 构造函数
        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // With no Runnable target, Thread.run does nothing here.
            super.run();
            long threadStart = System.currentTimeMillis();
            byte[] buffer = new byte[10240];
            try {
                // 构造URL对象
                URL imageUrl = new URL(url);
                // 打开一个HttpURLConnection连接
                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.setConnectTimeout(TimeoutConstant.DOWNLOAD_CONNECT_TIMEOUT);
                connection.setReadTimeout(TimeoutConstant.DOWNLOAD_READ_TIMEOUT);
                // Asks for an uncompressed body so the counted bytes match what the server sends.
                connection.setRequestProperty("Accept-Encoding", "identity");
                // Any response other than 200 ends this task without counting anything.
                if (connection.getResponseCode() !=
                        HttpURLConnection.HTTP_OK) {
                    return;
                }
                input = connection.getInputStream();
				// The loop ends when stopped is set, at end of stream, or once this task has been
				// reading for DOWNLOAD_TIMEOUT seconds, which is checked after each read.
				while (! stopped) {
                    int bytesRead = input.read(buffer); // 从连接中读数据
                    if (bytesRead == -1) { // 读取到流末尾
                        break;
                    }
                    // The pool's threads add to one counter, so each addition holds the class lock.
                    synchronized (DownloadSpeedTest.class) {
                        totalBytes += bytesRead;
                    }
                    // Measured from this task's own start rather than from startTime, so each task
                    // gets the full limit.
                    double elapsedSeconds = (System.currentTimeMillis() - threadStart) / 1000.0;
                    if (elapsedSeconds >= TimeoutConstant.DOWNLOAD_TIMEOUT){
                        break;
                    }
                }
            } catch (Exception e) {

            } finally {
                // Runs on success, on the early return and on an exception alike; bytes already
                // counted stay in totalBytes.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
