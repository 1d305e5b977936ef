package com.selrabex.imjyinid.sjform.data.form;

/**
 * A cell of a form table that spans a number of columns and rows.
 */
public interface IForm {
    int getSpanWidthSize();

    int getSpanHeightSize();
}
