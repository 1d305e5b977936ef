/*
 * setMax and setProgress store a value and call invalidate. onDraw paints a grey background, then
 * a green bar from the left for the filled fraction, then the rounded percentage centred on top.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled to progress / max, with the percentage written in the middle.
 */
public class IMJBarPercentView extends View {
    private int mMax = 100;
    private int mProgress;
    private final Paint paintBkg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMJBarPercentView(Context context) {
        super(context);
        init();
    }

    public IMJBarPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMJBarPercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paintBkg.setColor(0xFFE0E0E0);
        paintBar.setColor(0xFF43A047);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, paintBkg);
        // A max of 0 or less shows an empty bar, and progress is kept inside 0..max.
        float f = mMax > 0 ? Math.max(0, Math.min(mProgress, mMax)) / (float) mMax : 0;
        // With max 200 and progress 50, f = 0.25, so the bar fills a quarter of the width and the
        // text reads 25%; progress 250 is held at 200 and gives 100%.
        canvas.drawRect(0, 0, w * f, h, paintBar);
        // The text height is 70% of the view's height and the baseline sits at 75%, which puts the
        // digits roughly in the middle.
        paintText.setTextSize(h * 0.7f);
        canvas.drawText(Math.round(f * 100) + "%", w / 2f, h * 0.75f, paintText);
    }
}
