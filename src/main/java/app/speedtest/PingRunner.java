/*
 * Fetches a server list and the client's external IP from a remote configuration, then probes the
 * listed upload URLs and keeps the first ones that answer with HTTP 200. The first pass reads the
 * response line by line, taking the IP from the client line and collecting each server URL. The
 * second pass opens those URLs in order and stops once two have answered or the run is cancelled.
 * Results go into the inherited externalIp, uploadUrls and downloadUrl fields, which the base run
 * copies into its summary.
 */
package app.speedtest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PingRunner extends PingRunnable {
    @Override
    public void fetchServers() {
        List<String> list = new ArrayList<>();
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL("https://www.speedtest.net/api/android/config.php").openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                if (cancelled)
                    break;
                String line = reader.readLine();
                if (line == null)
                    break;
                if (line.contains("<client"))
                    externalIp = line.split("ip=\"")[1].split("\"")[0];
                if (line.contains("<server url"))
                    list.add(line.split("server url=\"")[1].split("\"")[0]);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        for (String uploadUrl : list) {
            if (cancelled)
                break;
            // Strips the last path segment: for a/b/upload.php the last part is upload.php, which
            // gives a/b/. replace removes every occurrence of that segment, not only the final
            // one.
            String baseUrl = uploadUrl.replace(uploadUrl.split("/")[uploadUrl.split("/").length - 1], "");
            HttpURLConnection connection1 = null;
            try {
                connection1 = (HttpURLConnection) new URL(uploadUrl).openConnection();
                connection1.setConnectTimeout(5000);
                connection1.setReadTimeout(5000);
                // Non-200 answers are skipped. Only IOException is absorbed here, so a timeout or
                // failed connect moves on to the next URL.
                if (connection1.getResponseCode() != HttpURLConnection.HTTP_OK)
                    continue;
                downloadUrl = baseUrl;
                uploadUrls.add(uploadUrl);
                if (uploadUrls.size() >= 2)
                    break;
            } catch (IOException ignored) {
            } finally {
                if (connection1 != null)
                    connection1.disconnect();
            }
        }
    }
}
