/*
 * Measures upload throughput by posting fixed-size blocks of zero bytes to one or more endpoints
 * from four pooled tasks. run picks a block size from reported memory and falls back to a built-in
 * URL list when none is given. It then waits up to 20 s for the tasks, stores speed and sizeText,
 * and sets finished. After every request answered with 200, each task adds one block's size in KB
 * to the static totalKilobytes, which currentSpeed reads for a live figure. Setting stopped ends
 * every task's loop.
 */
package app.speedtest;

import app.util.AppUtils;
import com.albevo.xspeed.common.constant.TimeoutConstant;
import com.albevo.xspeed.util.FormatUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/***
 * 上传测速
 */
public class UploadSpeedTest extends Thread{
	public List<String> urls;
	public int mode;
	/**
	 * Shared by all instances; UploadThread adds buffer.length / 1024 per request.
	 */
	public static volatile int totalKilobytes;

    /**
     * Checked before each new request; a request already in progress completes first.
     */
    public volatile boolean stopped = false;
	public long startTime;
    public double speed;
    /**
     * Set at the end of run on success and after either caught exception. In the exception cases
     * speed keeps its value of 0 from the constructor and sizeText stays null.
     */
    public volatile boolean finished = false;
	public String sizeText;

	public UploadSpeedTest(List<String> urls, int mode) {
		this.urls = urls;
        this.mode = mode;
        this.speed = 0;
	}

    // 计算速度
    public double currentSpeed() {
        double speedMbps = 0;
        if (totalKilobytes >= 0) {
            double timeSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
            if (mode == 2 || mode == 3) {
                // With totalKilobytes in KB, modes 2 and 3 give KB/s; other modes give Mbit/s, for
                // example 2500 KB over 2 s gives 2500 × 8 / 1024 / 2 ≈ 9.77.
                speedMbps = FormatUtil.round((double) totalKilobytes / timeSeconds, 2);
            } else {
                speedMbps = FormatUtil.round((totalKilobytes * 8) / 1024.0d / timeSeconds, 2);
            }
        }
        return speedMbps;
    }

	@Override
	public void run() {
		try {
			// Uses 2500 KB blocks when getMemorySize returns more than 1024 × 1024 × 1024,
			// otherwise 1000 KB. The value is used only for modes other than 2, 3 and 4.
			int chunkSize = AppUtils.getMemorySize() > (1024 * 1024 * 1024) ? 1024 * 2500 : 1024 * 1000;
            // A null or empty list is replaced, so the modulo below never divides by zero.
            if (urls == null || urls.isEmpty()) {
                urls =
                        new ArrayList<String>() {
                            {
                                add("http://speedtest.oppinord.no:8080/speedtest/upload.php");
                                add("http://speed.hotmobile.co.il:8080/speedtest/upload.php");
                                add("http://ookla.mkminternet.com.br:8080/speedtest/upload.php");
                            }
                        };
            }
            // Resets the counter shared by all instances before timing starts.
            totalKilobytes = 0;
            startTime = System.currentTimeMillis();

			ExecutorService executor = Executors.newFixedThreadPool(4);
			// Always four tasks, assigned round-robin; with the three default URLs, the tasks go
			// to the first, second, third and then the first URL again.
			for (int i = 0; i < 4; i++) {
				URL url = new URL(urls.get(i % urls.size()));
				executor.execute(new UploadThread(url, chunkSize));
			}
			executor.shutdown();
			// Waits at most 20 s; the figures below use the count at that moment.
			executor.awaitTermination(20L, TimeUnit.SECONDS);
			double timeSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
            if (mode == 2 || mode == 3) {
                speed = (double) totalKilobytes / timeSeconds;
            } else {
                speed = (totalKilobytes * 8) / 1024.0d / timeSeconds;
            }

			// totalKilobytes is already KB here, so dividing by 1024 gives MB.
			sizeText = FormatUtil.round(totalKilobytes / 1024.0d, 2) + " MB";

		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (MalformedURLException e) {
		}
        finished = true;
	}

	public class UploadThread extends Thread {

		public HttpURLConnection connection;
		public DataOutputStream output;
		public URL url;
		public int chunkSize;

		public UploadThread(URL url, int chunkSize) {
			this.url = url;
			this.chunkSize = chunkSize;
		}

		@Override
		public void run() {

            byte[] buffer;
            // Block size per mode is 10 KB, 100 KB or 500 KB, or chunkSize otherwise. All are
            // multiples of 1024, so buffer.length / 1024 below loses nothing.
            switch (mode) {
                case 2:
                    buffer = new byte[1024 * 10];
                    break;
                case 3:
                    buffer = new byte[1024 * 100];
                    break;
                case 4:
                    buffer = new byte[1024 * 500];
                    break;
                default:
                    buffer = new byte[chunkSize];
            }
			long threadStart = System.currentTimeMillis();
			// Each pass opens a new connection and sends one block; an exception skips ahead to
			// the next pass.
			while (!stopped) {
				try {
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(TimeoutConstant.UPLOAD_CONNECT_TIMEOUT);
					connection.setReadTimeout(TimeoutConstant.UPLOAD_READ_TIMEOUT);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Accept-Encoding", "identity");
					// Fixed-length streaming sets Content-Length to buffer.length and sends the
					// body without buffering it first.
					connection.setFixedLengthStreamingMode(buffer.length);
					output = new DataOutputStream(connection.getOutputStream());
					output.write(buffer, 0, buffer.length);
					output.flush();

					// Only a 200 reply counts the block and checks the limit, where UPLOAD_TIMEOUT
					// is compared with the seconds since this task started.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						synchronized (UploadSpeedTest.class) {
							totalKilobytes += buffer.length / 1024;
						}
						double elapsedSeconds = (System.currentTimeMillis() - threadStart) / 1000.0;
						if (elapsedSeconds >= TimeoutConstant.UPLOAD_TIMEOUT){
							break;
						}
					}
				} catch (Exception e) {
					continue;
				} finally {
					// Closes the stream and drops the connection after every pass, including
					// failed ones.
					try {
						if (output != null) {
							output.close();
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
}
