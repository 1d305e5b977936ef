/*
 * Feeds a ListView with rows built from maps, showing each map's "text" value. The index in
 * mSelected decides which single row gets the selected colours; every other row gets the normal
 * ones.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

import java.util.List;
import java.util.Map;

/**
 * Left column of the icon library: one row per sub-category ("text"), the selected row marked.
 */
public class LogoLeftAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, String>> list;
    /**
     * Starts at 0, so the first row is shown selected until changeSelected is called.
     */
    private int mSelected = 0;

    public LogoLeftAdapter(List<Map<String, String>> list, Context context) {
        this.context = context;
        this.list = list;
    }

    public void changeSelected(int position) {
        // Only the index is stored; rows change colour the next time getView runs for them, such
        // as after notifyDataSetChanged.
        mSelected = position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.logo_left_item, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tv_logo_left);
        tv.setText(list.get(position).get("text"));
        boolean selected = position == mSelected;
        // Both colours are set on every call, because a recycled convertView may still carry the
        // colours of the row it last showed.
        convertView.setBackgroundColor(context.getColor(selected ? R.color.cloud_logo_left_selected : R.color.cloud_logo_left_normal));
        tv.setTextColor(context.getColor(selected ? R.color.cloud_logo_left_text_selected : R.color.cloud_logo_left_text));
        return convertView;
    }
}
