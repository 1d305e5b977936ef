/*
 * Contract for a drawn table part: onMeasure lays it out within the given rectangles and onDraw
 * paints a value of type T; the constants name the four sides.
 */
package com.selrabex.imjyinid.sjform.component;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.selrabex.imjyinid.sjform.core.TableConfig;

public interface IComponent<T> {
    static final int LEFT = 0;
    static final int TOP = 1;
    static final int RIGHT = 2;
    static final int BOTTOM = 3;
    
    public void onDraw(Canvas canvas, Rect rect, T t, TableConfig config);
    
    public void onMeasure(Rect allRect, Rect cutRect, TableConfig config);
}
