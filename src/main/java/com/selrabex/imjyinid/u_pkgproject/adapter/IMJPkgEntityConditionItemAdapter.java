/*
 * Shows search conditions, one per row. Each row is a map holding key1 and value1 and an optional
 * second pair, key2 and value2, joined by a connector view. Rows are recycled through a ViewHolder
 * kept in the row's tag. The edit button passes the row's whole map to
 * PkgConditionAdapterCallback.onConditionToEdit, so editing and any list refresh are left to the
 * callback's owner.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;

import java.util.List;
import java.util.Map;

public class IMJPkgEntityConditionItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map is read by the keys key1, value1, key2 and value2. The list is the caller's own,
     * not a copy.
     */
    private List<Map<String, String>> list;
    public PkgConditionAdapterCallback m_callback;

    public IMJPkgEntityConditionItemAdapter(List<Map<String, String>> fileNameList,
                                            Context context, PkgConditionAdapterCallback callback) {
        this.context = context;
        this.list = fileNameList;
        this.m_callback = callback;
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
        // Ids equal positions, so they are not stable when rows change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates the layout and looks up its views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pkgentity_condition_item, null);
            holder = new ViewHolder();
            holder.et_key1 = (TextView) convertView
                    .findViewById(R.id.et_key_one);
            holder.et_value1 = (TextView) convertView
                    .findViewById(R.id.et_value_one);
            holder.et_key2 = (TextView) convertView
                    .findViewById(R.id.et_key_two);
            holder.et_value2 = (TextView) convertView
                    .findViewById(R.id.et_value_two);
            holder.tv_show_AD = (TextView) convertView
                    .findViewById(R.id.tv_show_AD);
            holder.btn_edit = (Button) convertView
                    .findViewById(R.id.btn_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 第二个条件为空时隐藏连接符和第二组键值
        holder.et_key1.setText(list.get(position).get("key1"));
        holder.et_value1.setText(list.get(position).get("value1"));
        // The second pair's fields are blanked, not left alone, because a recycled row may still
        // show an earlier condition's text. For example, a row that showed key2 "size" and is
        // reused for a condition with no key2 gets both fields set to "".
        if (IMJString.isEmpty(list.get(position).get("key2"))){
            holder.tv_show_AD.setVisibility(View.GONE);
            holder.et_key2.setText("");
            holder.et_value2.setText("");
        }else {
            holder.tv_show_AD.setVisibility(View.VISIBLE);
            holder.et_key2.setText(list.get(position).get("key2"));
            holder.et_value2.setText(list.get(position).get("value2"));
        }

        // The map is fetched with list.get(position) when the button is tapped, so the callback
        // gets whatever entry sits at that index at tap time.
        holder.btn_edit.setOnClickListener(view -> {
            m_callback.onConditionToEdit(list.get(position));
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView et_key1;
        TextView et_value1;
        TextView et_key2;
        TextView et_value2;
        TextView tv_show_AD;
        Button btn_edit;
    }
}
