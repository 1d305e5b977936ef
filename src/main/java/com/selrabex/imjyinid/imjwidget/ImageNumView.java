/*
 * Draws a count badge over the image: a red filled circle near the top-right corner with the
 * number in white, shown only when the count is positive. setNum stores the count and requests a
 * redraw, and onDraw sizes the badge from the current view width.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageNumView extends androidx.appcompat.widget.AppCompatImageView {
    private int m_num = 0;
    private float radius,textSize;
    private Paint paintBkg;
    private Paint paintTxt;
    public ImageNumView(Context context) {
        super(context);
        init();
    }

    public ImageNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        m_num = 0;
        radius = 10;
        textSize = 10;
        paintBkg = new Paint();
        paintBkg.setAntiAlias(true);
        paintBkg.setColor(0xFFFF4444);
        paintBkg.setStyle(Paint.Style.FILL);

        paintTxt = new Paint();
        paintTxt.setColor(0xFFFFFFFF);
        paintTxt.setStyle(Paint.Style.FILL);
    }

    public void setNum(int num){
        m_num = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge scales with the view: a 60px wide view gets radius 10, and text size 15 for
        // one digit or 10 for two.
        if (m_num > 0){
            radius = getWidth()/6.0F;
            textSize = radius;
            if(m_num<10)
                textSize+=5;
            // Half of the right and top padding moves the badge in from the corner.
            float padx = getPaddingRight() / 2.0F;
            float pady = getPaddingTop()/2.0F;
            canvas.drawCircle(getWidth() - radius - padx, radius + pady,radius, paintBkg);
            paintTxt.setTextSize(textSize);
            // Counts above 99 are shown as 99.
            String txt = ""+Math.min(m_num,99);
            // The text starts left of the circle center by a quarter of the text size for one
            // digit and by half for two, which roughly centers it; the baseline sits a third of
            // the text size below the center.
            if(m_num<10)
                canvas.drawText(txt,getWidth() - radius- textSize/4- padx,radius+textSize/3+pady,paintTxt);
            else
                canvas.drawText(txt,getWidth() - radius- textSize/2 - padx,radius+textSize/3+pady,paintTxt);
        }
    }
}
