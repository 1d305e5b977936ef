/*
 * Turns a view's taps and long presses into calls with a counter. A tap gives one onRepeatClick
 * with counter 0. A long press gives counter 1 and then posts a runnable on the main handler that
 * fires again with a rising counter while the view stays pressed. The default counter overload
 * just forwards to the owner OnClickListener; overriding it lets a subclass react to the count.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.view.View;

public class IMJRepeatClickListener
{
    private View.OnClickListener owner;

    public void onRepeatClick(View v)
    {
        if (owner != null)
            owner.onClick(v);
    }
    /**
     * Receives 0 for a tap, 1 for the long press and 2 upward for repeats; the default ignores the
     * count.
     */
    public void onRepeatClick(View v, long repeatCounter)
    {
        onRepeatClick(v);
    }

    public IMJRepeatClickListener()
    {
    }

    public IMJRepeatClickListener(View.OnClickListener owner)
    {
        this(owner,(View)null);
    }

    public IMJRepeatClickListener(View.OnClickListener owner, View observedView)
    {
        setOwner(owner);
        if(observedView!=null)
            observeView(observedView);
    }

    public void setOwner(View.OnClickListener owner)
    {
        this.owner=owner;
    }

    public void observeView(View observedView)
    {
        if(observedView!=null)
        {
            // Replaces any click and long-click listeners already set on the view.
            observedView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRepeatClick(v, 0);
                }
            });
            observedView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    onRepeatClick(v, 1);
                    IMJHandler.getMainHandler().postDelayed(new RepeatCheckerRunnable(v), Repeat_Phase1_DelayMillis);
                    // Returning true consumes the long press, so releasing the finger does not
                    // also fire a plain click.
                    return true;
                }
            });
        }
    }

    public static final long Repeat_Phase1_DelayMillis = 200;
    public static final long Repeat_Phase1_Counter = 5;
    public static final long Repeat_Phase1_To_2_Counter = 15;
    public static final long Repeat_Phase2_DelayMillis = 50;

    // 延迟在第一阶段与第二阶段之间线性递减
    public static long getRepeatDelayMillis(long repeatCounter)
    {
        // Up to counter 5 the delay is 200 ms; from 20 on it is 50 ms. In between, counter 10
        // gives 200 - (10-5)*150/15 = 150 ms.
        return repeatCounter >= Repeat_Phase1_Counter + Repeat_Phase1_To_2_Counter ?
                Repeat_Phase2_DelayMillis :
                repeatCounter > Repeat_Phase1_Counter ?
                    Repeat_Phase1_DelayMillis - (repeatCounter - Repeat_Phase1_Counter) * (Repeat_Phase1_DelayMillis - Repeat_Phase2_DelayMillis) / Repeat_Phase1_To_2_Counter :
                    Repeat_Phase1_DelayMillis;
    }

    // 实现类
    private class RepeatCheckerRunnable implements Runnable
    {
        /**
         * Starts at 1 to match the long-press call, so the first repeat reports 2.
         */
        long repeatCounter = 1;
        View clickedView;

        public RepeatCheckerRunnable(View clickedView)
        {
            this.clickedView = clickedView;
        }

        @Override
        public void run()
        {
            // When the view is no longer pressed the runnable is not reposted, which ends the
            // chain.
            if (clickedView.isPressed())
            {
                onRepeatClick(clickedView, ++repeatCounter);
                IMJHandler.getMainHandler().postDelayed(this, getRepeatDelayMillis(repeatCounter));
            }
        }
    }
}
