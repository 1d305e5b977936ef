/*
 * Draws a one-pixel, non-anti-aliased yellow oval outline inside a new bitmap of the inherited
 * size, and keeps that bitmap in originBmp.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawsHot extends DrawsBase{
    public DrawsHot(float left,float top,int bgc,float dpi){
        super(left,top,bgc,dpi);
    }
    @Override
    public Bitmap buildBitmap() {
        originBmp = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBmp);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        paint.setColor( 0xffffff00);
        // The bounds are inset by 1 at the top-left and by 2 at the bottom-right, so a 20 × 10
        // bitmap gives bounds from (1,1) to (18,8).
        canvas.drawOval(new RectF(1,1,width - 2,height - 2),paint);
        return originBmp;
    }
}
