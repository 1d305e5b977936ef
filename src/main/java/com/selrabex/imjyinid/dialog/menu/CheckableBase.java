/*
 * Checkable item base whose empty postInitView skips the click listener ItemBase would attach.
 */
package com.selrabex.imjyinid.dialog.menu;

import android.view.View;

public abstract class CheckableBase extends ItemBase {

	@Override
	protected void postInitView(View convertView) {

	}

}
