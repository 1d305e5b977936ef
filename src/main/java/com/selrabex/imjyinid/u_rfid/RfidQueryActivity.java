/*
 * Searches the locally stored RFID data rows for a text that may appear in the code or in either
 * text field. onCreate restores the last search from IMJIni and runs it at once; each search saves
 * its text back, so the screen reopens with it. The adapter reports taps through m_handler. A
 * selection shows the tag id, and a light request asks the reader held by RfidInventoryActivity to
 * light that tag.
 */
package com.selrabex.imjyinid.u_rfid;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RFID数据查询：按编码或文本查找tblHunanData中的数据；点击选中，点灯用盘点界面联接的读写器找到该标签，
 * 长按显示数据和扫描记录
 */
public class RfidQueryActivity extends IMJTitleActivity {
    private final List<RfidDataLabel> lstData = new ArrayList<>();
    private RfidAdapter_DataQuery adapterData;
    private EditText ed_query;
    private TextView tv_id, tv_num;

    @Override
    protected int getLayoutId() {
        return R.layout.rfid_query_activity;
    }

    private final Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RfidSup.MSG_SELECTSCAN:   //选中
                    tv_id.setText((String) msg.obj);
                    break;
                case RfidSup.MSG_LIGHTON:      //点灯
                    // m_dev is a static field of RfidInventoryActivity; while it is null, the
                    // light request is ignored.
                    if (RfidInventoryActivity.m_dev != null) {
                        RfidInventoryActivity.m_dev.setBright((String) msg.obj, 5);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ed_query = findViewById(R.id.ed_query);
        tv_id = findViewById(R.id.tv_id);
        tv_num = findViewById(R.id.tv_num);
        IMJView.setOnclicker(this, R.id.goback, onClicker);
        IMJView.setOnclicker(this, R.id.tv_search, onClicker);
        RecyclerView lv = findViewById(R.id.lstData);
        adapterData = new RfidAdapter_DataQuery(this, lstData, m_handler);
        lv.setAdapter(adapterData);
        ed_query.setText(IMJIni.getInstance().getString(RfidSup.SAVEDQUERYVALUE, ""));
        doQuery();
    }

    private final View.OnClickListener onClicker = v -> {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.tv_search:
                doQuery();
                break;
        }
    };

    private void doQuery() {
        String value = ed_query.getText().toString().trim();
        // The text is saved before querying, so it is kept even when nothing matches.
        IMJIni.getInstance().setStr(RfidSup.SAVEDQUERYVALUE, value).commit();
        // An empty search gives "%%", which matches every row where any of the three columns is
        // non-null.
        String like = "%" + value + "%";
        // Values are bound as parameters, so quotes cannot break the SQL, but % and _ typed by the
        // user still act as wildcards.
        Cursor cs = IMJSQLite.getInstance().select("select uuid,id,code,text1,text2 from " + RfidDataLabel.TABLE_NAME
                + " where code like ? or text1 like ? or text2 like ? order by id", new String[]{like, like, like});
        lstData.clear();
        while (cs.moveToNext()) {
            RfidDataLabel label = new RfidDataLabel();
            label.load(cs);
            lstData.add(label);
        }
        cs.close();
        adapterData.notifyDataSetChanged();
        // The count shows only the matching rows.
        tv_num.setText(String.valueOf(lstData.size()));
    }
}
