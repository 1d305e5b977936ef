/*
 * Finds the index, code, data, check and light views of one data-label row; the print and query
 * adapters both use it. Each view is found once, so a layout missing one of these ids leaves that
 * field null.
 */
package com.selrabex.imjyinid.u_rfid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjyinid.R;

class RfidDataLabelHolder extends RecyclerView.ViewHolder {
    final TextView mIdView ;//索引
    final TextView mCode ;//编码
    final TextView mData ;//文本
    final ImageView mCheck ;//check
    final ImageView mLight ;//light

    public  RfidDataLabelHolder(View view) {
        super(view);
        mIdView  = (TextView)  view.findViewById(R.id.tv_index);
        mCode = (TextView) view.findViewById(R.id.tv_code);
        mData = (TextView) view.findViewById(R.id.tv_data);
        mCheck = (ImageView) view.findViewById(R.id.iv_check);
        mLight = (ImageView) view.findViewById(R.id.iv_light);
    }
}
