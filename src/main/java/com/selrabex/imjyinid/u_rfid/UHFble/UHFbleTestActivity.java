/*
 * Drives a Bluetooth UHF RFID reader from one screen: the user picks a device in a selection
 * dialog, and status changes arrive on UHFCallback. Those status changes update the labels, the
 * saved-device list, an idle auto-disconnect countdown and any registered IConnectStatus
 * listeners, and a drop the user did not ask for starts a reconnect. Tags are read three ways: a
 * single inventory, a background TagThread that polls the reader buffer, and a Timer task that
 * logs battery level and runs a single inventory each period. All three post Messages to the
 * main-looper handler, which updates buttons, elapsed time and a de-duplicated tag list. The flags
 * isScanning, loopFlag and isRuning coordinate these threads, and stopInventory ends any scanning
 * mode.
 */
package com.selrabex.imjyinid.u_rfid.UHFble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.DateUtils;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjrfid.DialogUHFbleSelect;
import com.selrabex.imjlib.imjrfid.IMJRfidInnerCallback;
import com.selrabex.imjlib.imjrfid.NumberTool;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.selrabex.imjyinid.R;
import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UHFbleTestActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "UHFbleTestActivity";

    private static final int REQUEST_SELECT_DEVICE = 1;//选择设备返回
    private static final int REQUEST_ENABLE_BT = 2;//蓝牙可用
    /**
     * Retry budget restored after every successful connect; at Integer.MAX_VALUE reconnection is
     * effectively unlimited.
     */
    private static final int RECONNECT_NUM = Integer.MAX_VALUE;
    /**
     * Message code for countdown ticks sent from the disconnect Timer thread to mHandler.
     */
    private static final int RUNNING_DISCONNECT_TIMER = 10;
    private static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST = 100;
    private static final int REQUEST_ACTION_LOCATION_SETTINGS = 3;

    /**
     * Set when looping or timed inventory starts and cleared in stopInventory; while true the
     * connect and search buttons refuse to act and the auto-disconnect countdown keeps being
     * refilled.
     */
    public boolean isScanning = false;
    public String remoteBTName = "";
    public String remoteBTAdd = "";
    public BluetoothDevice mDevice = null;
    public BluetoothAdapter mBtAdapter = null;

    public RFIDWithUHFBLE uhf = RFIDWithUHFBLE.getInstance();
    UHFCallback uhfCallback = new UHFCallback();
    /**
     * Starts true and becomes false once a connection succeeds; while true a DISCONNECTED status
     * neither reconnects nor suppresses toasts.
     */
    private boolean mIsActiveDisconnect = true;//是否主动断开
    /**
     * Decremented by each reconnect attempt; reaching 0 stops retries and re-enables status
     * toasts.
     */
    private int mReConnectCount = RECONNECT_NUM;

    /**
     * Milliseconds left before auto-disconnect, lowered by period at each timer tick and refilled
     * by touches or scanning.
     */
    private long timeCountCur;//自动断开倒计时
    /**
     * 30 000 ms step used both by the disconnect countdown and by the timed inventory task.
     */
    private long period = 30 * 1000;
    /**
     * Any touch within the last 30 s makes formatConnectButton show the plain disconnect label
     * instead of the remaining time.
     */
    private long lastTouchTime = System.currentTimeMillis();

    private ListView LvTags;
    private Button btInventory; // 单次寻卡
    private Button InventoryLoop; // 循环寻卡
    private Button btStop; // 停止
    private Button btClear; // 清除
    private Button btn_connect;
    private Button btn_search;
    private TextView tv_count;
    private TextView tv_total;
    private TextView tv_time;
    private TextView tvAddress;
    /**
     * Keys of each tag row map; initUI binds four of them (data, length, count, RSSI) to the row
     * views.
     */
    public static final String TAG_EPC = "tagEpc";
    public static final String TAG_TID = "tagTid";
    public static final String TAG_DATA = "tagData";
    public static final String TAG_COUNT = "tagCount";
    public static final String TAG_LEN = "tagLen";
    public static final String TAG_RSSI = "tagRssi";
    /**
     * One map per distinct EPC, kept in the same order as tempDatas so an index found in tempDatas
     * addresses the matching row here.
     */
    private ArrayList<HashMap<String, String>> tagList;
    private SimpleAdapter adapter;
    private HashMap<String, String> tagMap = new HashMap<>();
    /**
     * EPCs only, parallel to tagList, searched by checkIsExist.
     */
    private List<String> tempDatas = new ArrayList<>();
    /**
     * Counts every read including repeats, whereas tv_count shows distinct tags.
     */
    private long total = 0;

    public static final String SHOW_HISTORY_CONNECTED_LIST = "showHistoryConnectedList";

    /**
     * Guards startThread only until the new TagThread has tried startInventoryTag; after that, the
     * disabled loop button keeps a second loop from starting.
     */
    private boolean isRuning;
    /**
     * No-arg Handler binds to the looper of the thread that constructs the activity; it only
     * formats the connect button from countdown ticks.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RUNNING_DISCONNECT_TIMER) {
                // obtainMessage boxed the remaining milliseconds as a Long, so the cast unboxes
                // it.
                long disconnectTimer = (long) msg.obj;
                formatConnectButton(disconnectTimer);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uhfble_main);
        setTitle(String.format("%s(v%s)", getString(R.string.app_name), "1.1.6"));
        initUI();
        // On Android M and later, asks for fine location permission when it is not yet granted.
        checkLocationEnable();
        // The reader singleton must be initialised before connect or any inventory call.
        uhf.init(getApplicationContext());
        RfidSup.initSound(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Clearing loopFlag ends the TagThread loop, and cancelling both Timers prevents further
        // scheduled tasks before the reader is freed.
        loopFlag = false;
        cancelInventoryTask();
        mTimer.cancel();
        mDisconnectTimer.cancel();
        uhf.free();
        RfidSup.freeSound();
        connectStatusList.clear();
        cancelDisconnectTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect: {
                // Connecting or searching while tags are being read is refused with a toast.
                if(isScanning)
                {
                    IMJToast.show("停止读卡");
                    return;
                }
                // The connect button toggles: it only warns while connecting, disconnects as a
                // user action when connected, and otherwise opens the device dialog.
                if (uhf.getConnectStatus() == ConnectionStatus.CONNECTING) {
                    IMJToast.show("正在联接");
                } else if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
                    disconnect(true);
                } else {
                    showBluetoothDevice(true);
                }
                break;
            }
            case R.id.btn_search: {
                if(isScanning)
                {
                    IMJToast.show("停止读卡");
                    return;
                }
                if (uhf.getConnectStatus() == ConnectionStatus.CONNECTING) {
                    IMJToast.show(R.string.connecting);
                } else {
                    showBluetoothDevice(false);
                }
                break;
            }
            case R.id.btInventory: {
                // Runs one synchronous inventory on the UI thread.
                inventory();
            }
            break;
            case R.id.InventoryLoop: {
                startThread();
                break;
            }
            case R.id.btStop: {
                // A stop press on an idle, disconnected reader does nothing.
                if(uhf.getConnectStatus() == ConnectionStatus.CONNECTED || isScanning)
                    stopInventory();
            }
            break;
            case R.id.btClear:
                clearData();
                break;
            case R.id.btInventoryPerMinute:
                inventoryPerMinute();
                break;
            case R.id.btnLight:
            {
                // Triggers a filtered read against this fixed EPC.
                doLight("00000000000000000000000C");
            }
            break;
            default:
                break;
        }
    }

    //发光
    private void doLight(String epc) {
        setBright(epc);
    }

    /*
     * 按过滤条件读取标签指定区域的数据，pwd为访问密码，如00000000
     */
    public void readRfid(String ptrStr, String cntStr, String pwdStr,
                         int Bank, String filterData, int filterPtr, int filterCnt, int filterBank)
    {
        // Without filter data, reads cntStr units from Bank starting at ptrStr; otherwise the read
        // applies only to a tag whose filterBank data at filterPtr/filterCnt matches filterData.
        // Non-numeric ptrStr or cntStr makes parseInt throw NumberFormatException.
        String result = "";
        if (IMJString.isEmpty(filterData))
            result = uhf.readData(
                    pwdStr,
                    Bank,
                    Integer.parseInt(ptrStr),
                    Integer.parseInt(cntStr));
        else
            result = uhf.readData(
                    pwdStr,
                    filterBank,
                    filterPtr,
                    filterCnt,
                    filterData, Bank, Integer.parseInt(ptrStr),
                    Integer.parseInt(cntStr));

        Clog.v("读取的结果="+result);
        Message message = handler.obtainMessage(RfidSup.MSG_READDATA);

        // A null or empty result is reported as failure through arg1 = 0.
        if (result != null && result.length() > 0) {
            message.arg1 = 1;
            message.obj = result;
        } else {
            message.arg1 = 0;
        }

        handler.sendMessage(message);
    }

    public void setBright(String epc_temp) {
        // Filter length 96 matches the 24 hex digits of the filter string at 4 bits each, applied
        // to bank 1 from position 32.
        readRfid("4", "1",
                "00000000",0,
                "00000000000000000000000C",32,96,1);
    }

    /**
     * 格式化文字
     * @param disconnectTimer 毫秒
     */
    private void formatConnectButton(long disconnectTimer) {
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
            // While connected, the plain label shows when scanning, when touched in the last 30 s,
            // or when no countdown task exists. Otherwise the remaining time shows: 90 000 ms
            // gives second 90 and minute 1, so the minute string gets 1, while 45 000 ms gives
            // minute 0 and the second string gets 45.
            if(isScanning || System.currentTimeMillis() - lastTouchTime <= 30 * 1000 || timerTask == null) {
                btn_connect.setText("断开");
            } else {
                long second = disconnectTimer / 1000;
                long minute = second / 60;
                if(minute > 0)
                    btn_connect.setText(getString(R.string.disConnectForMinute, second / 60));
                else
                    btn_connect.setText(getString(R.string.disConnectForSecond, second));
            }
        } else {
            btn_connect.setText("联接");
        }
    }

    public void resetDisconnectTime() {
        // Refills the remaining time from the configured RFID_DISCONNECT_TIME; a running timer
        // keeps its schedule and counts down from the refilled value.
        long lastTime = IMJIni.getInstance().getInt("RFID_DISCONNECT_TIME", 0);
        timeCountCur = lastTime;
        if(lastTime > 0) {
            formatConnectButton(lastTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere counts as activity and postpones auto-disconnect.
        lastTouchTime = System.currentTimeMillis();
        resetDisconnectTime();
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
        // Every item reports handled without any action.
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * 保存已连接的设备，最近连接的排在最前
     */
    public void saveConnectedDevice(String address, String deviceName) {
        // Removes the first entry with the same address, then inserts at the head, keeping the
        // list most-recent-first. For example, saving A into [B, A, C] gives [A, B, C].
        List<String[]> deviceList = IMJFile.readXmlList();

        for (int i = 0; i < deviceList.size(); i++) {
            if(address.equals(deviceList.get(i)[0])) {//已存在,则删除
                deviceList.remove(deviceList.get(i));
                break;
            }
        }

        deviceList.add(0, new String[] {address, deviceName});
        IMJFile.saveXmlList(deviceList);

    }

    /**
     * 选择设备及开启蓝牙的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SELECT_DEVICE:
                // 返回所选设备的地址
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // An existing connection is ended as a user action before switching to the
                    // newly chosen device.
                    if(uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
                        disconnect(true);
                    }

                    // The selection result carries the device address string under EXTRA_DEVICE.
                    String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    // mDevice is assigned only here and is the target of automatic reconnects.
                    mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                    tvAddress.setText(String.format("%s(%s)\nconnecting", mDevice.getName(), deviceAddress));
                    connect(deviceAddress);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    IMJToast.show("Bluetooth has turned on ");
                } else {
                    // User did not enable Bluetooth or an error occurred
                    IMJToast.show("Problem in BT Turning ON ");
                }
                break;
        }
    }

    /**
     * Receives reader connection status and moves all handling to the UI thread because it touches
     * views and shared fields.
     */
    class UHFCallback implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(final ConnectionStatus connectionStatus, final Object device) {
            UHFbleTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) device;

                    // Name and address are cleared on every status, so statuses other than
                    // CONNECTED or DISCONNECTED leave them empty.
                    remoteBTName = "";
                    remoteBTAdd = "";

                    if (connectionStatus == ConnectionStatus.CONNECTED) {
                        remoteBTName = bluetoothDevice.getName();
                        remoteBTAdd = bluetoothDevice.getAddress();
                        tvAddress.setText(String.format("%s(%s)\nconnected", remoteBTName, remoteBTAdd));
                        // The success toast appears for a user-started connection
                        // (mIsActiveDisconnect still true) or after retries ran out, so automatic
                        // reconnects succeed silently.
                        if(shouldShowDisconnected()) {
                            IMJToast.show("联接成功");
                        }
                        // A positive configured time starts the countdown; 0 disables
                        // auto-disconnect and only refreshes the button.
                        timeCountCur = IMJIni.getInstance().getInt("RFID_DISCONNECT_TIME", 0);
                        if(timeCountCur > 0) {
                            startDisconnectTimer(timeCountCur);
                        } else {
                            formatConnectButton(timeCountCur);
                        }

                        if(!IMJString.isEmpty(remoteBTAdd))
                            saveConnectedDevice(remoteBTAdd, remoteBTName);
                        // Marks the link as not user-ended so a later drop triggers reconnect, and
                        // restores the full retry budget.
                        mIsActiveDisconnect = false;
                        mReConnectCount = RECONNECT_NUM;
                    } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                        // Zeroes the countdown and drops the task, so the button switches to the
                        // connect label.
                        cancelDisconnectTimer();
                        formatConnectButton(timeCountCur);

                        if (bluetoothDevice != null) {
                            remoteBTName = bluetoothDevice.getName();
                            remoteBTAdd = bluetoothDevice.getAddress();
                            tvAddress.setText(String.format("%s(%s)\ndisconnected", remoteBTName, remoteBTAdd));
                        } else {
                            tvAddress.setText("disconnected");
                        }
                        if(shouldShowDisconnected()) {
                            IMJToast.show(R.string.disconnect);
                        }

                        // Reconnects to the device chosen through onActivityResult; reConnect
                        // itself decides whether a retry is allowed.
                        BluetoothDevice tempDevice = mDevice;
                        if (tempDevice != null) {
                            reConnect(tempDevice.getAddress());
                        }
                    }

                    // Listeners see every status, including CONNECTING, after the local handling
                    // above.
                    for (IConnectStatus status: connectStatusList) {
                        if (status != null)
                            status.getStatus(connectionStatus);
                    }
                }
            });
        }
    }

    /**
     * The device dialog reports its choice here and connects straight away.
     */
    IMJRfidInnerCallback myCallback = new IMJRfidInnerCallback() {

        @Override
        public void setDevice(String deviceName, String deviceAddress) {
            connect(deviceAddress);
        }

    };

    /**
     * 显示蓝牙设备选择框，蓝牙未开启时先请求开启
     */
    private void showBluetoothDevice(boolean showHistoryConnected) {
        // Check for Bluetooth support in the first place
        if (mBtAdapter == null) {
            IMJToast.show("Bluetooth is not available");
            return;
        }
        // When Bluetooth is off, only the enable request is shown; its result just toasts, so the
        // user must press again to pick a device.
        if (!mBtAdapter.isEnabled()) {
            Log.i(TAG, "onClick - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            DialogUHFbleSelect.show(this, myCallback);
        }
    }

    /**
     * 连接设备
     */
    public void connect(String deviceAddress) {
        // A connect request during CONNECTING is ignored with a toast; status changes come back
        // through uhfCallback.
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTING) {
            IMJToast.show(R.string.connecting);
        } else {

            uhf.connect(deviceAddress, uhfCallback);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect(boolean isActiveDisconnect) {
        // The countdown is cancelled first so a pending tick cannot issue another disconnect, and
        // the flag tells UHFCallback whether to reconnect.
        cancelDisconnectTimer();
        mIsActiveDisconnect = isActiveDisconnect;

        uhf.disconnect();
    }

    /**
     * 重新连接模块
     *
     * @param deviceAddress 设备地址
     */
    private void reConnect(final String deviceAddress) {
        // Retries only after a drop the user did not request and while the budget remains,
        // spending one unit per attempt.
        if(!mIsActiveDisconnect && mReConnectCount > 0) {
            connect(deviceAddress);
            mReConnectCount--;
        }
    }

    /**
     * 是否显示状态提示
     * @return  true：显示  false：不显示
     */
    private boolean shouldShowDisconnected() {
        // Toasts appear for user-initiated changes, or once automatic retries are exhausted.
        return mIsActiveDisconnect || mReConnectCount == 0;
    }

    protected void initUI() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        tvAddress = (TextView) this.findViewById(R.id.tvAddress);


        btn_connect =  this.findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);
        btn_search =  this.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        LvTags = (ListView) this.findViewById(R.id.LvTags);
        btInventory = (Button) findViewById(R.id.btInventory);
        InventoryLoop = (Button) findViewById(R.id.InventoryLoop);
        btStop = (Button) findViewById(R.id.btStop);
        // Stop stays disabled until an inventory starts.
        btStop.setEnabled(false);
        btClear = (Button) findViewById(R.id.btClear);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_time = (TextView) findViewById(R.id.tv_time);
        InventoryLoop.setOnClickListener(this);
        btInventory.setOnClickListener(this);
        btClear.setOnClickListener(this);
        btStop.setOnClickListener(this);

        IMJView.setOnclicker(this, R.id.btnLight,this);

        btInventoryPerMinute = (Button) findViewById(R.id.btInventoryPerMinute);
        btInventoryPerMinute.setOnClickListener(this);
        tagList = new ArrayList<HashMap<String, String>>();
        // The adapter wraps tagList itself, so changes to that list show after
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(this, tagList, R.layout.rfid_listtag_items,
                new String[]{TAG_DATA, TAG_LEN, TAG_COUNT, TAG_RSSI},
                new int[]{R.id.TvTagUii, R.id.TvTagLen, R.id.TvTagCount, R.id.TvTagRssi});
        LvTags.setAdapter(adapter);

    }

    public void updateConnectMessage(String oldVersion, String newVersion) {
        // Does nothing when either name is empty; otherwise swaps the old name in the address
        // label and keeps the new one as remoteBTName.
        if(IMJString.isEmpty(oldVersion) || IMJString.isEmpty(newVersion))
            return;

        tvAddress.setText(tvAddress.getText().toString().replace(oldVersion, newVersion));
        remoteBTName = newVersion;
    }

    /**
     * Iterated on the UI thread in UHFCallback; a listener that adds or removes entries during
     * that iteration would cause a ConcurrentModificationException.
     */
    private List<IConnectStatus> connectStatusList = new ArrayList<>();

    public void addConnectStatusNotice(IConnectStatus status) {
        connectStatusList.add(status);
    }

    public void removeConnectStatusNotice(IConnectStatus status) {
        connectStatusList.remove(status);
    }

    public interface IConnectStatus {
        void getStatus(ConnectionStatus connectionStatus);
    }

    private void checkLocationEnable() {
        // Below Android M the permission is granted at install, so no runtime request is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_PERMISSION_REQUEST);
            }
        }
    }

    private boolean isLocationEnabled(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                // KitKat and later read LOCATION_MODE, and any mode other than off counts as
                // enabled; a missing setting yields false.
                return (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) ? false : true;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            // Older versions treat a non-empty allowed-providers string as enabled.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !IMJString.isEmpty(locationProviders);
        }
    }

    // 开始自动断开倒计时
    private void startDisconnectTimer(long lastTime) {
        // The first tick fires immediately (delay 0), then one tick every period.
        this.timeCountCur = lastTime;
        timerTask = new DisconnectTimerTask();
        // 开始一个新的倒计时
        mDisconnectTimer.schedule(timerTask, 0, period);
    }

    // 取消自动断开倒计时
    public void cancelDisconnectTimer() {
        // Zeroing the count and nulling timerTask makes formatConnectButton show the plain label.
        this.timeCountCur = 0;

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Runs on the Timer thread and counts down by period. For example, with 90 000 ms the ticks at
     * 0, 30 and 60 s send 90 000, 60 000 and 30 000, and the tick at 90 s sends 0 and disconnects.
     * While scanning, the count is refilled each tick, so no disconnect happens mid-scan.
     */
    private class DisconnectTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.e(TAG, String.format("timeCountCur = %s",timeCountCur));
            // The current value is sent before the decrement, so the button shows the time left at
            // this tick.
            Message message = mHandler.obtainMessage(RUNNING_DISCONNECT_TIMER, timeCountCur);
            mHandler.sendMessage(message);
            if(isScanning) {
                timeCountCur = IMJIni.getInstance().getInt("RFID_DISCONNECT_TIME", 0);
            } else if(timeCountCur <= 0) {
                disconnect(true);
            }
            timeCountCur -= period;
        }
    }

    /**
     * A single Timer thread is reused by every countdown; once cancelled in onDestroy it cannot
     * schedule again.
     */
    private Timer mDisconnectTimer = new Timer();
    private DisconnectTimerTask timerTask;


    /**
     * Message what codes for handler; FLAG_SUCCESS and FLAG_FAIL travel in arg1.
     */
    final int FLAG_START = 0; // 开始
    final int FLAG_STOP = 1; // 停止
    final int FLAG_UPDATE_TIME = 2; // 更新用时
    final int FLAG_UHFINFO = 3; // 更新单次
    final int FLAG_UHFINFO_LIST = 5; // 更新列表
    final int FLAG_SUCCESS = 10; // 操作成功
    final int FLAG_FAIL = 11; // 操作失败

    /**
     * Bound to the main looper, so worker and Timer threads can post UI updates here.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_START:
                    // A successful start locks every button except Stop; a failure only plays
                    // sound 2.
                    if (msg.arg1 == FLAG_SUCCESS) {
                        // 更新按钮状态
                        btClear.setEnabled(false);
                        btStop.setEnabled(true);
                        InventoryLoop.setEnabled(false);
                        btInventory.setEnabled(false);
                        btInventoryPerMinute.setEnabled(false);
                    } else {
                        RfidSup.playSound(2);
                    }
                    break;
                case FLAG_STOP:
                    if (msg.arg1 == FLAG_SUCCESS) {
                        btClear.setEnabled(true);
                        btStop.setEnabled(false);
                        InventoryLoop.setEnabled(true);
                        btInventory.setEnabled(true);
                        btInventoryPerMinute.setEnabled(true);
                    } else {
                        RfidSup.playSound(2);
                        Toast.makeText(UHFbleTestActivity.this, "停止失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FLAG_UPDATE_TIME:
                    // Seconds since mStrTime, e.g. 2345 ms gives 2.345, formatted with precision
                    // argument 1 while looping and 3 otherwise.
                    float useTime = (System.currentTimeMillis() - mStrTime) / 1000.0f;
                    tv_time.setText(NumberTool.getPointDouble(loopFlag ? 1  : 3,useTime) + "s");
                    break;
                case FLAG_UHFINFO:
                    UHFTAGInfo info = (UHFTAGInfo) msg.obj;
                    addEPCToList(info);
                    break;
                case FLAG_UHFINFO_LIST:
                    // The list comes from readTagFromBufferList through TagThread.
                    List<UHFTAGInfo> infoList = (List<UHFTAGInfo>) msg.obj;
                    addEPCToList(infoList, true);
                    break;
                case FLAG_FAIL:
                    break;
            }
        }
    };

    private TimerTask mInventoryPerMinuteTask;
    private Button btInventoryPerMinute;
    // loop flag
    boolean loopFlag = false;

    /**
     * Start time for the elapsed-time label, set by single inventory and by a successful loop
     * start.
     */
    private long mStrTime;
    /**
     * stop inventory 停止识别
     */
    private void stopInventory() {
        // Clearing loopFlag ends the TagThread loop. The reader stop is sent even when idle, but
        // FLAG_STOP is posted only while isScanning, so the second call made when the thread exits
        // posts nothing.
        loopFlag = false;
        cancelInventoryTask();
        boolean result = uhf.stopInventory();
        if (isScanning) {
            ConnectionStatus status = uhf.getConnectStatus();
            Message message = handler.obtainMessage(FLAG_STOP);
            // A disconnected reader counts as successfully stopped, so the buttons are restored.
            if (result || status == ConnectionStatus.DISCONNECTED) {
                message.arg1 = FLAG_SUCCESS;
            } else {
                message.arg1 = FLAG_FAIL;
            }
            status = ConnectionStatus.CONNECTED;
            isScanning = false;
            handler.sendMessage(message);
        }
    }

    /**
     * 取消定时定量盘存任务
     */
    private void cancelInventoryTask() {
        // Cancels only the task; mTimer stays usable for the next timed inventory.
        if (mInventoryPerMinuteTask != null) {
            mInventoryPerMinuteTask.cancel();
            mInventoryPerMinuteTask = null;
        }
    }

    /**
     * 单次查询
     */
    private void inventory() {
        // Reads one tag synchronously on the calling thread (UI for the button, Timer thread for
        // timed inventory); with no tag, only the time label updates.
        mStrTime = System.currentTimeMillis();
        UHFTAGInfo tagInfo = uhf.inventorySingleTag();
        if (tagInfo != null) {
            Message message = handler.obtainMessage(FLAG_UHFINFO);
            message.obj = tagInfo;
            handler.sendMessage(message);
        }

        handler.sendEmptyMessage(FLAG_UPDATE_TIME);
    }

    /**
     * Folder on external storage for the battery log files.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BluetoothReader" + File.separator;
    private String fileName;
    private Timer mTimer = new Timer();

    /**
     * 清除记录
     */
    private void clearData() {
        // Both lists are cleared together so their indices stay aligned.
        total = 0;
        tv_count.setText("0");
        tv_total.setText("0");
        tv_time.setText("0s");
        tagList.clear();
        tempDatas.clear();
        adapter.notifyDataSetChanged();
    }

    private void addEPCToList(UHFTAGInfo info) {
        // Single reads always count repeats of a known EPC.
        addEPCToList(info, true);
    }

    // 复用的字符串缓冲，避免在循环中重复创建
    private StringBuilder stringBuilder = new StringBuilder();

    // 更新界面
    private void addEPCToList(UHFTAGInfo info, boolean checkIsExists) {
        // Reads with an empty EPC are dropped without touching the counters.
        if (!IMJString.isEmpty(info.getEPC())) {
            int index = checkIsExist(info.getEPC());
            stringBuilder.setLength(0);
            stringBuilder.append("EPC:");
            stringBuilder.append(info.getEPC());
            if(!IMJString.isEmpty(info.getTid())) {
                stringBuilder.append("\r\nTID:");
                stringBuilder.append(info.getTid());
            }
            if(!IMJString.isEmpty(info.getUser())) {
                stringBuilder.append("\r\nUSER:");
                stringBuilder.append(info.getUser());
            }

            // A new map replaces the row, so TID, USER and RSSI show the latest read while the
            // count carries over. For example, a row with count "3" becomes "4" and total rises by
            // one.
            tagMap = new HashMap<>();
            tagMap.put(TAG_EPC, info.getEPC());
            tagMap.put(TAG_DATA, stringBuilder.toString());
            tagMap.put(TAG_COUNT, String.valueOf(1));
            tagMap.put(TAG_RSSI, info.getRssi());

            if (index == -1) {
                tagList.add(tagMap);
                tempDatas.add(info.getEPC());
                // adapter.getCount already includes the row just added, because the adapter wraps
                // tagList.
                tv_count.setText(String.valueOf(adapter.getCount()));
                total++;
                tv_total.setText(String.valueOf(total));
                adapter.notifyDataSetChanged();
                RfidSup.playSound(1);
            } else if (checkIsExists){
                int tagcount = Integer.parseInt(tagList.get(index).get(
                        TAG_COUNT), 10) + 1;
                tagMap.put(TAG_COUNT, String.valueOf(tagcount));
                tagList.set(index, tagMap);
                total++;
                tv_total.setText(String.valueOf(total));
                adapter.notifyDataSetChanged();
                RfidSup.playSound(1);
            }
        }

    }

    /**
     * Same rules as the single-read overload, but the list is refreshed once after the batch and
     * no sound is played here, since TagThread plays one per non-empty batch.
     */
    private void addEPCToList(List<UHFTAGInfo> infos, boolean checkIsExists) {
        for (int k = 0; k < infos.size(); k++) {
            UHFTAGInfo info = infos.get(k);
            if (!IMJString.isEmpty(info.getEPC())) {
                int index = checkIsExist(info.getEPC());
                stringBuilder.setLength(0);
                stringBuilder.append("EPC:");
                stringBuilder.append(info.getEPC());
                if(!IMJString.isEmpty(info.getTid())) {
                    stringBuilder.append("\r\nTID:");
                    stringBuilder.append(info.getTid());
                }
                if(!IMJString.isEmpty(info.getUser())) {
                    stringBuilder.append("\r\nUSER:");
                    stringBuilder.append(info.getUser());
                }

                tagMap = new HashMap<>();
                tagMap.put(TAG_EPC, info.getEPC());
                tagMap.put(TAG_DATA, stringBuilder.toString());
                tagMap.put(TAG_COUNT, String.valueOf(1));
                tagMap.put(TAG_RSSI, info.getRssi());

                if (index == -1) {
                    tagList.add(tagMap);
                    tempDatas.add(info.getEPC());
                    tv_count.setText(String.valueOf(adapter.getCount()));
                    total++;
                    tv_total.setText(String.valueOf(total));
                } else if (checkIsExists){
                    int tagcount = Integer.parseInt(tagList.get(index).get(
                            TAG_COUNT), 10) + 1;
                    tagMap.put(TAG_COUNT, String.valueOf(tagcount));
                    tagList.set(index, tagMap);
                    total++;
                    tv_total.setText(String.valueOf(total));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public int checkIsExist(String epc) {
        // Returns -1 for an empty EPC or when it is not yet listed.
        if (IMJString.isEmpty(epc))
            return -1;

        return searchFromBothEnds(tempDatas, epc);
    }

    /*
     * 从两端同时向中间逐个查找
     */
    static int searchFromBothEnds(List<String> array, String src) {
        // Checks the front and back positions each step and moves both inward, so entries near
        // either end are found early. For example, searching D in [A,B,C,D,E] checks A and E, then
        // B and D, and returns 3; with an odd size the middle is checked once.
        int begin = 0;
        int end = array.size() - 1;
        while (begin <= end) {
            if (compareString(array.get(begin), src)) {
                return begin;
            } else if (begin != end) {
                if (compareString(array.get(end), src)) {
                    return end;
                } else {
                    begin++;
                    end--;
                }
            } else {
                begin++;
                end--;
            }
        }

        return -1;

    }

    /**
     * Length, then hashCode, then characters: equal strings always share a hash, so the hash check
     * only rejects. Null arguments throw, but both the callers and the stored EPCs are non-empty.
     */
    static boolean compareString(String src, String desc) {

        if (src.length() != desc.length()) {
            return false;
        }

        if (src.hashCode() != desc.hashCode())
            return false;

        char[] srcChar = src.toCharArray();
        char[] descChar = desc.toCharArray();
        int len = srcChar.length;
        for (int j = 0; j < len; j++) {
            if (srcChar[j] != descChar[j])
                return false;
        }
        return true;
    }
    public void startThread() {
        // Stops a quick double tap from starting two threads before the first has called
        // startInventoryTag.
        if (isRuning) {
            return;
        }
        isRuning = true;
        TagThread tt = new TagThread();
        tt.start();
    }

    /**
     * Synchronized on the activity, so buffer reads are serialised.
     */
    private synchronized List<UHFTAGInfo> getUHFInfo() {
        return uhf.readTagFromBufferList();
    }

    // 读取数据
    class TagThread extends Thread {
        @Override
        public void run() {
            Message msg = handler.obtainMessage(FLAG_START);
            // On success the flags and start time are set before FLAG_START is posted. On failure
            // loopFlag stays false, so the loop is skipped and only stopInventory runs.
            boolean result = uhf.startInventoryTag();
            if (result) {
                loopFlag = true;
                isScanning = true;
                mStrTime = System.currentTimeMillis();
                msg.arg1 = FLAG_SUCCESS;
            } else {
                msg.arg1 = FLAG_FAIL;
            }
            handler.sendMessage(msg);
            isRuning = false;
            long strChangTime = System.currentTimeMillis();
            while (loopFlag) {
                List<UHFTAGInfo> uhfInfoList = getUHFInfo();
                if (uhfInfoList == null || uhfInfoList.size() == 0) {
                    // Sleeps 1 ms when the buffer is empty.
                    SystemClock.sleep(1);
                } else {
                    RfidSup.playSound(1);
                    handler.sendMessage(handler.obtainMessage(FLAG_UHFINFO_LIST, uhfInfoList));
                }
                // The elapsed-time label is refreshed about every 100 ms at most.
                if ((System.currentTimeMillis() - strChangTime) > 100) {
                    strChangTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(FLAG_UPDATE_TIME);
                }
            }
            // Restores the buttons when the loop ends for any reason except an earlier stop, which
            // already cleared isScanning.
            stopInventory();
        }
    }

    private void inventoryPerMinute() {
        cancelInventoryTask();
        // Locks the buttons directly on the UI thread; isScanning blocks connect and search and
        // keeps the countdown refilled.
        btInventoryPerMinute.setEnabled(false);
        btInventory.setEnabled(false);
        InventoryLoop.setEnabled(false);
        btStop.setEnabled(true);
        isScanning = true;

        // Each run writes to a new log file named with the start timestamp.
        fileName = path
                + "battery_" + DateUtils.getCurrFormatDate("yyyy-MM-dd HH:mm:ss") + ".txt";
        mInventoryPerMinuteTask = new TimerTask() {
            @Override
            public void run() {
                // Appends one timestamped battery line, then performs a single inventory on the
                // Timer thread.
                String msg = DateUtils.getCurrFormatDate("yyyy-MM-dd HH:mm:ss") + "\t电量：" +
                        uhf.getBattery() + "%\n";
                IMJFile.writeFile(fileName, msg, true);

                inventory();
            }
        };
        // Runs immediately, then every period (30 s), until stopInventory cancels it through
        // cancelInventoryTask.
        mTimer.schedule(mInventoryPerMinuteTask, 0, period);
    }
}
