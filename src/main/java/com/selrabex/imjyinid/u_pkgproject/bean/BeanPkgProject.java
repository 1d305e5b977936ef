/*
 * Plain record for one label-printing project.
 */
package com.selrabex.imjyinid.u_pkgproject.bean;

// 标签打印工程
public class BeanPkgProject{
    public String projectid;
    public String name;
    public String version;
    public String printers;
    public String addTime;
    public String userid;
    public String mark;

    /**
     * Joins four fields with commas, e.g. "p1,Tags,2,t"; a null field prints as null.
     */
    public String toString(){
        return projectid+','+name+','+version+','+addTime;
    }
}
