/*
 * Draws a table title along one side of the table. onMeasure must run before onDraw. It fills the
 * shared rect with a strip size thick on the side given by direction, and it shrinks both passed
 * rectangles by size so later parts lay out inside. onDraw then writes the text in that strip:
 * along a vertical line for left and right, and as lines split on newlines through
 * DrawUtils.drawMultiText for top and bottom.
 */
package com.selrabex.imjyinid.sjform.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrabex.imjyinid.sjform.core.TableConfig;
import com.selrabex.imjyinid.sjform.utils.DrawUtils;

public class TableTitle implements ITableTitle {

    /**
     * Defaults to 0, which is LEFT.
     */
    protected int direction  ;

    /**
     * Thickness of the title strip, in the same units as the rectangles.
     */
    private int size =100;

    private Rect rect=new Rect();

    @Override
    public void onDraw(Canvas canvas, Rect realRect, String t, TableConfig config) {
        Paint paint = config.getPaint();
        config.getTableTitleStyle().fillPaint(paint);

        Rect textRect = getRect();

        int centerX = textRect.centerX();

        Path path = new Path();
        // A direction outside the four constants draws nothing.
        switch (direction) {
            case LEFT:
                // The text runs down a vertical path through the strip's center, offset by half
                // its measured width; text 80 wide starts 40 below the top.
                int descent = (int) paint.measureText(t);
                path.moveTo(centerX, textRect.top);
                path.lineTo(centerX, textRect.bottom);
                canvas.drawTextOnPath(t, path, descent / 2, 0, paint);
                break;
            case TOP:
                DrawUtils.drawMultiText(canvas, paint, textRect, t.split("\n"));
                break;
            case RIGHT:
                descent = (int) paint.measureText(t);
                path.moveTo(centerX, textRect.top);
                path.lineTo(centerX, textRect.bottom);
                canvas.drawTextOnPath(t, path, descent / 2, 0, paint);
                break;
            case BOTTOM:
                DrawUtils.drawMultiText(canvas, paint, textRect, t.split("\n"));
                break;
        }

    }

    @Override
    public void onMeasure(Rect allRect, Rect realRect, TableConfig config) {
        rect.left = realRect.left;
        rect.right = realRect.right;
        rect.top = realRect.top;
        // The strip starts as the whole realRect, with its bottom no lower than allRect's.
        rect.bottom = Math.min(realRect.bottom, allRect.bottom);
        int size = this.size;
        // Example: TOP with size 100 and realRect.top 0 gives a strip from 0 to 100 and moves both
        // tops to 100. An unknown direction leaves both rectangles unchanged.
        switch (direction) {
            case LEFT:
                rect.right = rect.left + size;
                allRect.left += size;
                realRect.left += size;
                break;
            case TOP:
                rect.bottom = rect.top + size;
                allRect.top += size;
                realRect.top += size;
                break;
            case RIGHT:
                rect.left = rect.right - size;
                allRect.right -= size;
                realRect.right -= size;
                break;
            case BOTTOM:
                rect.top = rect.bottom - size;
                allRect.bottom -= size;
                realRect.bottom -= size;
                break;
        }

    }


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
