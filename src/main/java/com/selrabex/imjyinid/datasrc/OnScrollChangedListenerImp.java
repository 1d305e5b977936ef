/*
 * Keeps several MyHScrollView instances scrolled together: when a watched view reports a scroll
 * change, every non-null view in the list smooth-scrolls to the same offsets.
 */
package com.selrabex.imjyinid.datasrc;

import com.selrabex.imjyinid.imjwidget.hiscroll.MyHScrollView;

import java.util.ArrayList;

public class OnScrollChangedListenerImp implements
        MyHScrollView.OnScrollChangedListener {
     /**
      * The list is held by reference, so views added to it after construction are also scrolled.
      */
     ArrayList<MyHScrollView> mScrollViewArg;

     public OnScrollChangedListenerImp(
            ArrayList<MyHScrollView> scrollViewar) {
        mScrollViewArg = scrollViewar;

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (MyHScrollView scrollViewItem : mScrollViewArg) {
            if (scrollViewItem != null)
                scrollViewItem.smoothScrollTo(l, t);
        }
    }

}
