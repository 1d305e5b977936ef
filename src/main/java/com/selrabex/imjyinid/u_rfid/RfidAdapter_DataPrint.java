/*
 * Shows stored RFID data labels in a RecyclerView for printing, letting the user tick rows and
 * edit them. Tapping the check icon flips the label's selected flag in the shared list and tells
 * the owning screen through the handler. A long press opens a multi-field edit dialog whose
 * results are written back into the same list object and saved to the database.
 */
package com.selrabex.imjyinid.u_rfid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.dialog.JSForm;
import com.selrabex.imjlib.dialog.OnMultiEditDialogReturn;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogMultiDataEdit;

import java.util.List;

public class RfidAdapter_DataPrint extends RecyclerView.Adapter<RfidDataLabelHolder> {

    private Context m_context;
    private List<RfidDataLabel> m_list;
    private Handler m_handler;

    public RfidAdapter_DataPrint(Context context, List<RfidDataLabel> items, Handler handler) {
        m_context =context;
        m_list = items;
        m_handler = handler;
    }

    @Override
    public RfidDataLabelHolder onCreateViewHolder(final ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.rfid_dataprint_item, parent, false);
        return new RfidDataLabelHolder(view);
    }

    @Override
    public void onBindViewHolder(final RfidDataLabelHolder holder, int i) {

        final RfidDataLabel bean = m_list.get(i);
        // Uses the label's stored index, not the row position.
        String s_idx = "" + bean.m_index;
        String str_code = bean.m_code;
        // Joins both texts with a bar, e.g. "A" and "B" give "A|B"; a null text shows as null.
        String str_data = bean.m_text1 + "|" + bean.m_text2;


        holder.mIdView.setText(s_idx);
        holder.mCode.setText(str_code);
        holder.mData.setText(str_data);
        holder.mCheck.setImageResource(bean.selected ? R.mipmap.f_select : R.mipmap.f_noslected);

        holder.mCheck.setOnClickListener(v-> {
            bean.selected = !bean.selected;
            // Redraws every row, since this row's check image depends on the flag just flipped.
            notifyDataSetChanged();
            // Message 3001 tells the owner the selection changed; with no handler nothing is sent.
            if (null != m_handler) m_handler.sendEmptyMessage(3001);
        });

        holder.itemView.setOnLongClickListener(view -> {
            doEdit(bean);
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return m_list.size();
    }

    private void doEdit(final RfidDataLabel bean) {
        final List<JSForm.JSARGS> args = bean.getJSArgs();
        // The context is cast to Activity, so the adapter must be built with an Activity.
        DialogMultiDataEdit dlgEdit = new DialogMultiDataEdit((Activity) m_context, args, new OnMultiEditDialogReturn() {
            @Override
            public boolean onPositiveReturn(List<JSForm.JSARGS> args) {
                for (int i = 0; i < args.size(); i++) {
                    JSForm.JSARGS arg = args.get(i);
                    // Matches the field names set in RfidDataLabel.getJSArgs; any other name is
                    // ignored.
                    if ("TEXT1".equals(arg.name)) {bean.m_text1 = arg.value;}
                    if ("TEXT2".equals(arg.name)) {bean.m_text2 = arg.value;}
                    if ("CODE".equals(arg.name)) {bean.m_code = arg.value;}
                }
                // Saves after the shared list object is updated; the row is not redrawn here.
                bean.saveDB();
                return true;
            }
        });
        dlgEdit.show();
    }
}
