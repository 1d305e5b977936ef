/*
 * Runs an RFID inventory screen: it scans tags through a reader helper, counts each tag it sees,
 * and shows the tags in a list. onStart picks a helper by IMJConfig.rfidType and stores it in the
 * static m_dev, giving it m_handler. The helper and TagFindThread post Messages to m_handler,
 * which runs on the main thread. From there tags are added to mapScan and lstScan, the counters
 * and timer are updated, the connect panels are switched, and the detail dialogs are opened.
 * Registered tags are logged to tblHunanLog on first sight, and Submit writes one row per listed
 * tag. onStart pauses the printer thread and onDestroy resumes it after freeing the helper.
 */
package com.selrabex.imjyinid.u_rfid;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjrfid.DialogUHFbleSelect;
import com.selrabex.imjlib.imjrfid.IMJRfidInnerCallback;
import com.selrabex.imjlib.imjrfid.NumberTool;
import com.selrabex.imjlib.imjrfid.RfidDeviceBase;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.selrabex.imjlib.imjrfid.UHFBleHelper;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.ThreadAutoMonitorPrinter;
import com.selrabex.imjyinid.u_rfid.MD2000_OneBody.MD2000Helper;
import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.TCPUSB_Helper;
import com.selrabex.imjyinid.u_rfid.UHFble.UHFbleTestActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the scanned tags in two collections that share the same RfidDataScan objects, so both must
 * change together.
 */
public class RfidInventoryActivity extends IMJTitleActivity {
    /**
     * mReConnectCount starts at this value; shouldShowDisconnected returns true once it reaches
     * zero or while mIsActiveDisconnect is set.
     */
    private final static int RECONNECT_NUM = Integer.MAX_VALUE; //失败重连次数
    static private final int REQUEST_ENABLE_BT = 2;     //蓝牙标识
    static private final int REQUEST_SELECT_DEVICE = 1; //选择设备界面标识
    private static final int REQUEST_ACTION_LOCATION_SETTINGS = 3;
    private static final String TAG = "MainActivity";
    private static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST = 100;
    public static final String TAG_COUNT = "tagCount";
    public static final String TAG_DATA = "tagData";
    public static final String TAG_EPC = "tagEpc";
    public static final String TAG_LEN = "tagLen";
    public static final String TAG_RSSI = "tagRssi";
    public static final String TAG_TID = "tagTid";

    /**
     * Keyed by EPC and holding the same objects as lstScan, so a count or rssi change made through
     * the map shows in the RecyclerView after notifyDataSetChanged.
     */
    private Map<String, RfidDataScan> mapScan = new HashMap<>();
    TextView tv_id, tv_device, tv_conntime, tv_num, tv_timer, tv_msg,tv_total;
    private Button btInventoryPerMinute;
    TextView tv_start;
    /**
     * m_num counts distinct EPCs added to the list; m_total counts every report, including blank
     * and repeated EPCs.
     */
    int m_num, m_total;
    Button btn_light;
    RecyclerView recycleview_scan;
    private List<RfidDataScan> lstScan;
    private RfidAdapter_Inventory adapterScan;
    /**
     * Drives showStatus. MSG_CONNECTON sets it true; MSG_CONNECTOFF, the connect path and the
     * shutdown button set it false.
     */
    private boolean m_onConnect = false;

