/*
 * Shows SerialNode items as a horizontal list of names and tracks one chosen node. Tapping a row
 * makes its node the chosen one, redraws the whole list and then passes the node to the listener.
 * setCheckedItem changes the choice from outside and also redraws. Rows are matched to the choice
 * by name, not by identity.
 */
package com.selrabex.imjyinid.property;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.R;

import java.util.List;

public class SeriesHorAdapter extends RecyclerView.Adapter<SeriesHorAdapter.ViewHolder> {
    private List<SerialNode> mDataList;
    /**
     * null means nothing is chosen; in that case getCheckSerialName returns an empty string.
     */
    private SerialNode checkSerialNode = null;

    private OnItemClickListener mListener;//申明一个监听器，并创建一个接口来作为回调。

    public void setCheckedItem(SerialNode item) {
        this.checkSerialNode = item;
        this.notifyDataSetChanged();
    }

    public SerialNode getCheckSerialNode() {
        return checkSerialNode;
    }

    public String getCheckSerialName() {
        return checkSerialNode == null ? "" : checkSerialNode.getName();
    }

    // 传 进来数据集合
    public SeriesHorAdapter(List<SerialNode> mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Only swaps the list reference; RecyclerView shows the new items only after a notify call.
     */
    public void setData(List<SerialNode> mDataList) {
        this.mDataList = mDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(SerialNode item); //自定义的点击事件处理方法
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
                .inflate(R.layout.list_hor_item_series, parent, false));
    }

    // 绑定 , 每个条目 调用一次 , 进行数据绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SerialNode item =  mDataList.get(position);
        String name = item.getName();

        // Any node whose name equals the chosen node's name is shown in blue and marked selected,
        // so two nodes with the same name are both highlighted.
        holder.tvSerialName.setTextColor(name.equals(getCheckSerialName())  ? Color.parseColor("#0083e8") : Color.parseColor("#000000"));
        holder.tvSerialName.setText(name);
        holder.tvSerialName.setSelected(name.equals(getCheckSerialName()));

        // The chosen node is read again from the list by the position captured at bind time before
        // the redraw; the listener gets the node captured at bind time.
        holder.itemView.setOnClickListener(view -> {
            this.checkSerialNode = mDataList.get(position);
            this.notifyDataSetChanged();

            if(mListener != null) {
                mListener.onItemClick(item);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSerialName;

        ViewHolder(View itemView) {
            super(itemView);

            tvSerialName = (TextView) itemView.findViewById(R.id.tvSerialName);
        }
    }
}
