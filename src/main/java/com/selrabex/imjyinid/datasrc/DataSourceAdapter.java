/*
 * Binds a list of DataRow records to rows that each show a 1-based row number, an optional
 * selection counter and one fixed-width text cell per column inside a horizontal scroller. setData
 * supplies rows and column names and must run before rows are drawn, because getView sizes each
 * row's cells from the column array. Every row scroller, plus the scrollers found in the head,
 * bottom, b1 and b2 layouts, goes into one shared list that is handed to each scroll listener so
 * their horizontal scrolling can be kept in step. Taps and long taps on a row are passed to the
 * OnDataSourceItemListener by position, while _curPrint and _curSelect choose which rows get
 * highlighted.
 */
package com.selrabex.imjyinid.datasrc;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.ImageNumView;
import com.selrabex.imjyinid.imjwidget.hiscroll.MyHScrollView;
import com.selrabex.imjyinid.sjform.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class DataSourceAdapter extends BaseAdapter {

    /**
     * Positions of the row whose number cell is painted red and of the row painted grey; -1
     * matches no row because positions start at 0. Callers set these, and the change shows when
     * rows are next bound.
     */
    public int _curPrint = -1, _curSelect = -1;
    private int id_row_layout;

    private List<DataRow> mData;
    private String[] cols;
    private int[] colWidths;
    private Context mContext;

    /**
     * True only when the selection type passed in is exactly SELECT_RECORD; then each row's circle
     * image counts taps instead of being hidden.
     */
    private boolean bSelRecord;

    private LayoutInflater mInflater;

    /**
     * Every horizontal scroller seen so far, each at most once; this same list instance is given
     * to every scroll listener created in getView.
     */
    private ArrayList<MyHScrollView> scrollviewList = new ArrayList<MyHScrollView>();

    public DataSourceAdapter(Context context, LinearLayout head, LinearLayout bdot, LinearLayout b1, LinearLayout b2,String selType,
    OnDataSourceItemListener listener) {
        super();
        mInflater = LayoutInflater.from(context);

        // 设置列表行layout
        id_row_layout = R.layout.view_datasource_row;

        mContext = context;

        mHead = head;
        mBottom = bdot;
        mB1 = b1;
        mB2 = b2;
        m_listener = listener;

        bSelRecord = "SELECT_RECORD".equals(selType);
    }

    /**
     * Stores the references as given. Set the column count before the first row is inflated: a
     * recycled row keeps the cell count it was built with, while the content loop indexes cells by
     * the current column count. getView gives each cell 100dp and does not read widths.
     */
    public void setData(List<DataRow> data,String[] fieldNames,int[]widths) {

        mData = data;

        cols=fieldNames;
        colWidths=widths;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before setData.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 复用convertView，新建时才创建ViewHolder
        if (convertView == null) {
            synchronized (mContext) {

                // Inflated without a parent, so the layout params on the row's root in the XML are
                // not applied by this call.
                convertView = mInflater.inflate(id_row_layout, null);

                holder = new ViewHolder();

                holder.tvseqno=convertView.findViewById(R.id.namelabel);
                holder.tvcode=convertView.findViewById(R.id.code);
                // The code view stays hidden; it only ever receives the row's first value.
                holder.tvcode.setVisibility(View.GONE);

                holder.ll_scroll = convertView.findViewById(R.id.ll_cnscroll);

                holder.imgselect = (ImageNumView) convertView.findViewById(R.id.kmSelect);
                holder.scrollView = convertView.findViewById(R.id.mhscroll);
                // The contains check keeps each scroller in the shared list once; recycled rows
                // skip this branch, so a row's scroller is only added on first inflation.
                if (!scrollviewList.contains(holder.scrollView))
                    scrollviewList.add(holder.scrollView);

                holder.textv = new TextView[cols.length];

                convertView.setTag(holder);

                // -----------设置body内容-----------//
                LinearLayout body = (LinearLayout) convertView.findViewById(R.id.mhsbody);

                for (int x = 0; x < cols.length; x++) {

                    // Cells are built in code, one per column, each 100dp converted to pixels by
                    // DensityUtils, single-line, white and centred; a row built for three columns
                    // gets textv[0] to textv[2].
                    TextView tv = new TextView(mContext);
                    tv.setMaxLines(1);
                    tv.setTextColor(0xffffffff);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 100),
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    tv.setFocusable(false);
                    tv.setPadding(0, 0, 5, 0);

                    body.addView(tv);
                    holder.textv[x] = tv;

                }

                // -----------同步head滚动-----------//
                if (mHead != null) {
                    MyHScrollView head = mHead.findViewById(R.id.mhscroll);
                    if (!scrollviewList.contains(head))
                        scrollviewList.add(head);

                    // The head scroller gets a new listener each time a row is inflated, and the
                    // row's own scroller only gets a listener when a head layout exists, so
                    // without mHead rows are not tied into the shared scrolling.
                    head.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollviewList));
                    holder.scrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollviewList));

                }

                // --------------同步bottom滚动-----------//
                if (mBottom != null) {

                    // The bottom, b1 and b2 scrollers are only added to the shared list and given
                    // a listener; each is found by the same mhscroll id inside its own layout.
                    MyHScrollView zv = mBottom.findViewById(R.id.mhscroll);
                    if (!scrollviewList.contains(zv))
                        scrollviewList.add(zv);

                    zv.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollviewList));
                }

                // --------------同步b1滚动并绑定listener-----------//
                if (mB1 != null) {

                    MyHScrollView b1 = mB1.findViewById(R.id.mhscroll);
                    if (!scrollviewList.contains(b1))
                        scrollviewList.add(b1);

                    b1.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollviewList));
                }

                // -------------同步b2滚动并绑定listener---------//
                if (mB2 != null) {

                    MyHScrollView b2 = mB2.findViewById(R.id.mhscroll);
                    if (!scrollviewList.contains(b2))
                        scrollviewList.add(b2);

                    b2.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollviewList));
                }

            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view can show any position, so the row is read again on every call; a null
        // list falls back to an empty DataRow.
        final DataRow row = mData !=null ? mData.get(position) :new DataRow();

        // Listeners are replaced on each bind because they capture position and row; handlers from
        // an earlier bind would report the position the view showed before it was recycled.
        holder.ll_scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Clog.v("III_CLICK" + position + "->" + row.get(0));
                if (m_listener != null)
                    m_listener.onItemShortClick(position);
            }
        });

        holder.ll_scroll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Clog.v("III_LONG_CLICK" + position + "->" + row.get(0));
                if (m_listener != null)
                    m_listener.onItemLongClick(position);
                return true;
            }
        });

        // Only non-selection mode hides the circle; in selection mode it stays visible and gets
        // tap handlers.
        if(holder.imgselect!=null){
            if(!bSelRecord) {
                // 不是选择记录模式
                holder.imgselect.setVisibility(View.GONE);
            }else {

                holder.imgselect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Clog.v("III_SELECT" + position + "->" + row.get(0));
                        // Each tap raises the row's counter by one, so three taps show 3 on a teal
                        // circle; the count is kept in the DataRow, not in the view.
                        row.setSelect(row.getSelect()+1);
                        // 设置序号
                        ImageNumView img = (ImageNumView) view;
                        img.setNum(row.getSelect());
                        img.setImageResource(R.drawable.pcircle_teal);
                    }
                });
                holder.imgselect.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long tap resets the counter to 0 and returns true, so no plain click
                        // follows it.
                        row.setSelect(0);
                        // 清除序号
                        ImageNumView img = (ImageNumView) view;
                        img.setNum(0);
                        img.setImageResource(R.drawable.pcircle_white);
                        return true;
                    }
                });

            }
        }

        // 设置行号
        holder.tvseqno.setText(String.valueOf(position + 1));

        // 设置code
        holder.tvcode.setText(row.get(0));

        // 设置内容
        for (int i = 0; i < cols.length; i++) {

            // Cell i shows value i of the row, so the first cell repeats the hidden code value.
            holder.textv[i].setText(row.get(i));

        }


        if(holder.imgselect!=null) {

            // The circle is redrawn from the row's counter on every bind so a recycled view does
            // not keep the previous row's number or colour: 0 gives white with no number, 2 gives
            // teal showing 2.
            int numSel = row.getSelect();
            if (numSel == 0) {
                holder.imgselect.setImageResource(R.drawable.pcircle_white);
                holder.imgselect.setNum(0);
            } else {

                holder.imgselect.setImageResource(R.drawable.pcircle_teal);
                holder.imgselect.setNum(numSel);
            }
        }

        // 行号背景颜色
        if (_curPrint == position) {
            // Each highlight sets a transparent colour in its other branch, which clears colour
            // left on a recycled view.
            holder.tvseqno.setBackgroundColor(0xffff0000);
        } else {
            holder.tvseqno.setBackgroundColor(0x00000000);
        }

        // 行背景颜色
        if (_curSelect == position) {
            convertView.setBackgroundColor(0xff888888);
        } else {
            convertView.setBackgroundColor(0x00000000);
        }

        return convertView;
    }

    /**
     * Holds the views found at inflation so later binds skip the lookups; textv has one cell per
     * column as the columns were when the row was built.
     */
    static class ViewHolder {

        View ll_scroll;

        TextView tvseqno;
        TextView tvcode;
        TextView[] textv;
        MyHScrollView scrollView;
        ImageNumView imgselect;

    }

    /**
     * Receives positions from row taps; when null, taps are only logged.
     */
    private OnDataSourceItemListener m_listener;

    /**
     * Optional layouts whose mhscroll child joins the shared scroll list; a null layout is
     * skipped.
     */
    LinearLayout mHead;
    LinearLayout mBottom;
    LinearLayout mB1;
    LinearLayout mB2;

}
