/*
 * Holds one app within a chain, with JSON names for Gson and a local table name. setCurrent keeps
 * the selected app id in AppChainGlobal, reading it from the ini only on the first call.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.bean.BeanBase;

//cs数据库格式，记录应用项目信息
public class BeanAppInfo extends BeanBase {
    public  static final String TBLNAME     = "tblproject";//数据库中表名
    @SerializedName("appchainID")
    public String appchainID;
    @SerializedName("appID")
    public String appID;
    @SerializedName("name")
    public String appname;
    @SerializedName("description")
    public String appdesp;
    @SerializedName("templateID")
    public String templateID;
    public String others;
    public String resources;
    /**
     * Neither this field nor appicon has a SerializedName; in the code here only the four-argument
     * constructor sets itemnum.
     */
    public int itemnum;//列表项数目
    public Bitmap appicon;

    public BeanAppInfo(){
        this.appID ="999999";
        this.appname ="未定义";
    }
    public BeanAppInfo(String g_appid){
        this.appID =g_appid;
        isLoaded=false;
    }



    /**
     * Both timestamps get the same current time, so a new record starts with equal create and
     * update times.
     */
    public BeanAppInfo(String id, String cont, String desp,int num) {
        this.appID = id;
        this.appname = cont;
        this.appdesp = desp;
        this.itemnum =num;
        createTime=updateTime=IMJString.getLongTime();
    }


    @Override
    public String toString() {
        return this.appname;
    }

    /**
     * Keeps appID, appchainID and templateID, so only the content changes, and marks the record
     * loaded.
     */
    private void assign(BeanAppInfo bb){
        this.appname =bb.appname ;
        this.appdesp =bb.appdesp ;
        this.updateTime=bb.updateTime;
        this.createTime=bb.createTime;
        this.resources=bb.resources;
        this.others=bb.others;
        this.isLoaded=true;
    }

    /**
     * After the first call, which seeds the id from PROJECTID, an empty cur_appid keeps the
     * current id.
     */
    private static boolean behascurrentapp=false;
    public static void setCurrent(String cur_appid){
        if(!behascurrentapp){
            behascurrentapp=true;
            AppChainGlobal.g_appid =IMJIni.getInstance().getString("PROJECTID","");
        }
        if(!IMJString.isEmpty(cur_appid)){
            AppChainGlobal.g_appid =cur_appid;
        }
    }
}
