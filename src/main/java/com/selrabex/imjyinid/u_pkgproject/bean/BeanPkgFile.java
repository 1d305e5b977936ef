/*
 * Plain record for one file attached to a project version, where pkgfileType tells data files,
 * print templates and printer settings apart.
 */
package com.selrabex.imjyinid.u_pkgproject.bean;

public class BeanPkgFile{
    public String fileid;
    public String filePath;
    public String fileName;//数据文件名
    public String showFileName;
    public String pkgid;//对应BeanPkgProject的projectId
    public String versionid;//对应BeanPkgProject的versionId
    public String entityid;
    public String userid;
    public String modelid;
    public String itemid;
    public int pkgfileType;//0数据文件;1打印模板;2打印机设置
}
