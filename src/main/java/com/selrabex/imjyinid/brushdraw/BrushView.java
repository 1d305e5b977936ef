/*
 * Touch events reach onTouchEvent, which draws each step straight into mCanvas, the canvas over
 * mBitmap; onDraw only copies that bitmap to the screen. clear makes a fresh white bitmap with the
 * start image fitted and centred. setStartImage and every size change call clear, so each of them
 * wipes the strokes. Until the view has a size there is no canvas, and touches are refused.
 */
package com.selrabex.imjyinid.brushdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing pad: black strokes on white. Each touch point is kept as a HisPoint; the stroke gets
 * thinner the faster the finger moves. The strokes are painted into a bitmap the size of the
 * view, over a starting image when one is given.
 */
public class BrushView extends View {
    /**
     * Full stroke width in pixels, used as is for the dot put down at ACTION_DOWN.
     */
    private static final float PEN_WIDTH = 8f;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Bitmap mStartImage;
    private final List<HisPoint> mPoints = new ArrayList<>();
    private final Paint paintPen = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Previous point of the stroke in progress. It is null between strokes, so a move or up event
     * with no down before it draws nothing.
     */
    private HisPoint mLast;

    public BrushView(Context context) {
        super(context);
        init();
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintPen.setColor(Color.BLACK);
        paintPen.setStyle(Paint.Style.STROKE);
        paintPen.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The image to draw on; it is fitted into the pad, keeping its proportions. */
    public void setStartImage(Bitmap image) {
        mStartImage = image;
        clear();
    }

    public boolean hasStrokes() {
        return !mPoints.isEmpty();
    }

    public void clear() {
        mPoints.clear();
        mLast = null;
        // Before layout the size is 0, so no bitmap is made here; onSizeChanged calls clear again
        // once the size is known.
        if (getWidth() > 0 && getHeight() > 0) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.WHITE);
            if (mStartImage != null) {
                // The smaller of the two ratios is used so the whole image fits: an 800x400 image
                // in a 400x300 view gets f = min(0.5, 0.75) = 0.5, is drawn 400x200, and sits 50
                // pixels from the top and bottom.
                float f = Math.min(getWidth() / (float) mStartImage.getWidth(), getHeight() / (float) mStartImage.getHeight());
                float w = mStartImage.getWidth() * f, h = mStartImage.getHeight() * f;
                mCanvas.drawBitmap(mStartImage, null, new android.graphics.RectF((getWidth() - w) / 2,
                        (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2), null);
            }
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanvas == null) {
            return false;
        }
        int action = event.getAction();
        long time = event.getEventTime();
        float weight = 1f;
        if (mLast != null && action == MotionEvent.ACTION_MOVE) {
            // Speed is pixels per millisecond: 20 px in 4 ms gives 5, so weight = max(0.5, 1 -
            // 0.5) = 0.5; 5 px in 10 ms gives 0.95.
            float dist = (float) Math.hypot(event.getX() - mLast.x, event.getY() - mLast.y);
            // Clamped to at least 1 ms so two events with the same time do not divide by zero.
            long dt = Math.max(1, time - mLast.time);
            // Fast strokes thin down to half the pen width.
            weight = Math.max(0.5f, 1f - dist / dt / 10f);
        }
        HisPoint p = new HisPoint(event.getX(), event.getY(), action, time, weight);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPoints.add(p);
                paintPen.setStrokeWidth(PEN_WIDTH);
                mCanvas.drawPoint(p.x, p.y, paintPen);
                mLast = p;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mLast != null) {
                    mPoints.add(p);
                    paintPen.setStrokeWidth(PEN_WIDTH * p.weight / 1000f);
                    mCanvas.drawLine(mLast.x, mLast.y, p.x, p.y, paintPen);
                    // An up event ends the stroke, so the next down starts a new line instead of
                    // joining this one.
                    mLast = action == MotionEvent.ACTION_UP ? null : p;
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
