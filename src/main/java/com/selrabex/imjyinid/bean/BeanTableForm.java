package com.selrabex.imjyinid.bean;

import android.graphics.Paint;

import com.selrabex.imjyinid.sjform.data.form.IForm;

/**
 * One cell of a form table: its text, how many columns and rows it spans, and its text alignment.
 */
public class BeanTableForm implements IForm {
    /**
     * A blank one-cell slot. It is null, so a tap on it selects nothing and it shows no text.
     */
    public static final BeanTableForm Empty = null;

    private int colSpan = 1;
    private int rowSpan = 1;
    private String name;
    private Paint.Align align = Paint.Align.CENTER;

    public BeanTableForm(String name, Paint.Align align) {
        this.name = name;
        this.align = align;
    }

    public BeanTableForm(int colSpan, int rowSpan, String name) {
        this.colSpan = colSpan;
        this.rowSpan = rowSpan;
        this.name = name;
    }

    public BeanTableForm(int colSpan, int rowSpan, String name, Paint.Align align) {
        this(colSpan, rowSpan, name);
        this.align = align;
    }

    @Override
    public int getSpanWidthSize() {
        return colSpan;
    }

    @Override
    public int getSpanHeightSize() {
        return rowSpan;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
