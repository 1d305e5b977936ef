// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView 1.3.0, not served): called members only.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows carry a menu made by the SwipeMenuCreator. Swiping a row to the left opens
 * its menu, to the right closes it; one menu is open at a time. A tap on a menu button is reported
 * to the OnMenuItemClickListener, and the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private SwipeMenuLayout mOpenLayout;
    private float mDownX;
    private float mDownY;
    private int mTouchPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
            mSwiping = false;
        }
        return super.onInterceptTouchEvent(ev) || isHorizontalSwipe(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // A touch down on another row leaves an open menu open in this stub. The library
            // closes the open menu on that touch and swallows the event.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && mTouchPosition != INVALID_POSITION && isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
                    if (child instanceof SwipeMenuLayout) {
                        // Any release left of the down point opens the menu here, with no distance
                        // or fling threshold, and the row does not move while dragging. The
                        // library's row follows the finger as it swipes.
                        if (ev.getX() < mDownX) {
                            openMenu((SwipeMenuLayout) child);
                        } else {
                            closeMenu((SwipeMenuLayout) child);
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu(SwipeMenuLayout layout) {
        if (mOpenLayout != null && mOpenLayout != layout && mOpenLayout.isOpen()) {
            closeMenu(mOpenLayout);
        }
        if (!layout.isOpen()) {
            layout.openMenu();
            mOpenLayout = layout;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuOpen(layout.getPosition());
            }
        }
    }

    private void closeMenu(SwipeMenuLayout layout) {
        if (layout.isOpen()) {
            layout.closeMenu();
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuClose(layout.getPosition());
            }
        }
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            // closed afterwards on the view's own thread, as a smooth close animates it there
            layout.post(() -> closeMenu(layout));
        }
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            // A new layout is built whenever the wrapped adapter returns a different view than the
            // reused row's content. The library instead keeps the recycled layout, whatever view
            // comes back.
            if (layout == null || layout.getContentView() != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            }
            layout.setPosition(position);
            layout.closeMenu();
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }
}
