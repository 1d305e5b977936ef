/*
 * Builds and runs the property panel for a table element in the label editor. initSubView adds a
 * format section with outer and inner border widths, row and column counts, and ten row-size and
 * ten column-size steppers. showProperty fills these from the table, and saveProperty writes them
 * back. On save, changed counts add or remove rows and columns at the end; otherwise changed
 * border widths, or else changed row and column sizes, are applied. In each case the size is
 * recomputed and shown before the base class saves. doContent edits every cell's text in one list
 * dialog, and doAction handles font stepping and style toggles on the element.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogEditList;
import com.selrabex.imjyinid.font.FontManagerActivity;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑 table属性
 *
 */
public class LabelEditAttrTable extends LabelEditAttrBase {
    /**
     * Number of row-size lines that initSubView wires up (ed_row0..ed_row9 with ll_row0..ll_row9);
     * MAXCOLNUM does the same for columns.
     */
    private static final int MAXROWNUM = 10;
    private static final int MAXCOLNUM = 10;

    /**
     * qv_rownum and qv_colnum hold the table's row and column counts; the outer and inner views
     * hold strokeWidthOut and strokeWidth.
     */
    private IMJQuantityView qv_rownum, qv_colnum, outerWidthEditText, innerWidthEditText;
    /**
     * Indexed by row or column number: rowsizearr[i] edits rowsizes[i], and ll_rows[i] is the line
     * that is shown or hidden for that row.
     */
    private IMJQuantityView[] rowsizearr, colsizearr;
    private LinearLayout[] ll_rows, ll_cols;

    /**
     * 表格属性构造函数
     *
     * @param la 标签编辑器
     * @param ll 属性框架容器
     * @param e  元素
     */
    public LabelEditAttrTable(LabelEditActivity la, LinearLayout ll, ElementBase e) {
        // Passes the table head layout to the base class; the format section is added to it later
        // by initSubView.
        super(la, ll, R.layout.labeledit_attrtablehead, e);
    }

    /**
     * Ignores action ids above 8, and ignores all actions when the label has no elements. Action 6
     * opens the font manager under request code VV_SELECTFONT. Other ids edit the element as an
     * ElementFont, then rebuild its bitmap and redraw the label; ids 7 and 8 match no case and
     * only redraw.
     */
    @Override
    protected void doAction(int actionid) {
        if (actionid > 8) return;
        if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) return;
        if (actionid == 6) {
            final Intent intent = new Intent();
            intent.putExtra("from", "labelinput");
            intent.setClass(_labelActivity, FontManagerActivity.class);
            _labelActivity.startActivityForResult(intent, IMJLibConfig.VV_SELECTFONT);
            return;
        }

        // The cast is made only after the action-6 branch, so opening the font manager never needs
        // the element as an ElementFont.
        ElementFont ele = (ElementFont) m_ele;

