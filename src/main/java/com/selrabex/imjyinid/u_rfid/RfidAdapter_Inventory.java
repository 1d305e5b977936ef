/*
 * Shows tags found by an RFID inventory scan in a RecyclerView, marking which ones are registered.
 * Every user action becomes a handler message carrying the tag's EPC: the light icon asks to light
 * the tag, a tap selects the scan, and a long press asks for its details, the last two also
 * carrying the row position. The handler must be non-null, since each listener calls it without a
 * check.
 */
package com.selrabex.imjyinid.u_rfid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.selrabex.imjyinid.R;

import java.util.List;

public class RfidAdapter_Inventory extends RecyclerView.Adapter<RfidDataScanHolder> {

    private Context m_context;
    private List<RfidDataScan> m_list;
    private Handler m_handler;

    public RfidAdapter_Inventory(Context context, List<RfidDataScan> items, Handler handler) {
        m_context =context;
        m_list = items;
        m_handler = handler;
    }

    @Override
    public RfidDataScanHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.imglib_detail_input, parent, false);
        return new RfidDataScanHolder(view);
    }

    @Override
    public void onBindViewHolder(final RfidDataScanHolder holder, final int i) {

        final RfidDataScan bean = m_list.get(i);
        // Shows the zero-based row position, not a stored index.
        String s_idx = i+"";

        holder.mIdView.setText(s_idx);
        holder.mEpc.setText(bean.epc);
        holder.mData.setText(bean.data);
        // Shows the on icon when the tag is registered and the off icon otherwise.
        holder.mStatus.setImageResource(bean.bregisted?R.drawable.n_select_on:R.drawable.n_select_off);

        holder.mLight.setOnClickListener(v-> {
            Message msg =m_handler.obtainMessage(RfidSup.MSG_LIGHTON);
            msg.obj=bean.epc;
            m_handler.sendMessage(msg);
        });

        holder.itemView.setOnLongClickListener(v-> {
            Message msg =m_handler.obtainMessage(RfidSup.MSG_SHOWSCANINFO);
            // Uses the position captured at bind time, which can lag if rows move without a
            // rebind.
            msg.arg1=i;
            msg.obj=bean.epc;
            m_handler.sendMessage(msg);
            // Returning false leaves the long press unconsumed, so releasing it also fires the tap
            // listener and sends MSG_SELECTSCAN as well.
            return false;
        });

        holder.itemView.setOnClickListener(v-> {
            Message msg =m_handler.obtainMessage(RfidSup.MSG_SELECTSCAN);
            msg.arg1=i;
            msg.obj=bean.epc;
            m_handler.sendMessage(msg);
        });

    }

    @Override
    public int getItemCount() {
        return m_list.size();
    }

    private void doShow(final RfidDataScan bean) {
        RfidDlgScanShow dlgScanShow = new RfidDlgScanShow((Activity) m_context, bean, new OnDialogReturn() {
            @Override
            public boolean onPositiveReturn(String code) {
                RfidDataLabel model = RfidDataLabel.findFromDB(code);
                new RfidDlgDataShow((Activity) m_context, model, new OnDialogReturn() {
                    @Override
                    public boolean onPositiveReturn(String code) {
                        return false;
                    }
                });
                return true;
            }
        });
        dlgScanShow.show();
    }
}
