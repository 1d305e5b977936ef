/*
 * Declares four void callbacks: one that takes dialog texts and a tag, and three without
 * arguments.
 */
package com.selrabex.imjyinid.u_pkgproject;

public interface UpActivityData {
    void getDialog(String tittle, String aContent, String posStr, String negStr, String tag);

    void goneUi();

    void visibleUi();

    void upDataUi();
}
