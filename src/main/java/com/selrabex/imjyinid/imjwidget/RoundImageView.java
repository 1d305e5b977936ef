/*
 * Image view that clips its content to a rounded rectangle and can draw a supplied bitmap in place
 * of its normal image. The corner radius comes from the roundCornerRadius attribute and the size
 * is captured in onLayout. onDraw builds the clip path from the radius and the size before
 * drawing.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.selrabex.imjyinid.R;

public class RoundImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Filled in by onLayout. Until then both are 0, so onDraw skips clipping.
     */
    float width, height;
    /**
     * Per instance. init sets it, and onDraw uses this view's own radius.
     */
    private float corner = 80;
    private Bitmap m_bmp;
    private float cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context,attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so these
        // versions draw through a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
        // 获取自定义属性
        corner = cornerRadius = typedArray.getDimension(R.styleable.RoundRectImageView_roundCornerRadius,20);
        typedArray.recycle();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
    public void setMyBitmap(Bitmap bmp){
        m_bmp = bmp;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        //先按圆角裁剪
        if (width > corner && height > corner) {
            Path path = new Path();
            //上边
            path.moveTo(corner, 0);
            //右上角
            path.lineTo(width - corner, 0);
            // Each corner is a quadratic curve whose control point is the true corner, which gives
            // a rounded, not exactly circular, corner.
            path.quadTo(width, 0, width, corner);
            //右下
            path.lineTo(width, height - corner);
            path.quadTo(width, height, width - corner, height);
            //左下
            path.lineTo(corner, height);
            path.quadTo(0, height, 0, height - corner);

            path.lineTo(0, corner);
            path.quadTo(0, 0, corner, 0);

            canvas.clipPath(path);
        }
        if(m_bmp != null){
            // The bitmap is drawn unscaled at the top-left, so any part beyond the clip or the
            // view bounds is cut off.
            canvas.drawBitmap(m_bmp, 0,0,null);
        }else {
            super.onDraw(canvas);
        }
    }
}
