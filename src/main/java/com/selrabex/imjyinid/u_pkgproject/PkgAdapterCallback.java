/*
 * Declares a single no-argument callback, onListNeedChanged, that returns nothing.
 */
package com.selrabex.imjyinid.u_pkgproject;

public interface PkgAdapterCallback {
    void onListNeedChanged();
}
