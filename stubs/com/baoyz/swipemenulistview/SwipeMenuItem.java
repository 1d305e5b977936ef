// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView 1.3.0, not served): called members only.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu: its background, width, title and icon.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;
    /**
     * The icon is kept as a resource id and handed back as an int, whereas the library's item
     * loads the id into a Drawable when it is set.
     */
    private int icon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
