package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * List that asks its ILoadListener for more data when it is scrolled to the last row. It stays
 * in the loading state, and asks no more, until loadFinish is called.
 */
public class IMJListView extends com.selrabex.imjlib.imjcommon.view.IMJListView implements AbsListView.OnScrollListener {

    public interface ILoadListener {
        void loadData();
    }

    private ILoadListener mLoadListener;
    private boolean mLoading;
    private int mLastVisible;
    private int mTotal;

    public IMJListView(Context context) {
        this(context, null);
    }

    public IMJListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnILoadListener(ILoadListener listener) {
        mLoadListener = listener;
    }

    public void loadFinish() {
        mLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mTotal > 0 && mLastVisible == mTotal && !mLoading && mLoadListener != null) {
            mLoading = true;
            mLoadListener.loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLastVisible = firstVisibleItem + visibleItemCount;
        mTotal = totalItemCount;
    }
}
