/*
 * Dialog that shows one scanned RFID tag and its history. onCreate fills the count, EPC and data
 * fields from the given RfidDataScan and sizes the window. It then calls loadFromDB, which queries
 * tblHunanLog for rows with the same EPC and fills the history list and the count, time and
 * location fields. OK passes the EPC to the OnDialogReturn callback and closes only if the
 * callback agrees; Cancel just closes.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

//扫描历史数据
public class RfidDlgScanShow extends Dialog {
    private RfidDataScan m_scan;
    private TextView tv_id;
    public List<RfidDataScanHis> lstScanHis;
    public RfidAdapter_ScanHis adapterScanHis;
    Activity context;
    Dialog dlg = null;
    private int m_position = -1;
    private EditText ed_data, ed_epc, ed_count, ed_time, ed_loc;
    /**
     * May be null; in that case OK simply dismisses.
     */
    private OnDialogReturn mDialogReturn;

    public RfidDlgScanShow(Activity context, RfidDataScan dlgdata, OnDialogReturn dr) {
        super(context, R.style.RoundCornerDialog);
        this.context = context;
        this.m_scan = dlgdata;
        mDialogReturn = dr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_scan_show);
        tv_id = findViewById(R.id.tv_id);
        // tv_id shows the scan's own count value, while ed_count further down gets the number of
        // history rows.
        tv_id .setText(String.valueOf(m_scan.count));
        ed_epc = findViewById(R.id.ed_epc);
        ed_epc .setText(m_scan.epc);
        ed_data = findViewById(R.id.ed_data);
        ed_data.setText(m_scan.data);
        ed_count = findViewById(R.id.ed_count);
        ed_time = findViewById(R.id.ed_time);
        // These fields are looked up before loadFromDB, which writes into them.
        ed_loc = findViewById(R.id.ed_loc);

        Window window = this.getWindow(); //得到对话框，注意此地方调用getWindow()，而不是getContext().getWindow()
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);//设置对话框位置
            // 设置自定义窗口大小
            Display display = context.getWindowManager().getDefaultDisplay();
            //从manager中获取长款，赋值给point
            Point point = new Point();
            display.getSize(point);
            //获取dialog的布局参数，params包含了窗口各类属性的参数，其中获取到了系统窗口的类型。
            WindowManager.LayoutParams params = window.getAttributes();
            //直接设置其宽度和高度
            params.width = (int) (point.x * 0.9);
            // 90% of the width and 80% of the height: a 1080x1920 display gives 972x1536.
            params.height = (int) (point.y * 0.8);
            //重新将params赋值给dialog的w布局参数
            window.setAttributes(params);
        }

        IMJView.setOnclicker(this, R.id.btncancel, onClicker);
        IMJView.setOnclicker(this, R.id.btnok, onClicker);
        this.setCancelable(true);
        // The back key still cancels the dialog, but a touch outside the window does not.
        this.setCanceledOnTouchOutside(false);

        recycleview_scanhis = findViewById(R.id.lstResource);
        lstScanHis = new ArrayList<>();
        // The history list is filled before the adapter is built, so the rows show at once.
        loadFromDB();

        adapterScanHis = new RfidAdapter_ScanHis(context, lstScanHis, null);
        recycleview_scanhis.setAdapter(adapterScanHis);
        adapterScanHis.notifyDataSetChanged();
    }

    RecyclerView recycleview_scanhis;

    private void loadFromDB() {
        IMJSQLite sqLite = IMJSQLite.getInstance();
        // 单引号转义，防止 epc 破坏 SQL 语句
        String sql = "select * from tblHunanLog where epc = " + "'" + String.valueOf(m_scan.epc).replace("'", "''") + "'";
        Cursor cursor = sqLite.getBySql(sql);
        while (cursor.moveToNext()) {
            RfidDataScanHis beanScanHis = new RfidDataScanHis();
            // Only column 0 of each row is copied into the history item.
            beanScanHis.epc = cursor.getString(0);
            lstScanHis.add(beanScanHis);
        }
        // The count is the number of matching rows, and 0 when none match.
        ed_count.setText(""+cursor.getCount());

        // Time and location come from the final row in cursor order. With no rows, moveToLast is
        // false and both fields keep their layout text. The "" + prefix turns a null column into
        // "null".
        if (cursor.moveToLast()) {
            ed_time.setText(""+cursor.getString(cursor.getColumnIndex("rtime")));
            ed_loc.setText(""+cursor.getString(cursor.getColumnIndex("loc")));
        }
        cursor.close();
    }

    //点击事件
    View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnok:
                    // A callback that returns false keeps the dialog open. The "" + prefix passes
                    // a null epc on as "null".
                    if (mDialogReturn != null) {
                        String tmp = "" + m_scan.epc;
                        if (!mDialogReturn.onPositiveReturn(tmp)) {
                            return;
                        }
                    }
                    dismiss();
                    break;
                case R.id.btncancel:
                    dismiss();
                    break;
            }
        }
    };


    /**
     * 高度不受限制、按全部 item 展开的 ListView
     */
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
            // Measuring with AT_MOST and a very large size makes the list lay out every item and
            // report their full height instead of scrolling. The shift by 2 keeps the value clear
            // of the top two bits, which MeasureSpec uses to store the mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
       }
    }

}
