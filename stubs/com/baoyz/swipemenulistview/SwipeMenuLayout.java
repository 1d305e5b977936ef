// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView 1.3.0, not served): called members only.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a SwipeMenuListView: the adapter's own view, and beside it the menu buttons, hidden
 * until the row is swiped open.
 */
public class SwipeMenuLayout extends LinearLayout {
    private final View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private int mPosition;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        setOrientation(HORIZONTAL);
        mContentView = contentView;
        mMenu = menu;
        addView(contentView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(HORIZONTAL);
        mMenuView.setVisibility(GONE);
        Context ctx = getContext();
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItem(i);
            LinearLayout button = new LinearLayout(ctx);
            button.setOrientation(VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            if (item.getIcon() != 0) {
                ImageView iv = new ImageView(ctx);
                iv.setImageResource(item.getIcon());
                button.addView(iv);
            }
            if (item.getTitle() != null) {
                TextView tv = new TextView(ctx);
                tv.setText(item.getTitle());
                tv.setGravity(Gravity.CENTER);
                if (item.getTitleSize() > 0) {
                    tv.setTextSize(item.getTitleSize());
                }
                tv.setTextColor(item.getTitleColor());
                button.addView(tv);
            }
            button.setOnClickListener(v -> listView.onMenuItemClick(this, index));
            mMenuView.addView(button, new LayoutParams(item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    /**
     * The view that holds the menu buttons, one child per item.
     */
    public LinearLayout getMenuView() {
        return mMenuView;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    public boolean isOpen() {
        return mMenuView.getVisibility() == VISIBLE;
    }

    /**
     * Opening and closing only show or hide the menu buttons at once. The library's layout slides
     * the row's content aside with an animated scroll instead.
     */
    void openMenu() {
        mMenuView.setVisibility(VISIBLE);
    }

    void closeMenu() {
        mMenuView.setVisibility(GONE);
    }
}
