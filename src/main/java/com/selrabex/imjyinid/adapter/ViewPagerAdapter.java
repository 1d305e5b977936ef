/*
 * Pages through a list of views given up front. instantiateItem adds the view for a position to
 * the pager and returns that same view as the page key, so isViewFromObject is an identity check,
 * and destroyItem removes the view again. A null list gives zero pages. Saving and restoring pager
 * state do nothing.
 */
package com.selrabex.imjyinid.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> m_views;

    public ViewPagerAdapter(List<View> views) {
        m_views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        // The view is looked up by position, so the list must not change while pages are live.
        viewPager.removeView(m_views.get(position));
    }
    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return m_views != null ? m_views.size() : 0;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(m_views.get(position), 0);
        return m_views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        // No state is kept, so pages come back from the list as given.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {}
}
