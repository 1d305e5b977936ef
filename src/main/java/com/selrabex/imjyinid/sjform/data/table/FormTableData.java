package com.selrabex.imjyinid.sjform.data.table;

import com.selrabex.imjyinid.sjform.core.SmartTable;
import com.selrabex.imjyinid.sjform.data.Cell;
import com.selrabex.imjyinid.sjform.data.TableInfo;
import com.selrabex.imjyinid.sjform.data.column.Column;
import com.selrabex.imjyinid.sjform.data.form.IForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Table data of a form: each row lists its cells from left to right, and a cell that spans several
 * rows keeps its columns taken in the rows below it.
 */
public class FormTableData<T extends IForm> extends TableData<T> {

    private FormTableData(String tableName, List<Column<T>> columns, TableInfo tableInfo, Object[][] data) {
        super(tableName, columns, tableInfo, data);
    }

    /**
     * Lays the forms out on a grid colSize columns wide. Each form takes the next free place of its
     * row; a null form takes one cell. A span wider than what is free of the row is cut at the
     * row's end or at the first column already taken.
     */
    public static <T extends IForm> FormTableData<T> create(SmartTable<T> table, String tableName, int colSize, T[][] forms) {
        List<Object[]> grid = new ArrayList<>();
        List<Cell[]> ranges = new ArrayList<>();
        for (int row = 0; row < forms.length; row++) {
            addRows(grid, ranges, row + 1, colSize);
            int col = 0;
            for (T form : forms[row]) {
                while (col < colSize && (grid.get(row)[col] != null || ranges.get(row)[col] != null)) {
                    col++;
                }
                if (col >= colSize) {
                    break;
                }
                int spanW = form == null ? 1 : Math.max(1, Math.min(form.getSpanWidthSize(), colSize - col));
                for (int c = col + 1; c < col + spanW; c++) {
                    if (grid.get(row)[c] != null || ranges.get(row)[c] != null) {
                        spanW = c - col;
                        break;
                    }
                }
                int spanH = form == null ? 1 : Math.max(1, form.getSpanHeightSize());
                addRows(grid, ranges, row + spanH, colSize);
                grid.get(row)[col] = form;
                if (spanW > 1 || spanH > 1) {
                    for (int r = row; r < row + spanH; r++) {
                        for (int c = col; c < col + spanW; c++) {
                            ranges.get(r)[c] = new Cell(-1, -1);
                        }
                    }
                    ranges.get(row)[col] = new Cell(spanW, spanH);
                } else if (form == null) {
                    // A blank slot is marked taken by a one-cell span.
                    ranges.get(row)[col] = new Cell(1, 1);
                }
                col += spanW;
            }
        }
        List<Column<T>> columns = new ArrayList<>();
        for (int col = 0; col < colSize; col++) {
            columns.add(new Column<T>(String.valueOf(col)));
        }
        TableInfo info = new TableInfo(ranges.toArray(new Cell[0][]), new int[grid.size()]);
        return new FormTableData<>(tableName, columns, info, grid.toArray(new Object[0][]));
    }

    private static void addRows(List<Object[]> grid, List<Cell[]> ranges, int size, int colSize) {
        while (grid.size() < size) {
            grid.add(new Object[colSize]);
            ranges.add(new Cell[colSize]);
        }
    }

    public int getLineSize() {
        return getTableInfo().getLineHeightArray().length;
    }
}
