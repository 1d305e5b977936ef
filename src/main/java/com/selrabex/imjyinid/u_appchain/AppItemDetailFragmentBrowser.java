/*
 * Shows the records of one app-chain item as a scrollable table with a label preview, and lets the
 * user add, view, edit, delete, export and print those records. onCreate picks the item from the
 * arguments, and redrawItemView loads the item's DataTable from its database, builds the header
 * and list, and shows the current position and label through showCurrentPos. Two cursors live on
 * the adapter: _curSelect is the highlighted row, and _curPrint mirrors mItem.printpos, the next
 * row to print. A print runs through DialogPrintProgress, and its result comes back as a broadcast
 * that posts MSG_PRINTSUCCESS to mHandler, which advances printpos.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEnviroment;
import com.selrabex.imjyinid.database.IMJExcel;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.datasrc.DataSourceAdapter;
import com.selrabex.imjyinid.datasrc.OnDataSourceItemListener;
import com.selrabex.imjyinid.event.EventChangeItem;
import com.selrabex.imjyinid.imjwidget.hiscroll.MyHScrollView;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.share.ShareUtil;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChain;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppInfoTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItem;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItemTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanFieldValue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnDataSourceItemListener because redrawItemView passes this fragment to the
 * DataSourceAdapter, so adapter-level clicks arrive in onItemShortClick and onItemLongClick.
 */
public class AppItemDetailFragmentBrowser extends Fragment implements OnDataSourceItemListener {

    private IMJLog log = IMJLog.getLog("APPITEM");

    private View rootView;
    LinearLayout mHead;
    DataSourceAdapter adapter;
    ListView lv_datasource;

    /**
     * Created once per fragment and reloaded from the database on every redrawItemView, so the
     * same instance is shared with the adapter and the label model.
     */
    DataTable m_datasrc = new DataTable();
    private BeanAppItem mItem;

    private TextView tv_desp;
    private TextView tv_pos;
    private ImageView iv_label;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is applied only if present, so a missing key leaves that level's current value
        // as it was before mItem is read back.
        Bundle bag = getArguments();

        if (bag != null) {
            if (bag.containsKey("PROJECTGROUPID")) {
                BeanAppChain.setCurrent(getArguments().getString("PROJECTGROUPID"));
            }

            if (bag.containsKey("PROJECTID")) {
                BeanAppInfoTable.setCurrent(getArguments().getString("PROJECTID"));
            }

            if (bag.containsKey("PROJECTITEMID")) {
                BeanAppItem.setCurrent(getArguments().getString("PROJECTITEMID"));
            }

            mItem = BeanAppItem.getCurrentProjectItem();
        }

        //无当前项目时使用缺省项目
        if (mItem == null) {
            mItem = BeanAppItemTable.getItem("9999999");
        } else {
            // An item whose data is not yet loaded is fetched from the cloud before the view is
            // built.
            if (!mItem.isLoaded) {
                mItem.loadItemFromCloud();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.project_item_detail_browser, container, false);
        // Every button goes to the same onClicker, which switches on the view id.
        IMJView.setOnclicker(rootView, R.id.btn_newer, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_export, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_delete, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_print, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_gosetting, onClicker);

        IMJView.setOnclicker(rootView, R.id.btn_first, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_prev, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_next, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_last, onClicker);
        IMJView.setOnclicker(rootView, R.id.btn_pos, onClicker);

        tv_desp = rootView.findViewById(R.id.tv_desp);
        tv_pos = rootView.findViewById(R.id.tv_pos);
        iv_label = rootView.findViewById(R.id.iv_label);

        // Must run after the three views above are found, since showCurrentPos writes to tv_pos
        // and iv_label.
        redrawItemView();

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so print-progress broadcasts are received only while
        // the fragment is started.
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        unregisterBroadcastReceiver();
        super.onStop();
    }

    /**
     * Logs whether a touch moved and forwards every event to the header's horizontal scroller so
     * the header scrolls in step with the gesture.
     */
    class myListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

