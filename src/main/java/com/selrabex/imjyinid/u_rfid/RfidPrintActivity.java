/*
 * Prints RFID labels from data rows stored in the local database. loadData reads every row into
 * lstData, which the adapter shows with check boxes, and check changes come back through
 * m_handler. The template picker returns a template id in onActivityResult. doPrint builds a
 * DataTable of the checked rows with the columns CODE, TEXT1 and TEXT2, attaches it to the loaded
 * template and starts printing with one page per row. New rows are entered in a dialog and saved
 * before the list reloads.
 */
package com.selrabex.imjyinid.u_rfid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.JSForm;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.dialog.DialogMultiDataEdit;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RFID标签打印：选择标签模板(RfidDlgModelSelActivity)，勾选tblHunanData中的数据(RfidAdapter_DataPrint)，
 * 每条数据按字段CODE、TEXT1、TEXT2填入模板打印一张，CODE写入标签的RFID
 */
public class RfidPrintActivity extends IMJTitleActivity {
    private static final int REQUEST_SELECT_MODEL = 1;
    /**
     * Column order here matches the value order built in doPrint: code, text1, text2.
     */
    private static final String[] FIELDS = {"CODE", "TEXT1", "TEXT2"};

    /**
     * The adapter holds this same list; getSelected reads each row's selected flag from it.
     */
    private final List<RfidDataLabel> lstData = new ArrayList<>();
    private RfidAdapter_DataPrint adapterData;
    private TextView tv_model, tv_num;
    /**
     * Stays null until a template is picked, and doPrint refuses to run without it.
     */
    private String m_modelId;

    @Override
    protected int getLayoutId() {
        return R.layout.rfid_print_activity;
    }

    private final Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3001) {   //勾选改变
                showSelected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_model = findViewById(R.id.tv_model);
        tv_num = findViewById(R.id.tv_num);
        IMJView.setOnclicker(this, R.id.goback, onClicker);
        IMJView.setOnclicker(this, R.id.tv_model, onClicker);
        IMJView.setOnclicker(this, R.id.tv_add, onClicker);
        IMJView.setOnclicker(this, R.id.tv_print, onClicker);
        RecyclerView lv = findViewById(R.id.lstData);
        // The adapter gets m_handler so it can report check changes back to this screen.
        adapterData = new RfidAdapter_DataPrint(this, lstData, m_handler);
        lv.setAdapter(adapterData);
        loadData();
    }

    private final View.OnClickListener onClicker = v -> {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.tv_model:
                startActivityForResult(new Intent(this, RfidDlgModelSelActivity.class), REQUEST_SELECT_MODEL);
                break;
            case R.id.tv_add:
                addData();
                break;
            case R.id.tv_print:
                doPrint();
                break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_MODEL && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns the template id under "result"; if no model info is found for it,
            // the id itself is shown instead of a name.
            m_modelId = data.getStringExtra("result");
            BeanModel b = IMJModelLabelDBSqlite.GetModelInfoById(m_modelId);
            tv_model.setText(b != null ? b.getLabelName() : m_modelId);
        }
    }

    private void loadData() {
        lstData.clear();
        // Rows are ordered by id, so the last entry in lstData is the one addData numbers after.
        Cursor cs = IMJSQLite.getInstance().getBySql("select uuid,id,code,text1,text2 from "
                + RfidDataLabel.TABLE_NAME + " order by id");
        while (cs.moveToNext()) {
            RfidDataLabel label = new RfidDataLabel();
            label.load(cs);
            lstData.add(label);
        }
        cs.close();
        adapterData.notifyDataSetChanged();
        // The checked/total count is updated after every reload.
        showSelected();
    }

    private List<RfidDataLabel> getSelected() {
        List<RfidDataLabel> sel = new ArrayList<>();
        for (RfidDataLabel label : lstData) {
            if (label.selected) sel.add(label);
        }
        return sel;
    }

    private void showSelected() {
        // Shown as checked/total, for example "2/5".
        tv_num.setText(getSelected().size() + "/" + lstData.size());
    }

    //新增一条数据，序号接在最后
    private void addData() {
        final RfidDataLabel bean = new RfidDataLabel();
        bean.uuid = IMJString.genUUID();
        // The index is one past the last row's index, for example 8 after a last index of 7, or 1
        // for an empty list.
        bean.m_index = lstData.isEmpty() ? 1 : lstData.get(lstData.size() - 1).m_index + 1;
        // The callback copies the edited fields back by name; it returns false without saving when
        // CODE is empty, and true after saving and reloading.
        new DialogMultiDataEdit(this, bean.getJSArgs(), args -> {
            for (JSForm.JSARGS arg : args) {
                if ("TEXT1".equals(arg.name)) bean.m_text1 = arg.value;
                if ("TEXT2".equals(arg.name)) bean.m_text2 = arg.value;
                if ("CODE".equals(arg.name)) bean.m_code = arg.value;
            }
            // An empty code is rejected before anything is written to the database.
            if (IMJString.isEmpty(bean.m_code)) {
                IMJToast.show("编码不能为空");
                return false;
            }
            bean.saveDB();
            loadData();
            return true;
        }).show();
    }

    private void doPrint() {
        if (IMJString.isEmpty(m_modelId)) {
            IMJToast.show("请选择标签模板");
            return;
        }
        List<RfidDataLabel> sel = getSelected();
        if (sel.isEmpty()) {
            IMJToast.show("请勾选要打印的数据");
            return;
        }
        // A template that cannot be loaded stops printing before any table is built.
        LabelModel lb = IMJModelLabelDBExt.loadLabelFromDB(m_modelId, null, true);
        if (lb == null) {
            IMJToast.show("标签模板无法打开");
            return;
        }
        //每条勾选的数据为一行，一行打印一张
        DataTable dt = new DataTable();
        List<DataColumn> cols = new ArrayList<>();
        for (String f : FIELDS) cols.add(new DataColumn(f));
        dt.setColumns(cols);
        List<DataRow> rows = new ArrayList<>();
        List<Integer> pages = new ArrayList<>();
        for (RfidDataLabel label : sel) {
            DataRow r = new DataRow(label.uuid);
            // Values are listed in FIELDS order, so vals.get(i) belongs to column FIELDS[i].
            List<String> vals = Arrays.asList(label.m_code, label.m_text1, label.m_text2);
            for (int i = 0; i < FIELDS.length; i++) {
                // Each value is stored under both its column index and its field name.
                r.put(i, vals.get(i));
                r.put(FIELDS[i], vals.get(i));
            }
            rows.add(r);
            // pages collects 1-based row numbers, so three checked rows give [1, 2, 3].
            pages.add(rows.size());
        }
        dt.setdata(rows);
        // The table must be attached to the template before the print call, which also receives
        // the page list.
        lb.dataTable = dt;
        IMJModelLabelDBExt.doPrintLabelsWithThread(this, null, lb, 0, 1, pages);
    }
}
