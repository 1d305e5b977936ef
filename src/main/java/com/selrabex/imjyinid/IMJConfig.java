/*
 * Holds global settings as static fields and builds every storage path from one root, the content
 * path (external storage unless setContentPath set another), below which the home folder IMJEditor
 * sits. Directory getters create the folder on each call, and user-specific ones add a user level
 * only when a uid is given. Server addresses come from HttpServer: the url* fields are fixed when
 * the class loads, while normalUrl reads HttpServer at call time and moves addresses on the listed
 * hosts onto it.
 */
package com.selrabex.imjyinid;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Application-wide switches, server addresses and storage paths.
 * Directory getters end with a separator and create the directory.
 * The server is a setting: the system property "imj.server" (default http://127.0.0.1:8090);
 * the hosts the code names ("imj.hosts") are reached through it by normalUrl.
 */
public class IMJConfig
{
    public static boolean bDEBUG = false;
    public static boolean bNEWVERSION = false;
    public static boolean bLOGVISIBLE = false;
    public static boolean bEditViewMovable = true;
    public static boolean bAUTOCHKVERSION = true;
    public static boolean savePrintRecord = true;
    public static boolean imjAutoMonitorPrinter = true;
    public static boolean imjKeepAuto = true;
    public static long keepMonitorDelayOffline = 10000;
    public static int rfidType = 2;
    public static int Banner_DelayTime = 3000;
    public static String zone = "common";

    public static String barcod1d_value = "123456789012";
    public static String barcode2d_value = "1234567890";

    /**
     * Read once when the class loads, so the property must be set before first use; the url*
     * fields below are built from this value at that moment and don't follow later reassignments,
     * while normalUrl does.
     */
    public static String HttpServer = System.getProperty("imj.server", "http://127.0.0.1:8090");
    /**
     * Entries may carry a port; spaces around them are tolerated because normalUrl trims each one.
     */
    private static final String[] namedHosts = System.getProperty("imj.hosts",
            "api.example,app.example,appserver.example,labels.example,fonts.example,cloud.example,files.example,"
                    + "pkgserver.example,www.updates.example,192.168.31.228:8080,203.0.113.10").split(",");

    public static String urlfileup = HttpServer + "/file/up";
    public static String urlfiledown = HttpServer + "/file/down";
    public static String urlfiledel = HttpServer + "/file/delete";
    public static String urlfilelist = HttpServer + "/file/list";
    public static String urlfilelistNew = HttpServer + "/file/listNew";
    public static String urlfilereset = HttpServer + "/file/reset";
    public static String urlfavouriteup = HttpServer + "/favourite/up";
    public static String urlfavouritedown = HttpServer + "/favourite/down";
    public static String urlfavouritedel = HttpServer + "/favourite/delete";
    public static String urlfavouriteshare = HttpServer + "/favourite/share";
    public static String urlfavouritelist = HttpServer + "/favourite/list";
    public static String urlBanner = HttpServer + "/banner/list";
    public static String urlappchain_upimg = HttpServer + "/appchain/upimg";

    /**
     * Null until set or first asked for; getContentPath then fills in the default and keeps it.
     */
    private static String contentPath = null;

    /**
     * A path is put after HttpServer; an address on one of the named hosts goes to HttpServer.
     * Example: "/syncdata" gives HttpServer + "/syncdata".
     */
    public static String normalUrl(String url)
    {
        if (url == null)
        {
            // A null address falls back to the server root.
            return HttpServer;
        }
        if (url.startsWith("/"))
        {
            return HttpServer + url;
        }
        for (String host : namedHosts)
        {
            for (String scheme : new String[]{"http://", "https://"})
            {
                String head = scheme + host.trim();
                if (url.startsWith(head) && (url.length() == head.length() || "/?:".indexOf(url.charAt(head.length())) >= 0))
                {
                    return HttpServer + url.substring(head.length());
                }
            }
        }
        // Addresses on any other host are returned unchanged.
        return url;
    }

    public static void setContentPath(String path)
    {
        contentPath = path;
    }

    public static String getContentPath()
    {
        if (contentPath == null)
        {
            contentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return contentPath;
    }

    public static String getHomePath()
    {
        String home = getContentPath() + "/IMJEditor";
        new File(home).mkdirs();
        return home;
    }

    private static String dir(String sub, String user)
    {
        // An empty or null user adds no level: dir("data", null) gives <home>/data/ and
        // dir("data", "u1") gives <home>/data/u1/.
        String path = getHomePath() + "/" + sub + "/" + (user == null || user.isEmpty() ? "" : user + "/");
        new File(path).mkdirs();
        return path;
    }

    /**
     * Common labels are in <home>/labels/, a user's in <home>/<uid>/labels/: the local files screen
     * moves a label between them by putting "/<uid>" before "/labels" or taking it out.
     */
    public static String getLabelPath(String uid)
    {
        // Unlike dir, the user level here comes before the subfolder.
        String path = getHomePath() + "/" + (uid == null || uid.isEmpty() ? "" : uid + "/") + "labels/";
        new File(path).mkdirs();
        return path;
    }

    public static String getDataPath(String uid)
    {
        return dir("data", uid);
    }

    public static String getHistoryPath(String uid)
    {
        return dir("history", uid);
    }

    public static String getAppChainPath(String uid)
    {
        return dir("appchain", uid);
    }

    public static String getAppChainDBPath(String uid, String appid)
    {
        // Only the directory is created, not the file: uid "u1" and appid "a" give
        // <home>/data/u1/a.db.
        return getDataPath(uid) + appid + ".db";
    }

    public static String getDatabasePath()
    {
        return dir("database", null);
    }

    public static String getFontPath()
    {
        return dir("font", null);
    }

    public static String getTempPath()
    {
        return dir("temp", null);
    }

    public static String getCachePath()
    {
        return dir("cache", null);
    }

    public static String getMiscPath()
    {
        return dir("misc", null);
    }

    public static String getPkgPath()
    {
        return dir("pkg", null);
    }

    public static String getSamplePath()
    {
        return dir("sample", null);
    }

    public static String chkexistTemplatePath()
    {
        return dir("template", null);
    }

    public static String getTempPhoto()
    {
        // A fixed name, so each new photo overwrites the last; the crop below works the same way.
        return getTempPath() + "photo.jpg";
    }

    public static String getTempPhotoCrop()
    {
        return getTempPath() + "photo_crop.jpg";
    }

    /**
     * A new file name in the temp directory, ext with its dot: genTempFile(".png").
     */
    public static String genTempFile(String ext)
    {
        // The name joins the current milliseconds and a random number below 100000, e.g.
        // tmp<millis>_42.png; Locale.US keeps the digits ASCII whatever the device language.
        return getTempPath() + String.format(Locale.US, "tmp%d_%d", System.currentTimeMillis(), (int) (Math.random() * 100000)) + ext;
    }
}
