/*
 * Finds the index, EPC, data, status and light views of one inventory row for
 * RfidAdapter_Inventory, once per inflated view, so binding only has to set values.
 */
package com.selrabex.imjyinid.u_rfid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjyinid.R;

class RfidDataScanHolder extends RecyclerView.ViewHolder {
    final TextView mIdView;
    final TextView mEpc;
    final TextView mData;
    final ImageView mStatus;
    final ImageView mLight;

    public RfidDataScanHolder(View view) {
        super(view);
        mIdView = (TextView) view.findViewById(R.id.tv_index);
        mEpc = (TextView) view.findViewById(R.id.tv_epc);
        mData = (TextView) view.findViewById(R.id.tv_data);
        mStatus = (ImageView) view.findViewById(R.id.iv_status);
        mLight = (ImageView) view.findViewById(R.id.iv_light);
    }
}
