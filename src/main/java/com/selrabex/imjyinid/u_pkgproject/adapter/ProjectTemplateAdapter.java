/*
 * Shows template entries, each a map of strings, as rows holding one or two key-value pairs.
 * getView inflates and caches a row's views once, then uses the 'key2' value to decide whether the
 * second pair and the tv_show_AD view are shown.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

import java.util.List;
import java.util.Map;

public class ProjectTemplateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map is read by the keys key1, value1, key2 and value2; key2 must be present, because
	 * getView calls isEmpty on it.
	 */
	private List<Map<String,String>> list;

	public ProjectTemplateAdapter(List<Map<String, String>> fileNameList, Context context) {
		this.context = context;
		this.list = fileNameList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.projecttemplate_item, null);
			holder = new ViewHolder();
			holder.tv_key_one =convertView.findViewById(R.id.tv_key_one);
			holder.tv_value_one=convertView.findViewById(R.id.tv_value_one);
			holder.tv_key_two =convertView.findViewById(R.id.tv_key_two);
			holder.tv_value_two =convertView.findViewById(R.id.tv_value_two);
			holder.tv_show_AD=convertView.findViewById(R.id.tv_show_AD);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty key2 marks a single-pair entry: tv_show_AD is hidden and only the first pair is
		// written. For example, {key1:'size', value1:'A4', key2:''} shows just 'size' and 'A4'.
		if (list.get(position).get("key2").isEmpty()) {
			holder.tv_show_AD.setVisibility(View.GONE);
			holder.tv_key_one.setText(list.get(position).get("key1").toString());
			holder.tv_value_one.setText(list.get(position).get("value1").toString());
		} else {
			// Otherwise tv_show_AD is made visible again, which matters for recycled rows that
			// were hidden earlier, and both pairs are written.
			holder.tv_show_AD.setVisibility(View.VISIBLE);
			holder.tv_key_one.setText(list.get(position).get("key1").toString());
			holder.tv_value_one.setText(list.get(position).get("value1").toString());
			holder.tv_key_two.setText(list.get(position).get("key2").toString());
			holder.tv_value_two.setText(list.get(position).get("value2").toString());
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tv_key_one;
		TextView tv_value_one;
		TextView tv_key_two;
		TextView tv_value_two;
		TextView tv_show_AD;	}
}
