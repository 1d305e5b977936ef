/*
 * Holds one book record whose eight string fields each use the same key as their Gson JSON name
 * and as the name given to DBFieldAnnotation, so JSON and the annotated mapping share one layout.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import com.google.gson.annotations.SerializedName;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.annotation.DBFieldAnnotation;
import com.selrabex.imjyinid.bean.BeanBase;

public class BeanEmbedBook extends BeanBase implements Cloneable {
    @SerializedName("bid")
    @DBFieldAnnotation(name = "bid")
    public String bid;
    @SerializedName("bname")
    @DBFieldAnnotation(name = "bname")
    public String bname;
    @SerializedName("bdescription")
    @DBFieldAnnotation(name = "bdescription")
    public String bdescription;
    @SerializedName("bstyle")
    @DBFieldAnnotation(name = "bstyle")
    public String bstyle;
    @SerializedName("bclass")
    @DBFieldAnnotation(name = "bclass")
    public String bclass;
    @SerializedName("bgrade")
    @DBFieldAnnotation(name = "bgrade")
    public String bgrade;
    @SerializedName("bpic")
    @DBFieldAnnotation(name = "bpic")
    public String bpic;
    @SerializedName("bgroup")
    @DBFieldAnnotation(name = "bgroup")
    public String bgroup;

    /**
     * Carries neither annotation, unlike the other fields.
     */
    public int number;



    public BeanEmbedBook() {


    }

    public BeanEmbedBook(String id, String name, String needcontent) {
        // Each book built here gets a uuid taken from IMJString.getTimeStampStr.
        this.uuid=IMJString.getTimeStampStr();
        this.bid = id;
        this.bname = name;
        this.bdescription = needcontent;
    }


    @Override
    public String toString() {
        // Format is name(id)description; for example, bname A, bid 1 and description x give A(1)x.
        return bname + "(" + bid + ")" + bdescription;
    }


    /**
     * Object.clone copies the fields shallowly, and Cloneable on the class keeps it from throwing.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


}
