/*
 * Lists saved label models (BeanModel) with name, size, rotation, local path, model id, a
 * thumbnail and a share toggle. Data arrives through setData, which replaces the list and
 * refreshes the view. Until then the list shows as empty. Each row's ViewHolder binds a bean and
 * loads the thumbnail PNG named after modelid from the current user's label folder. Tapping the
 * share icon flips the bean's deleted flag between 0 and 1, with yellow shown for 1 and gray for
 * 0.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;

import java.io.File;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Null until setData is called. getCount then returns 0, so getItem and getView are not
     * called.
     */
    private List<BeanModel> mData;
    private Context mContext;

    public HistoryAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BeanModel> data) {
        // The list is kept by reference. Passing null empties the view.
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position serves as the id.
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_labellist, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(mData.get(position));
        return view;
    }

    /**
     * The holder is itself the share icon's click listener, so one listener object per row is
     * reused across binds.
     */
    private class ViewHolder implements View.OnClickListener {
        TextView labelName;
        TextView labelSize;
        TextView labelRate;
        TextView labelPath;
        ImageView icon;
        ImageView shareIcon;
        TextView modelID;
        /**
         * Holds the bean currently bound to this row. onClick writes to it, so after a recycled
         * row is rebound, the toggle affects the new bean.
         */
        BeanModel mbean;

        public ViewHolder(View view) {
            labelName = (TextView) view.findViewById(R.id.textView1);
            labelSize = (TextView) view.findViewById(R.id.TextView02);
            labelRate = (TextView) view.findViewById(R.id.TextView01);
            labelPath = (TextView) view.findViewById(R.id.textView2);
            modelID = (TextView) view.findViewById(R.id.textView3);
            icon = (ImageView) view.findViewById(R.id.imageView2);
            shareIcon = (ImageView) view.findViewById(R.id.imageView1);
        }

        public void setData(BeanModel bean) {
            mbean = bean;
            modelID.setText(bean.modelid);
            labelName.setText(bean.labelName);
            labelSize.setText(bean.labelSize);
            labelRate.setText(bean.labelRotation);
            labelPath.setText(bean.localPath);

            // The icon's tag carries the current flag for onClick to read. For example, deleted 1
            // sets tag 1 and the yellow icon.
            int del = bean.deleted;
            if (shareIcon.getTag() != null) {
                del = bean.deleted;
            }
            shareIcon.setTag(del);
            shareIcon.setImageResource((del == 1) ? R.drawable.share_yellow : R.drawable.share_gray);

            // The thumbnail path is the label folder for the current uid, then modelid, then
            // ".png".
            final String cache = IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid());
            String path = cache + bean.modelid + ".png";

            File femp = new File(path);
            Bitmap bitmap;
            if(femp.exists())
            {
                // The file is decoded again on every bind, on the thread that calls getView.
                bitmap = BitmapFactory.decodeFile(path);
                icon.setImageBitmap(bitmap);
            }
            else
            {
                // Clearing the image keeps a recycled row from showing the previous model's
                // thumbnail.
                icon.setImageDrawable(null);
            }

            shareIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A missing tag counts as 0.
            int del = 0;
            if (shareIcon.getTag() != null) {
                del = Integer.parseInt(shareIcon.getTag().toString());
            }
            // 0 becomes 1, and every other value becomes 0. For example, a tag of 2 becomes 0.
            del = (del == 0) ? 1 : 0;
            shareIcon.setImageResource((del == 1) ? R.drawable.share_yellow : R.drawable.share_gray);
            shareIcon.setTag(del);

            // Only the in-memory bean changes here. Nothing in this class saves it.
            mbean.deleted = del;
        }
    }
}
