/*
 * Draws a vertical ruler whose zero line sits at an origin offset by the bound view's top and a
 * scroll amount, in units from UnitConvert.MM2Px scaled by a zoom factor. Callers set the scale
 * and content length with setScale, the scroll with setScroll, and the origin with setOrigin or
 * incOrigin, and each of these triggers a redraw. onDraw picks a label step from the scale, then
 * draws labelled major lines with nine minor ticks between them, going down and up from zero until
 * past the view edges. canMove limits origin moves using the same scale and the max length.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

public class RulerVert extends AppCompatImageView{

    private final Context context;
    private final Paint paint;

    private View m_bindview = null;

    private int m_scrolly  = 0;
    private int m_home  = 150;
    private float m_scale = 1.0f;
    private float m_max   = 100.0f;
    private int rulerColor = Color.WHITE;
    private int rulerBkg = Color.BLACK;

    public RulerVert(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);

        rulerColor = getResources().getColor(R.color.colorBlack);
        rulerBkg = getResources().getColor(R.color.colorBody2);

    }

    public void setView(View v){
        m_bindview = v;
    }

    public void setScale(float scale, float max) {
        m_scale = scale;
        m_max = max;

        invalidate();
    }

    public void setScroll(int scroll){
        // Stored negated because it is added to the origin in onDraw, so a scroll of 30 moves
        // every mark up 30 px.
        m_scrolly = -scroll;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        int ys = m_home;
        // The origin is measured from the bound view's top, so the zero line follows that view.
        if(m_bindview != null) ys += m_bindview.getTop();
        ys += m_scrolly;

        int unitstep = 1; //mm
        // Coarser labels at small zoom: scale 0.5 gives a step of 2 (labels 2, 4, 6), and scale
        // 0.2 gives a step of 4.
        if(m_scale >= 0.6) unitstep = 1;
        else if(m_scale > 0.3) unitstep = 2;
        else unitstep = 4;

        int step = (int)UnitConvert.MM2Px(context, unitstep*10);
        // Pixel gap between minor ticks after zoom; ten of them span one labelled major line.
        float inchstep = UnitConvert.MM2Px(context, unitstep)*m_scale;
        float _10x = 3f * (float)getWidth()/4f;
        float _5x = getWidth()/2f;

        paint.setColor(rulerColor);
        paint.setTextSize(20);

        //垂直
        int s = height / step;

        int x = 20;
        canvas.drawText("0", x, ys+16, paint);
        canvas.drawLine(0, ys, getWidth(), ys, paint);
        canvas.drawLine(getWidth(), 0, getWidth(), height, paint);

        //正向
        for(int i = 1;; i++){
            int y = ys + (int)(i*inchstep*10);
            canvas.drawLine(0, y, getWidth(), y, paint);
            canvas.drawText(String.valueOf(i*unitstep), x, y+16, paint);
            for(int j = 1; j < 10; j++){
                // Offset from zero of minor tick j in segment i; for i=2 and j=5 it is 15 gaps,
                // and that mid tick starts at half the width.
                float yy = j*inchstep + inchstep*10*(i-1);
                if(j == 5){
                    canvas.drawLine((int)_5x, ys + yy, getWidth(), ys + yy, paint);
                }
                else{
                    canvas.drawLine((int)_10x, ys + yy, getWidth(), ys + yy, paint);
                }
            }

            // Checked after drawing, so the segment that crosses the bottom edge is still drawn.
            if(y > height) break;
        }

        //反向
        for(int i = 1;; i++){
            int y = ys - (int)(i*inchstep*10);
            canvas.drawLine(0, y, getWidth(), y, paint);
            canvas.drawText(String.valueOf(-i*unitstep), x, y+16, paint);
            for(int j = 1; j < 10; j++){
                float yy = j*inchstep + inchstep*10*(i-1);
                if(j == 5){
                    canvas.drawLine(0 +_5x, ys - yy, getWidth(), ys - yy, paint);
                }
                else{
                    canvas.drawLine((int)_10x, ys - yy, getWidth(), ys - yy, paint);
                }
            }

            // Same as the downward loop, ending once a major line passes the top edge.
            if(y < 0) break;
        }

    }

    public void setOrigin(int y){
        m_home = y;
        invalidate();
    }

    public boolean canMove(float dd){
        // Measured in single units whatever label step onDraw uses.
        final float inchstep = UnitConvert.MM2Px(context, 1f)*m_scale;
        float h = getHeight()/inchstep;
        float x = ((float)m_home+dd)/inchstep;
        // Example: height 500 px and a gap of 5 px give h=100; with m_max 300 the origin may range
        // from -210 to 10 units.
        float max = -(m_max - h + 10);
        if(x < max) return false;
        if(x > 10) return false;
        return true;
    }

    public boolean incOrigin(float dy){
        if(canMove(dy) == false) return false;
        // Truncated to int, so fractional moves below one pixel are dropped.
        m_home = (int)(m_home + dy);
        invalidate();
        return true;
    }

}
