/*
 * Repeats an action while the image is held down. setlongclickrepeatlistener installs a long-click
 * listener that sets the repeating flag and posts a runnable. The runnable calls the listener and
 * reposts itself every intervalTime milliseconds. Releasing or cancelling the touch, or detaching
 * the view, clears the flag and removes the queued runnable, which ends the loop.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that, once long pressed, calls its repeat listener every interval milliseconds until it
 * is released. A plain tap still goes to the click listener only.
 */
public class IMJLongClickImageView extends AppCompatImageView {
    public interface IMJLongClickRepeatListener {
        void repeataction(View v);
    }

    private IMJLongClickRepeatListener repeatListener;
    private int intervalTime = 100;
    private boolean repeating;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so a tick that runs after the flag was cleared does nothing
            // and does not repost.
            if (!repeating || repeatListener == null) {
                return;
            }
            repeatListener.repeataction(IMJLongClickImageView.this);
            // Reposts itself; with an interval of 100 the listener runs about 0, 100 and 200 ms
            // after the long press, and so on until release.
            postDelayed(this, intervalTime);
        }
    };

    public IMJLongClickImageView(Context context) {
        super(context);
    }

    public IMJLongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMJLongClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setlongclickrepeatlistener(IMJLongClickRepeatListener listener, int interval) {
        repeatListener = listener;
        intervalTime = interval;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                repeating = true;
                post(repeatRunnable);
                // Returning true consumes the long click, so no click follows when the finger
                // lifts.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The loop stops here, but the event still goes to super so that tap and long-press
        // detection keep working.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            repeating = false;
            removeCallbacks(repeatRunnable);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so that no tick stays queued for a view that has left the window.
        repeating = false;
        removeCallbacks(repeatRunnable);
        super.onDetachedFromWindow();
    }
}
