/*
 * Shows BeanEmbedBook entries as rows of labelled name, class, grade and description, and
 * highlights the selected position with a different background. The selected index is a static
 * field, so it is shared by every instance of this adapter and outlives any one of them.
 * changeSelected only stores the index and does not redraw, so the caller must refresh the list
 * itself for the highlight to move. The list is held by reference, not copied, and must not be
 * null.
 */
package com.selrabex.imjyinid.u_appchain.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.BeanEmbedBook;

import java.util.List;

public class PldBookSelectAdapter extends BaseAdapter {

    /**
     * Static, so changing the selection in one list changes it for all lists using this adapter;
     * it starts at 0, which highlights the first row.
     */
    private static int mSelect;   //选中项
    private Context context;
    private List<BeanEmbedBook> list;

    public PldBookSelectAdapter(List<BeanEmbedBook> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.appchain_embed_category_select_item, null);
            holder.ll_wrong_background = (LinearLayout) convertView.findViewById(R.id.ll_wrong_background);
            holder.tv_bname = (TextView) convertView.findViewById(R.id.tv_bname);
            holder.tv_bclass = (TextView) convertView.findViewById(R.id.tv_bclass);
            holder.tv_bgrade = (TextView) convertView.findViewById(R.id.tv_bgrade);
            holder.tv_bdescription = (TextView) convertView.findViewById(R.id.tv_bdescription);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanEmbedBook bean = list.get(position);
        // Each field gets a text label in front, and a null field shows as the word "null" after
        // its label, because of string concatenation.
        holder.tv_bname.setText("名称："+bean.bname);
        holder.tv_bclass.setText("类别："+bean.bclass);
        holder.tv_bgrade.setText("等级："+bean.bgrade);
        holder.tv_bdescription.setText("描述："+bean.bdescription);

        // Selection is checked first, so a selected last row keeps the selected look. Each branch
        // sets background and gravity, so a recycled row never keeps stale styling.
        if (mSelect == position) {
            holder.ll_wrong_background.setBackgroundResource(R.drawable.round20_fill_selected);
            holder.ll_wrong_background.setGravity(Gravity.START);
        } else if(position == list.size()-1){
            holder.ll_wrong_background.setBackgroundResource(R.drawable.round20_fill_white);
            holder.ll_wrong_background.setGravity(Gravity.CENTER);
        } else {
            holder.ll_wrong_background.setBackgroundResource(R.drawable.round20_fill_white);
            holder.ll_wrong_background.setGravity(Gravity.START);
        }
        return convertView;
    }

    /**
     * Only stores the new index; the caller must call notifyDataSetChanged or a similar refresh on
     * the adapter before the list shows the new highlight.
     */
    public static void changeSelected(int positon) {
        if (positon != mSelect) {
            mSelect = positon;
        }
    }

    public static class ViewHolder {
        LinearLayout ll_wrong_background;
        TextView tv_bname;
        TextView tv_bclass;
        TextView tv_bgrade;
        TextView tv_bdescription;
    }

}
