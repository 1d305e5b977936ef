/*
 * Backs a list view with BitmapInfo entries, one row per entry, showing the entry's bitmap and
 * title. It keeps the caller's list by reference rather than copying it, so count, items and rows
 * always read that list as it currently is.
 */
package com.selrabex.imjmisc.imjapi_jiansu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

import java.util.List;

/**
 * 打印页面提供自定义适配器
 * 
 */
public class BitmapAdapter extends BaseAdapter {

	Context m_context;

	List<BitmapInfo> m_list;

	public BitmapAdapter(Context context, List<BitmapInfo> list) {
		super();
		m_context = context;
		m_list = list;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public BitmapInfo getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no row views are
		// reused.
		View v = View.inflate(m_context, R.layout.bmpinfo_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
		// The title view's id comes from the com.hzc.widget R class, not this app's R.
		TextView tv = (TextView) v.findViewById(com.hzc.widget.R.id.tv_title);
		BitmapInfo info = m_list.get(position);
		iv.setImageBitmap(info.bmp);
		tv.setText(info.title);
		return v;
	}

	public static class BitmapInfo {
		public Bitmap bmp;
		public String title;
	}
}
