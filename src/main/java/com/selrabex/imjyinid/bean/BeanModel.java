/*
 * Describes one label template, known either from a local ModelInfo row (getRecord with the static
 * sql) or from a cloud JSON entry (the JSONObject constructor). CheckSync compares the local MD5
 * and time with the cloud values and records the outcome in flag as one of the FILE_* constants.
 * updateDescription is the only member shown that also writes to the database. The remaining
 * members are getters and setters over the shared fields.
 */
package com.selrabex.imjyinid.bean;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;

import org.json.JSONObject;

/**
 * 样式库字段信息
 */

public class BeanModel {
    /**
     * CheckSync and the JSON constructor choose flag values from these constants.
     */
    public static final int FILE_CLOUD_DELETED = 0;        //云端已删除
    public static final int FILE_LOCAL_ONLY = 1;        //云端删除,本地仍保留
    public static final int FILE_LOCAL_NEWER = 2;        //本地文件比云端新
    public static final int FILE_CLOUD_ONLY = 3;        //本地尚无此文件
    public static final int FILE_CLOUD_NEWER = 4;        //云端文件比本地新
    public static final int FILE_SYNCED = 5;        //已同步

    public BeanModel() {
    }

    //std attrs
    public String modelid = "";   //ID
    public String labelName;   //样式名称
    public String printers;     //逗号分隔的可用打印机列表，如IM-D90D,IM-D87
    public String labelSize;    //如9*20mm

    /**
     * Added on top of the optimal orientation.
     */
    public int labelRotation; //在最优方向上再顺时针旋转多少度
    public int printParams;
    public boolean selected; //记录是否选中打印
    public boolean his=false;//是否打印历史

    public String localPath; //客户端存放路径
    public String description;// 简介
    private String fileSize;  //文件大小
    public String localMD5;
    /**
     * Filled by getRecord from the stored createdate, and exposed as getFileTime.
     */
    public String labelDate; //本地记录的创建或更新时间

    public int deleted;    // 0-无效;1-有效
    public int shared;    // 0-本人独占;1-本人共享;2-他人共享

    public String userid;   // XXX@loc，表示本地录入/修改，否则表示来自云端或共享
    // XXX@imj，表示云端服务端新增;XXX@api，表示来自第三方API文档
    // SHARE表示共享，基础共享图标提供

    private String fileName;
    private String cloudMd5;        //云端服务器md5
    private String cloudTime;       //云端样式更新时间

    private Bitmap labelimg; //标签预览图
    private String labelimgUrl;     //网络图片地址

    public String getModelId() {
        return modelid;
    }

