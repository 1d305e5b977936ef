/*
 * Plain record linking a model to a file URL and a printer.
 */
package com.selrabex.imjyinid.u_pkgproject.bean;

public class BeanPkgModelItemFile {
    public String url;
    public String modelid;
    public String printer;
}
