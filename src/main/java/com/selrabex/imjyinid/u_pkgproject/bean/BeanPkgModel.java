/*
 * Plain record for one label model within a project entity, holding its preview image path, print
 * rules, an in-memory Bitmap and its items.
 */
package com.selrabex.imjyinid.u_pkgproject.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BeanPkgModel{
    public String modelid;
    public String pkgid;//外键，关联tbl_pkg_project表
    public String entityid;//外键，关联tbl_pkg_entity表
    public String name;
    public String seq;
    public String path;//标签预览图片
    public String cloudpath;
    public String size;
    public String userid;
    public int printtimes;//0全部打印，1打印一次
    public int relyonprinter;//0不依赖打印机，1依赖打印机
    public Bitmap img;
    /**
     * Starts as an empty list, so a new model can take items without a null check.
     */
    public List<BeanPkgModelItem> list = new ArrayList<>();
}
