package com.selrabex.imjyinid.sjform.data.format;

/**
 * Turns a cell's data into the text shown in the cell.
 */
public interface IFormat<T> {
    String format(T t);
}
