/*
 * Shows BeanFieldValue entries as name, value and index rows, where tapping a value opens a
 * DialogEditText to change it unless the entry is marked readonly. Confirming the dialog writes
 * the text into that bean and redraws the list. getData collects the current values in row order,
 * so a caller reads the edits back from it. Edits go into the beans passed to setData, which the
 * caller still holds. The constructor's Context must be an Activity, because the click handler
 * casts it.
 */
package com.selrabex.imjyinid.u_appchain.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogEditText;
import com.selrabex.imjyinid.u_appchain.bean.BeanFieldValue;

import java.util.ArrayList;
import java.util.List;

public class DialogRecordEditAdapter extends BaseAdapter {

    private Context mContext;
    private List<BeanFieldValue> mData;

    public DialogRecordEditAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is copied, but the beans inside it are shared with the caller. namlist must not be
     * null, because addAll needs a list.
     */
    public void setData(List<BeanFieldValue> namlist){
        mData = new ArrayList<>();
        mData.addAll(namlist);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of values in row order; setData must have run first, because mData is
     * null until then.
     */
    public List<String> getData(){
        List<String> value = new ArrayList<>();
        for(int i=0;i<mData.size();i++){
            value.add(mData.get(i).value);
        }
        return value;
    }

    @Override
    public int getCount() {
        // Before setData, mData is null and the list reports zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public BeanFieldValue getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_listitemedit,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position,mData.get(position));
        return convertView;
    }


    private class ViewHolder implements View.OnClickListener {

        TextView    tvname;
        TextView    tvvalue;

        TextView    tvidx;

        BeanFieldValue mbean;

        public ViewHolder(View view) {
            tvname = (TextView) view.findViewById(R.id.tv_name);
            tvvalue = (TextView) view.findViewById(R.id.tv_value);
            tvidx = view.findViewById(R.id.tv_idx);
        }

        public void setData(int position, BeanFieldValue bean){
            mbean = bean;
            tvname.setText(bean.name);
            tvvalue.setText(bean.value);
            tvidx.setText(bean.idx);
            // The listener and position are refreshed on each bind because rows are recycled; the
            // tag is how onClick finds which entry was tapped.
            tvvalue.setOnClickListener(this);
            tvvalue.setTag(position);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            final BeanFieldValue bean = mData.get(position);

            // For a readonly entry the tap does nothing: no dialog opens, and the value stays as
            // set.
            if(!bean.readonly) {
                DialogEditText dialog = new DialogEditText((Activity) mContext, bean.name, bean.value, new OnDialogReturn() {
                    @Override
                    public boolean onPositiveReturn(String str) {
                        // The confirmed text overwrites the bean's value, and notifyDataSetChanged
                        // redraws the row with it.
                        bean.value = str;
                        notifyDataSetChanged();
                        return true;
                    }
                });
                dialog.show();
            }
        }
    }

}
