/*
 * Backs the list in DialogEditList with one row per field name, holding each name and value in a
 * BeanItem. setData rebuilds the rows from parallel name and value lists, and getData reads the
 * values back in row order. Tapping a value opens DialogEditText to replace it in place and
 * refresh the list.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

public class DialogEditListAdapter extends BaseAdapter {

    private Context mContext;

    private List<BeanItem> mData;

    public class BeanItem {
        public String idx;
        public String name;
        public String value;
    }

    public DialogEditListAdapter(Context context) {
        super();
        mContext = context;
    }

    /**
     * The row count follows the name list, and missing values are padded with empty strings: e.g.
     * three names and one value give values [v0, "", ""]. Extra values beyond the names are
     * dropped.
     */
    public void setData(List<String> namlst, List<String> vallst) {
        mData = new ArrayList<BeanItem>();
        for (int i = 0; i < namlst.size(); i++) {
            BeanItem bn = new BeanItem();
            bn.name = namlst.get(i);
            if (vallst != null && i < vallst.size())
                bn.value = vallst.get(i);
            else
                bn.value = "";
            mData.add(bn);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list each call, so callers that change it do not alter the rows.
     */
    public List<String> getData() {
        List<String> vallst = new ArrayList<String>();
        for (int i = 0; i < mData.size(); i++) {
            vallst.add(mData.get(i).value);
        }
        return vallst;
    }

    @Override
    public int getCount() {
        // Reports zero before setData has run, while mData is still null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public BeanItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mholder = null;
        // Recycled row views keep their ViewHolder in the tag, so inflation and view lookups
        // happen once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_listitemedit, null);
            mholder = new ViewHolder(convertView);
            convertView.setTag(mholder);
        } else {
            mholder = (ViewHolder) convertView.getTag();
        }

        mholder.setData(position, mData.get(position));
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        TextView tvidx;
        TextView tvname;
        TextView tvvalue;
        BeanItem mbean;

        public ViewHolder(View conv) {
            tvname = (TextView) conv.findViewById(R.id.tv_name);
            tvvalue = (TextView) conv.findViewById(R.id.tv_value);
            tvidx = (TextView) conv.findViewById(R.id.tv_idx);
        }

        public void setData(int position, BeanItem mbean) {
            this.mbean = mbean;
            tvname.setText(mbean.name);
            tvvalue.setText(mbean.value);
            tvidx.setText(mbean.idx);
            tvvalue.setOnClickListener(this);
            // The row position travels on the value view's tag because a recycled holder is
            // rebound to different rows; onClick reads it back to find the current item.
            tvvalue.setTag(Integer.valueOf(position));
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            BeanItem mbean = DialogEditListAdapter.this.mData.get(position);
            // mContext must be an Activity. The confirmed text is stored straight into the item
            // and the list is redrawn, and returning true lets the editor close.
            new DialogEditText((Activity) mContext, mbean.name, mbean.value, new OnDialogReturn() {
                @Override
                public boolean onPositiveReturn(String value) {
                    mbean.value = value;
                    DialogEditListAdapter.this.notifyDataSetChanged();
                    return true;

                }
            }).show();
        }
    }
}
