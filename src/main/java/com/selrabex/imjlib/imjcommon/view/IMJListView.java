/*
 * A ListView that measures itself taller when it sits inside a ScrollView or another AbsListView.
 * In that case it passes ListView an AT_MOST height so large that it measures all of its rows.
 * Whether it is nested is checked once per attach by walking up the parent chain, and the answer
 * is cached in mHeightAtMost.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.selrabex.imjlib.common.IMJLog;

public class IMJListView extends ListView {
    public static final IMJLog Log = IMJLog.getLog(IMJListView.class.getSimpleName());

    /**
     * Returns the caller's own adapter even when header or footer views have wrapped it in a
     * HeaderViewListAdapter, and null for a null list.
     */
    public static ListAdapter getAdapter(ListView lv) {
        if (lv == null) {
            return null;
        }

        ListAdapter adapter = lv.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Three states: 0 means not yet checked, 1 means nested inside a scrolling parent, 2 means not
     * nested.
     */
    protected int mHeightAtMost = 0;

    public IMJListView(Context context) {
        this(context, (AttributeSet) null);
    }

    public IMJListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMJListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;
        if (mHeightAtMost == 0) {
            // Defaults to "not nested" before the walk, so a throw during the walk leaves normal
            // measuring in place.
            mHeightAtMost = 2;
            try {
                for (ViewParent p = getParent(); p != null; p = p.getParent()) {
                    if (p instanceof ScrollView || p instanceof AbsListView) {
                        mHeightAtMost = 1;
                        break;
                    }
                }
            } catch (Throwable e) {
            }
        }

        if (mHeightAtMost == 1) {
            // Integer.MAX_VALUE >> 2 is 536870911, which fits in MeasureSpec's 30-bit size field
            // without spilling into the mode bits.
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            heightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        // The cached answer is reset on every attach, because the view may now sit under a
        // different parent.
        mHeightAtMost = 0;
        super.onAttachedToWindow();
    }
}
