/*
 * Data record whose annotated fields are mapped both to JSON keys for Gson and to database columns
 * of the same name. Besides storing values, it can copy a subset of fields from another record,
 * make a shallow clone of itself, and derive two sibling image paths from qpicpath. The static
 * setCurrent writes the shared AppChainGlobal.g_appitemid rather than anything on the instance.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import com.google.gson.annotations.SerializedName;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.annotation.DBFieldAnnotation;
import com.selrabex.imjyinid.bean.BeanBase;

/**
 * Cloneable is what lets super.clone() succeed; without it Object.clone throws
 * CloneNotSupportedException.
 */
public class BeanPldRecord extends BeanBase implements Cloneable {
    @SerializedName("bid")
    @DBFieldAnnotation(name = "bid")
    public String bid;
    @SerializedName("qid")
    @DBFieldAnnotation(name = "qid")
    public String qid;
    @SerializedName("qname")
    @DBFieldAnnotation(name = "qname")
    public String qname;
    @SerializedName("qcontent")
    @DBFieldAnnotation(name = "qcontent")
    public String qcontent;
    @SerializedName("qrefer")
    @DBFieldAnnotation(name = "qrefer")
    public String qrefer;
    @SerializedName("qnotes")
    @DBFieldAnnotation(name = "qnotes")
    public String qnotes;
    @SerializedName("qpicpath")
    @DBFieldAnnotation(name = "qpicpath")
    public String qpicpath;
    /**
     * This is the only field whose database annotation names an Integer type; every other
     * annotated field is a String.
     */
    @SerializedName("qpicstatus")
    @DBFieldAnnotation(name = "qpicstatus", type = "Integer")
    public int qpicstatus;
    @SerializedName("qclass")
    @DBFieldAnnotation(name = "qclass")
    public String qclass;
    @SerializedName("location")
    @DBFieldAnnotation(name = "location")
    public String location;
    public boolean bwBmpEdited;

    /**
     * Only bid and qid start as empty strings; the other strings stay null and qpicstatus stays 0.
     */
    public BeanPldRecord() {
        bid = "";
        qid = "";
    }

    public BeanPldRecord(String id, String name, String value) {
        // The uuid is taken from a timestamp string, and the constructor arguments fill qid, qname
        // and qcontent.
        this.uuid = IMJString.getTimeStampStr();
        this.bid = "";
        this.qid = id;
        this.qname = name;
        this.qcontent = value;
    }


    @Override
    public String toString() {
        return qname + "(" + qid + ")" + qcontent;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares every field value with this
        // record.
        return super.clone();
    }

    /**
     * The receiver keeps its own bid, qpicstatus, qclass, location and bwBmpEdited, because only
     * uuid, the content fields, qpicpath and createTime are copied.
     */
    public void assign(BeanPldRecord b) {
        this.uuid = b.uuid;
        this.qid = b.qid;
        this.qname = b.qname;
        this.qcontent = b.qcontent;
        this.qrefer = b.qrefer;
        this.qnotes = b.qnotes;
        this.qpicpath = b.qpicpath;
        this.createTime = b.createTime;
    }

    public static void setCurrent(String current) {
        // An empty value is ignored, so the global id keeps whatever it held before.
        if (!IMJString.isEmpty(current)) {
            AppChainGlobal.g_appitemid = current;
        }
    }

    public String getBlackWhitePath() {
        if (qpicpath == null) {
            return null;
        }
        // Every ".jpg" in the path is replaced, so "a/p1.jpg" becomes "a/p1_bw.jpg". A path
        // without ".jpg" comes back unchanged.
        return qpicpath.replace(".jpg", "_bw.jpg");
    }

    public String getColorPath() {
        if (qpicpath == null) {
            return null;
        }
        // Follows the same rule with a "_cr" suffix, for example "a/p1.jpg" becomes "a/p1_cr.jpg".
        return qpicpath.replace(".jpg", "_cr.jpg");
    }
}
