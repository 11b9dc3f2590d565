package com.albevo.xspeed.speedtest.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import app.util.model.IndexedLabel;

/**
 * Posts the connectivity state on the bus on each connectivity change: the connected network's
 * type and name, or -1 and "none" when nothing is connected.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no connection.
        NetworkInfo networkInfo = connManager == null ? null : connManager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none, so subscribers get -1 and
        // "none".
        if (networkInfo != null && networkInfo.isConnected()) {
            EventBus.getDefault().post(new IndexedLabel(networkInfo.getType(), networkInfo.getTypeName()));
        } else {
            EventBus.getDefault().post(new IndexedLabel(-1, "none"));
        }
    }
}
