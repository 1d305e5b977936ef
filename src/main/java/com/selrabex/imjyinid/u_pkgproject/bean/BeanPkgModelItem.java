/*
 * Record for one label item of a model, made Parcelable so it can travel in an Android Bundle or
 * Intent; only five string fields are written and read, in one fixed order.
 */
package com.selrabex.imjyinid.u_pkgproject.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BeanPkgModelItem implements Parcelable {
    public String pkgid;//外键，关联tbl_pkg_project表
    public String modelid;
    public String itemid;
    public String printerType;
    public String labelid;
    public String path;//标签地址
    public String labelcontent;
    public String labelsize;
    public Bitmap labelimage;
    public long updtime;

    public static final Creator<BeanPkgModelItem> CREATOR = new Creator<BeanPkgModelItem>() {
        @Override
        public BeanPkgModelItem createFromParcel(Parcel in) {
            return new BeanPkgModelItem(in);
        }

        @Override
        public BeanPkgModelItem[] newArray(int size) {
            return new BeanPkgModelItem[size];
        }
    };

    public BeanPkgModelItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the fields never written, such
     * as pkgid, labelimage and updtime, come back null or 0 after a round trip.
     */
    public BeanPkgModelItem(Parcel in) {
        modelid=in.readString();
        itemid=in.readString();
        printerType=in.readString();
        labelid=in.readString();
        path=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelid);
        dest.writeString(itemid);
        dest.writeString(printerType);
        dest.writeString(labelid);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
