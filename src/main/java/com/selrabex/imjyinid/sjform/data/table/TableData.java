package com.selrabex.imjyinid.sjform.data.table;

import com.selrabex.imjyinid.sjform.data.TableInfo;
import com.selrabex.imjyinid.sjform.data.column.Column;
import com.selrabex.imjyinid.sjform.data.format.IFormat;

import java.util.List;

/**
 * The data of a table laid out in rows and columns (data[row][col]), its columns, its layout and
 * how a cell's data becomes text.
 */
public class TableData<T> {
    private final String tableName;
    private final List<Column<T>> childColumns;
    private final TableInfo tableInfo;
    private final Object[][] data;
    private IFormat<T> format;
    private OnItemClickListener<T> onItemClickListener;

    public TableData(String tableName, List<Column<T>> childColumns, TableInfo tableInfo, Object[][] data) {
        this.tableName = tableName;
        this.childColumns = childColumns;
        this.tableInfo = tableInfo;
        this.data = data;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Column<T>> getChildColumns() {
        return childColumns;
    }

    public TableInfo getTableInfo() {
        return tableInfo;
    }

    @SuppressWarnings("unchecked")
    public T getData(int row, int col) {
        return (T) data[row][col];
    }

    /**
     * The text of a cell: the format's text when one is set, else the data's own text ("" for
     * null).
     */
    public String getValue(int row, int col) {
        T t = getData(row, col);
        if (format != null) {
            return format.format(t);
        }
        return t == null ? "" : t.toString();
    }

    public void setFormat(IFormat<T> format) {
        this.format = format;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onClick(Column<T> column, String value, T t, int col, int row);
    }
}
