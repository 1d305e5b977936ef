package com.selrabex.imjyinid.personal.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of user groups (BeanUserGroup): the group's name over its owner.
 */
public class UserGroupAdapter extends BaseAdapter {
    private final List m_list;
    private final Context m_context;

    public UserGroupAdapter(List list, Context context) {
        m_list = list;
        m_context = context;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(android.R.layout.simple_list_item_activated_2, parent, false);
        }
        BeanUserGroup group = (BeanUserGroup) m_list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.gname);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(group.gowner);
        return convertView;
    }
}
