/*
 * Shows stored RFID data labels in a RecyclerView for lookup. A tap sends the row position and
 * label code to the owning screen's handler, the light icon asks it to light the tag with that
 * code, and a long press opens a dialog with the label and its scan history.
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

public class RfidAdapter_DataQuery  extends RecyclerView.Adapter<RfidDataLabelHolder> {

    private Context m_context;
    private List<RfidDataLabel> m_list;
    private Handler m_handler;

    public RfidAdapter_DataQuery(Context context, List<RfidDataLabel> items, Handler handler) {
        m_context =context;
        m_list = items;
        m_handler = handler;
    }

    @Override
    public RfidDataLabelHolder onCreateViewHolder(final ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.rfid_dataquery_item, parent, false);
        return new RfidDataLabelHolder(view);
    }

    @Override
    public void onBindViewHolder(final RfidDataLabelHolder holder, int i) {

        final RfidDataLabel bean = m_list.get(i);
        String s_idx = "" + bean.m_index;
        String str_code = bean.m_code;
        String str_data = bean.m_text1 + "|" + bean.m_text2;


        holder.mIdView.setText(s_idx);
        holder.mCode.setText(str_code);
        holder.mData.setText(str_data);
        // Selection is not used on this screen, so the check icon is hidden.
        holder.mCheck.setVisibility(View.GONE);



        holder.itemView.setOnClickListener(v->{
            // Reads the position at tap time, so rows shifted since binding still report the right
            // index; NO_POSITION means the row is being removed and the tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Message msg = m_handler.obtainMessage(RfidSup.MSG_SELECTSCAN);
            msg.arg1 = pos;
            // Takes the code from the list at that position rather than from the bean captured at
            // bind time.
            msg.obj = m_list.get(msg.arg1).m_code;
            m_handler.sendMessage(msg);
        });

        holder.itemView.setOnLongClickListener(v->{
            doShow(bean);
            // Returning true consumes the long press, so releasing it does not also count as a
            // tap.
            return true;
        });

        holder.mLight.setOnClickListener(v-> {
            // Sends nothing when no handler was given.
            if (null != m_handler){
                Message msg =new Message();
                msg.what=RfidSup.MSG_LIGHTON;
                msg.obj=bean.m_code;
                m_handler.sendMessage(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return m_list.size();
    }

    private void doShow(final RfidDataLabel bean) {
        RfidDlgDataShow dlgDataShow = new RfidDlgDataShow((Activity) m_context, bean, new OnDialogReturn() {
            @Override
            public boolean onPositiveReturn(String code) {
                // Returning true lets the dialog dismiss itself after the lookup.
                RfidDataLabel.findFromDB(code);
                return true;
            }
        });
        dlgDataShow.show();
    }
}
