/*
 * Holds the current selection (chain, app, item and activity) in static fields shared across the
 * app, and persists it through IMJIni under four keys. loadIni reads the four keys back, using an
 * empty string when a key is absent, and sets inited. saveStatus writes all four, commits after
 * the last one and logs the combined status.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import android.graphics.Bitmap;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.IMJConfig;

public class AppChainGlobal {
    public static String g_appchainid,g_appid,g_appitemid,g_activityname;
    public static Bitmap g_bitmap;
    public static BeanPldRecord savedRecord;
    public static boolean inited=false;
    public static boolean isColorBmp=false;
    /**
     * Joins the three ids with dashes, e.g. "g1", "a2", "i3" give "g1-a2-i3"; curActivityStatus
     * prefixes the activity, giving "Main/g1-a2-i3". A field that was never set prints as "null".
     */
    public static String curItemWholeID(){
        return  g_appchainid + "-" + g_appid + "-" + g_appitemid;}

    public static String curActivityStatus(){
        return g_activityname+"/"+ curItemWholeID();
    }
    public static void loadIni(){
        inited=true;
        IMJIni ini=IMJIni.getInstance();
        g_activityname=ini.getString("PROJECTACT","");
        g_appchainid=ini.getString("PROJECTGROUPID","");
        g_appid=ini.getString("PROJECTID","");
        g_appitemid=ini.getString("PROJECTITEMID","");
    }
    public static void saveStatus(){
        IMJIni ini=IMJIni.getInstance();
        ini.setStr("PROJECTGROUPID",g_appchainid);
        ini.setStr("PROJECTID",g_appid);
        ini.setStr("PROJECTITEMID",g_appitemid);
        ini.setStr("PROJECTACT",g_activityname).commit();
        Clog.v("SAVE-->"+AppChainGlobal.curActivityStatus());
    }

    public static String getPicsPath() {
        return IMJConfig.getAppChainPath(IMJConfig.zone) + "/embed";
    }
}
