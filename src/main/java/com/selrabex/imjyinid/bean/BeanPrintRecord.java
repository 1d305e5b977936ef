/*
 * A print-history record stored through the reflective BeanBase mapping; each annotated field
 * names its column. It also builds a short text from the device, imsi and position fields, and
 * loads the saved preview image.
 */
package com.selrabex.imjyinid.bean;

import android.graphics.Bitmap;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.annotation.DBFieldAnnotation;

/**
 * 打印记录Bean
 */

public class BeanPrintRecord extends BeanBase{
    /**
     * Has no annotation, so savetoDB and setData ignore it.
     */
    public boolean selected;    //非DB字段，用于列表点击选中打印
    @DBFieldAnnotation(name="uuid")public String printid;
    @DBFieldAnnotation(name="keyid")   public String keyid;
    @DBFieldAnnotation(name="serialid")   public String serialid="";        //标签序列号
    @DBFieldAnnotation(name="printtime")  public String printtime="";
    @DBFieldAnnotation(name="printpos")  public String printpos="";
    @DBFieldAnnotation(name="content")  public String content;        //文本描述
    @DBFieldAnnotation(name="userid")  public String userid="";
    @DBFieldAnnotation(name="labelspec")  public String labelspec;   //样式描述:纸型+标签尺寸
    @DBFieldAnnotation(name="pngpath")  public String pngpath;
    @DBFieldAnnotation(name="labelID")  public String labelid;
    @DBFieldAnnotation(name="modelID")  public String modelid;
    @DBFieldAnnotation(name="printdevice")  public String devname="";
    @DBFieldAnnotation(name="imsi")  public String imsi="";

    public String description(){
        // Joins the three fields with "/"; for example, "D1", "A" and "P" give "D1/A/P".
        return devname+"/"+imsi+"/"+printpos;
    }

    public static String sql="select * from tblprinthis";

    public Bitmap getimg(){
        // With no pngpath this returns null without touching the file system.
        if (IMJString.isEmpty(this.pngpath))
            return null;
        return IMJBitmap.loadBmpFromFile(this.pngpath);
    }
}
