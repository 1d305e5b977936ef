/*
 * Holds one printer's fields and lists them. The nested adapter takes its list through setData,
 * and getView builds each row in code as an icon beside a text, reusing a recycled row when one is
 * passed in.
 */
package com.selrabex.imjlib.bean;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One printer in a list: Bluetooth name and address, device class (cls, 99 marks the "search
 * other devices" entry), the icon resource and the Bluetooth device type (dtype).
 */
public class BeanPrinter {
	public String name;
	public String address;
	public int cls;
	public int img;
	public int dtype;

	public BeanPrinter() {
	}

	/**
	 * List adapter for printers: icon, name and address per row. getItem returns the BeanPrinter.
	 */
	public static class IMJPrinterAdapter extends BaseAdapter {
		private final Context m_context;
		private List<BeanPrinter> m_list = new ArrayList<>();

		public IMJPrinterAdapter(Context context) {
			m_context = context;
		}

		public void setData(List<BeanPrinter> list) {
			// A null list becomes an empty one, so getCount and getView never see null. The given
			// list is kept, not copied.
			m_list = list == null ? new ArrayList<>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				// 8 dp in pixels. At density 2.0 this gives 16, so the icon is 64 x 64 pixels.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, m_context.getResources().getDisplayMetrics());
				row = new LinearLayout(m_context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				ImageView iv = new ImageView(m_context);
				row.addView(iv, new LinearLayout.LayoutParams(pad * 4, pad * 4));
				TextView tv = new TextView(m_context);
				tv.setPadding(pad, 0, 0, 0);
				// Width 0 with weight 1 lets the text take all the space left after the icon.
				row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			BeanPrinter printer = m_list.get(position);
			// Child 0 is the icon and child 1 the text, in the order they were added; changing the
			// addView order breaks these casts.
			ImageView iv = (ImageView) row.getChildAt(0);
			// An img of 0 clears the icon, so a reused row does not keep the previous printer's
			// picture.
			if (printer.img != 0)
				iv.setImageResource(printer.img);
			else
				iv.setImageDrawable(null);
			TextView tv = (TextView) row.getChildAt(1);
			tv.setText(printer.address == null ? printer.name : printer.name + "\n" + printer.address);
			return row;
		}
	}
}