    /**
     * Static, so it outlives one activity instance. onStart replaces it when it belongs to another
     * activity, and onDestroy frees it and sets it to null.
     */
    public static RfidDeviceBase m_dev = null;
    /**
     * Dispatches every wired button by view id. Several branches dereference m_dev without a null
     * check, so they rely on onStart having created a helper.
     */
    View.OnClickListener onClicker = v ->
    {
        switch (v.getId())
        {
            case R.id.tv_submit://提交数据
                SubmitData();
                break;
            case R.id.btInventoryPerMinute:
                m_dev.inventoryPerMinute();
                break;
            case R.id.tv_test://测试
                doSingleTest();
                break;
            case R.id.tv_clear://清空数据
                clearData();
                break;
            case R.id.tv_query://跳转到查询
                Intent intent = new Intent(RfidInventoryActivity.this, RfidQueryActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_connect://连接
                // The connect button works as a toggle, checked in this order: scanning or
                // connecting only shows a toast; connected disconnects; otherwise the device
                // picker opens.
                if (m_dev.m_onScanning)       //正在读卡
                {
                    IMJToast.show("正在读卡");
                    break;
                }
                else if (m_dev.isConnecting())
                {
                    IMJToast.show("正在联接");
                    break;
                }
                else if (m_dev.isConnected())
                {
                    m_dev.devDisconnect();
                    // Returns instead of breaking, so the panels are not refreshed here; they
                    // switch when MSG_CONNECTOFF reaches m_handler.
                    return;
                }
                Clog.v("联接断开RFID读写器");
                showAndConnectRFIdDevice(true);
                // Shows the connect panel while the picker is open; MSG_CONNECTON flips it back
                // once the helper reports a link.
                m_onConnect = false;
                showStatus();
                break;
            case R.id.tv_shutdown://断开
                Clog.v("断开RFID读写器");
                m_onConnect = false;
                if (m_dev != null) {
                    m_dev.devDisconnect();
                }
                break;
            case R.id.tv_single://单次搜索
                doSingleScan();
                break;
            case R.id.btn_light://点灯
                // Lights the EPC currently shown in tv_id, which MSG_SELECTSCAN fills; the 5 is
                // passed to setBright unchanged.
                String epc = tv_id.getText().toString();
                Clog.v("点灯:" + epc);
                if (m_dev != null) {
                    m_dev.setBright(epc,5);
                }
                break;
            case R.id.tv_start://开始
                // Whether this press starts or stops a loop scan depends only on the helper's
                // m_onScanning flag.
                if (m_dev.m_onScanning) {
                    stopLoopScan();
                }
                else
                {
                    startLoopScan();
                }
                break;
            case R.id.goback:
                finish();
                break;
        }
    };
    private LinearLayout ll_connect, ll_disconnect;
    private long mStrTime;

    @Override
    protected int getLayoutId() {
        return R.layout.rfid_inventory_activity;
    }

    /**
     * Bound to the main looper, so messages posted from the helper or TagFindThread can touch
     * views safely.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case RfidSup.MSG_LIGHTON://点灯
                    String epc = (String) msg.obj;
                    Clog.v("点灯：" + epc);
                    if (m_dev != null)
                    {
                        m_dev.setBright(epc,5);
                    }
                    break;
                case RfidSup.MSG_SHOWDATAINFO://显示物品数据
                    // The data dialog and the scan dialog hand off to each other: each positive
                    // return posts the other message with the returned string as its key.
                    RfidDataLabel label = RfidDataLabel.findFromDB((String) msg.obj);
                    if (label == null) break;   //未登记的标签没有物品数据
                    RfidDlgDataShow dlgDataShow = new RfidDlgDataShow(RfidInventoryActivity.this, label, new OnDialogReturn() {
                        @Override
                        public boolean onPositiveReturn(String result) {
                            Message msg = m_handler.obtainMessage(RfidSup.MSG_SHOWSCANINFO);
                            msg.obj = result;
                            m_handler.sendMessage(msg);
                            return true;
                        }
                    });
                    dlgDataShow.show();
                    break;
                case RfidSup.MSG_SHOWSCANINFO: //显示扫瞄数据
                    // The result string is used as the EPC key. An EPC not seen since the last
                    // clear gives null here, and that null goes to the dialog as is.
                    RfidDataScan scan = mapScan.get((String) msg.obj);  //消息带的是EPC
                    RfidDlgScanShow dlgScanShow = new RfidDlgScanShow(RfidInventoryActivity.this, scan, result -> {
                        Message message = m_handler.obtainMessage(RfidSup.MSG_SHOWDATAINFO);
                        message.obj = result;
                        m_handler.sendMessage(message);
                        return true;
                    });
                    dlgScanShow.show();
                    break;
                case RfidSup.MSG_SELECTSCAN://显示标签ID
                    String id = (String) msg.obj;
                    tv_id.setText(id);
                    break;
                case RfidSup.MSG_PLAYSOUND://播放声音
                    RfidSup.playSound(msg.arg1);
                    break;
                case RfidSup.MSG_ADDEPC:                   //添加EPC
                    // Parses "EPC:<epc>@<rssi>". For doSingleTest's text, splitting on "EPC:"
                    // gives an empty string and "000000000000000000000001@07", and splitting that
                    // on "@" gives the EPC and rssi "07". Text without "EPC:" returns early and
                    // plays no sound.
                    String strEPC = "" + msg.obj;
                    String strArray[] = strEPC.split("EPC:");//防止前面带有非打印字符
                    if (strArray.length <= 1) {
                        return;
                    }
                    String strs[] = strArray[1].split("@");
                    addEPCToList(strs[0], strs[1]);
                    RfidSup.playSound(1);
                    break;
                // 添加EPC
                case RfidSup.MSG_FLAG_UHFINFO_LIST:
                    // A batch read by TagFindThread; every tag goes through addEPCToList, but the
                    // sound plays once per batch.
                    List<UHFTAGInfo> list = (List) msg.obj;//传入一个数组
                    addEPCToList2(list);
                    RfidSup.playSound(1);
                    break;
                case RfidSup.MSG_FLAG_UHFINFO:
                    UHFTAGInfo tag = (UHFTAGInfo) msg.obj;//传入单个标签
                    addEPCToList2(tag);
                    RfidSup.playSound(1);
                    break;
                case RfidSup.MSG_FLAG_UPDATE_TIME:
                    // Elapsed time since mStrTime. For example, mStrTime 10000 and now 12500 give
                    // 2.5f; the first formatter argument is 3 when loopFlag is false and 1
                    // otherwise.
                    float secs = (System.currentTimeMillis() - mStrTime) / 1000.f;
                    tv_timer.setText(NumberTool.getPointDouble(!loopFlag?3:1,secs)+"s");
                    break;
                case RfidSup.MSG_FLAG_STOP://停止线程
                    // A successful stop re-enables the light and per-minute buttons; a failure
                    // plays sound 2 and shows a toast.
                    if (msg.arg1 == RfidSup.FLAG_SUCCESS) {
                        setViewEnabled(true);
                    } else {
                        RfidSup.playSound(2);//播放声音
                        IMJToast.show("停止失败");
                    }
                    break;
                case RfidSup.MSG_FLAG_START://线程启动
                    // A successful start disables the buttons; a failed start only plays sound 2.
                    if (msg.arg1 == RfidSup.FLAG_SUCCESS) {
                        setViewEnabled(false);
                    }
                    else {
                        RfidSup.playSound(2);// 播放声音
                    }
                    break;
                case RfidSup.MSG_CONNECTON://连接成功
                    m_onConnect = true;
                    showStatus();
                    break;
                case RfidSup.MSG_SHOWMSG://显示应用程序信息
                    tv_msg.setText(msg.obj.toString());
                    break;
                case RfidSup.MSG_CONNECTOFF://连接断开
                    m_onConnect = false;
                    showStatus();
                    break;
                case RfidSup.MSG_CONNECTING://正在连接
                    tv_msg.setText("正在联接中...");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks for location permission and initialises the uhf reader and sounds before the views
        // are looked up. showStatus runs last because it needs ll_connect and ll_disconnect.
        super.onCreate(savedInstanceState);
        checkLocationEnable();
        uhf.init(getApplicationContext());
        RfidSup.initSound(getApplicationContext());
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        //按钮的初始化
        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_conntime = (TextView) findViewById(R.id.tv_conntime);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_total = (TextView) findViewById(R.id.tv_total);
        btInventoryPerMinute = (Button) findViewById(R.id.btInventoryPerMinute);
        btInventoryPerMinute.setOnClickListener(onClicker);
        tv_start = (TextView) findViewById(R.id.tv_start);
        btn_light = (Button) findViewById(R.id.btn_light);
        IMJView.setOnclicker(this, R.id.goback, onClicker);
        IMJView.setOnclicker(this, R.id.tv_query, onClicker);
        IMJView.setOnclicker(this, R.id.tv_connect, onClicker);
        IMJView.setOnclicker(this, R.id.tv_start, onClicker);
        IMJView.setOnclicker(this, R.id.tv_shutdown, onClicker);
        IMJView.setOnclicker(this, R.id.tv_single, onClicker);
        IMJView.setOnclicker(this, R.id.tv_clear, onClicker);
        IMJView.setOnclicker(this, R.id.tv_submit, onClicker);
        IMJView.setOnclicker(this, R.id.tv_test, onClicker);
        IMJView.setOnclicker(this, R.id.btn_light, onClicker);
        tv_id = (TextView) findViewById(R.id.tv_id);
        recycleview_scan = (RecyclerView) findViewById(R.id.lstScan);
        //扫瞄列表的初始化
        lstScan = new ArrayList<>();
        adapterScan = new RfidAdapter_Inventory(RfidInventoryActivity.this, lstScan, m_handler);
        recycleview_scan.setAdapter(adapterScan);
        adapterScan.notifyDataSetChanged();
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        // The device label starts as the stored "RFID_DEVICE" value, or empty if none is stored.
        tv_device.setText(IMJIni.getInstance().getString("RFID_DEVICE", ""));
        ll_connect = findViewById(R.id.ll_connect);
        ll_disconnect = (LinearLayout) findViewById(R.id.ll_disconnect);
        showStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        RfidSup.initSound(this);    //开启铃声
        // A helper is created when this screen has none. An unknown rfidType leaves m_dev as it
        // was, which may be null.
        if (m_dev == null || m_dev.parentActivity != this) {
            doInitDevice();
        }
        // Paired with resumeThread in onDestroy, not in onStop, so printing stays paused while
        // this screen is only stopped.
        ThreadAutoMonitorPrinter.pauseThread();//暂停打印机任务
    }

    @Override
    protected void onDestroy() {
        // Disconnects and frees the helper before clearing the listeners. Because m_dev becomes
        // null, the next onStart builds a new helper.
        doDisConnect();
        RfidSup.freeSound();        //关闭铃声
        connectStatusList.clear();
        ThreadAutoMonitorPrinter.resumeThread();
        super.onDestroy();

    }

    /**
     * Shows exactly one of the two panels: the disconnect panel when connected, the connect panel
     * otherwise.
     */
    private void showStatus() {
        if (m_onConnect) {
            ll_connect.setVisibility(View.GONE);
            ll_disconnect.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_connect.setVisibility(View.VISIBLE);
            ll_disconnect.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Sounds are freed on every stop and set up again in onStart, so they follow the screen's
        // visibility.
        RfidSup.freeSound();//关闭铃声
        super.onStop();
    }

    /**
     * Inserts one log row with a fresh UUID, the database's CURRENT_TIMESTAMP, the current
     * location and the encrypted user id. It returns silently when there is no database;
     * String.valueOf turns null values into the text "null".
     */
    private void saveQueryLog(String epc, String rssi) //保存查询记录
    {
        SQLiteDatabase mdb = IMJSQLite.getMDB();
        if (mdb == null) return;
        String sqlStr = "insert into tblHunanLog(uuid,epc,rssi,rtime,loc,_userid) values";
        sqlStr += "(?,?,?,CURRENT_TIMESTAMP,?,?)";
        mdb.execSQL(sqlStr, new Object[]{IMJString.genUUID(), String.valueOf(epc), String.valueOf(rssi), String.valueOf(Clocation.getxyz()), String.valueOf(AppIMJEditor.getInst().getEncryptUserId())});
    }

    //点击完成
    private void SubmitData() {
        // Writes one row per distinct listed EPC with its latest rssi. Each execSQL runs on its
        // own, so a failure partway leaves the earlier rows written.
        SQLiteDatabase mdb = IMJSQLite.getMDB();
        if (mdb == null) return;
        for (int i = 0; i < lstScan.size(); i++) {
            String epc = lstScan.get(i).epc;
            String rssi = lstScan.get(i).rssi;
            String sqlStr = "insert into tblHunanLog(uuid,epc,rssi,rtime,loc,_userid) values";
            sqlStr += "(?,?,?,CURRENT_TIMESTAMP,?,?)";
            mdb.execSQL(sqlStr, new Object[]{IMJString.genUUID(), String.valueOf(epc), String.valueOf(rssi), String.valueOf(Clocation.getxyz()), String.valueOf(AppIMJEditor.getInst().getEncryptUserId())});
        }
    }

    private void doInitDevice() {
        // 0, 1 and 2 select the MD2000, TCPUSB and UHF BLE helpers. Only the BLE helper gets
        // devInit here, and any other value leaves m_dev unchanged.
        switch (IMJConfig.rfidType) {
            case 0://MD2000
                m_dev = new MD2000Helper(this, m_handler);
                break;
            case 1://TCPUSB
                m_dev = new TCPUSB_Helper(this, m_handler);
                break;
            case 2://uhf蓝牙
                m_dev = new UHFBleHelper(this, m_handler);
                m_dev.devInit();
                break;
        }
    }

    private void doDisConnect() {
        // Guarded on null, so calling it twice, or before any helper exists, does nothing.
        if (m_dev != null) {
            m_dev.devDisconnect();
            m_dev.free();
            m_dev = null;
        }
    }

    private void doSingleScan() {
        if (m_dev != null) {
            // Ends any loop scan first so a single search never overlaps it, and restarts the
            // timer base used by MSG_FLAG_UPDATE_TIME.
            stopLoopScan();
            mStrTime = System.currentTimeMillis();
            m_dev.tagSearchSingle();
        }
    }

    private void doSingleTest() {
        // Injects a fixed EPC report through the normal MSG_ADDEPC path, which exercises the
        // parsing, counting and sound without a reader.
        Message msg = m_handler.obtainMessage();
        msg.what = RfidSup.MSG_ADDEPC;
        msg.obj = "EPC:000000000000000000000001@07";
        m_handler.sendMessage(msg);
    }

    //开始扫瞄
    private void startLoopScan()
    {
        Clog.v("启动批量搜索");
        mStrTime = System.currentTimeMillis();
        // Only a true result switches the button to its stop state. setBounds is needed because
        // setCompoundDrawables draws with the drawable's existing bounds.
        if (m_dev.tagSearchStart()) {
            tv_start.setText("停止");
            Drawable ic = IMJResource.getDrawable(R.mipmap.f_stop);
            if (ic != null) {
                ic.setBounds(0, 0, ic.getMinimumWidth(), ic.getMinimumHeight());
                tv_start.setCompoundDrawables(ic, null, null, null);
            }
            setViewEnabled(false);
        } else {
            // stopLoopScan only resets the UI if the helper already reports scanning.
            stopLoopScan();
            IMJToast.show("启动盘存失败");
            RfidSup.playSound(2);
        }
    }

    //停止扫瞄
    private void stopLoopScan() {
        // Does nothing unless the helper reports scanning. The buttons are re-enabled before
        // stopping so they come back even if the stop call fails.
        if (m_dev.m_onScanning) {
            setViewEnabled(true);
            m_dev.tagSearchStop();
            tv_start.setText("开始");
            Drawable ic = IMJResource.getDrawable(R.mipmap.f_start);
            if (ic != null) {
                ic.setBounds(0, 0, ic.getMinimumWidth(), ic.getMinimumHeight());
                tv_start.setCompoundDrawables(ic, null, null, null);
            }
        }
    }

    /**
     * Only the light and per-minute buttons are affected; the scan start/stop button stays usable.
     */
    public void setViewEnabled(boolean enabled) {
        btn_light.setEnabled(enabled);
        btInventoryPerMinute.setEnabled(enabled);
    }

    private void addEPCToList2(UHFTAGInfo info) {
        // Adds one tag from the BLE SDK through the same path as parsed text reports.
        addEPCToList(info.getEPC(), info.getRssi());
    }

    private void addEPCToList2(List<UHFTAGInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            UHFTAGInfo info = list.get(i);
            String epc = info.getEPC();
            String rssi = info.getRssi();
            addEPCToList(epc, rssi);
        }
    }

    /**
     * Counts, deduplicates and lists one tag report. For the reports A, A, "", B: m_total becomes
     * 4, m_num becomes 2 and A.count becomes 2.
     */
    private void addEPCToList(String epc, String rssi)
    {
        // Incremented before the blank check, so empty EPCs still count toward the total.
        m_total++;
        tv_total.setText(String.valueOf(m_total));
        if (IMJString.isEmpty(epc)) // 防止空白
        {
            return;
        }
        // A repeat only bumps the count and replaces rssi; it does no database lookup and writes
        // no log row.
        if (mapScan.containsKey(epc)) {
            RfidDataScan objx = mapScan.get(epc);
            objx.count++;
            objx.rssi = rssi;
            adapterScan.notifyDataSetChanged();
            return;
        }
        RfidDataScan obj = new RfidDataScan();
        obj.epc = epc;
        obj.rssi = rssi;
        obj.count = 1;
        //查找此物品是否已经登记
        RfidDataLabel label = RfidDataLabel.findFromDB(epc);
        if (label != null) //显示此物品的名称
        {
            obj.bregisted = true;
            obj.data = label.m_text1;
            saveQueryLog(epc, rssi);
        }
        //将物品记录在表中
        lstScan.add(obj);
        mapScan.put(epc, obj);
        m_num++;
        tv_num.setText(String.valueOf(m_num));
        adapterScan.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results can arrive before a helper exists, such as the Bluetooth enable request, so one
        // is built before the result is forwarded.
        if (m_dev == null) {
            doInitDevice();
        }
        m_dev.onActivityResult(requestCode,resultCode,data);
    }

    // 读取
    public void readRfid(String ptrStr, String cntStr, String pwdStr, int Bank, String filterData, int filterPtr, int filterCnt, int filterBank) {
        String result;
        if (IMJString.isEmpty(filterData)) {
            // ptrStr and cntStr go through Integer.parseInt, which throws NumberFormatException
            // for non-numeric text. The filtered overload is used only when filterData is
            // non-empty.
            result = uhf.readData(pwdStr, Bank, Integer.parseInt(ptrStr), Integer.parseInt(cntStr));
        } else {
            result = uhf.readData(pwdStr, filterBank, filterPtr, filterCnt, filterData, Bank, Integer.parseInt(ptrStr), Integer.parseInt(cntStr));
        }
        Clog.v("读取的结果="+result);
        Message msg = m_handler.obtainMessage(RfidSup.MSG_READDATA);
        // arg1 is 1 with the data in obj for a non-empty result, and 0 with no obj for null or
        // empty.
        if (result != null && result.length() > 0) {
            msg.arg1 = 1;
            msg.obj = result;//结果
        } else {
            msg.arg1 = 0;
        }
        m_handler.sendMessage(msg);

    }

    //手机触屏事件
    private long lastTouchTime = System.currentTimeMillis();
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch resets the helper's disconnect timer, so the reader stays linked while the
        // user is active.
        lastTouchTime = System.currentTimeMillis();
        if (m_dev != null) {
            m_dev.resetDisconnectTime();
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the base class handle the item, then reports every item as handled.
        super.onOptionsItemSelected(item);
        return true;
    }


    private void showAndConnectRFIdDevice(boolean isHistory) {
        // Checks in order: no Bluetooth adapter shows a toast; a disabled adapter launches the
        // enable request; otherwise the picker opens.
        if (mBtAdapter == null) {
            IMJToast.show("手机无蓝牙接口");
            return;
        }
        if (!mBtAdapter.isEnabled()) //蓝牙未打开
        {
            Log.i(TAG, "蓝牙未打开");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The outcome comes back through onActivityResult with REQUEST_ENABLE_BT and is
            // forwarded to m_dev.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }
        if (m_dev != null) {
            // Stops the idle disconnect timer while the picker is open. Picking a device calls
            // myCallback.setDevice.
            m_dev.cancelDisconnectTimer();
        }
        DialogUHFbleSelect.show(RfidInventoryActivity.this,myCallback);
    }

    /**
     * 是否显示“蓝牙连接已断开”就返回true
     */
    private boolean shouldShowDisconnected() {
        // Starts out true because mIsActiveDisconnect starts true.
        return mIsActiveDisconnect || mReConnectCount == 0;
    }

    public void updateConnectMessage(String oldMessage, String newName) {
        // Replaces oldMessage inside the device label with newName and records newName; it does
        // nothing if either string is empty.
        if (IMJString.isEmpty(oldMessage) || IMJString.isEmpty(newName)) {
            return;
        }
        String text = tv_device.getText().toString();
        String message = text.replace(oldMessage, newName);
        tv_device.setText(message);
        remoteBTName = newName;
    }

    /**
     * Listeners of UHFbleTestActivity's IConnectStatus type, cleared in onDestroy; the nested
     * IConnectStatus below is a separate interface.
     */
    private List<UHFbleTestActivity.IConnectStatus> connectStatusList = new ArrayList<>();

    public void addConnectStatusNotice(UHFbleTestActivity.IConnectStatus connectStatus) {
        connectStatusList.add(connectStatus);
    }

    public void removeConnectStatusNotice(UHFbleTestActivity.IConnectStatus connectStatus) {
        connectStatusList.remove(connectStatus);
    }

    IMJRfidInnerCallback myCallback = new IMJRfidInnerCallback() {
        @Override
        public void setDevice(String name, String mac) {

            // Connect to the selected device
            tv_device.setText(name + "/" + mac);
            m_dev.devConnect(mac);
        }
    };

    private void checkLocationEnable() {
        // Runtime requests exist only from API 23; older versions grant permissions at install.
        // The request uses code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, ACCESS_FINE_LOCATION_PERMISSION_REQUEST);
            }
        }
    }

    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A location_mode of 0 means location is off, so any other value counts as
                // enabled; a missing setting counts as disabled.
                int locationMode = Settings.Secure.getInt(this.getContentResolver(), "location_mode");
                return locationMode != 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), "location_providers_allowed");
            return !IMJString.isEmpty(locationProviders);
        }
    }

    private void clearData()
    {
        // Resets both counters, the timer text and all collections. Afterwards every EPC counts as
        // new again and registered tags get logged again.
        m_num = 0;
        m_total = 0;
        tv_total.setText(String.valueOf(0));
        tv_num.setText(String.valueOf(m_num));
        tv_timer.setText("0s");
        tempDatas.clear();
        mapScan.clear();
        lstScan.clear();
        adapterScan.notifyDataSetChanged();
    }
    public static final String SHOW_HISTORY_CONNECTED_LIST = "showHistoryConnectedList";

    /**
     * Starts a uhf inventory, then polls the reader buffer until the helper's m_onThreading flag
     * is cleared, posting batches and timer ticks to m_handler.
     */
    class TagFindThread extends Thread {

        @Override
        public void run() {
            RfidInventoryActivity activity = RfidInventoryActivity.this;
            // The message is sent whether or not the start works; arg1 is set to FLAG_SUCCESS only
            // on success. Exceptions are ignored so it is always sent.
            Message msg = activity.m_handler.obtainMessage(11);
            try {
                if (activity.uhf.startInventoryTag()) {
                    m_dev.m_onThreading = true;
                    m_dev.m_onScanning = true;
                    activity.mStrTime = System.currentTimeMillis();
                    msg.arg1 = RfidSup.FLAG_SUCCESS;
                }
            } catch (Exception e) {
            }
            activity.m_handler.sendMessage(msg);
            // Cleared right after the start attempt, not when the loop ends, so startThread can
            // launch another thread while this one is still polling.
            activity.isRuning = false;
            long strTime = System.currentTimeMillis();
            Handler handler = activity.m_handler;
            while (m_dev.m_onThreading) {
                //防止线程空转降低CPU的消耗
                List<UHFTAGInfo> uhfTagInfoList = activity.getUHFInfo();
                if (uhfTagInfoList == null || uhfTagInfoList.size() == 0) {
                    // Sleeps 1 ms when the buffer is empty so the loop does not spin at full CPU.
                    SystemClock.sleep(1);
                } else {
                    handler.sendMessage(handler.obtainMessage(RfidSup.MSG_FLAG_UHFINFO_LIST, uhfTagInfoList));
                }
                // Posts a timer tick at most about every 100 ms; for example, a tick at t=0 is
                // followed by the next one only after t passes 100.
                if ((System.currentTimeMillis() - strTime) > 100) {
                    strTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(RfidSup.MSG_FLAG_UPDATE_TIME);
                }
            }
            // Runs once the loop exits, so stopping goes through the helper after the last batch
            // has been posted.
            m_dev.tagSearchStop();
        }
    }

    public boolean isScanning = false;
    public String remoteBTName = "";
    public String remoteBTAdd = "";
    public BluetoothAdapter mBtAdapter = null;
    /**
     * A single SDK instance used by onCreate, readRfid, TagFindThread and getUHFInfo.
     */
    public RFIDWithUHFBLE uhf = RFIDWithUHFBLE.getInstance();
    private boolean mIsActiveDisconnect = true;                         //是否断开
    private int mReConnectCount = RECONNECT_NUM;                        //重连次数
    boolean loopFlag;

    private List<String> tempDatas = new ArrayList<>();

    private long period = 30 * 1000;

    private boolean isRuning;    //读表是否在启动的状态
    private HashMap<String, String> tagMap = new HashMap<>();

    /**
     * 开启读标签的线程
     */
    public void startThread() {
        // Setting isRuning before start() means a second call returns until the thread clears it
        // after its start attempt.
        if (isRuning)//判断启动的状态
            return;
        isRuning = true;
        new TagFindThread().start();
        //获取从蓝牙模块中读取的epc信息集合
    }

    /**
     * Synchronized on the activity, so concurrent readers take turns reading the SDK buffer.
     */
    private synchronized List<UHFTAGInfo> getUHFInfo() {
        return uhf.readTagFromBufferList();
    }

    public interface IConnectStatus {
        /**
         * Receives a ConnectionStatus value from whatever reports the link state.
         */
        void getStatus(ConnectionStatus connectionStatus);
    }
}
