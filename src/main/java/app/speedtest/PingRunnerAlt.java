/*
 * Picks up to three test servers nearest the client. A remote configuration supplies the client's
 * position, external IP and two lists of server ids to leave out. A bundled asset supplies the
 * candidate servers with their coordinates. Candidates not in either list are keyed by their
 * distance from the client, sorted ascending, and the nearest are appended to uploadUrls, with
 * downloadUrl and useCdnTest taken from the last one chosen. Failures while parsing either source
 * are swallowed, leaving whatever had been read so far.
 */
package app.speedtest;

import com.albevo.xspeed.App;

import android.content.res.AssetManager;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PingRunnerAlt extends PingRunnable {
    @Override
    public void fetchServers() {
        double latitude = 0;
        double longitude = 0;
        List<Integer> ignoreServers = new ArrayList<>();
        List<Integer> badServer = new ArrayList<>();
        BufferedReader reader = null;
        HashMap<Double, List<String>> serversByDistance = new HashMap<>();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL("https://www.speedtest.net/speedtest-config.php").openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            inputStream = connection.getInputStream();
            StringBuilder builder = new StringBuilder();
            // Reads one byte at a time and casts each byte straight to a char, so multi-byte
            // characters are not decoded. The loop stops at end of stream, on cancel, or once the
            // licensekey tag has arrived.
            while(true) {
                if(cancelled)
                    break;
                int i = inputStream.read();
                if(i == -1)
                    break;
                builder.append((char)i);
                // All attributes are parsed once, as soon as the buffered text contains the
                // licensekey tag. If the stream ends first, latitude and longitude stay 0 and both
                // id lists stay empty.
                if(builder.toString().contains("<licensekey>")) {
                    if(builder.toString().contains("<client")) {
                        latitude = Double.parseDouble(builder.toString().split("lat=\"")[1].split("\"")[0]);
                        longitude = Double.parseDouble(builder.toString().split("lon=\"")[1].split("\"")[0]);
                    }
                    if(builder.toString().contains("lat=")) {
                        externalIp = builder.toString().split("ip=\"")[1].split("\"")[0];
                    }
                    if(builder.toString().contains("ignoreids=")) {
                        // Ids are comma-separated. An empty or non-numeric entry makes parseInt
                        // throw; the outer catch absorbs that, so a later attribute such as
                        // notonmap is left unread.
                        String[] ignoreIds = builder.toString().split("ignoreids=\"")[1].split("\"")[0].split(",");
                        for(String s : ignoreIds) {
                            ignoreServers.add(Integer.parseInt(s));
                        }
                    }
                    if(builder.toString().contains("notonmap=")) {
                        String[] bad = builder.toString().split("notonmap=\"")[1].split("\"")[0].split(",");
                        for(String s : bad) {
                            badServer.add(Integer.parseInt(s));
                        }
                    }
                    break;
                }
            }
        }
        catch(Exception ignored) {
        }
        finally {
            try {
                if(inputStream != null)
                    inputStream.close();
            } catch(IOException ignored) {
            }
            if(connection != null)
                connection.disconnect();
        }
        try {
            AssetManager assetManager = App.getContext().getAssets();
            // A line that contains the server id tag but lacks id, url, lat or lon throws, which
            // ends the scan with the servers read so far.
            reader = new BufferedReader(new InputStreamReader(assetManager.open("speedtest-servers-static.xml")));
            while (true) {
                if(cancelled)
                    break;
                String line = reader.readLine();
                if(line == null)
                    break;
                if(line.contains("<server id")) {
                    int id = Integer.parseInt(line.split("id=\"")[1].split("\"")[0]);
                    String url = line.split("url=\"")[1].split("\"")[0];
                    String lat = line.split("lat=\"")[1].split("\"")[0];
                    String lon = line.split("lon=\"")[1].split("\"")[0];
                    if(!ignoreServers.contains(id)) {
                        if(!badServer.contains(id)) {
                            List<String> data = Arrays.asList(url, lat, lon);
                            Location locationA = new Location("Source");
                            locationA.setLatitude(latitude);
                            locationA.setLongitude(longitude);
                            Location locationB = new Location("Dest");
                            locationB.setLatitude(Double.parseDouble(lat));
                            locationB.setLongitude(Double.parseDouble(lon));
                            // Distance is in metres from the client position. Two servers at
                            // exactly the same distance share a key, so the later one replaces the
                            // earlier.
                            serversByDistance.put((double) locationA.distanceTo(locationB), data);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        Set<Map.Entry<Double, List<String>>> set = serversByDistance.entrySet();
        List<Map.Entry<Double, List<String>>> list = new LinkedList<>(set);
        // Sorting the entries ascending by distance and copying them into a LinkedHashMap makes
        // iteration start at the nearest server.
        Collections.sort(list, (lh, rh) -> lh.getKey().compareTo(rh.getKey()));
        Map<Double, List<String>> sortedServers = new LinkedHashMap<>();
        for (Map.Entry<Double, List<String>> entry : list) {
            sortedServers.put(entry.getKey(), entry.getValue());
        }
        for(Map.Entry<Double,List<String>> entry : sortedServers.entrySet()) {
            if(cancelled)
                break;
            String uploadUrl = entry.getValue().get(0);
            String baseUrl = uploadUrl.replace(uploadUrl.split("/")[uploadUrl.split("/").length - 1], "");
            uploadUrls.add(uploadUrl);
            downloadUrl = baseUrl;
            // This is overwritten for each server taken, so the value left is from the last one.
            // It is true for any distance of zero or more.
            useCdnTest = entry.getKey() >= 0;
            // At most three servers are taken. downloadUrl ends up as the base of the third, or of
            // the last one if fewer are available.
            if(uploadUrls.size() >= 3)
                break;
        }
    }
}
