/*
 * Extends LinearLayoutManager so horizontal scrolling can be switched off through one static flag
 * shared by every instance, and adds a helper that overwrites a RecyclerView's fling velocity
 * limit.
 */
package com.selrabex.imjyinid.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public double speedRatio;

    /**
     * 控制是否支持横向滚动的标志位
     */

    public static boolean mCanVerticalScroll = true;
    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        // When the flag is false, horizontal scrolling is refused whatever the orientation; when
        // true, the parent decides.
        if (!mCanVerticalScroll){
            return false;
        }
        return super.canScrollHorizontally();
    }

    /**
     * Static, so the change reaches every instance and lasts until set again.
     */
    public static void setCanVerticalScroll(boolean canScroll){
        mCanVerticalScroll = canScroll;
    }

    // Sets the RecyclerView's private fling velocity limit via reflection.
    public static void setMaxFlingVelocity(RecyclerView recycleview, int maxFlingVelocity) {
        try {
            Field field = RecyclerView.class.getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recycleview, maxFlingVelocity);

        } catch (Exception e) {
            // Any reflection failure, such as the field not existing, is only printed, and the
            // limit stays as it was.
            e.printStackTrace();
        }
    }
}
