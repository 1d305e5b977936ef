/*
 * Draws five rows of adapter items, with the current item in the middle row between two lines, and
 * moves the current item as the finger drags. setCurrentItem is the single place where the current
 * item changes. It wraps or drops out-of-range indices, then tells every changing listener and
 * redraws. onTouchEvent turns vertical drag distance into whole item steps and passes the new
 * index to setCurrentItem. onDraw reads currentItem and the adapter each time it runs, so it keeps
 * no state of its own.
 */
package com.selrabex.imjyinid.imjwidget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the adapter's items with the current one in the middle. Dragging moves
 * one item per item height; a cyclic wheel wraps round at both ends. Changing listeners hear
 * every change of the current item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Public and not final, so it can be changed from outside. onDraw caps the size actually used
     * at 80% of a row's height.
     */
    public int TEXT_SIZE = 24;

    private WheelAdapter adapter;
    private boolean isCyclic;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private float lastY;
    private float dragOffset;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paintText.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xFF1E88E5);
        paintLine.setStrokeWidth(2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items, the call does nothing and currentItem keeps its value.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps the index into 0..count−1, including negative values. With count 12, −1 gives
            // ((−1 % 12) + 12) % 12 = 11 and 13 gives 1. A wheel that is not cyclic ignores the
            // index instead.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run after currentItem has changed and before the redraw, so getCurrentItem
            // inside a listener already returns the new index.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float itemHeight() {
        // Before layout, the height is 0, so a row falls back to 1.5 × TEXT_SIZE, which is 36 with
        // the default of 24.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : TEXT_SIZE * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, so the index goes down.
                int steps = (int) (dragOffset / itemHeight());
                if (steps != 0) {
                    dragOffset -= steps * itemHeight();
                    int target = currentItem - steps;
                    // A wheel that is not cyclic clamps the target to the first or last item, so a
                    // long drag stops at the end instead of being dropped by setCurrentItem. A
                    // cyclic target goes through unclamped and setCurrentItem wraps it.
                    if (!isCyclic && adapter != null && adapter.getItemsCount() > 0) {
                        target = Math.max(0, Math.min(target, adapter.getItemsCount() - 1));
                    }
                    setCurrentItem(target);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragOffset = 0;
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float h = itemHeight();
        float cx = getWidth() / 2f;
        paintText.setTextSize(Math.min(TEXT_SIZE, h * 0.8f));
        // Draws rows i = −2..2, with row i in slot i + 2. In a wheel that is not cyclic, indices
        // past either end come back null from the adapter and leave their slot empty.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (isCyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            String item = adapter.getItem(index);
            if (item == null) {
                continue;
            }
            paintText.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The baseline is the middle of the slot plus a third of the text size, which roughly
            // centres the glyphs. With h = 40 and a text size of 24, the middle row (slot 2) sits
            // at 80 + 20 + 8 = 108.
            float cy = (i + VISIBLE_ITEMS / 2) * h + h / 2 + paintText.getTextSize() / 3;
            canvas.drawText(item, cx, cy, paintText);
        }
        // The two lines frame the middle slot, from 2h to 3h.
        float top = (VISIBLE_ITEMS / 2) * h;
        canvas.drawLine(0, top, getWidth(), top, paintLine);
        canvas.drawLine(0, top + h, getWidth(), top + h, paintLine);
    }
}
