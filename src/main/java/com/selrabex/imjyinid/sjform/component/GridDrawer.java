/*
 * Stretches a cell's drawing rectangle to cover a merged range. setTableData must run before
 * correctCellRect: it stores the table data and caches its grid of range cells, indexed by row and
 * then column.
 */
package com.selrabex.imjyinid.sjform.component;

import android.graphics.Rect;

import com.selrabex.imjyinid.sjform.data.Cell;
import com.selrabex.imjyinid.sjform.data.column.Column;
import com.selrabex.imjyinid.sjform.data.table.TableData;

import java.util.List;

public class GridDrawer<T>{
    private Cell[][] rangePoints;
    private TableData<T> tableData;

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        this.rangePoints = tableData.getTableInfo().getRangeCells();
    }
    
    /**
     * Returns null for a cell whose range entry has col or row of -1, and returns rect unchanged
     * when there is no entry. Otherwise it sets rect's right and bottom from the summed widths of
     * onecell.col columns and heights of onecell.row lines, each sum clamped to the table's size
     * and then scaled. Example: col 2 spanning two columns of widths 50 and 60 at zoom 2 gives a
     * width of 220.
     */
    public Rect correctCellRect(int row, int col, Rect rect, float scaleZoom) {
        Cell onecell;
        if(rangePoints != null && rangePoints.length > row) {
            onecell = rangePoints[row][col];
            if(onecell != null)
            {
                if(onecell.col == -1 || onecell.row == -1) {
                    return null;
                }
            }
            else
                return rect;
        }
        else
            return rect;
        List<Column<T>> childColumns = tableData.getChildColumns();

        int[] lineHeightArray = tableData.getTableInfo().getLineHeightArray();

        int w = 0;
        for (int cc = col; cc < Math.min(childColumns.size(), col + onecell.col); cc++)
            w = w + childColumns.get(cc).getComputeWidth();

        int h = 0;
        for (int rr = row; rr < Math.min(lineHeightArray.length, row + onecell.row); rr++)
            h = h + lineHeightArray[rr];

        rect.right = (int) (rect.left + (w * scaleZoom));
        rect.bottom = (int) (rect.top + (h * scaleZoom));
        return rect;
    }

}
