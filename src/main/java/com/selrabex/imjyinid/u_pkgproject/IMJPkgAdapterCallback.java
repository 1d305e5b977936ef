package com.selrabex.imjyinid.u_pkgproject;

/**
 * Host shows a dialog menu for one item, user and version.
 */
public interface IMJPkgAdapterCallback {
    public void showDlgMenu(String title, String str2, String type, String itemId, String userId, String versionId);
}
