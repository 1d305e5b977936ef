/*
 * Callback for a condition list: it can reload the list or open one condition's key-value map for
 * editing.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import java.util.Map;

public interface PkgConditionAdapterCallback {
	public void onListNeedChanged();
	public void onConditionToEdit(Map<String,String> condition);
}
