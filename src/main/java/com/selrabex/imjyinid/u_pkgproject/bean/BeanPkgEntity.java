package com.selrabex.imjyinid.u_pkgproject.bean;

//实体表
public class BeanPkgEntity {
    /**
     * One entity row of a project; pkgid and version tie it to a BeanPkgProject version.
     */
    public String pkgid;//外键，关联tbl_pkg_project表
    public String entityId; //实体ID
    public String version; //对应project项目版本号;
    public String entityName; //实体名
    public String platform;//实体类型
    public String createTime; //创建时间
    public String updTime; //修改时间
    public String userGroup;//用户组
    public String userId;//用户ID
    public int status;//0离线使用，1发布使用
    public int flag;
}
