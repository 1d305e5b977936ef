package com.selrabex.imjyinid.u_appchain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrabex.imjyinid.R;

/**
 * The fields of a record, read only: the rows of DialogRecordEditAdapter without its edit on tap.
 */
public class DialogRecordShowAdapter extends DialogRecordEditAdapter {

    public DialogRecordShowAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View value = view.findViewById(R.id.tv_value);
        value.setOnClickListener(null);
        value.setClickable(false);
        return view;
    }
}
