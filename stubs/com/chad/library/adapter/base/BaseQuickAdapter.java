// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served): a RecyclerView
// adapter over a list, one layout per item, with item click and long-click listeners.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K>
{
    public interface OnItemClickListener
    {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int mLayoutResId;
    protected List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public BaseQuickAdapter(int layoutResId)
    {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public void setNewData(List<T> data)
    {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData()
    {
        return mData;
    }

    public void bindToRecyclerView(RecyclerView recyclerView)
    {
        recyclerView.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // The holder is always a plain BaseViewHolder, whatever K is. The library creates the
        // subclass K by reflection, so a subclass holder's own fields are never set up in this
        // stub.
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION)
            {
                mOnItemClickListener.onItemClick(this, v, pos);
            }
        });
        view.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            return mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClick(this, v, pos);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position)
    {
        convert(holder, mData.get(position));
    }
}
