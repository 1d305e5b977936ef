package com.selrabex.imjyinid.sjform.data;

/**
 * Layout of a table: the merged-cell spans (rangeCells[row][col]) and the height of each row.
 */
public class TableInfo {
    private Cell[][] rangeCells;
    private int[] lineHeightArray;

    public TableInfo(Cell[][] rangeCells, int[] lineHeightArray) {
        this.rangeCells = rangeCells;
        this.lineHeightArray = lineHeightArray;
    }

    public Cell[][] getRangeCells() {
        return rangeCells;
    }

    public int[] getLineHeightArray() {
        return lineHeightArray;
    }
}
