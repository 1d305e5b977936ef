package com.selrabex.imjyinid.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.IMJConfig;

/**
 * Network state checks, and the mapping of the server addresses the code names to the configured
 * server.
 */
public class IMJNetUtil {

    /**
     * Hosts named in the code. Each one reaches the address stored under "HOST_" + host in IMJIni,
     * and IMJConfig.HttpServer when none is stored.
     */
    public static final String[] NAMED_HOSTS = {"api.example", "app.example", "appserver.example",
            "labels.example", "fonts.example", "cloud.example", "files.example", "pkgserver.example",
            "www.updates.example", "192.168.31.228:8080"};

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
        return info != null && info.isAvailable();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A path ("/syncdata") gets the server address in front; a URL on a named host gets that
     * host's configured address instead of its own scheme and host. Other URLs stay as they are.
     * For example "https://api.example/prod-api/icon/listIcon" becomes
     * "http://127.0.0.1:8090/prod-api/icon/listIcon" when the server is http://127.0.0.1:8090.
     */
    public static String normalUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("/")) {
            return IMJConfig.HttpServer + url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        start += 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        for (String named : NAMED_HOSTS) {
            if (named.equalsIgnoreCase(host)) {
                String server = IMJIni.getInstance().getString("HOST_" + named, "");
                if (IMJString.isEmpty(server)) {
                    server = IMJConfig.HttpServer;
                }
                if (server.endsWith("/")) {
                    server = server.substring(0, server.length() - 1);
                }
                return server + url.substring(end);
            }
        }
        return url;
    }
}
