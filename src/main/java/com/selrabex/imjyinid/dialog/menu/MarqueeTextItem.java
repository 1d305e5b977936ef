/*
 * Name-only row whose name text scrolls as a marquee; the trailing icon is hidden unless a
 * visibility is given.
 */
package com.selrabex.imjyinid.dialog.menu;

import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

public class MarqueeTextItem extends ItemNameValue {
	public MarqueeTextItem(int itemName) {
		super(null, itemName, null, View.GONE);
	}

	public MarqueeTextItem(CharSequence itemName) {
		super(null, itemName, null, View.GONE);
	}

	public MarqueeTextItem(int itemName, int endVisibility) {
		super(null, itemName, null, endVisibility);
	}

	public MarqueeTextItem(CharSequence itemName, int endVisibility) {
		super(null, itemName, null, endVisibility);
	}

	@Override
	protected void postInitView(View convertView) {
		// Only rows with a visible trailing icon get the click listener; the others clear it, so a
		// recycled view keeps no old listener. Afterwards the name view is set to marquee.
		if (this.endVisibility == View.VISIBLE) {
			super.postInitView(convertView);
		} else {
			convertView.setOnClickListener(null);
		}
		IMJView.setTextViewMarquee((TextView) convertView
				.findViewById(R.id.listitem_name));
	}
}
