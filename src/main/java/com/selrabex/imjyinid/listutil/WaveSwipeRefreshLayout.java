/*
 * Wraps one scrollable child and turns a downward drag, begun while the child is at its top, into
 * a refresh. onInterceptTouchEvent takes over the gesture once the finger has moved down more than
 * the touch slop. onTouchEvent then tracks the pull distance, and on release either starts
 * refreshing and calls the listener, or drops the pull. dispatchDraw paints the wave and dot over
 * the child, with a depth that follows the pull and stays at the threshold while mRefreshing is
 * true. That state lasts until setRefreshing(false) is called.
 */
package com.selrabex.imjyinid.listutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh frame around one list: pulling the list down from its top past a threshold
 * shows a wave in the wave colour with a dot in the scheme colour and calls the listener, until
 * setRefreshing(false).
 */
public class WaveSwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scaled touch slop in pixels. It is the minimum downward move that counts as a pull, and four
     * times it is the smallest threshold.
     */
    private final int mTouchSlop;
    private float mDownY;
    /**
     * Downward distance of the current pull in pixels, never negative, and cleared by
     * setRefreshing(false).
     */
    private float mPull;
    private boolean mDragging;

    public WaveSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWavePaint.setColor(Color.argb(100, 0, 0, 255));
        mDotPaint.setColor(Color.WHITE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The first colour paints the dot; the others are kept for the wave's ends and not used apart.
     */
    public void setColorSchemeColors(int... colors) {
        // An empty call keeps the current dot colour.
        if (colors.length > 0)
            mDotPaint.setColor(colors[0]);
        invalidate();
    }

    public void setWaveColor(int color) {
        mWavePaint.setColor(color);
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (!refreshing)
            mPull = 0;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private int threshold() {
        // A sixth of the height, but at least four slops. With a height of 1200 and a slop of 8,
        // that is max(200, 32) = 200. A view 120 high gets max(20, 32) = 32.
        return Math.max(getHeight() / 6, mTouchSlop * 4);
    }

    private boolean childAtTop() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // canScrollVertically(−1) is false when the child cannot scroll further up, which means it
        // is at its top. With no child, the frame counts as at the top.
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or while the list is scrolled down, every event goes to the child.
        if (mRefreshing || !childAtTop())
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This case is reached when no child took the down event. When the gesture was
                // intercepted on a move, mDownY keeps the value recorded in onInterceptTouchEvent.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mPull = Math.max(0, ev.getY() - mDownY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                // Measures from the down point again rather than using mPull. While refreshing, a
                // release changes nothing.
                if (!mRefreshing && ev.getY() - mDownY > threshold()) {
                    setRefreshing(true);
                    if (mListener != null)
                        mListener.onRefresh();
                } else if (!mRefreshing) {
                    setRefreshing(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (!mRefreshing)
                    setRefreshing(false);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // While refreshing, the depth stays at the threshold. Otherwise the pull sets it, capped
        // at the threshold, so a pull of 0 draws nothing.
        float depth = mRefreshing ? threshold() : Math.min(mPull, threshold());
        if (depth <= 0)
            return;
        int w = getWidth();
        Path wave = new Path();
        wave.moveTo(0, 0);
        wave.lineTo(0, depth / 3);
        // The edges drop to depth/3 and the control point sits at 1.4 × depth, so the curve's
        // middle reaches about 0.87 × depth. For a depth of 200, the edges are at 67 and the
        // lowest point is near 173.
        wave.quadTo(w / 2f, depth * 1.4f, w, depth / 3);
        wave.lineTo(w, 0);
        wave.close();
        canvas.drawPath(wave, mWavePaint);
        // The dot is centred at 60% of the depth, with a radius of a sixth of the depth but at
        // least 6 px. For a depth of 200, that is 120 and 33.
        canvas.drawCircle(w / 2f, depth * 0.6f, Math.max(6, depth / 6), mDotPaint);
    }
}
