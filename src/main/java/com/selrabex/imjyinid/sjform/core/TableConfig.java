/*
 * Holds the settings a table draws with, built once from a Context. The two text styles are sized
 * from the screen's scaled density, and padding, offset, zoom and grid start with defaults. The
 * padding and offset setters return the config so calls can be chained; the grid setter returns
 * nothing.
 */
package com.selrabex.imjyinid.sjform.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.selrabex.imjyinid.sjform.data.format.grid.BaseGridFormat;
import com.selrabex.imjyinid.sjform.data.style.FontStyle;

/**
 * Drawing settings of a SmartTable: the shared paint, text styles, paddings, zoom and grid format.
 */
public class TableConfig {
    /**
     * getPaint hands the same paint to every caller, so a colour or size set on it
     * (FontStyle.fillPaint sets both) stays until the next caller sets its own.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FontStyle contentStyle;
    private final FontStyle tableTitleStyle;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();
    private int verticalPadding = 10;
    private int textLeftOffset = 0;
    /**
     * No method here changes zoom, so getZoom returns 1.
     */
    private float zoom = 1;

    public TableConfig(Context context) {
        // scaledDensity follows the user's font scale. At 2.0, content text is 26 px and titles 32
        // px; the int cast drops fractions, so 13 × 1.5 gives 19.
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        contentStyle = new FontStyle((int) (13 * sp), Color.DKGRAY);
        tableTitleStyle = new FontStyle((int) (16 * sp), Color.BLACK);
    }

    public Paint getPaint() {
        return paint;
    }

    public float getZoom() {
        return zoom;
    }

    public FontStyle getContentStyle() {
        return contentStyle;
    }

    public FontStyle getTableTitleStyle() {
        return tableTitleStyle;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public TableConfig setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

    public int getTextLeftOffset() {
        return textLeftOffset;
    }

    public TableConfig setTextLeftOffset(int textLeftOffset) {
        this.textLeftOffset = textLeftOffset;
        return this;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public void setTableGridFormat(BaseGridFormat tableGridFormat) {
        this.tableGridFormat = tableGridFormat;
    }
}
