/*
 * Answers questions about the device's connectivity through the application context: whether a
 * network is connected, whether it is Wi-Fi or mobile, which mobile generation it uses, and a
 * local IP address. The checks build on each other: getNetWorkStatus calls isWifi and isMobile,
 * which each call isNetworkAvailable and then ask for the active network again. No state is kept;
 * every call queries the system services anew.
 */
package com.albevo.xspeed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.albevo.xspeed.App;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/***
 * network util
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the connectivity service is unavailable and when no network is active;
        // callers treat the two alike.
        return connManager == null ? null : connManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A network can be active yet not connected, e.g. while it is still connecting; only a
        // connected one counts.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifi() {
        // The && short-circuit keeps getType from being called when there is no connected network.
        return isNetworkAvailable() && getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        return isNetworkAvailable() && getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 0 no or unknown network, 1 Wi-Fi, 2, 3 and 4 the mobile generation.
     */
    public static int getNetWorkStatus() {
        // Wi-Fi is decided first, before any telephony lookup.
        if (isWifi()) {
            return 1;
        }
        if (!isMobile()) {
            return 0;
        }
        // For a mobile connection the telephony service reports the radio technology, which the
        // switch groups by generation.
        TelephonyManager telManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            return 0;
        }
        // E.g. NETWORK_TYPE_HSPAP maps to 3 and NETWORK_TYPE_LTE to 4; any type not listed falls
        // to default and returns 0, the same value as no network.
        switch (telManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The first address that is neither loopback nor link-local, or null when there is none.
     */
    public static String getLocalIPAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system reports them, so
            // which address comes first depends on that order; IPv6 addresses are not skipped, so
            // the result can be IPv6.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no address
        }
        // Reached when every address is loopback or link-local, or when listing the interfaces
        // failed.
        return null;
    }
}
