/*
 * Base for rows in the menu dialogs. getView has the subclass's initView build or refill a view,
 * tags the view with the item so a holder can find it, and then runs postInitView. By default
 * postInitView sends clicks to the item's own onClick.
 */
package com.selrabex.imjyinid.dialog.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ItemBase implements View.OnClickListener {

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = this.initView(convertView, parent);
		// A null result from initView is passed on unchanged, with no tag and no listener set.
		if (convertView == null)
			return null;
		convertView.setTag(this);
		this.postInitView(convertView);
		return convertView;
	}

	public View getView(ViewGroup parent) {
		return this.getView(0, null, parent);
	}

	public View getViewAndAdd(ViewGroup parent) {
		if (null == parent)
			return null;
		View convertView = this.getView(parent);
		if (null != convertView)
			parent.addView(convertView);
		return convertView;
	}

	/**
	 * Refills a view that is already shown, in place through initView, and uses the view's parent
	 * as the ViewGroup. It returns false for a null view, for a view without a ViewGroup parent,
	 * or when initView yields null. The tag and the listener are not reapplied.
	 */
	public boolean refreshView(View convertView) {
		if (null == convertView)
			return false;
		ViewParent parent = convertView.getParent();
		if (!(parent instanceof ViewGroup))
			return false;
		convertView = this.initView(convertView, (ViewGroup) parent);
		return (null != convertView);
	}

	protected abstract View initView(View convertView, ViewGroup parent);

	protected void postInitView(View convertView) {
		// when this item is a listview item, add listener to respond the
		// onclick.
		convertView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
}
