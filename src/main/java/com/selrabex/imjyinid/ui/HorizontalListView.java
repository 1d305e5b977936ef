/*
 * Lays out every adapter item in one horizontal LinearLayout inside a HorizontalScrollView.
 * setAdapter moves the data observer to the new adapter and rebuilds the row. Each change or
 * invalidation of the adapter rebuilds the whole row, creating every item view afresh with no
 * recycling, so the cost grows with the item count.
 */
package com.selrabex.imjyinid.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's item views that scrolls sideways. The row is rebuilt whenever the
 * adapter's data changes; tapping an item reports its position.
 */
public class HorizontalListView extends HorizontalScrollView {
    public interface OnItemClickListener {
        void onItemClick(HorizontalListView parent, View view, int position, long id);
    }

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than the view, so it can scroll.
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering the observer stops the old adapter's changes from rebuilding this row.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void rebuild() {
        mRow.removeAllViews();
        // With no adapter, the row stays empty.
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // convertView is always null, so the adapter makes a new view for each item.
            View item = mAdapter.getView(i, null, mRow);
            item.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // position is captured for each item, while getItemId reads whichever adapter
                    // is set at the time of the tap.
                    mOnItemClickListener.onItemClick(this, v, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(item);
        }
    }
}
