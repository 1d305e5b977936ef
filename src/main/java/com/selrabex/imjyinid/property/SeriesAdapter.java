/*
 * Binds a list of maps to rows that show each map's "name" text, and marks one row, chosen by
 * position, with a tick and blue text. Clicks are passed to the registered listener by position;
 * the adapter itself does not change the marked row on click.
 */
package com.selrabex.imjyinid.property;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjyinid.R;

import java.util.List;
import java.util.Map;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder> {
    private List<Map<String, Object>> mDataList;
    /**
     * Starts at 0, so the first row is marked until setCheckedItem is called.
     */
    private int checkPosition;

    private OnItemClickListener mListener;//申明一个监听器，并创建一个接口来作为回调。

    /**
     * Only stores the position; rows already on screen keep their old look until they are bound
     * again.
     */
    public void setCheckedItem(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    // 传 进来数据集合
    public SeriesAdapter(List<Map<String, Object>> mDataList) {
        this.mDataList = mDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position); //自定义的点击事件处理方法
    }

    // 有 多少条目需要渲染
    @Override
    public int getItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    // 创建条目视图 并返回holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_series, parent, false));
    }

    // 绑定 , 每个条目 调用一次 , 进行数据绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each map must hold a String under "name"; any other type makes the cast throw
        // ClassCastException.
        String name = (String) mDataList.get(position).get("name");

        holder.ivTick.setVisibility(checkPosition == position ? View.VISIBLE : View.GONE);
        holder.tvSerialName.setTextColor(checkPosition == position ? Color.parseColor("#0083e8") : Color.parseColor("#000000"));
        holder.tvSerialName.setText(name);

        // The listener gets the position captured when the row was bound.
        holder.itemView.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onItemClick(position);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSerialName;
        ImageView ivTick;

        ViewHolder(View itemView) {
            super(itemView);

            tvSerialName = (TextView) itemView.findViewById(R.id.tvSerialName);
            ivTick = (ImageView) itemView.findViewById(R.id.ivTick);
        }
    }
}
