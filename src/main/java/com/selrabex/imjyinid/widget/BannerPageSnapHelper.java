package com.selrabex.imjyinid.widget;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list one item a fling; without infinite the target stops at the first and
 * the last item, with it the target wraps around.
 */
public class BannerPageSnapHelper extends PagerSnapHelper
{
    private boolean infinite = true;

    public void setInfinite(boolean infinite)
    {
        this.infinite = infinite;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY)
    {
        int pos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        int count = layoutManager.getItemCount();
        if (pos == RecyclerView.NO_POSITION || count == 0)
        {
            return pos;
        }
        if (infinite)
        {
            return (pos % count + count) % count;
        }
        return Math.max(0, Math.min(pos, count - 1));
    }
}
