/*
 * Menu row with an optional leading icon, a name, a value and a trailing icon whose visibility is
 * set for each item. Most constructors lead to the four-argument form, so icon, name and value may
 * each be an int or a CharSequence held as Object. initView reuses convertView as it is or
 * inflates the name/value layout, then pushes the fields into the child views through IMJView.
 * getShownName and getShownValue are hooks for subclasses.
 */
package com.selrabex.imjyinid.dialog.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

public class ItemNameValue extends ItemBase {
	public Object beginIcon = null;
	public Object itemName = null;
	public Object itemValue = null;
	/**
	 * Passed straight to the trailing icon's setVisibility, so its meaningful values are
	 * View.VISIBLE, INVISIBLE and GONE; the default leaves the icon shown.
	 */
	public int endVisibility = View.VISIBLE;

	public ItemNameValue(int itemName) {
		this(null, itemName, null);
	}

	public ItemNameValue(CharSequence itemName) {
		this(null, itemName, null);
	}

	public ItemNameValue(CharSequence itemName, int endVisibility) {
		this(null, itemName, null, endVisibility);
	}

	public ItemNameValue(int itemName, CharSequence itemValue) {
		this(null, itemName, itemValue);
	}

	public ItemNameValue(int itemName, int itemValue) {
		this(null, itemName, itemValue);
	}

	public ItemNameValue(CharSequence itemName, CharSequence itemValue) {
		this(null, itemName, itemValue);
	}

	/**
	 * Sets the fields directly instead of chaining. The int icon is boxed, so beginIcon is never
	 * null here and initView always hands it to IMJView.
	 */
	public ItemNameValue(int beginIcon, int itemName, CharSequence itemValue) {
		this.beginIcon = beginIcon;
		this.itemName = itemName;
		this.itemValue = itemValue;
	}

	public ItemNameValue(Object itemName, Object itemValue) {
		this(null, itemName, itemValue);
	}

	public ItemNameValue(Object beginIcon, Object itemName, Object itemValue) {
		this(beginIcon, itemName, itemValue, View.VISIBLE);
	}

	public ItemNameValue(Object beginIcon, Object itemName, Object itemValue,
			int endVisibility) {
		this.beginIcon = beginIcon;
		this.itemName = itemName;
		this.itemValue = itemValue;
		this.endVisibility = endVisibility;
	}

	protected Object getShownName() {
		return this.itemName;
	}

	protected Object getShownValue() {
		return this.itemValue;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater mInflater = LayoutInflater.from(context);
		View nv = convertView;

		if (nv == null) {
			nv = mInflater.inflate(R.layout.layout_item_namevalue, null);
		}

		ImageView beginIcon = (ImageView) nv
				.findViewById(R.id.listitem_icon_begin);
		TextView name = (TextView) nv.findViewById(R.id.listitem_name);
		TextView value = (TextView) nv.findViewById(R.id.listitem_value);
		ImageView endIcon = (ImageView) nv.findViewById(R.id.listitem_icon_end);

		// A missing name view means convertView is not this layout; null is returned, so getView
		// skips tagging and the listener.
		if (name == null) {
			return null;
		}
		// A null icon hides its view but never makes it visible again, so a recycled view hidden
		// earlier stays GONE.
		if (this.beginIcon == null) {
			beginIcon.setVisibility(View.GONE);
		} else {
			IMJView.setViewContent(beginIcon, this.beginIcon);
		}
		IMJView.setViewContent(name, this.getShownName());
		IMJView.setViewContent(value, this.getShownValue());
		endIcon.setVisibility(this.endVisibility);
		return nv;
	}

}
