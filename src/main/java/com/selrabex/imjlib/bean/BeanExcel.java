/*
 * Holds a sheet as a flat list of cells, each carrying its row, column, text and a selection flag,
 * with the row and column counts kept as separate fields.
 */
package com.selrabex.imjlib.bean;

import java.util.ArrayList;
import java.util.List;

public class BeanExcel {
    public int numcol;
    public int numrow;
    public List<BeanExcelCell> list;

    public BeanExcel() {
        numrow = 0;
        numcol = 0;
        list = new ArrayList <> ();
    }

    public static class BeanExcelCell {
        public int row;
        public int col;
        public String value;
        public boolean selected;

        public BeanExcelCell() {
            selected = false;
        }
    }
}
