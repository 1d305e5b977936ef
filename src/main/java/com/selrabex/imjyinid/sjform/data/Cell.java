package com.selrabex.imjyinid.sjform.data;

/**
 * Span of a merged cell: at its top-left position col and row are the numbers of columns and rows
 * it covers; the positions it covers hold -1 and -1.
 */
public class Cell {
    public int col;
    public int row;

    public Cell(int col, int row) {
        this.col = col;
        this.row = row;
    }
}
