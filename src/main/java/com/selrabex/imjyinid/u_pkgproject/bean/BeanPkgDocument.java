/*
 * Plain record for one label document, tying a document to a project version, an entity type and
 * its owning user and group.
 */
package com.selrabex.imjyinid.u_pkgproject.bean;

//标签文档
public class BeanPkgDocument {
    public String documentId;//文档ID
    public String versionId;//对应BeanPkgProject的versionId
    public String pkgId;//对应BeanPkgProject的projectId
    public String documentTitle;//标签名
    public String entityType;//实体类型
    public String userId;
    public String userGroup;
    public String addTime;//添加时间
}
