/*
 * Shows the read history of one RFID tag as a list, one row per logged read with its EPC and a
 * summary of time, place and signal strength. Rows take no actions; the long-press listener
 * consumes nothing.
 */
package com.selrabex.imjyinid.u_rfid;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjyinid.R;

import java.util.List;

public class RfidAdapter_ScanHis extends RecyclerView.Adapter<RfidAdapter_ScanHis.RfidScanHisHolder> {

    private Context m_context;
    private List<RfidDataScanHis> m_list;
    private Handler m_handler;

    public RfidAdapter_ScanHis(Context context, List<RfidDataScanHis> items, Handler handler) {
        m_context =context;
        m_list = items;
        m_handler = handler;
    }

    @Override
    public RfidScanHisHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rfid_scanhis_item, parent, false);
        return new RfidScanHisHolder(view);
    }

    @Override
    public void onBindViewHolder(final RfidScanHisHolder holder, int i) {

        final RfidDataScanHis bean = m_list.get(i);
        // The index is the zero-based row position.
        String s_idx = String.valueOf(i);
        String str_data = "";
        // Each part is added only when present, with no separator; e.g. time 10:00 and rssi -40
        // give "时间:10:00强度:-40", and when all three are null the text is empty.
        if (null != bean.time) str_data = "时间:" + bean.time;
        if (null != bean.location) str_data += "位置:" + bean.location;
        if (null != bean.rssi) str_data += "强度:" + bean.rssi;


        holder.mIdView.setText(s_idx);
        holder.mEpc.setText(bean.epc);
        holder.mData.setText(str_data);

        // Returns false, so long presses pass through unconsumed.
        holder.itemView.setOnLongClickListener(v-> {
            return false;
        });


    }

    @Override
    public int getItemCount() {
        return m_list.size();
    }


    /**
     * Holds the three text views of one row, looked up once per inflated view.
     */
    static class RfidScanHisHolder extends RecyclerView.ViewHolder {
        final TextView mIdView;
        final TextView mEpc;
        final TextView mData;

        public RfidScanHisHolder(View view) {
            super(view);
            mIdView  = (TextView)  view.findViewById(R.id.tv_index);
            mData = (TextView) view.findViewById(R.id.tv_data);
            mEpc = (TextView) view.findViewById(R.id.tv_epc);
        }
    }
}
