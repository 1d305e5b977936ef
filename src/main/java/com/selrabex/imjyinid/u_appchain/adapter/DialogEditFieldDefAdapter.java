/*
 * Shows a list of DataColumn definitions as rows giving each column's name, title, type and width.
 * setData copies the given list and redraws the list. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, so a row's four text views are looked up only once and then
 * refilled on every bind.
 */
package com.selrabex.imjyinid.u_appchain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

public class DialogEditFieldDefAdapter extends BaseAdapter {

    private Context mContext;
    private List<DataColumn> mData;

    public DialogEditFieldDefAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is copied into a fresh ArrayList, so later changes to the caller's list only show
     * after setData is called again. A null argument leaves an empty list rather than null, so
     * getCount returns 0.
     */
    public void setData(List<DataColumn> namlist){
        mData = new ArrayList<>();
        if(namlist!=null){
            mData.addAll(namlist);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal copy itself, not a new list, so a caller's changes to it show after the
     * next redraw. It is null until setData has run.
     */
    public List<DataColumn> getData(){
        return mData;
    }

    @Override
    public int getCount() {
        // mData stays null until setData is first called, so an adapter with no data reports zero
        // rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public DataColumn getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the list has no recycled view to hand back; otherwise the
        // holder stored in the tag is reused.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_listfield,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position,mData.get(position));
        return convertView;
    }


    private class ViewHolder  {

        TextView    tvname;
        TextView    tvtitle;
        TextView    tvtype;
        TextView    tvwidth;

        DataColumn mbean;

        public ViewHolder(View view) {
            tvname = (TextView) view.findViewById(R.id.tv_name);
            tvtitle = (TextView) view.findViewById(R.id.tv_title);
            tvtype = view.findViewById(R.id.tv_type);
            tvwidth = view.findViewById(R.id.tv_width);
        }

        public void setData(int position, DataColumn bean){
            mbean = bean;
            tvname.setText(bean.fldname);
            // An empty title or type is written as blank text so a recycled row does not keep the
            // text of the entry it showed before.
            if(!IMJString.isEmpty(bean.title)) {
                tvtitle.setText(bean.title);
            } else {
                tvtitle.setText("");
            }
            if(!IMJString.isEmpty(bean.fldtype)) {
                tvtype.setText(bean.fldtype);
            } else {
                tvtype.setText("");
            }
            // String.valueOf turns the width into text before it is set, whatever its type.
            tvwidth.setText(String.valueOf(bean.width));
        }

    }

}
