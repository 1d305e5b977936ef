/*
 * Declares one callback method that receives six string values describing a project.
 */
package com.selrabex.imjyinid.u_pkgproject;

public interface IMJPkgAdapterCallback {
    public void showDlgMenu(String projectid, String projectname, String mark, String printers, String versionNum, String updtime);
}
