/*
 * Shows a row of category names and colors the current one orange and the rest white. The current
 * index lives in a static field, so every instance shares it and it persists when a new adapter is
 * created. setCurrentItem only stores the index; the colors change on the next getView.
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

public class IconTopAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first item is highlighted until setCurrentItem is called.
     */
    private static int mCurrentItem = 0;
    private Context context;
    private List<Map<String, String>> list;


    public IconTopAdapter(List<Map<String, String>> list, Context context) {
        this.context = context;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.logo_top_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.horizontallistview_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing name leaves the text unchanged.
        Object o = list.get(position).get("name");
        if (o != null) {
            viewHolder.textView.setText(o.toString());
        }

        // The color is set in both branches so a recycled view does not keep the orange of an
        // earlier position.
        if (mCurrentItem == position) {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.colorOrange, null));
        } else {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.colorWhite, null));
        }


        return convertView;
    }

    /**
     * Any int is accepted. An index outside the list, for example -1, leaves every item white.
     */
    public static void setCurrentItem(int currentItem) {
        IconTopAdapter.mCurrentItem = currentItem;
    }

    public static int getCurrentItem() {
        return IconTopAdapter.mCurrentItem;
    }

    static class ViewHolder {
        TextView textView;
    }

}
