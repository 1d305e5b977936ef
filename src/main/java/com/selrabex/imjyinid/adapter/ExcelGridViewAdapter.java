/*
 * Renders a grid of spreadsheet cells, each a BeanExcelCell with row, col, value and selected, and
 * reports taps to a Handler. Cells in row 0 or column 0, except the corner (0,0), are headers.
 * Headers show light gray when selected, hide the column-number label and toggle their selection
 * on every tap. Other cells show cyan when selected and can only be turned on by a tap, never off.
 * Each change sends a Message with what 1 or 0, arg1 the row and arg2 the column. The click code
 * does not call notifyDataSetChanged.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.bean.BeanExcel;
import com.selrabex.imjyinid.R;

import java.util.List;

public class ExcelGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<BeanExcel.BeanExcelCell> list;
    /**
     * May be null. Taps then still change cell.selected, but nothing is reported.
     */
    private Handler m_handler = null;

    public ExcelGridViewAdapter(List<BeanExcel.BeanExcelCell> list, Context context, Handler handler) {
        this.context = context;
        this.list = list;
        m_handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cell is final so the click listeners below can write the selection straight back
        // into the object held in the list.
        final BeanExcel.BeanExcelCell cell = list.get(position);
        // first row or first column (excluding the corner) acts as a header
        boolean isTitle = (cell.col == 0 && cell.row != 0) || (cell.col != 0 && cell.row == 0);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_excelitem, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_griditem =  convertView.findViewById(R.id.ll_griditem);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.value);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            // The checkbox is hidden once, when the view is inflated, and nothing shows it again,
            // so recycled views keep it hidden.
            viewHolder.checkBox.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
            int col = cell.col;
            if(cell.col == 0 && cell.row == 0) {
                viewHolder.ll_griditem.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is reset on every bind because a recycled view may have shown the corner
        // cell. For example, a view that showed (0,0) and is reused for (0,3) becomes visible
        // again.
        viewHolder.ll_griditem.setVisibility((cell.col == 0 && cell.row == 0) ? View.INVISIBLE : View.VISIBLE);
        viewHolder.nameView.setVisibility(View.VISIBLE);

        if(isTitle) {
            // The background is set on every bind. Unselected cells of both kinds are black.
            convertView.setBackgroundColor(cell.selected ? Color.LTGRAY : Color.BLACK);
            viewHolder.nameView.setVisibility(View.INVISIBLE);}
        else
            convertView.setBackgroundColor(cell.selected ? Color.CYAN : Color.BLACK);

        // The name label shows the column number, for example "3" for col 3. Header rows have just
        // hidden it.
        viewHolder.nameView.setText("" + cell.col);
        viewHolder.valueView.setText(cell.value);

        if(isTitle){
            // The listener is replaced on every bind so that it acts on the current cell, not the
            // cell this recycled view showed before.
            viewHolder.ll_griditem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cell.selected = !cell.selected;
                    if(m_handler != null){
                        Message msg = new Message();
                        // what is 1 after a header is selected and 0 after it is deselected. obj
                        // carries a readable text naming the row and column.
                        msg.what = cell.selected ? 1 : 0;
                        msg.arg1 = cell.row;
                        msg.arg2 = cell.col;
                        msg.obj = "行" + cell.row + "列" + cell.col +"被点击";
                        m_handler.sendMessage(msg);
                    }
                }
            });
        } else{
            viewHolder.ll_griditem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An ordinary cell ignores taps once it is selected. It therefore sends at
                    // most one message until its selected flag is cleared elsewhere.
                    if(cell.selected)
                        return;
                    cell.selected = true;
                    if(m_handler != null){
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = cell.row;
                        msg.arg2 = cell.col;
                        msg.obj = "行" + cell.row + "列" + cell.col +"被点击";
                        m_handler.sendMessage(msg);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the child views of one grid cell for reuse through the view tag.
     */
    static class ViewHolder {
        TextView nameView;
        TextView valueView;
        CheckBox checkBox;
        LinearLayout ll_griditem;
    }
}
