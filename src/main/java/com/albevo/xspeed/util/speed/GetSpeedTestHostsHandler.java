/*
 * Fetches the live server list from speedtest.net, after the base class has fetched the client
 * config, and stores each non-ignored server by its distance from the client. It then probes
 * servers nearest first through testClosestServer(). The working collections are cleared, and a
 * MessageEvent is posted when a server answered and the thread was not stopped. The work starts
 * only after taking the shared permit from SemaphoreUtils.
 */
package com.albevo.xspeed.util.speed;

import android.location.Location;
import android.util.Log;

import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.util.SemaphoreUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/***
 * 获取网络基础信息
 */
public class GetSpeedTestHostsHandler extends GetClientConfig {

    private static final String TAG = "GetSpeedTestHosts";

    private static final String SPEED_TEST_SERVERS_STATIC_URL = "https://www.speedtest.net/speedtest-servers-static.php";

    private InputStream serversInputStream;
    private BufferedReader br;

    @Override
    public void run() {
        // Takes the single shared permit before any network work, so another thread calling
        // SemaphoreUtils.acquire() blocks until a permit is released.
        SemaphoreUtils.acquire();
        // Runs the config download on this thread first, because the distance and ignore-id checks
        // below depend on its results.
        super.run();
        try {
            hashMap = new HashMap<>();
            URL url = new URL(SPEED_TEST_SERVERS_STATIC_URL);
            serversInputStream = url.openStream();
            String line = "";
            br = new BufferedReader(new InputStreamReader(serversInputStream));
            while (!stop) {
                line = br.readLine();
                if (line == null) break;
                // Only lines containing "<server url" are parsed, and each must hold every
                // attribute; a missing one throws and ends the read through the catch.
                if (line.contains("<server url")) {
                    int serverId = Integer.parseInt(line.split("id=\"")[1].split("\"")[0]);
                    // Splitting on the full "server url=\"" text keeps this from matching any
                    // other attribute whose name ends in url.
                    String serverUrl = line.split("server url=\"")[1].split("\"")[0];
                    String lat = line.split("lat=\"")[1].split("\"")[0];
                    String lon = line.split("lon=\"")[1].split("\"")[0];
                    String host = line.split("host=\"")[1].split("\"")[0];
                    if (!ignoreIds.contains(serverId) && !notOnMap.contains(serverId)) {
                        List<String> hostInfo = Arrays.asList(serverUrl, lat, lon, host);

                        // Calc distance between client and servner
                        Location clientLocation = new Location("Source");
                        clientLocation.setLatitude(selfLat);
                        clientLocation.setLongitude(selfLon);
                        Location serverLocation = new Location("Dest");
                        serverLocation.setLatitude(Double.parseDouble(lat));
                        serverLocation.setLongitude(Double.parseDouble(lon));
                        double distance = clientLocation.distanceTo(serverLocation);
                        // Servers at one place keep their own keys, in list order.
                        while (hashMap.containsKey(distance)) {
                            // Equal distances move to the next representable double, so every
                            // server keeps its own key and sorts in list order.
                            distance = Math.nextUp(distance);
                        }
                        hashMap.put(distance, hostInfo);
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        } finally {
            try {
                if (serversInputStream != null) {
                    // Closing both is harmless, because the reader wraps this same stream.
                    serversInputStream.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "BufferedReader or InputStreamReader cannot be closed",e);
            }
        }
        // Runs even after a failed download, over whatever servers were read; an empty map leaves
        // pingAddr null.
        testClosestServer();
        ignoreIds = null;
        notOnMap  = null;
        hashMap = null;
        listLinkedHashMap = null;
        // finished is set and the event is posted only when the thread was not stopped and a
        // server responded.
        if (!stop && getPingAddr() != null) {
            finished = true;
            EventBus.getDefault().post(new MessageEvent("GetSpeedTestHostsHandler finished"));
        }
    }

}
