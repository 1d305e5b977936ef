package com.selrabex.imjyinid.sjform.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawUtils {
    /**
     * Draws the lines one below the other, each centred horizontally in rect, the whole block
     * centred vertically. The paint's text alignment is set to CENTER.
     */
    public static void drawMultiText(Canvas canvas, Paint paint, Rect rect, String[] values) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = rect.centerY() - lineHeight * values.length / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.length; i++) {
            canvas.drawText(values[i], rect.centerX(), top + lineHeight * i - fm.ascent, paint);
        }
    }
}
