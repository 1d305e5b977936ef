/*
 * Shows polaroid records in a grid and narrows them by text. allList keeps every record and list
 * keeps the ones shown; both start as the same list. The Filter searches allList off the UI
 * thread, then publishResults swaps list for the result and redraws. allList itself is never
 * replaced, so each new search covers every record.
 */
package com.selrabex.imjyinid.u_appchain.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of a polaroid book as a grid: picture, name and notes. getFilter keeps the records
 * whose name, content or notes hold the typed text; an empty text shows them all again.
 */
public class PldRecordAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Holds every record, and is the source each filter pass searches.
     */
    private List<BeanPldRecord> allList;
    /**
     * Holds the records on screen; getCount, getItem and getView all read from it.
     */
    private List<BeanPldRecord> list;
    private Filter filter;

    public PldRecordAdapter(List<BeanPldRecord> list, Context context) {
        this.context = context;
        this.allList = list;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.appchain_pldrecord_item, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_qname = (TextView) convertView.findViewById(R.id.tv_qname);
            holder.tv_qnotes = (TextView) convertView.findViewById(R.id.tv_qnotes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanPldRecord bean = list.get(position);
        // The picture is loaded again on every bind, and only when qpicpath is non-empty. It is
        // read from getColorPath(). An empty path or a failed load shows the no_contents
        // placeholder.
        Bitmap bmp = IMJString.isEmpty(bean.qpicpath) ? null : IMJBitmap.loadBmpwithUri(context, bean.getColorPath(), false);
        if (bmp != null) {
            holder.iv_pic.setImageBitmap(bmp);
        } else {
            holder.iv_pic.setImageResource(R.drawable.no_contents);
        }
        holder.tv_qname.setText(bean.qname);
        holder.tv_qnotes.setText(bean.qnotes);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is made on the first call and the same instance is returned after that.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<BeanPldRecord> found = new ArrayList<>();
                    // A null constraint counts as empty, and the text is trimmed, so "  cat "
                    // searches for "cat".
                    String key = constraint == null ? "" : constraint.toString().trim();
                    for (BeanPldRecord bean : allList) {
                        // An empty key keeps every record in its original order. Otherwise a
                        // record stays when any of the three fields holds the key. The match is
                        // case-sensitive, so "ab" matches "tab" but not "AB".
                        if (key.isEmpty() || contains(bean.qname, key) || contains(bean.qcontent, key) || contains(bean.qnotes, key)) {
                            found.add(bean);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only the shown list is replaced; allList keeps every record.
                    list = (List<BeanPldRecord>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * A null field never matches.
     */
    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }

    public static class ViewHolder {
        ImageView iv_pic;
        TextView tv_qname;
        TextView tv_qnotes;
    }
}
