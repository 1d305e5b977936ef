/*
 * Pager adapter base that expects each page's key object to be the page View itself.
 * isViewFromObject compares by identity, and destroyItem removes that view from the container,
 * logging a warning when the object is not a View.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.selrabex.imjlib.common.IMJLog;

public abstract class IMJPagerAdapter extends PagerAdapter
{
    public final static IMJLog Log = IMJLog.getLog("IMJCommon");

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if(object instanceof View)
        {
            final View view = (View)object;
            Log.d("IMJPagerAdapter.destroyItem(.., %d, ..)", position);
            container.removeView(view);
        }
        else
        {
            Log.w("IMJPagerAdapter.destroyItem(.., %d, ..) failed for unknown object", position);
        }
    }
}
