/*
 * Horizontal ruler view that draws millimetre ticks and centimetre labels on both sides of a
 * movable origin. A square strip at its left edge is covered with a background block. The origin
 * sums a home offset, a scroll offset and, when a view is bound, that view's left edge. incOrigin
 * moves the home offset only after canMove checks it against a range built from setScale's max.
 * The scale chooses the label step and the tick spacing.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;

public class RulerHorz extends androidx.appcompat.widget.AppCompatImageView {
    private Paint m_paint;
    private int rulerColor ;
    private int rulerBkg;
    /**
     * Optional view whose left position shifts the origin, keeping the ruler aligned with it.
     */
    private View m_bindview;
    private final Context context;

    public RulerHorz(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public RulerHorz(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        init(attrs, defStyle);
    }

    private float m_scale;
    private float m_max;
    /**
     * Stored negated, so setScroll(30) moves the origin 30 pixels left.
     */
    private int m_scrollx = 0;
    private int m_home = 0;
    private void init(AttributeSet attrs, int defStyle) {
        m_scrollx = 0;
        m_home = 0;
        m_scale = 1;
        m_max = 100;
        rulerColor = Color.BLACK;

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RulerAttr, defStyle, 0);
        rulerColor = a.getColor(R.styleable.RulerAttr_rulerColor, this.getResources().getColor(com.selrabex.imjyinid.R.color.colorBlack));
        rulerBkg = a.getColor(R.styleable.RulerAttr_rulerBackground, this.getResources().getColor(com.selrabex.imjyinid.R.color.colorWhite));
        a.recycle();

        // Set up a default Paint object
        m_paint = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
    }

    public void setView(View view){
        m_bindview = view;
    }

    /**
     * max is in the same scaled-millimetre units that canMove uses, and it bounds how far left the
     * origin may go.
     */
    public void setScale(float scale, float max){
        m_scale = scale;
        m_max = max;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int baseorigin = m_home + m_scrollx;
        if(m_bindview != null){
            baseorigin += m_bindview.getLeft();
        }
        int step = 1;
        // Millimetres per minor tick. Each major tick spans 10 of them and is labelled pos * step,
        // so labels count centimetres: at scale 0.2 the labels read 4, 8, 12.
        if (m_scale>=0.6) step = 1;
        else if (m_scale>0.3) step = 2;
        else   step = 4;
        float mbpos = UnitConvert.MM2Px(getContext(), step * 10);
        float rulunit = UnitConvert.MM2Px(getContext(), step) * m_scale;
        // Minor ticks cover the bottom quarter of the height and the midpoint tick covers the
        // bottom half.
        float dd = 3f * height / 4f;
        float dd2 = height / 2f;
        float ty = 0;
        float by = ty + height;

        float y1 = (int) (by - 1);
        // Zero lies height pixels right of the origin because the left height-by-height square is
        // covered by the background block.
        float x1 = baseorigin + height;
        float x2 = width;
        float y2 = 20;

        // 设置画笔相关属性
        m_paint.setColor(rulerColor);
        m_paint.setTextSize(20);
        // 绘制直线
        canvas.drawLine(0, y1, x2, y1, m_paint);
        // 绘制文字
        canvas.drawText("0", x1+1, y2, m_paint);
        canvas.drawLine(x1, ty, x1, by, m_paint);

        float x = x1;
        int pos = 1;
        for(;;pos++){
            x = x1 + (int)(pos*rulunit*10);
            // The loop runs one major interval past the right edge because the minor ticks of an
            // interval are drawn together with the major tick that follows it.
            if(x >= x2 + rulunit*10){
                break;
            }else {
                canvas.drawLine(x, ty, x, by, m_paint);
                canvas.drawText(String.valueOf(pos * step), x+1, y2, m_paint);
                for (int i = 1; i < 10; i++) {
                    // Minor ticks fill the interval before major tick pos, starting at x1 + (pos -
                    // 1) * 10 units; tick 5 is the half-height midpoint.
                    x = x1 + (pos-1)*rulunit*10 + i*rulunit;
                    if (i == 5) {
                        canvas.drawLine(x, ty + dd2, x, by, m_paint);
                    } else {
                        canvas.drawLine(x, ty + dd, x, by, m_paint);
                    }
                }
            }
        }
        // 原点左侧的负刻度，只绘制在左边背景区域之外
        int count = (int) ((float)baseorigin / m_scale / mbpos);
        for(int i = 1; i < count+2; i++){
            x = x1 - (int)(i*rulunit*10);
            // Ticks left of x = height would lie under the background block, so they are skipped.
            if(x >= height){
                canvas.drawLine(x, ty, x, by, m_paint);
                canvas.drawText(String.valueOf(-i*step), x+1, y2, m_paint);
            }
            for(int j = 1; j < 10; j++){
                float xs = x1 - (j*rulunit + (i-1)*rulunit*10);
                if(xs >= height){
                    if (j == 5) {
                        canvas.drawLine(xs, ty + dd2, xs, by, m_paint);
                    } else {
                        canvas.drawLine(xs, ty + dd, xs, by, m_paint);
                    }
                }
            }
            if(x < height){
                break;
            }
        }
        m_paint.setColor(rulerBkg);
        m_paint.setStyle(Paint.Style.FILL);
        // Drawn after the ticks so that it covers the left square; super.onDraw then draws the
        // image on top.
        canvas.drawRect(0,0,height,by, m_paint);
        super.onDraw(canvas);
    }

    public void setOrigin(int origin) {
        m_home = origin;
        invalidate();
    }
    public void setScroll(int scrollx){
        m_scrollx = -scrollx;
        invalidate();
    }
    /**
     * Converts the proposed home offset into scaled-millimetre units and accepts it only between
     * 10 units right of zero and (max - visible units + 10) units left. For example, with 10 px
     * per unit, width 500 and max 100 the range is -60 to 10, so a home offset of -700 px (-70
     * units) is refused.
     */
    public boolean canMove(float dd){
        //当前单位
        float rulunit = UnitConvert.MM2Px(context, 1) * m_scale;
        //当前窗口可以使用的单位数
        float width = this.getWidth();
        float minus = width / rulunit;

        //剩余可以使用的单位数
        float ff = (((float)m_home+dd)/rulunit);
        if(ff < -(m_max - minus + 10)) {
            return false;
        }
        if(ff > 10) {
            return false;
        }
        return true;
    }
    public boolean incOrigin(float dd) {
        if(!canMove(dd))return false;
        // m_home is an int, so the compound assignment truncates the float sum toward zero.
        m_home += (dd);
        invalidate();
        return true;
    }

}
