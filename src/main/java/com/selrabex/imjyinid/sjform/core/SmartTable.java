/*
 * Shows a table of TableData as a custom View. setTableData measures the content and writes column
 * widths and row heights back into the table data; onMeasure sizes the view from those values,
 * scaled by the config's zoom, plus the title band. onDraw draws the title, then the cells row by
 * row, keeping each cell's rect in cellRects. onTouchEvent hit-tests those rects on ACTION_UP, so
 * taps do nothing until the first draw. The chosen cell is kept in selectRow/selectCol and marked
 * on the next draw.
 */
package com.selrabex.imjyinid.sjform.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrabex.imjyinid.sjform.component.GridDrawer;
import com.selrabex.imjyinid.sjform.component.IComponent;
import com.selrabex.imjyinid.sjform.component.TableTitle;
import com.selrabex.imjyinid.sjform.data.Cell;
import com.selrabex.imjyinid.sjform.data.CellInfo;
import com.selrabex.imjyinid.sjform.data.column.Column;
import com.selrabex.imjyinid.sjform.data.format.selected.BaseSelectFormat;
import com.selrabex.imjyinid.sjform.data.table.TableData;
import com.selrabex.imjyinid.sjform.utils.DensityUtils;

import java.util.List;

/**
 * Table view: the table's name as a title band on top, then the cells row by row, merged cells
 * drawn over the places they span. A tap on a cell selects it and is reported to the table data's
 * OnItemClickListener.
 */
public class SmartTable<T> extends View {
    private TableConfig config;
    private TableData<T> tableData;
    private BaseSelectFormat selectFormat;
    private final TableTitle tableTitle = new TableTitle();
    private final GridDrawer<T> gridDrawer = new GridDrawer<>();
    private final CellInfo cellInfo = new CellInfo();
    /**
     * Rebuilt on every draw. A null entry is a position for which gridDrawer returned no rect; it
     * is neither drawn nor tappable.
     */
    private Rect[][] cellRects;
    /**
     * -1 matches no cell index, so nothing is marked until a cell is tapped.
     */
    private int selectRow = -1;
    private int selectCol = -1;

    public SmartTable(Context context) {
        super(context);
        init();
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        config = new TableConfig(getContext());
        tableTitle.setDirection(IComponent.TOP);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setSelectFormat(BaseSelectFormat selectFormat) {
        this.selectFormat = selectFormat;
    }

    /**
     * measureTable must run before requestLayout, because onMeasure reads the widths and heights
     * it stores. tableData must be non-null here.
     */
    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        gridDrawer.setTableData(tableData);
        measureTable();
        requestLayout();
        invalidate();
    }

    /**
     * Column widths come from the widest one-column text of each column, widened where a merged
     * cell's text needs more; row heights from the text height; both add the configured paddings.
     */
    private void measureTable() {
        // One shared paint is filled first with the title style to size the title band, then with
        // the content style, which stays set for the text measuring below.
        Paint paint = config.getPaint();
        config.getTableTitleStyle().fillPaint(paint);
        tableTitle.setSize(textHeight(paint) + 2 * config.getVerticalPadding());
        config.getContentStyle().fillPaint(paint);
        int rowHeight = textHeight(paint) + 2 * config.getVerticalPadding();
        List<Column<T>> columns = tableData.getChildColumns();
        Cell[][] ranges = tableData.getTableInfo().getRangeCells();
        int[] heights = tableData.getTableInfo().getLineHeightArray();
        // Floor for every column, so a column of empty cells still has width.
        int minWidth = DensityUtils.dp2px(getContext(), 24);
        for (int col = 0; col < columns.size(); col++) {
            int width = minWidth;
            for (int row = 0; row < heights.length; row++) {
                Cell span = ranges[row][col];
                // Only unmerged cells and spans one column wide size a single column. Wider spans
                // are handled in the next pass, and covered positions (-1) are skipped.
                if (span == null || span.col == 1) {
                    String value = tableData.getValue(row, col);
                    width = Math.max(width, (int) paint.measureText(value == null ? "" : value) + 2 * config.getTextLeftOffset());
                }
            }
            columns.get(col).setComputeWidth(width);
        }
        // a merged cell whose text is wider than its columns widens the last of them
        for (int row = 0; row < heights.length; row++) {
            for (int col = 0; col < columns.size(); col++) {
                Cell span = ranges[row][col];
                if (span == null || span.col <= 1) {
                    continue;
                }
                String value = tableData.getValue(row, col);
                int need = (int) paint.measureText(value == null ? "" : value) + 2 * config.getTextLeftOffset();
                int have = 0;
                // Example: a span of 2 whose text needs 150 px over columns of 60 and 70 has 130,
                // so the second column grows to 90.
                for (int c = col; c < col + span.col; c++) {
                    have += columns.get(c).getComputeWidth();
                }
                if (need > have) {
                    Column<T> last = columns.get(col + span.col - 1);
                    last.setComputeWidth(last.getComputeWidth() + need - have);
                }
            }
        }
        // Every row gets the same height, written in place into the table info's array. The row
        // count stays the array's length.
        for (int row = 0; row < heights.length; row++) {
            heights[row] = rowHeight;
        }
    }

