/*
 * Fills hashMap from the server list bundled in the app's assets rather than from the network,
 * after the base class has fetched the client config. Each "<server host" line that is not on an
 * ignore list is stored by its distance from the client. The closest reachable server is then
 * chosen, the working collections are cleared, and a MessageEvent is posted if a server was found
 * and the thread was not stopped.
 */
package com.albevo.xspeed.util.speed;

import android.content.res.AssetManager;
import android.location.Location;
import android.util.Log;

import com.albevo.xspeed.App;
import com.albevo.xspeed.common.event.MessageEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/***
 * 获取assets文件中基础信息
 */
public class GetLocalSpeedTestHosts extends GetClientConfig {

    private static final String TAG = "GetLocalSpeedTestHosts";
    private static final String FILE_NAME = "speedtest-servers-static.xml";
    private BufferedReader br;

    @Override
    public void run() {
        // Runs the config download on this same thread, so selfLat, selfLon and the ignore lists
        // are filled before the asset is read.
        super.run();
        try {
            hashMap = new HashMap<>();

            // Server list
            String line = "";
            AssetManager assetManager = App.getContext().getAssets();
            br = new BufferedReader(new InputStreamReader(assetManager.open(FILE_NAME)));
            while (!stop) {
                line = br.readLine();
                if (line == null) break;
                // Every attribute must sit on the same line; a missing one throws, and the catch
                // ends parsing, keeping the servers gathered so far.
                if (line.contains("<server host")) {
                    int serverId = Integer.parseInt(line.split("id=\"")[1].split("\"")[0]);
                    String serverUrl = line.split("url=\"")[1].split("\"")[0];
                    String lat = line.split("lat=\"")[1].split("\"")[0];
                    String lon = line.split("lon=\"")[1].split("\"")[0];
                    String host = line.split("host=\"")[1].split("\"")[0];
                    if (!ignoreIds.contains(serverId) && !notOnMap.contains(serverId)) {
                        List<String> hostInfo =  Arrays.asList(serverUrl, lat, lon, host);

                        // Calc distance between client and servner
                        Location clientLocation = new Location("Source");
                        clientLocation.setLatitude(selfLat);
                        clientLocation.setLongitude(selfLon);
                        Location serverLocation = new Location("Dest");
                        serverLocation.setLatitude(Double.parseDouble(lat));
                        serverLocation.setLongitude(Double.parseDouble(lon));
                        // distanceTo gives metres as a float, widened to a double key.
                        double distance = clientLocation.distanceTo(serverLocation);
                        // Servers at one place keep their own keys, in list order.
                        while (hashMap.containsKey(distance)) {
                            // Example: a second server at 1000.0 m gets the key
                            // Math.nextUp(1000.0), the next double above it, so it sorts right
                            // after the first.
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
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "BufferedReader cannot be closed",e);
            }
        }

        // Runs even when parsing failed, over whatever servers were gathered; an empty map chooses
        // no server.
        testClosestServer();
        ignoreIds = null;
        notOnMap  = null;
        hashMap = null;
        listLinkedHashMap = null;

        // 测试完毕通知
        if (!stop && getPingAddr() != null) {
            finished = true;
            EventBus.getDefault().post(new MessageEvent("GetSpeedTestHostsHandler finished"));
        }
    }

}
