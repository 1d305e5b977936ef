/*
 * Inflates a layout that holds a header row and a list, fills the header with column labels, and
 * hands the rows, names and column widths to a DataSourceAdapter bound to the list. The first
 * column name goes into a fixed cell, and each further name gets its own TextView sized to the
 * measured width of its text. Touches on both the header and the list are passed to the header's
 * horizontal scroll view, so a drag anywhere scrolls the header. The constructor stores the data
 * and names before calling init, because init reads them.
 */
package com.selrabex.imjyinid.datasrc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.hiscroll.MyHScrollView;

import java.util.List;

public class IMJDatasourceView extends LinearLayout {
    Context m_context;
    List<DataRow> dataList;
    String[] colNameStrings;
    LinearLayout mHead;
    ListView datasource_list;

    public IMJDatasourceView(Context context, List<DataRow> data, String[] colNames) {
        super(context);
        m_context = context;
        dataList = data;
        colNameStrings = colNames;
        init();
    }

    // Forwards touches on the header or the list to the header's horizontal scroll view
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The header's scroll view is looked up again on every touch event rather than cached.
            MyHScrollView headSrcrollView = (MyHScrollView) mHead
                    .findViewById(R.id.mhscroll);
            headSrcrollView.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the touched header or list still
            // handles its own scrolling and clicks.
            return false;
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(m_context);
        inflater.inflate(R.layout.view_datasource, this);

        // The adapter is given the header view, while its other constructor arguments are left
        // null.
        mHead = (LinearLayout) findViewById(R.id.datasource_header);
        // The adapter gets its data through setData below.
        DataSourceAdapter adpDatasource = new DataSourceAdapter(m_context,
                mHead, null, null, null, null, null);

        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorHeader));
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

        // When there are no column names this stays an empty array, so the adapter receives no
        // widths.
        int[] tempWidthArray = {};
        if (colNameStrings != null) {
            // Precondition: colNameStrings needs at least one entry, since index 0 is read before
            // the length is checked.
            IMJView.setText(mHead, R.id.code, colNameStrings[0]);
            final int lenth = colNameStrings.length;
            final View item = mHead.findViewById(R.id.mhsbody);
            LinearLayout parent = (LinearLayout) item;
            // Clears whatever children the inflated layout put in the scrolling body, so only the
            // generated columns remain.
            parent.removeAllViews();
            tempWidthArray = new int[lenth];
            // The first width is fixed because that label sits in the separate code cell and is
            // not measured.
            tempWidthArray[0] = 140;
            for (int i = 1; i < lenth; i++) {
                TextView tv = new TextView(parent.getContext());
                String cell = colNameStrings[i];
                TextPaint textPaint = tv.getPaint();
                Rect rect = new Rect();
                // Each width is the pixel width of the label's text bounds in this TextView's
                // paint, so a column is only as wide as its header text.
                textPaint.getTextBounds(cell, 0, cell.length(), rect);
                int itemwidth = rect.width();
                tempWidthArray[i] = itemwidth;
                tv.setTextColor(Color.WHITE);
                tv.setLayoutParams(new LinearLayout.LayoutParams(itemwidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setText(cell);
                parent.addView(tv);
            }
            IMJView.setText(mHead, R.id.txtSelect, "选择");
        }
        // The data and widths are set before the adapter is attached to the list.
        adpDatasource.setData(dataList, colNameStrings, tempWidthArray);

        datasource_list = (ListView) findViewById(R.id.datasource_list);
        datasource_list.setAdapter(adpDatasource);
        datasource_list.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        Drawable myListSelector = ContextCompat.getDrawable(m_context, R.drawable.round5_fill_orange);
        datasource_list.setSelector(myListSelector);

    }
}
