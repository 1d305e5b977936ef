package com.selrabex.imjyinid.sjform.data;

/**
 * What a grid format is told of the cell whose lines it decides: its data, shown text and place.
 */
public class CellInfo {
    public Object data;
    public String value;
    public int row;
    public int col;

    public void set(Object data, String value, int row, int col) {
        this.data = data;
        this.value = value;
        this.row = row;
        this.col = col;
    }
}
