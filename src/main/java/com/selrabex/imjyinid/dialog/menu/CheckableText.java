/*
 * Checkable menu row that shows an optional icon beside a text in a CheckedTextView. initView
 * reuses a recycled CheckedTextView or inflates a new one. It then sets the left compound drawable
 * from icon and the text from getShownText, which subclasses can override to change what is
 * displayed.
 */
package com.selrabex.imjyinid.dialog.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

public class CheckableText extends CheckableBase {

	public Object icon = null;
	public Object text = null;

	public CheckableText(int stringId) {
		this(null, stringId);
	}

	public CheckableText(CharSequence str) {
		this(null, str);
	}

	public CheckableText(Object icon, Object text) {
		this.icon = icon;
		this.text = text;
	}

	protected Object getShownText() {
		return this.text;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater mInflater = LayoutInflater.from(context);

		CheckedTextView tw = null;
		// Any convertView that is not a CheckedTextView, including null, is replaced by a new
		// inflation rather than cast, so a recycled row of another kind never causes a
		// ClassCastException.
		if (convertView instanceof CheckedTextView) {
			tw = (CheckedTextView) convertView;
		} else {
			tw = (CheckedTextView) mInflater.inflate(
					R.layout.view_checkable_text, null);
		}
		Drawable img = IMJView.getDrawable(tw, this.icon);
		tw.setCompoundDrawables(img, null, null, null);
		IMJView.setViewContent(tw, this.getShownText());
		return tw;
	}

}
