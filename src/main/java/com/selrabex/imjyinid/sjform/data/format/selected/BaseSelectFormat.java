package com.selrabex.imjyinid.sjform.data.format.selected;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Marks the selected cell with a translucent fill and a coloured frame.
 */
public class BaseSelectFormat {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void draw(Canvas canvas, Rect rect) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x3300A0E9);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF00A0E9);
        canvas.drawRect(rect, paint);
    }
}
