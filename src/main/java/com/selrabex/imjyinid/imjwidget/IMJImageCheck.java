/*
 * Image view that toggles a checked flag and reports each real change to one listener. Taps and
 * setChecked both go through changeChecked, which stores the flag, mirrors it into the selected
 * state, redraws and notifies. onDraw draws a square badge in the top-right corner over the image:
 * a filled square with a white tick while checked, or a grey outline while unchecked.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that toggles on each tap. The checked state is drawn as a frame with a tick over the
 * image, and the view is selected while checked so a selector source shows it too. A tap reports
 * the change as made by the user; setChecked reports it as made in code.
 */
public class IMJImageCheck extends AppCompatImageView {
    private boolean mChecked;
    private OnValueChangedListener onValueChangedListener;
    /**
     * Shared by both badge states, so onDraw sets its style and colour again on every draw. Stroke
     * widths are in pixels.
     */
    private final Paint paintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTick = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMJImageCheck(Context context) {
        super(context);
        init();
    }

    public IMJImageCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMJImageCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paintFrame.setStyle(Paint.Style.STROKE);
        paintFrame.setStrokeWidth(3);
        paintTick.setStyle(Paint.Style.STROKE);
        paintTick.setStrokeWidth(5);
        paintTick.setColor(Color.WHITE);
        setClickable(true);
        // The toggle is installed as the view's own click listener, so calling setOnClickListener
        // on this view later would replace it.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChecked(!mChecked, true);
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        changeChecked(checked, false);
    }

    private void changeChecked(boolean checked, boolean byHuman) {
        boolean old = mChecked;
        mChecked = checked;
        // The selected state, the redraw and the stored flag are updated even when nothing
        // changed. Only the listener call is skipped in that case.
        setSelected(checked);
        invalidate();
        if (old != checked && onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, old, checked, byHuman);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        onValueChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The badge side is 30% of the shorter side and sits 2 px in from the top and right edges.
        // For a 100×60 view, s = 18, l = 100 − 18 − 2 = 80, so the square spans x 80–98 and y
        // 2–20.
        float s = Math.min(w, h) * 0.3f;
        float l = w - s - 2, t = 2;
        if (mChecked) {
            paintFrame.setStyle(Paint.Style.FILL);
            paintFrame.setColor(0xFF1E88E5);
            canvas.drawRect(l, t, l + s, t + s, paintFrame);
            // The tick is two strokes that meet at 45% across and 75% down the badge.
            canvas.drawLine(l + s * 0.2f, t + s * 0.5f, l + s * 0.45f, t + s * 0.75f, paintTick);
            canvas.drawLine(l + s * 0.45f, t + s * 0.75f, l + s * 0.8f, t + s * 0.25f, paintTick);
        } else {
            paintFrame.setStyle(Paint.Style.STROKE);
            paintFrame.setColor(0xFF9E9E9E);
            canvas.drawRect(l, t, l + s, t + s, paintFrame);
        }
    }
}
