/*
 * Runs as a thread that downloads the speedtest client config and reads it until "<licensekey>"
 * appears. From that text it pulls the client latitude, longitude and IP and the server ids to
 * ignore. Subclasses call run() first, fill hashMap with candidate servers keyed by distance, and
 * then call testClosestServer(). That method probes servers from nearest to farthest and keeps the
 * first that answers. The volatile stop flag is checked in every read and probe loop.
 */
package com.albevo.xspeed.util.speed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 获取节点基础信息
 */
public class GetClientConfig extends Thread {

    private static final String TAG = "GetClientConfig";

    private static final String SPEED_TEST_CONFIG_URL = "https://www.speedtest.net/speedtest-config.php";

    private InputStream configInputStream;

    /**
     * Volatile so a stopThread() call from another thread is seen by the loops running in this
     * one.
     */
    volatile boolean stop = false;

    /**
     * 当前节点ip
     */
    private String externalIP;

    boolean finished = false;
    /**
     * These stay 0 if the config has no client element or cannot be read, and distances are then
     * measured from latitude 0, longitude 0.
     */
    double selfLat   = 0;
    double selfLon   = 0;


    /**
     * Sorted copy of hashMap built by testClosestServer(), with ascending keys in insertion order.
     */
    Map<Double, List<String>> listLinkedHashMap;
    /**
     * Keyed by distance in metres. A server at the distance of one already put gets the next
     * larger key, so none is dropped.
     */
    HashMap<Double, List<String>> hashMap;

    /**
     * Filled by run(); subclasses skip any server whose id appears in either list.
     */
    List<Integer> ignoreIds = new ArrayList<>();
    List<Integer> notOnMap  = new ArrayList<>();

    /**
     * Set only when testClosestServer() finds a responding server, and null otherwise.
     */
    private String pingAddr;
    private String uploadAddr;
    private String downloadAddr;

    private boolean isUseCDNTest;

    /***
     * 是否执行完毕
     */
    public boolean isFinished(){
        return finished;
    }

    public String getExternalIP() {
        return externalIP;
    }

    public String getPingAddr() {
        return pingAddr;
    }

    public String getUploadAddr() {
        return uploadAddr;
    }

    public String getDownloadAddr() {
        return downloadAddr;
    }

    public boolean isUseCDNTest() {
        return isUseCDNTest;
    }

    /***
     * 停止线程
     */
    public void stopThread() {
        stop = true;
    }

    @Override
    public void run() {
        super.run();
        try {
            URL url = new URL(SPEED_TEST_CONFIG_URL);
            configInputStream = url.openStream();
            StringBuilder strConfig = new StringBuilder();
            // Reads one byte at a time and casts it to char, so only single-byte characters come
            // through unchanged.
            while (!stop) {
                int nextByte = configInputStream.read();
                if (nextByte == -1) break;
                strConfig.append((char) nextByte);
                // Nothing is parsed until "<licensekey>" has been read, so the client attributes
                // must appear before it in the stream.
                if (strConfig.toString().contains("<licensekey>")) {
                    // External IP and Client cords...
                    if (strConfig.toString().contains("<client")) {
                        // Each split takes the value after the first occurrence of the attribute
                        // in the buffer.
                        selfLat = Double.parseDouble(strConfig.toString().split("lat=\"")[1].split("\"")[0]);
                        selfLon = Double.parseDouble(strConfig.toString().split("lon=\"")[1].split("\"")[0]);
                    }
                    if (strConfig.toString().contains("lat=")) {
                        // The IP is read only when a lat attribute is present.
                        externalIP = strConfig.toString().split("ip=\"")[1].split("\"")[0];
                    }
                    // Ignore servers
                    if (strConfig.toString().contains("ignoreids=")) {
                        // For example, ignoreids="3,7" adds 3 and 7. A non-numeric entry throws
                        // and ends parsing through the catch below, leaving the later fields at
                        // their defaults.
                        String[] ignoreServers = strConfig.toString().split("ignoreids=\"")[1].split("\"")[0].split(",");
                        for (String ignoreServer : ignoreServers) {
                            ignoreIds.add(Integer.parseInt(ignoreServer));
                        }
                    }
                    if (strConfig.toString().contains("notonmap=")) {
                        String[] noMapServers = strConfig.toString().split("notonmap=\"")[1].split("\"")[0].split(",");
                        for (String noMapServer : noMapServers) {
                            notOnMap.add(Integer.parseInt(noMapServer));
                        }
                    }
                    // Parsing stops here, and the rest of the stream is never read.
                    break;
                }
            }
        } catch (Exception e) {
            //ignore
        }finally {
            try {
                if (configInputStream != null) {
                    configInputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "InputStream cannot be closed",e);
            }
        }
    }

    /***
     * 最佳节点选择
     */
    void testClosestServer() {
        Set<Map.Entry<Double, List<String>>> set = hashMap.entrySet();
        List<Map.Entry<Double, List<String>>> list = new LinkedList<>(set);
        // Entries are ordered by ascending distance, so the LinkedHashMap built next iterates
        // nearest first.
        Collections.sort(list, new Comparator<Map.Entry<Double, List<String>>>() {
            @Override
            public int compare(Map.Entry<Double, List<String>> o1, Map.Entry<Double, List<String>> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        listLinkedHashMap = new LinkedHashMap<>();
        for (Iterator<Map.Entry<Double, List<String>>> it = list.iterator(); it.hasNext();) {
            Map.Entry<Double, List<String>> entry = it.next();
            listLinkedHashMap.put(entry.getKey(), entry.getValue());
        }
        //send echo to closest server to check latency
        Set<Map.Entry<Double, List<String>>> sortedEntries = listLinkedHashMap.entrySet();
        Iterator<Map.Entry<Double, List<String>>> entryIterator = sortedEntries.iterator();
        while(entryIterator.hasNext()) {
            if (stop) break;
            Map.Entry<Double, List<String>> entry = entryIterator.next();
            List<String> hostInfo = entry.getValue();
            String serverUrl = hostInfo.get(0);
            // Removes the last path segment: a URL ending in /speedtest/upload.php becomes one
            // ending in /speedtest/.
            String serverDir = serverUrl.replace(serverUrl.split("/")[serverUrl.split("/").length - 1], "");
            String latencyUrl = serverDir + "latency.txt";
            try {
                URL url = new URL(latencyUrl);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                // getResponseCode() performs the request. Each server can wait up to 10 s to
                // connect and 10 s to read before the next is tried.
                int code = urlConnection.getResponseCode();
                urlConnection.disconnect();
                // The loop stops at the first server that answers with HTTP 200, which is the
                // nearest reachable one.
                if (code == HttpURLConnection.HTTP_OK) {
                    uploadAddr = serverUrl;
                    downloadAddr = serverDir;
                    // Index 3 is the host attribute stored by the subclasses; a ":8080" suffix is
                    // stripped, so "name:8080" becomes "name".
                    pingAddr = hostInfo.get(3).replace(":8080","");
                    // The keys put by the subclasses are distances and never negative, so for them
                    // a chosen server always sets this to true.
                    if (entry.getKey() < 0) {
                        isUseCDNTest = false;
                    }else {
                        isUseCDNTest = true;
                    }
                    break;
                }
            } catch (MalformedURLException e) {
                // A malformed URL is logged, and the loop moves on to the next server.
                Log.e(TAG,"testClosestServer: ", e);
            } catch (IOException e) {
                // unreachable server, try the next one
            }

        }
    }
}