    public void setmodelId(String modelId) {
        this.modelid = modelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getCloudTime() {
        return cloudTime;
    }

    public void setCloudTime(String cloudupdTime) {
        this.cloudTime = cloudupdTime;
    }



    public String getCloudMd5() {
        return cloudMd5;
    }

    public void setCloudMd5(String cloudMd5) {
        // Left-pads with zeros to 32 characters. For example, "1a2b" becomes 28 zeros followed by
        // "1a2b", and null becomes 32 zeros. Longer input is kept as given. The JSON constructor
        // assigns cloudMd5 directly, without this padding.
        if (cloudMd5 == null) cloudMd5 = "0";
        while (cloudMd5.length() < 32) {
            cloudMd5 = "0" + cloudMd5;
        }
        this.cloudMd5 = cloudMd5;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return localPath;
    }

    public void setFilePath(String filePath) {
        this.localPath = filePath;
    }

    public String getLocalMd5() {
        return localMD5;
    }

    public void setLocalMd5(String localMd5) {
        this.localMD5 = localMd5;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private int flag;//同步状态，取值见FILE_*常量

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileTime() {
        return labelDate;
    }

    public void setFileTime(String filetime) {
        this.labelDate = filetime;
    }

    public String getLabelsize() {
        // A null size is returned as "", so callers get a string.
        return labelSize == null ? "" : labelSize;
    }

    public void setLabelsize(String labelsize) {
        labelSize = labelsize;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public Bitmap getLabelimg() {
        return labelimg;
    }

    public void setLabelimg(Bitmap labelimg) {
        this.labelimg = labelimg;
    }

    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    private String price;
    private int purchased; //是否已经购买
    private String mark;        //标签

    public void setLabelimgUrl(String labelimgUrl) {
        this.labelimgUrl = labelimgUrl;
    }

    public String getLabelimgUrl() {
        return labelimgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unlike setDescription, this also writes the text to the database row keyed by modelid.
     */
    public void updateDescription(String description) {
        this.description = description;
        IMJModelLabelDBSqlite.DBUpdateLabelDescription(modelid, description);
    }

    public String getDescription() {
        return description;
    }

    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Returns true when the local and cloud copies need action. An empty local MD5 or time gives
     * FILE_CLOUD_ONLY, and equal MD5s (case ignored) give FILE_SYNCED and false. Otherwise the
     * times decide the direction.
     */
    public boolean CheckSync() {
        if (IMJString.isEmpty(this.localMD5) || IMJString.isEmpty(this.labelDate)) {
            setFlag(FILE_CLOUD_ONLY);
            return true;
        }
        if (this.localMD5.equalsIgnoreCase(this.cloudMd5)) {
            setFlag(FILE_SYNCED);
            return false;
        }
        Clog.v("检查：" + this.modelid + "-->" + this.localMD5 + "(" + this.labelDate + ")," + this.cloudMd5 + "(" + this.cloudTime + ")");
        // A plain string comparison, so labelDate and cloudTime must share one fixed-width format
        // for the order to follow time. cloudTime must be non-null here, or compareTo throws.
        // Equal times count as local newer.
        if (labelDate.compareTo(cloudTime) >= 0) {
            setFlag(FILE_LOCAL_NEWER);
            return true;
        }
        setFlag(FILE_CLOUD_NEWER);
        return true;
    }

    //******data mgr********************************************************************************
    public static String sql = "select modelid,LabelName,LabelSize,LabelRotation,printparams," +
            "LocalPath,localMD5,createdate,userid,description,deleted,shared " +
            "from ModelInfo";

    /**
     * Reads by position, following the column order in sql. The stored createdate is a long,
     * formatted into labelDate by getNormalTime. A null or empty description becomes "".
     */
    public void getRecord(Cursor rs) {
        modelid = rs.getString(0);
        labelName = rs.getString(1);
        labelSize = rs.getString(2);
        labelRotation=rs.getInt(3);
        printParams = rs.getInt(4);
        localPath = rs.getString(5);
        localMD5 = rs.getString(6);
        labelDate = IMJString.getNormalTime(rs.getLong(7));
        userid=rs.getString(8);
        description = rs.getString(9);
        deleted = rs.getInt(10);
        shared = rs.getInt(11);
        if (IMJString.isEmpty(description)) description = "";
    }

    public void setZone(String zone) {
        this.userid = zone;
    }

    public void setZone(int zone) {
        // 0 selects the configured zone, and any other value marks the template as "SHARE".
        userid= zone ==0? IMJConfig.zone :"SHARE";
    }

    public String getZone() {
        return userid;
    }

    private String tailDirection;

    public void setTailDirection(String tailDirection) {
        this.tailDirection = tailDirection;
    }

    public String getTailDirection() {
        return this.tailDirection;
    }


    private String paperDirection;

    public void setPaperdirection(String paperDirection) {
        this.paperDirection = paperDirection;
    }

    public String getPaperDirection() {
        return this.paperDirection;
    }

    public String getPrinters() {
        return printers;
    }

    public void setPrinters(String printers) {
        this.printers = printers;
    }

    public boolean satisfy(String printername){
        return true;
    }

    /**
     * optString gives "" and optInt gives 0 for missing keys. A cloud flag of 1 becomes
     * FILE_CLOUD_ONLY, and any other value becomes FILE_CLOUD_DELETED.
     */
    public BeanModel(JSONObject jsoModel) {
        modelid = jsoModel.optString("fileId");
        labelName = jsoModel.optString("fileName");
        cloudTime = jsoModel.optString("updTime");
        cloudMd5 = jsoModel.optString("md5");
        labelimgUrl = jsoModel.optString("img");
        shared=jsoModel.optInt("shared");
        flag= jsoModel.optInt("flag")==1?FILE_CLOUD_ONLY:FILE_CLOUD_DELETED;
    }

    private String labelUrl;

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }

    public String getLabelUrl() {
        return this.labelUrl;
    }

    private String labelpreview;

    public void setLabelpreview(String labelpreview) {
        this.labelpreview = labelpreview;
    }

    public String getLabelpreview() {
        return this.labelpreview;
    }
}
