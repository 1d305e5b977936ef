/*
 * Shows BeanEmbedBook entries as cards with a picture, a name, a class-and-grade line and an entry
 * count, and highlights one selected position. The last row gets an accent background and centred
 * content unless it is the selected one. changeSelected moves the highlight and invalidates the
 * data set so the rows redraw. The list is held by reference, not copied, so a caller's changes
 * show on the next redraw; it must not be null, since getCount reads its size.
 */
package com.selrabex.imjyinid.u_appchain.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.BeanEmbedBook;

import java.util.List;

public class PldBookAdapter extends BaseAdapter {

    private Context context;
    private List<BeanEmbedBook> list;

    public PldBookAdapter(List<BeanEmbedBook> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.appchain_pldbook_item, null);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_bname = (TextView) convertView.findViewById(R.id.tv_bname);
            holder.tv_bclsgrade = (TextView) convertView.findViewById(R.id.tv_bclsgrade);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanEmbedBook bean = list.get(position);
        // Example: bclass "A" and bgrade 3 give "A(3)"; an empty bclass gives blank text, and
        // bgrade is then ignored.
        String clsgrade = IMJString.isEmpty(bean.bclass)? "":bean.bclass+"("+bean.bgrade+")";
        // bpic holds a number as text, which is parsed to an int and used directly as the drawable
        // resource id of the picture.
        holder.iv_pic.setImageResource(IMJString.parseStringToInt(bean.bpic));
        holder.tv_bname.setText(bean.bname);
        holder.tv_bclsgrade.setText(clsgrade);
        // Example: a number of 12 is shown as "共有12条".
        holder.tv_number.setText("共有"+bean.number+"条");

        // Selection is checked first, so a selected last row takes the selected look instead of
        // the accent look. Every branch sets both background and gravity, because a recycled row
        // must not keep its previous styling.
        if (mSelect == position) {
            holder.ll_item.setBackgroundResource(R.drawable.round20_fill_selected);
            holder.ll_item.setGravity(Gravity.START);
        } else if(position == list.size()-1){
            holder.ll_item.setBackgroundResource(R.drawable.round20_fill_accent);
            holder.ll_item.setGravity(Gravity.CENTER);
        } else {
            holder.ll_item.setBackgroundResource(R.drawable.round20_fill_white);
            holder.ll_item.setGravity(Gravity.START);
        }
        return convertView;
    }

    /**
     * Defaults to 0, so the first row is highlighted until changeSelected is called.
     */
    private int mSelect;

    /**
     * Only an actual change of position triggers notifyDataSetInvalidated; calling it again with
     * the current position does nothing.
     */
    public void changeSelected(int positon) {
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetInvalidated();
        }
    }

    public static class ViewHolder {
        LinearLayout ll_item;
        ImageView iv_pic;
        TextView tv_bname;
        TextView tv_bclsgrade;
        TextView tv_number;
    }

}
