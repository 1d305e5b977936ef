/*
 * Lists each CdbField it is given as a numbered row, using the same appchain_db_row layout as the
 * table and record lists.
 */
package com.selrabex.imjyinid.u_appchain.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.imjdb.CdbField;
import com.selrabex.imjyinid.R;

import java.util.List;

/**
 * The columns of the picked table: number, then name and type.
 */
public class FieldListAdapter extends BaseAdapter {
    private Context context;
    private List<CdbField> list;

    public FieldListAdapter(List<CdbField> list, Context context) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none comes for reuse. Both text views are looked up on every
        // bind, since no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appchain_db_row, null);
        }
        // The number is position + 1, so the first field shows 1. The text is name, a space, then
        // type: name "id" with type "TEXT" shows "id TEXT".
        CdbField field = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_num)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(field.name + " " + field.type);
        return convertView;
    }
}
