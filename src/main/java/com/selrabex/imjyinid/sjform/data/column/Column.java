package com.selrabex.imjyinid.sjform.data.column;

/**
 * A column of a table with its computed width in pixels.
 */
public class Column<T> {
    private final String columnName;
    private int computeWidth;

    public Column(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }
}
