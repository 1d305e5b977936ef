/*
 * Returns a new ARGB_8888 bitmap sized from the inherited width and height, and keeps it in
 * originBmp.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawsGraph extends DrawsBase{
    public DrawsGraph(float left,float top,int bgColor,float dpi){
        super(left,top,bgColor,dpi);
    }

    @Override
    public Bitmap buildBitmap() {
        // The casts truncate, so a width or height below 1 makes createBitmap throw.
        originBmp = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(originBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        String m_data = this.m_data;

        return originBmp;
    }
}