        float xx, yy;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    log.i("OUT-MOVE");
                    break;
                case MotionEvent.ACTION_DOWN:
                    xx = event.getX();
                    yy = event.getY();
                    log.i("OUT-DOWN:" + xx + "," + yy);
                    break;
                case MotionEvent.ACTION_UP:
                    float x1 = event.getX();
                    float y1 = event.getY();
                    // Squared distance, so the threshold of 5 is about 2.2 pixels. For example,
                    // DOWN at (10,10) and UP at (12,11) give 4 + 1 = 5, which is not above 5 and
                    // counts as not moved.
                    float dd = (x1 - xx) * (x1 - xx) + (y1 - yy) * (y1 - yy);
                    if (dd > 5) {
                        log.i("OUT-移动后UP");
                    } else {
                        log.i("OUT-未移动UP");
                    }
                    break;
                default:
                    log.i("OUR_Touch");
            }

            // 将触摸事件交给表头的横向滚动视图
            ((MyHScrollView) mHead.findViewById(R.id.mhscroll)).onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the touched view still handles it
            // normally.
            return false;

        }

    }

    /**
     * Rebuilds the whole table and preview from the current item; it is called from onCreateView
     * and again whenever an EventChangeItem arrives.
     */
    public void redrawItemView() {
        // Before onCreateView there is nothing to draw into, so calls made that early are ignored.
        if (rootView == null) return;

        mHead = rootView.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_head_title));
        mHead.setOnTouchListener(new myListViewAndHeadViewTouchLinstener());

        //数据源
        if (mItem != null) {
            // The database file depends on the signed-in user and the item's app, and each item's
            // rows live in a table named after its itemid.
            String dbpath = IMJConfig.getAppChainDBPath(AppIMJEditor.getInst().getUid(), mItem.appid);
            String tablename = mItem.itemid;
            String originData = mItem.originData;
            m_datasrc.setDB(dbpath, tablename, 0);
            m_datasrc.loadAllFrmDB();
        }

        LinearLayout body = mHead.findViewById(R.id.mhsbody);
        // Old header cells are cleared first, otherwise each redraw would append a second set of
        // column titles.
        body.removeAllViews();

        IMJView.setVisibility(mHead, R.id.code, View.GONE);
        int cc = m_datasrc.getColumnCount();
        // The same width array goes to the adapter below, which keeps header cells and row cells
        // aligned column by column.
        int[] wid_list = new int[cc];
        for (int i = 0; i < cc; i++) {
            DataColumn column = m_datasrc.getColumn(i);
            wid_list[i] = column.width;
            TextView textView = new TextView(body.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid_list[i], LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, 0, 5, 0);
            textView.setText(column.title);
            body.addView(textView);
        }

        adapter = new DataSourceAdapter(getContext(), mHead, null, null, null, "SELECT_RECORD", this);

        adapter.setData(m_datasrc.getdata(), m_datasrc.FieldNames(), wid_list);
        // Both cursors start at the saved print position, so the table opens on the next record to
        // print.
        adapter._curSelect = adapter._curPrint = mItem.printpos;

        lv_datasource = rootView.findViewById(R.id.lv_datasource);
        lv_datasource.setAdapter(adapter);

        Drawable drdiv = ContextCompat.getDrawable(getContext(), R.drawable.line);
        lv_datasource.setDividerHeight(2);
        lv_datasource.setDivider(drdiv);
        lv_datasource.setOnItemClickListener((parent, view, position, id) -> {
            doSelect(position, false);
        });
        lv_datasource.setOnItemLongClickListener((parent, view, position, id) -> {
            showDataRecord(position);
            // Returning false leaves the long click unconsumed.
            return false;
        });

        //显示当前位置和标签

        showCurrentPos(adapter._curPrint);
    }

    /**
     * Path of the label now held in m_label; comparing it with mItem.labelpath avoids reparsing
     * the label file on every position change.
     */
    private String m_labelpath;
    private LabelModel m_label;

    /**
     * Updates the position text and renders the label preview for row pos. The text is selected
     * index plus one, then the print index in brackets, then the row count: selection 2 and print
     * position 3 of 10 rows gives "3[3]/10".
     */
    private void showCurrentPos(int pos) {
        String text = "" + (adapter._curSelect + 1) + "[" + adapter._curPrint + "]/" + m_datasrc.rowCount();
        tv_pos.setText(text);

        // With no label path, neither the preview nor m_label is touched, so m_label keeps
        // whatever was loaded last, possibly null.
        if (!IMJString.isEmpty(mItem.labelpath)) {
            if (!mItem.labelpath.equals(m_labelpath)) {
                m_label = LabelXml.loadLabelFromFile(mItem.labelpath);
                // m_labelpath is updated only after a successful load, so a failed file is retried
                // on the next call.
                if (m_label == null) return;
                // The label is bound to the fragment's table so its field references can resolve
                // against these columns.
                m_label.dataTable = m_datasrc;
                m_labelpath = mItem.labelpath;
            }
            DataRow row = m_datasrc.getRow(pos);

            if (row != null) {
                // Fills the label's fields from the row before the bitmap is built from it.
                m_label.eval_preview(row, true, 0);
                Bitmap printBitmap = m_label.buildPrintBitmap("");
                iv_label.setImageBitmap(printBitmap);
            } else {
                iv_label.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_contents));
            }
        }
    }

    /**
     * Prints the record at mItem.printpos; moving to the next record happens only after success is
     * reported through the broadcast receiver.
     */
    private void doPrintCurr() {
        int row = mItem.printpos;//当前打印记录

        // Printing stops once printpos is past the last row. For example, with 10 rows,
        // positions 0 to 9 print and position 10 goes to the add-record prompt or the end message.
        if (row >= m_datasrc.rowCount()) {
            if (mItem.autoaddrecord == 1) {
                if (DialogPrompt.YesNo("已到最后一条记录，是否添加")) {
                    newDataRecord(true);
                }
            } else {
                DialogPrompt.Prompt("打印数据位置已是最后");
            }
            return;
        }

        // Within range, the record is read afresh from the table, so edits made since the last
        // refresh are printed.
        doPrint(m_datasrc.getRow(row));
    }

    /**
     * Prints one record with the cached label; it needs m_label, which only showCurrentPos sets,
     * so a preview must have loaded before printing can work.
     */
    private void doPrint(final DataRow dr) {
        //检测标签模板
        if (m_label == null) {
            DialogPrompt.Prompt("该项目未设置合理的标签模板，请先修正");
            return;
        }

        //确认打印参数
        final String printerName = IMJEditorPrintHelper.getPrintProc().getPrinterName();

        log.v("生成页面打印");
        final DialogPrintProgress dialog = DialogPrintProgress.getInstance();
        DialogPrintProgress.show(getActivity(), true);

        // The callback builds pages on request; this method returns at once and the outcome
        // arrives later through onSetProgress.
        dialog.startPrintProcess(false, 0, 1, 1, new DialogPrintProgress.GeneratePageCallBack() {
            @Override
            public void initGenerate() {

            }

            @Override
            public PrtPage generatePage(int pageidx) {
                // Every page index builds a page from the same record dr.
                PrtPage page = IMJModelLabelDBExt.buildLabelPrtPageForRecord(m_label,
                        dr,
                        printerName,
                        true);

                // Print parameters are set from the label once, on the first page only.
                if (pageidx == 0) {
                    IMJEditorPrintHelper.getInstance().setPrintParam(m_label, true);
                }
                return page;
            }

            @Override
            public void finishGenerate(int pages) {

            }
        });
    }

    private static final int MSG_NEWRECORD = 101;
    private static final int MSG_PRINTSUCCESS = 102;
    private static final int MSG_SAVECLOUD = 103;
    private static final int MSG_REFRESH = 104;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the fragment; broadcast and dialog callbacks post here to update the adapter and
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEWRECORD:
                    // New records are always appended, so the last row is the one just added.
                    adapter._curSelect = m_datasrc.rowCount() - 1;
                    adapter.notifyDataSetChanged();
                    showCurrentPos(adapter._curSelect);
                    break;
                case MSG_PRINTSUCCESS: {
                    Clog.v("收到打印成功指令");
                    // For example, with 10 rows and printpos 9, a successful print moves printpos
                    // to 10, and the next print reaches the end-of-data branch in doPrintCurr.
                    mItem.printpos++;//更新打印位置
                    // The advanced position is saved to the cloud right away so the next session
                    // resumes after the printed record.
                    mItem.saveToCloud();

                    adapter._curPrint = mItem.printpos;
                    adapter._curSelect = mItem.printpos;
                    adapter.notifyDataSetChanged();
                    showCurrentPos(mItem.printpos);//显示最新位置
                }
                break;
                case MSG_REFRESH:
                    adapter.notifyDataSetChanged();
                    showCurrentPos(mItem.printpos);//显示最新位置
                    break;
            }
        }
    };

    /**
     * Opens an edit dialog pre-filled per column type and, on confirm, appends the row, saves the
     * table and, when bPrint is set, prints the new row at once.
     */
    private void newDataRecord(boolean bPrint) {
        //根据列自动组成编辑字段
        final List<BeanFieldValue> listField = new ArrayList<BeanFieldValue>();
        // One serial number is generated per dialog and shared by every serial-type column.
        String serial = m_datasrc.genSerial(mItem.itemid, "BASE");

        for (int i = 0; i < m_datasrc.getColumnCount(); i++) {
            DataColumn column = m_datasrc.getColumn(i);
            BeanFieldValue fld = new BeanFieldValue();
            fld.name = column.fldname;
            fld.title = column.title;

            // Types other than the three listed leave the field value at whatever a new
            // BeanFieldValue holds.
            switch (column.fldtype) {
                case "D"://日期
                    fld.value = IMJString.getDate();
                    break;
                case "S"://序号
                    fld.value = serial;
                    break;
                case "T":
                    fld.value = "";
                    break;
                default:
                    break;
            }
            listField.add(fld);
        }

        // The dialog works on listField itself, and onConfirm reads the values back from listField
        // rather than from vallist.
        DialogEditRecord dlg = new DialogEditRecord(getContext(), listField, new DialogEditRecord.OnCallback() {
            @Override
            public void onConfirm(List<String> vallist) {
                DataRow newrow = new DataRow();
                for (int i = 0; i < m_datasrc.getColumnCount(); i++) {
                    String val = listField.get(i).value;
                    newrow.data.add(val);
                }
                // The whole table is rewritten to the database after appending. With bPrint set,
                // the auto-add path in doPrintCurr runs when printpos equals the old row count,
                // for example 10 of 10, so the new row gets index 10, is printed directly, and the
                // later success moves printpos to 11, again the row count.
                m_datasrc.getdata().add(newrow);
                m_datasrc.saveAllToDB();
                mHandler.sendEmptyMessage(MSG_NEWRECORD);
                if (bPrint) doPrint(newrow);
            }
        });
        dlg.setTitle("新增记录");
        dlg.show();
    }

    /**
     * Removes the row at position and saves the table; an out-of-range position removes nothing
     * but the table is still saved and the view refreshed.
     */
    private void deleteRecord(int position) {
        if (position >= 0 && position < m_datasrc.rowCount()) {
            m_datasrc.getdata().remove(position);
        }
        m_datasrc.saveAllToDB();
        adapter.notifyDataSetChanged();
        showCurrentPos(mItem.printpos);
    }

    private void export() {
        // Writes the whole table to a temporary spreadsheet file and hands that file to the
        // sharing helper.
        String temp = IMJConfig.genTempFile(".xls");
        IMJExcel.saveDataTableToXls(m_datasrc, temp);
        ShareUtil.shareFile(getActivity(), temp);
    }


    /**
     * Shows one record read-only, with an option to switch to editing it. Any index at or past the
     * row count, including one from a stale adapter, ends at the toast instead.
     */
    private void showDataRecord(int record) {
        log.v("Show: " + record);
        // This uses the same end rule as printing: with 10 rows, indexes 10 and above show the
        // no-data toast.
        if (record >= m_datasrc.rowCount()) {
            IMJToast.show("无数据");
            return;
        }

        final DataRow dt = m_datasrc.getRow(record);

        //根据dt组成字段数据
        final List<BeanFieldValue> list = new ArrayList<BeanFieldValue>();
        for (int i = 0; i < m_datasrc.getColumnCount(); i++) {
            DataColumn column = m_datasrc.getColumn(i);
            BeanFieldValue fld = new BeanFieldValue();
            fld.name = column.fldname;
            fld.title = column.title;
            // Rows shorter than the column list are padded with empty strings so every column has
            // a field in the dialog.
            fld.value = (i < dt.data.size()) ? dt.data.get(i) : "";
            list.add(fld);
        }

        DialogShowRecord dialog = new DialogShowRecord(getContext(), list, new DialogShowRecord.OnCallback() {
            @Override
            public void onEdit(List<String> vallist) {
                //点击修改
                DialogEditRecord dlgEdit = new DialogEditRecord(getContext(), list, new DialogEditRecord.OnCallback() {
                    @Override
                    public void onConfirm(List<String> vallist) {
                        for (int i = 0; i < m_datasrc.getColumnCount(); i++) {
                            String val = list.get(i).value;
                            // Existing cells are replaced; cells missing from a short row are appended.
                            if (i < dt.data.size()) {
                                // dt is the row object held by the table, so writing into it
                                // changes the table directly before saving.
                                dt.data.set(i, val);
                            } else {
                                dt.data.add(val);
                            }
                        }
                        m_datasrc.saveAllToDB();
                        // The preview follows the selected row here, not the print position.
                        showCurrentPos(adapter._curSelect);
                        adapter.notifyDataSetChanged();
                    }
                });
                dlgEdit.show();
            }

            @Override
            public void onDelete(List<String> vallist) {
            }
        });
        dialog.show();
    }

    /**
     * Opens the edit dialog directly, without the read-only view, and writes the results into the
     * row in place.
     */
    private void editDataRecord(int number) {
        log.v("Edit: " + number);
        if (number >= m_datasrc.rowCount()) {
            IMJToast.show("无数据");
            return;
        }

        final DataRow dt = m_datasrc.getRow(number);

        //根据dt组成字段数据
        final List<BeanFieldValue> list = new ArrayList<BeanFieldValue>();
        for (int i = 0; i < m_datasrc.getColumnCount(); i++) {
            DataColumn column = m_datasrc.getColumn(i);
            BeanFieldValue fld = new BeanFieldValue();
            fld.name = column.fldname;
            fld.title = column.title;
            fld.value = (i < dt.data.size()) ? dt.data.get(i) : "";
            list.add(fld);
        }

        //点击修改
        DialogEditRecord dlgEdit = new DialogEditRecord(getContext(), list, new DialogEditRecord.OnCallback() {
            @Override
            public void onConfirm(List<String> vallist) {
                for (int i = 0; i < m_datasrc.getColumnCount(); i++) {
                    String val = list.get(i).value;
                    // Unlike the edit path in showDataRecord, this writes with set only, so each
                    // column index must already exist in the row.
                    dt.data.set(i, val);
                }
                m_datasrc.saveAllToDB();
                showCurrentPos(adapter._curSelect);
                adapter.notifyDataSetChanged();
            }
        });
        dlgEdit.show();
    }

    @Override
    public void onItemShortClick(int record) {
        doSelect(record, false);
    }

    @Override
    public void onItemLongClick(int record) {
        showDataRecord(record);
    }

    /**
     * Selects row position, refreshes the highlight and previews that row. With force set, the
     * list is scrolled again when the row lies outside the visible range, which the navigation
     * buttons rely on.
     */
    private void doSelect(int position, boolean force) {
        lv_datasource.setSelection(position);

        adapter._curSelect = position;
        adapter.notifyDataSetChanged();
        showCurrentPos(position);

        if (force == true) {
            int first = lv_datasource.getFirstVisiblePosition();//可见的首行数据
            int last = lv_datasource.getLastVisiblePosition();
            if (position < first || position > last) {
                lv_datasource.setSelection(position);
                lv_datasource.setSelected(true);
            }
        }
    }

    private View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is read once before the switch, so delete, prev and next all act on
            // the row that was selected at click time.
            int i = adapter._curSelect;
            switch (v.getId()) {
                case R.id.btn_newer:
                    newDataRecord(false);
                    break;
                case R.id.btn_export:
                    export();
                    break;
                case R.id.btn_delete:
                    deleteRecord(i);
                    break;
                case R.id.btn_print:
                    doPrintCurr();
                    break;
                case R.id.btn_gosetting:
                    ((AppItemDetailActivity) getActivity()).goSetting();
                    break;
                case R.id.btn_first:
                    doSelect(0, true);
                    break;
                case R.id.btn_prev:
                    if (i > 0) {
                        doSelect(i - 1, true);
                    }
                    break;
                case R.id.btn_next:
                    // Next stops at the last row; with 10 rows, selection 9 does nothing.
                    if (i < adapter.getCount() - 1) {
                        doSelect(i + 1, true);
                    }
                    break;
                case R.id.btn_last:
                    doSelect(adapter.getCount() - 1, true);
                    break;
                case R.id.btn_pos:
                    // Moves the print cursor to the selection; the new position is saved to the
                    // cloud only when a later print succeeds.
                    mItem.printpos = adapter._curSelect;//打印位置移到选中行
                    adapter._curPrint = adapter._curSelect;
                    adapter.notifyDataSetChanged();

                    showCurrentPos(adapter._curSelect);//显示最新位置
                    break;
            }
        }
    };

    /**
     * Static, so the receiver and the counter below are shared by every instance of this fragment.
     */
    static BroadcastReceiver printerBroadcastReceiver;
    /**
     * Counts registrations; while it is nonzero, registerBroadcastReceiver does nothing, so the
     * receiver is registered at most once at a time.
     */
    private static int ccReg = 0;

    private void registerBroadcastReceiver() {
        if (ccReg != 0) return;

        //注册打印进度和权限广播
        IntentFilter filter = new IntentFilter();

        log.v("打印广播消息注册");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");

        log.v("权限广播消息注册");
        filter.addAction("com.selrabex.imjlib.permitstorage");
        filter.addAction("com.selrabex.imjlib.permitbluetooth");

        printerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                log.v("接收广播:" + action);

                // The "value" extra is used as an index into PrintProgress.values(), and indexes
                // outside the array are ignored.
                if ("com.selrabex.imjlib.imjhelper.printer.progress".equals(action)) {
                    int stepIndex = intent.getIntExtra("value", 0);
                    PrintProgress[] steps = PrintProgress.values();
                    if (stepIndex >= 0 && stepIndex < steps.length) {
                        PrintProgress stepdown = steps[stepIndex];
                        String msg = intent.getStringExtra("obj");
                        onSetProgress(stepdown, msg);
                    }
                }
                // Storage permission granted: the storage environment is set up again against the
                // main activity.
                if ("com.selrabex.imjlib.permitstorage".equals(action)) {
                    IMJEnviroment.setupStorageEnvironment(AppIMJEditor.getMain());
                }
                // Bluetooth permission granted: the print helper is pointed at the main activity.
                if ("com.selrabex.imjlib.permitbluetooth".equals(action)) {
                    IMJEditorPrintHelper.getInstance().setControlActivity(AppIMJEditor.getMain());
                }
            }
        };

        Activity ca = getActivity();
        if (ca != null) {
            // Registered as not exported, so only broadcasts sent from within the app reach it.
            // The counter rises only when there was an activity to register with.
            ca.registerReceiver(printerBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            ccReg++;
        }
    }

    private void unregisterBroadcastReceiver() {
        // Unregisters only when a registration was counted and an activity is present, and lowers
        // the counter only on that path.
        if (ccReg > 0) {
            log.v("MAINUNREG!!");
            Activity ca = getActivity();
            if (ca != null) {
                ca.unregisterReceiver(printerBroadcastReceiver);
                ccReg--;
            }
        }
    }

    /**
     * Only PrintFinish changes state, by posting MSG_PRINTSUCCESS so the position update runs on
     * the handler's thread; PrintCancel is just logged and the position stays.
     */
    public void onSetProgress(PrintProgress stepdown, Object obj) {
        switch (stepdown) {
            case PrintFinish:
                log.v("打印成功");
                mHandler.sendEmptyMessage(MSG_PRINTSUCCESS);
                break;
            case PrintCancel:
                log.v("打印取消");
                break;
        }
    }


    //
    //EventBus
    //
    @Override
    public void onResume() {
        super.onResume();
        // Subscription lasts from resume to pause, so item-change events that arrive while the
        // fragment is paused are not received.
        EventBus.getDefault().register(this);

        String desp = mItem.name;
        if (IMJString.isEmpty(desp)) {
            // An item with no name is labelled with its whole id from the global app-chain state
            // instead.
            desp = "资源:" + AppChainGlobal.curItemWholeID();
        }
        tv_desp.setText(desp);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEventItemChange(EventChangeItem event) {
        if (event != null) {
            Clog.v("###-项目变了" + AppChainGlobal.g_appitemid);
            // The table, header and preview are rebuilt from mItem as it stands; mItem itself is
            // not looked up again here.
            redrawItemView();
        }
    }
}
