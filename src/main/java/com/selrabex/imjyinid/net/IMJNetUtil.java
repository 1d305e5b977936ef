/*
 * Answers simple network questions from the active network of ConnectivityManager. Every check
 * goes through getActiveInfo, which falls back to the application context when given null. Each
 * check returns false when there is no context, no service or no active network.
 */
package com.selrabex.imjyinid.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrabex.imjlib.common.IMJApplication;

/**
 * Network state checks.
 */
public class IMJNetUtil {

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            context = IMJApplication.getContext();
        }
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // isAvailable says a connection is possible, while isConnected below says one is made, so
        // the two checks can differ.
        return info != null && info.isAvailable();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Despite its name, this checks for a made connection, the same as isNetConnected.
        return isNetConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Only checks that the active network is Wi-Fi, not that it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