        switch (actionid) {
            // Steps the font index down, but not below 0. Example: at 0 it stays 0, and the tip
            // for index 0 is still shown.
            case 1:
                if (ele.fontIndex > 0)
                    ele.fontIndex--;
                fontTipAnimation(DrawsFont.fontTip(ele.fontIndex, _labelActivity));
                break;
            // Steps the font index up to at most 18; the tip is shown even when the index is
            // already at the limit.
            case 2:
                if (ele.fontIndex < 18)
                    ele.fontIndex++;
                fontTipAnimation(DrawsFont.fontTip(ele.fontIndex, _labelActivity));
                break;
            case 3:
                // A toggle: 1 becomes 0, and any other value becomes 1. The same holds for italic
                // and bold below.
                ele.fontUnderline = ele.fontUnderline == 1 ? 0 : 1;
                break;
            case 4:
                ele.fontItalic = ele.fontItalic == 1 ? 0 : 1;
                break;
            case 5:
                ele.fontBold = ele.fontBold == 1 ? 0 : 1;
                break;
        }
        m_ele.buildBitmap();
        _labelActivity.m_labelview.reshowLabel();
    }

    /**
     * 重载父类方法  弹出内容编辑框
     */
    @Override
    protected void doContent() {
        // One row per cell, row by row as getNameList names them, filled with what the cells
        // show (the text of each cell's inner element). A cell that is part of a merged one has
        // no text of its own and stays as it is.
        final ElementTable tb = (ElementTable) m_ele;
        // The counts are read once here, so the dialog callback maps its list against the grid as
        // it was when the dialog opened.
        final int rows = tb.rowcount, cols = tb.colcount;
        List<String> sourceList = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // getCellAt takes the column first and then the row, so entry k holds row k /
                // cols, column k % cols.
                sourceList.add(tb.CellContent(tb.cells.getCellAt(j, i)));
            }
        }
        // This copy of the opening texts lets the callback write back only the entries the user
        // actually changed.
        final List<String> before = new ArrayList<>(sourceList);
        List<String> nameList = tb.getNameList();
        // On confirm, the changed cells get their text and the table is evaluated before the
        // bitmap is rebuilt, so the redraw shows the new text.
        DialogEditList del = new DialogEditList(_labelActivity, nameList, sourceList, list -> {
            // Stops at the shorter of the returned list and the grid. Example: with cols = 3, k =
            // 4 maps to row 1, column 1.
            for (int k = 0; k < list.size() && k < rows * cols; k++) {
                int i = k / cols, j = k % cols;
                // A null cell has no text of its own and is skipped; an unchanged entry is skipped
                // too, so its cell is left as it was.
                if (tb.cells.getCellAt(j, i) != null && !list.get(k).equals(before.get(k))) {
                    tb.setCellContent(j, i, list.get(k));
                }
            }
            // All entries are joined into the element's content string, whether or not they
            // changed.
            String content = IMJString.ListToString9(list);

            if (tv_content != null) {   // a table has no content line (needContent is false)
                tv_content.setText(content);
            }
            m_ele.content = content;
            m_ele.eval_edit(null, 0);
            m_ele.buildBitmap();
            _labelActivity.m_labelview.reshowLabel();
            // The undo point is taken after the redraw, so it records the table with the new cell
            // texts.
            _labelActivity.m_labelview.addUndoPoint();
        });
        del.show();

    }

    /**
     * Inflates the table format view into the head's formatcontent container and looks up its
     * steppers by id. Only the four count and width steppers get the value listener here; row and
     * column steppers get it in redrawCol_Rows once they are visible.
     */
    @Override
    protected void initSubView() {
        LinearLayout llformatcontent = (LinearLayout) attrview.findViewById(R.id.formatcontent);
        LayoutInflater inflater = LayoutInflater.from(_labelActivity);
        View v = inflater.inflate(R.layout.view_element_table_format, null);
        llformatcontent.addView(v);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        outerWidthEditText = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_outerthick);
        innerWidthEditText = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_innerthick);
        qv_rownum = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_numrows);
        qv_colnum = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_numcols);

        outerWidthEditText.setOnValueChangedListener(myValueChangedListener);
        innerWidthEditText.setOnValueChangedListener(myValueChangedListener);
        qv_rownum.setOnValueChangedListener(myValueChangedListener);
        qv_colnum.setOnValueChangedListener(myValueChangedListener);

        // Slot i holds the views with ids ed_rowi and ll_rowi; the column arrays below follow the
        // same pattern.
        rowsizearr = new IMJQuantityView[MAXROWNUM];
        ll_rows = new LinearLayout[MAXROWNUM];
        rowsizearr[0] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row0);
        ll_rows[0] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row0);
        rowsizearr[1] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row1);
        ll_rows[1] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row1);
        rowsizearr[2] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row2);
        ll_rows[2] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row2);
        rowsizearr[3] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row3);
        ll_rows[3] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row3);
        rowsizearr[4] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row4);
        ll_rows[4] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row4);
        rowsizearr[5] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row5);
        ll_rows[5] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row5);
        rowsizearr[6] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row6);
        ll_rows[6] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row6);
        rowsizearr[7] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row7);
        ll_rows[7] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row7);
        rowsizearr[8] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row8);
        ll_rows[8] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row8);
        rowsizearr[9] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_row9);
        ll_rows[9] = (LinearLayout) llformatcontent.findViewById(R.id.ll_row9);

        colsizearr = new IMJQuantityView[MAXCOLNUM];
        ll_cols = new LinearLayout[MAXCOLNUM];
        colsizearr[0] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col0);
        ll_cols[0] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col0);
        colsizearr[1] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col1);
        ll_cols[1] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col1);
        colsizearr[2] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col2);
        ll_cols[2] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col2);
        colsizearr[3] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col3);
        ll_cols[3] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col3);
        colsizearr[4] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col4);
        ll_cols[4] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col4);
        colsizearr[5] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col5);
        ll_cols[5] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col5);
        colsizearr[6] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col6);
        ll_cols[6] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col6);
        colsizearr[7] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col7);
        ll_cols[7] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col7);
        colsizearr[8] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col8);
        ll_cols[8] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col8);
        colsizearr[9] = (IMJQuantityView) llformatcontent.findViewById(R.id.ed_col9);
        ll_cols[9] = (LinearLayout) llformatcontent.findViewById(R.id.ll_col9);

    }

    /**
     * The base class fills the shared fields first; the table's own border widths, counts and
     * sizes are shown after that.
     */
    @Override
    public void showProperty() {
        super.showProperty();
        ElementTable ele = (ElementTable) m_ele;
        outerWidthEditText.setQuantity(ele.strokeWidthOut);
        innerWidthEditText.setQuantity(ele.strokeWidth);
        redrawCol_Rows(ele);
    }

    /**
     * Shows the first rowcount row lines and hides the rest, then does the same for columns. Each
     * visible stepper gets its size from rowsizes or colsizes, so those lists need at least
     * rowcount or colcount entries. The loop bound of 10 matches the ten views set up in
     * initSubView.
     */
    private void redrawCol_Rows(ElementTable ele) {
        qv_rownum.setQuantity(ele.rowcount);
        for (int i = 0; i < 10; i++) {
            if (i < ele.rowcount) {
                ll_rows[i].setVisibility(View.VISIBLE);
                rowsizearr[i].setQuantity(ele.rowsizes.get(i));
                rowsizearr[i].setOnValueChangedListener(myValueChangedListener);
            } else ll_rows[i].setVisibility(View.GONE);
        }

        qv_colnum.setQuantity(ele.colcount);
        for (int i = 0; i < 10; i++) {
            if (i < ele.colcount) {
                ll_cols[i].setVisibility(View.VISIBLE);
                colsizearr[i].setQuantity(ele.colsizes.get(i));
                colsizearr[i].setOnValueChangedListener(myValueChangedListener);
            } else ll_cols[i].setVisibility(View.GONE);
        }
    }

    /**
     * Returns false, without saving, when the element is locked or either count is below 1; the
     * count cases show a toast. Only one kind of change is applied per save: counts first, then
     * border widths, then row and column sizes.
     */
    @Override
    protected boolean saveProperty() {
        if (chkLocked()) return false;//禁止操作
        // The cast truncates the value, so a count of 2.7 becomes 2.
        int rownum = (int) qv_rownum.getQuantity();
        int colnum = (int) qv_colnum.getQuantity();
        float innerWidth = innerWidthEditText.getQuantity();
        float outerWidth = outerWidthEditText.getQuantity();
        if (rownum <= 0) {
            IMJToast.show(R.string.rownumber_morethan1);
            return false;
        }
        if (colnum <= 0) {
            IMJToast.show(R.string.columnnumber_morethan1, 1);
            return false;
        }
        ElementTable ele = (ElementTable) m_ele;
        // When the counts are unchanged, a change in border width takes priority. Row and column
        // sizes are compared only if both widths match, so editing both at once applies only the
        // widths in this save.
        if (rownum == ele.rowcount && colnum == ele.colcount) {
            if (innerWidth != ele.strokeWidth || outerWidth != ele.strokeWidthOut) {
                ele.strokeWidth = innerWidth;
                ele.strokeWidthOut = outerWidth;
                ele.calcSize();
                qvwidth.setQuantity(ele.ElementWidth);
                qvheight.setQuantity(ele.ElementHeight);
            } else {
                boolean mod = false;
                for (int i = 0; i < rownum; i++) {
                    float ts = rowsizearr[i].getQuantity();
                    // Differences of 0.01 or less count as unchanged. Example: 5.004 against 5.0
                    // is not written back.
                    if (Math.abs(ts - ele.rowsizes.get(i)) > 0.01) {
                        ele.rowsizes.set(i, ts);
                        mod = true;
                    }
                }
                for (int i = 0; i < colnum; i++) {
                    float ts = colsizearr[i].getQuantity();
                    if (Math.abs(ts - ele.colsizes.get(i)) > 0.01) {
                        ele.colsizes.set(i, ts);
                        mod = true;
                    }
                }
                // Size and the width/height fields are recomputed only when at least one row or
                // column size was written.
                if (mod) {
                    ele.calcSize();
                    qvwidth.setQuantity(ele.ElementWidth);
                    qvheight.setQuantity(ele.ElementHeight);
                }
            }
        } else {
            // Adds rows after the last row, or removes the last row, one at a time until the count
            // matches. If one step fails, the loop stops and the table keeps the row count it
            // reached. Row sizes typed in this save are not applied in this branch.
            if (rownum != ele.rowcount) {
                while (rownum > ele.rowcount) {
                    if (!ele.appendRow(ele.rowcount - 1)) {
                        Clog.v("添加行失败！");
                        break;
                    }
                }
                while (rownum < ele.rowcount) {
                    if (!ele.deleteRow(ele.rowcount - 1)) {
                        Clog.v("删除行失败！");
                        break;
                    }
                }
            }
            if (colnum != ele.colcount) {
                // A failed column append ends the loop without a log entry; deleting columns logs
                // its failures like rows do.
                while (colnum > ele.colcount) {
                    if (!ele.appendCol(ele.colcount - 1))
                        break;
                }
                while (colnum < ele.colcount) {
                    if (!ele.deleteCol(ele.colcount - 1)) {
                        Clog.v("删除列失败！");
                        break;
                    }
                }
            }
            ele.calcSize();
            qvwidth.setQuantity(ele.ElementWidth);
            qvheight.setQuantity(ele.ElementHeight);
            // Redrawn so the visible row and column steppers match the new counts and show the
            // sizes of the new rows and columns.
            redrawCol_Rows(ele);
        }

        Clog.v("表格屬性更新");
        // The base class save runs after every table change above and provides the return value.
        return super.saveProperty();
    }
}
