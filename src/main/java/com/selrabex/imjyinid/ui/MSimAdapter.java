/*
 * Shows name/value pairs as list rows, each row a horizontal LinearLayout with two TextViews built
 * in code instead of inflated. setData pairs the two input lists by index into BeanItem entries
 * and refreshes the list, and getData returns the values in the same order. A ViewHolder stored in
 * the row's tag lets recycled rows skip the view building and only rebind text.
 */
package com.selrabex.imjyinid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MSimAdapter extends BaseAdapter {
    private Context mContext;
    private List<BeanItem> mData;


    public class BeanItem {
        public String name;
        public String value;
    }

    public MSimAdapter(Context context) {
        mContext = context;
    }

    /**
     * Row count comes from namlist; missing values become "", e.g. 3 names with 1 value give
     * values [v0, "", ""], and a null vallist gives all "".
     */
    public void setData(List<String> namlist, List<String> vallist) {
        mData = new ArrayList<>();
        for (int i = 0; i < namlist.size(); i++) {
            BeanItem item = new BeanItem();
            item.name = namlist.get(i);
            if(vallist==null || i>=vallist.size()) item.value = "";
            else item.value = vallist.get(i);
            mData.add(item);
        }
        notifyDataSetChanged();
    }
    /**
     * mData stays null until setData runs, so setData must come first; getCount alone treats that
     * state as zero rows.
     */
    public List<String> getData() {
        List<String> alist = new ArrayList<>();
        for(int i=0; i<mData.size(); i++) {
            alist.add(mData.get(i).value);
        }
        return alist;
    }
    @Override
    public int getCount() {
        if (mData == null) return 0;
        else return mData.size();
    }
    @Override
    public BeanItem getItem(int position) {
        return mData.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row exists, so one is built and its holder attached
        // with setTag for reuse.
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView mtvname=new TextView(mContext);
            mtvname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView mtvvalue=new TextView(mContext);
            mtvvalue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(mtvname);
            layout.addView(mtvvalue);
            convertView = layout;
            holder = new ViewHolder(convertView,mtvname,mtvvalue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position, mData.get(position));
        return convertView;
    }


    private class ViewHolder implements View.OnClickListener {
        BeanItem mbean;
        TextView tvname;
        TextView tvvalue;

        public ViewHolder(View v,TextView name, TextView value) {
            tvname = name;
            tvvalue = value;
        }

        /**
         * Storing pos in the value view's tag means a recycled row reports the position it shows
         * now, not the one it was created for.
         */
        public void setData(int pos, BeanItem bean) {
            mbean = bean;
            tvname.setText(bean.name);
            tvvalue.setText(bean.value);
            tvvalue.setOnClickListener(this);
            tvvalue.setTag(pos);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position from the latest setData, so it indexes the current mData
            // entry.
            int position = (int) v.getTag();
            BeanItem avbean = mData.get(position);
        }
    }
}
