/*
 * Colors each list row by the "importance" entry of its data map, after SimpleAdapter has bound
 * the row's views. Four fixed importance labels map to the red, pink, dark cyan and blue color
 * resources.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.core.content.ContextCompat;

import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMJSimpleAdapter extends SimpleAdapter {

    ArrayList<HashMap<String, String>> list;
    Context context;

    public IMJSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The cast requires the data to be an ArrayList; the adapter and this field share the same
        // list, so positions match.
        list = (ArrayList<HashMap<String, String>>) data;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binding is left to SimpleAdapter, and only the background is changed afterward, even on
        // recycled views.
        View view = super.getView(position, convertView, parent);
        String importance = list.get(position).get("importance");
        // Rows without an importance entry get no background, so a recycled row drops the former
        // item's color.
        if (importance != null) {
            if (importance.equals("非常重要")) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            } else if (importance.equals("比较重要")) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPink));
            } else if (importance.equals("一般")) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDarkCyan));
            } else if (importance.equals("不重要")) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue));
            } else {
                int color = position % 1 == 0 ? R.color.colorBody : R.color.colorRed;
                view.setBackgroundColor(ContextCompat.getColor(context, color));
            }
        } else {
            view.setBackground(null);
        }
        return view;
    }
}
