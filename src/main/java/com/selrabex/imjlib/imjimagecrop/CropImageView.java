/*
 * Shows a bitmap scaled to fit and centred in the view, with a crop window whose four coordinates
 * are held by the Edge enum constants and not by this view. layoutImage computes the image
 * rectangle and resets the edges to its bounds whenever the bitmap or the size changes.
 * onTouchEvent picks a Handle on press and lets it move the edges on each move. onDraw dims the
 * image outside the edges, and getCroppedImage maps the edges back to bitmap pixels. Because enum
 * constants are single instances, every CropImageView shares the same crop window.
 */
package com.selrabex.imjlib.imjimagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrabex.imjlib.imjimagecrop.edge.Edge;
import com.selrabex.imjlib.imjimagecrop.handle.Handle;

/**
 * Shows a bitmap fitted into the view with a crop window over it. Dragging a corner or side
 * resizes the window, dragging inside moves it; the window never leaves the image.
 */
public class CropImageView extends View {
    /**
     * Where the bitmap is drawn, in view coordinates; it is also the bounds that the edges are
     * clamped to.
     */
    private Bitmap mBitmap;
    private final RectF mImageRect = new RectF();
    /**
     * The handle taken on ACTION_DOWN and kept until up or cancel; it is null when the press
     * missed the window.
     */
    private Handle mPressedHandle;
    private final Paint paintDim = new Paint();
    private final Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBmp = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintDim.setColor(0x99000000);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(4);
        paintBorder.setColor(0xFF1E88E5);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view has no size before its first layout, so a bitmap set earlier is fitted here.
        layoutImage();
    }

    /** Fits the bitmap into the view and opens the crop window over the whole image. */
    private void layoutImage() {
        // With no bitmap, or before the view has a size, there is nothing to fit and the edges
        // keep their old values.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scales by the tighter axis so the whole bitmap fits: a 1000x500 bitmap in a 600x600 view
        // gives f = min(0.6, 1.2) = 0.6, so it is drawn 600x300 from y 150 to 450.
        float f = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        float w = mBitmap.getWidth() * f, h = mBitmap.getHeight() * f;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Resets the crop window to cover the whole image, which discards any earlier crop.
        Edge.LEFT.initCoordinate(mImageRect.left);
        Edge.TOP.initCoordinate(mImageRect.top);
        Edge.RIGHT.initCoordinate(mImageRect.right);
        Edge.BOTTOM.initCoordinate(mImageRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawColor(Color.DKGRAY);
        canvas.drawBitmap(mBitmap, null, mImageRect, paintBmp);
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        // Four dim strips: full-width bands above and below the window, then side bands only
        // between t and b, so no area is dimmed twice.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, t, paintDim);
        canvas.drawRect(mImageRect.left, b, mImageRect.right, mImageRect.bottom, paintDim);
        canvas.drawRect(mImageRect.left, t, l, b, paintDim);
        canvas.drawRect(r, t, mImageRect.right, b, paintDim);
        canvas.drawRect(l, t, r, b, paintBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch radius of 30 dp, converted to pixels so handles are equally easy to hit
                // at any density.
                mPressedHandle = Handle.getPressedHandle(event.getX(), event.getY(), 30 * getResources().getDisplayMetrics().density);
                // Returning false when nothing is hit declines the gesture, so no move events
                // follow it.
                return mPressedHandle != null;
            case MotionEvent.ACTION_MOVE:
                if (mPressedHandle != null) {
                    mPressedHandle.updateCropWindow(event.getX(), event.getY(), mImageRect);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressedHandle = null;
                return true;
            default:
                return false;
        }
    }

    /** The part of the bitmap under the crop window, at the bitmap's own resolution. */
    public Bitmap getCroppedImage() {
        // Before layout mImageRect is empty, so the bitmap is returned unchanged.
        if (mBitmap == null || mImageRect.width() <= 0) {
            return mBitmap;
        }
        // One factor serves both axes because the fit keeps the aspect ratio: with f = 1000/600 ≈
        // 1.667, an edge 60 px right of the image's left side maps to bitmap column 100.
        float f = mBitmap.getWidth() / mImageRect.width();
        Rect src = new Rect(
                Math.max(0, Math.round((Edge.LEFT.getCoordinate() - mImageRect.left) * f)),
                Math.max(0, Math.round((Edge.TOP.getCoordinate() - mImageRect.top) * f)),
                Math.min(mBitmap.getWidth(), Math.round((Edge.RIGHT.getCoordinate() - mImageRect.left) * f)),
                Math.min(mBitmap.getHeight(), Math.round((Edge.BOTTOM.getCoordinate() - mImageRect.top) * f)));
        // Rounding and clamping can leave an empty rectangle; the whole bitmap is then returned,
        // because createBitmap rejects a zero size.
        if (src.width() <= 0 || src.height() <= 0) {
            return mBitmap;
        }
        return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
    }
}