    private static int textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full text height, rounded up so it is
        // never cut.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private int gridWidth() {
        int width = 0;
        for (Column<T> column : tableData.getChildColumns()) {
            width += column.getComputeWidth();
        }
        // Zoom applies to the sum. onDraw truncates each scaled width separately, so the drawn
        // grid can be a few pixels narrower than this.
        return (int) (width * config.getZoom());
    }

    private int gridHeight() {
        int height = 0;
        for (int h : tableData.getTableInfo().getLineHeightArray()) {
            height += h;
        }
        return (int) (height * config.getZoom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (tableData == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // One extra pixel so the border stroked at the grid's right and bottom edges lies inside
        // the view. resolveSize still honours the parent's limits.
        int width = gridWidth() + 1;
        int height = tableTitle.getSize() + gridHeight() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        Rect allRect = new Rect(0, 0, getWidth(), getHeight());
        // The grid area starts at the view's origin. The title band height is added unzoomed.
        Rect showRect = new Rect(0, 0, gridWidth(), tableTitle.getSize() + gridHeight());
        tableTitle.onMeasure(allRect, showRect, config);
        tableTitle.onDraw(canvas, showRect, tableData.getTableName(), config);

        Paint paint = config.getPaint();
        float zoom = config.getZoom();
        List<Column<T>> columns = tableData.getChildColumns();
        int[] heights = tableData.getTableInfo().getLineHeightArray();
        cellRects = new Rect[heights.length][columns.size()];
        int top = showRect.top;
        for (int row = 0; row < heights.length; row++) {
            int left = showRect.left;
            // Each row height is scaled and truncated on its own.
            int height = (int) (heights[row] * zoom);
            for (int col = 0; col < columns.size(); col++) {
                int width = (int) (columns.get(col).getComputeWidth() * zoom);
                // The rect is built from the running left and top. gridDrawer may replace it or
                // return null.
                Rect rect = gridDrawer.correctCellRect(row, col, new Rect(left, top, left + width, top + height), zoom);
                if (rect != null) {
                    cellRects[row][col] = rect;
                    drawCell(canvas, paint, row, col, rect);
                }
                // left advances even when no rect was returned, so the later columns keep their
                // places.
                left += width;
            }
            top += height;
        }
        paint.setStyle(Paint.Style.STROKE);
        // The outer border ends at the last row's bottom, reached only after all rows are laid
        // out.
        config.getTableGridFormat().drawTableBorderGrid(canvas, new Rect(showRect.left, showRect.top, showRect.right, top), paint);
    }

    private void drawCell(Canvas canvas, Paint paint, int row, int col, Rect rect) {
        String value = tableData.getValue(row, col);
        // Refilled for each cell because the previous cell's grid lines left this paint in gray
        // STROKE; fillPaint brings back FILL and the text colour.
        config.getContentStyle().fillPaint(paint);
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.save();
        // The clip keeps long text inside its cell. restore drops the clip before the selection
        // and the grid lines are drawn.
        canvas.clipRect(rect);
        // Centres the text vertically. With ascent -30 and descent 8, the baseline sits 11 px
        // below centerY.
        canvas.drawText(value == null ? "" : value, rect.left + config.getTextLeftOffset(),
                rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
        canvas.restore();
        if (selectFormat != null && row == selectRow && col == selectCol) {
            selectFormat.draw(canvas, rect);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        // One CellInfo is reused and overwritten for every cell, so a grid format must not keep
        // it.
        cellInfo.set(tableData.getData(row, col), value, row, col);
        config.getTableGridFormat().drawContentGrid(canvas, col, row, rect, cellInfo, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first draw there are no rects to test.
        if (tableData == null || cellRects == null) {
            return super.onTouchEvent(event);
        }
        // Only the finger-up event selects. Returning true for the other events keeps the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int row = 0; row < cellRects.length; row++) {
                for (int col = 0; col < cellRects[row].length; col++) {
                    Rect rect = cellRects[row][col];
                    if (rect != null && rect.contains((int) event.getX(), (int) event.getY())) {
                        clickCell(row, col);
                        // Lets click listeners and accessibility services see the tap.
                        performClick();
                        return true;
                    }
                }
            }
        }
        // Consumed even when no cell is hit.
        return true;
    }

    private void clickCell(int row, int col) {
        // The selection is stored before the listener runs. invalidate then redraws the mark on
        // the new cell.
        selectRow = row;
        selectCol = col;
        TableData.OnItemClickListener<T> listener = tableData.getOnItemClickListener();
        if (listener != null) {
            listener.onClick(tableData.getChildColumns().get(col), tableData.getValue(row, col),
                    tableData.getData(row, col), col, row);
        }
        invalidate();
    }
}
