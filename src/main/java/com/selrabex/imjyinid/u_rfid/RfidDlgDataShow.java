/*
 * Shows one data label's index, code and texts in a bottom dialog, together with every logged read
 * of that code. onCreate binds the label fields, sizes the window, loads the read history from
 * tblHunanLog into a list, shows its count and hands the list to a RfidAdapter_ScanHis. The back
 * button first asks the caller's callback, which can keep the dialog open by returning false.
 */
package com.selrabex.imjyinid.u_rfid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

public class RfidDlgDataShow extends Dialog{

    private TextView tv_id,ed_code,ed_text1,ed_text2;
    private TextView tv_num;
    private ImageView iv_show_no_file;
    private RecyclerView lv_scanHis;
    private List<RfidDataScanHis> listRfidLog;
    private RfidAdapter_ScanHis adapterRfidLog;
    private OnDialogReturn mDialogReturn;
    private RfidDataLabel m_model;
    private int m_position = -1;

    Activity m_context;

    public RfidDlgDataShow(Activity context, RfidDataLabel model, OnDialogReturn dialogReturn) {
        // Uses the rounded-corner dialog style.
        super(context, R.style.RoundCornerDialog);
        m_context = context;
        this.m_model = model;
        this.mDialogReturn = dialogReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_data_show);

        tv_id = (TextView) this.findViewById(R.id.tv_id);
        // The model must be non-null here, as every label field is read from it.
        tv_id.setText(String.valueOf(m_model.m_index));

        ed_code = (TextView) this.findViewById(R.id.ed_code);
        ed_code.setText(m_model.m_code);

        ed_text1 = (TextView) this.findViewById(R.id.ed_text1);
        ed_text1.setText(m_model.m_text1);

        ed_text2 = (TextView) this.findViewById(R.id.ed_text2);
        ed_text2.setText(m_model.m_text2);

        tv_num = (TextView) this.findViewById(R.id.tv_num);

        Window window = getWindow();
        if (window != null) {
            // 将dialog显示到底部
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 获取屏幕的宽高
            Display display = m_context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            WindowManager.LayoutParams wl = window.getAttributes();
            // Takes 92% of the screen width and 80% of the height, e.g. 1080x1920 gives 993x1536
            // after truncation.
            wl.width = (int) (size.x * 0.92);
            wl.height = (int) (size.y * 0.8);
            window.setAttributes(wl);
        }

        IMJView.setOnclicker(this, R.id.goback, onClicker);

        // The back key can close the dialog, but a touch outside it does not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        listRfidLog = new ArrayList<>();

        // History must load before the count and the adapter below read the list.
        this.loadHisFromDB(m_model.m_code);

        tv_num.setText(String.valueOf(listRfidLog.size()));

        lv_scanHis = (RecyclerView) this.findViewById(R.id.lv_scanhis);
        // No handler is passed, since history rows send no messages.
        adapterRfidLog = new RfidAdapter_ScanHis(m_context, listRfidLog, null);
        lv_scanHis.setAdapter(adapterRfidLog);
        adapterRfidLog.notifyDataSetChanged();
    }

    View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.goback){
                if(mDialogReturn != null){
                    // A false answer keeps the dialog open; with no callback the dialog closes.
                    if(!mDialogReturn.onPositiveReturn(m_model.m_code))
                        return;
                }
                dismiss();
            }
        }
    };

    private void loadHisFromDB(String code){

        IMJSQLite mDB = IMJSQLite.getInstance();
        // Without a database the list stays empty and the count shows 0.
        if(mDB == null) return;

        // Single quotes in the code are doubled; rows come sorted by epc, then by rtime ascending.
        String s_sql = "select uuid,epc,rssi,rtime,loc from tblHunanLog where epc = '"+RfidDataLabel.escapeSql(code, '\'')+"' order by epc,rtime";

        Cursor cs = mDB.getBySql(s_sql);
        // Clears first so the list holds only this query's rows.
        listRfidLog.clear();
        while (cs.moveToNext()) {

            RfidDataScanHis scanHis = new RfidDataScanHis();
            scanHis.load(cs);
            this.listRfidLog.add(scanHis);
        }
        cs.close();
    }

    class ListViewForScrollView extends ListView {
        public ListViewForScrollView(Context context) {
            super(context);
        }

        public ListViewForScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }

    }
}
