/*
 * Shows a list of ElementBase items as rows of index, formula and data, and turns taps into
 * messages on the supplied Handler. A row's status icon sends message 120 with the item's Id in
 * obj; tapping the row sends 997 and long-pressing sends 996, both with arg1 set to the position
 * and obj to the Id. The list is kept by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.selrabex.imjlib.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;

import java.util.List;

public class AdapterForMultiInput extends RecyclerView.Adapter<AdapterForMultiInput.InputHolder> {

    private List<ElementBase> m_list;
    private Context m_context;
    private Handler m_handler;

    public AdapterForMultiInput(Context context, List<ElementBase> elementList, Handler handler) {
        m_context = context;
        m_list = elementList;
        m_handler = handler;
    }

    @NonNull
    @Override
    public InputHolder onCreateViewHolder(@NonNull final ViewGroup parent, int i) {
        View view = LayoutInflater .from(parent.getContext()).inflate( R.layout.imglib_detail_input, parent, false);
        return new InputHolder( view );
    }

    @Override
    public void onBindViewHolder(@NonNull final InputHolder holder, final int position) {
        final ElementBase item = m_list.get( position );
        // The index shown is zero-based, so the first row reads "0".
        holder.mSeq.setText( "" + position );
        holder.mTitle.setText( item.formula );
        holder.mData.setText( item.data );
        holder.mBtn.setImageResource( R.drawable.n_select_on );
        holder.mBtn.setOnClickListener( v -> {
            Message msg = m_handler.obtainMessage(120);
            msg.obj = item.Id;
            m_handler.sendMessage(msg);
        });

        // Returning false leaves the long press unconsumed, so when the touch is released the
        // click listener also fires and a 997 message follows the 996.
        holder.itemView.setOnLongClickListener( v -> {
            Message msg = m_handler.obtainMessage( 996 );
            msg.arg1 = position;
            msg.obj = item.Id;
            m_handler.sendMessage( msg );
            return false;
        } );
        holder.itemView.setOnClickListener( v -> {
            Message msg = m_handler.obtainMessage( 997 );
            msg.arg1 = position;
            msg.obj = item.Id;
            m_handler.sendMessage( msg );
        } );
    }
    @Override
    public int getItemCount() {
        return m_list.size();
    }

    /**
     * Looks up the four row views once, when the holder is created, so binding only sets their
     * content.
     */
    public static class InputHolder extends RecyclerView.ViewHolder {
        final TextView mSeq;
        final TextView mTitle;
        final TextView mData;
        final ImageView mBtn;

        public InputHolder(View view) {
            super( view );
            mSeq = (TextView)view.findViewById( R.id.tv_index );
            mTitle = (TextView)view.findViewById( R.id.tv_epc );
            mData = (TextView)view.findViewById( R.id.tv_data );
            mBtn = (ImageView)view.findViewById( R.id.iv_status );
        }
    }

}
