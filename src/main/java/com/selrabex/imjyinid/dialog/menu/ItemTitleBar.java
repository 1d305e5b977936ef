/*
 * Header row with an optional icon and a title, not meant to be clicked. initView reuses
 * convertView or inflates the title-bar layout, hides the icon when titleIcon is null and sets the
 * title through getShownName. postInitView clears any click listener, which matters when a
 * recycled view still carries one from a clickable item.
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

public class ItemTitleBar extends ItemBase {
	public Object titleIcon = null;
	public Object titleName = null;

	public ItemTitleBar(int itemName) {
		this(null, itemName);
	}

	public ItemTitleBar(CharSequence itemName) {
		this(null, itemName);
	}

	public ItemTitleBar(Object titleIcon, Object titleName) {
		this.titleIcon = titleIcon;
		this.titleName = titleName;
	}

	protected Object getShownName() {
		return this.titleName;
	}

	@Override
	protected void postInitView(View convertView) {
		convertView.setOnClickListener((View.OnClickListener) null);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater mInflater = LayoutInflater.from(context);
		View nv = convertView;

		if (nv == null) {
			nv = mInflater.inflate(R.layout.layout_item_titlebar, null);
		}

		ImageView icon = (ImageView) nv.findViewById(R.id.listview_title_icon);
		TextView name = (TextView) nv.findViewById(R.id.listview_title_name);
		// A view without the title TextView yields null, so getView returns null without tagging
		// it.
		if (name == null)
			return null;
		if (this.titleIcon == null) {
			icon.setVisibility(View.GONE);
		} else {
			IMJView.setViewContent(icon, this.titleIcon);
		}
		IMJView.setViewContent(name, this.getShownName());
		return nv;
	}

}
