/*
 * Drives a UHF RFID reader over Bluetooth LE through the RFIDWithUHFBLE singleton and reports
 * every outcome to the UI as Handler messages with RfidSup codes. A connection starts from the
 * device picker (devConnect) or from a known address (devConnect(addr) then connect). UHFCallback
 * then handles status changes on the UI thread: it saves the device, starts an idle-disconnect
 * Timer, optionally reconnects and notifies registered listeners. Scanning either reads one tag
 * (tagSearchSingle) or starts TagFindThread, which polls the tag buffer while loopFlag is set;
 * disconnect and stopInventory clear that flag. The inherited m_onScanning, m_onThreading,
 * m_handler and parentActivity are touched from the UI thread, the scan thread and the Timer
 * thread.
 */
package com.selrabex.imjlib.imjrfid;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjprintpresent.ExitLoop;
import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class UHFBleHelper extends RfidDeviceBase {
    private static final String TAG = "UHFbleHelper";
    static final private int REQUEST_SELECT_DEVICE=1;
    private static final int REQUEST_ENABLE_BT = 2;   //蓝牙
    public static final String SHOW_HISTORY_CONNECTED_LIST = "showHistoryConnectedList";
    /**
     * Only devConnect(addr) sets this; the auto-reconnect branch of the callback reads its
     * address.
     */
    private BluetoothDevice mDevice = null;
    //RFID==============================================================
    private RFIDWithUHFBLE uhf = RFIDWithUHFBLE.getInstance();
    private UHFCallback m_callbask = new UHFCallback();                     //定义链接回调函数
    /**
     * This flag is true until a CONNECTED callback and is set again by every disconnect(flag)
     * call. reConnect acts only while it is false, so a disconnect the user asked for is never
     * followed by an automatic reconnect.
     */
    private boolean mIsActiveDisconnect = true;                             //主动断开标识
    /**
     * The reconnect budget is effectively unlimited, and every CONNECTED callback restores it to
     * this value.
     */
    private static final int RECONNECT_NUM = Integer.MAX_VALUE;         //重新连接数
    private int mReConnectCount = RECONNECT_NUM;                            //重新连接数备份
    public String remoteBTName = "";
    public String remoteBTAdd = "";
    /**
     * isRuning blocks startThread from launching a second scan thread until the running thread has
     * sent its start message. isRunning is only true for the duration of a tagSearchStart call.
     */
    private  boolean isRuning=false;											//是否在运行
    private boolean isRunning;                                              //连续扫描启动中
    private List<IConnectStatus> connectStatusList=new ArrayList<>();

    public UHFBleHelper(Activity activity, Handler handler)
    {
        super(activity,handler);
    }

   @Override
    public void devInit(){
        //Init radio connect
        uhf.init(parentActivity.getApplicationContext());
    }

    /**
     * 设备对象 private 方法free这里管理
     */
    @Override
    public void free() {
        // Releases the reader, cancels the pending task and then the Timer itself. A cancelled
        // java.util.Timer rejects later schedule calls, so no connection may be made after free.
        uhf.free();

        cancelDisconnectTimer();
        mDisconnectTimer.cancel();
    }

    @Override
    public void devConnect() {

         showDeviceSelect();
    }
    @Override
    public boolean isConnected(){

       return  uhf.getConnectStatus()==ConnectionStatus.CONNECTED;
    }
    @Override
    public boolean isConnecting(){

        return  uhf.getConnectStatus()==ConnectionStatus.CONNECTING;
    }
   @Override
    public void devConnect(String addr)
    {
        // An empty address is ignored. An existing connection is dropped with the active flag set,
        // so its DISCONNECTED callback will not trigger a reconnect.
        if (!IMJString.isEmpty(addr))
        {
            if(uhf.getConnectStatus()==ConnectionStatus.CONNECTED){
                //断开链接
                disconnect(true);
            }

            // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
            // Bluetooth MAC.
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
            Clog.v("联接BLE蓝牙设备:"+addr+",设备地址:"+mDevice.getAddress());
            connect(addr);
        }
    }
    /**
     * 弹出窗口
     */
    private void showDeviceSelect() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Device does not support Bluetooth
        if (mBluetoothAdapter == null) {
            IMJToast.show("蓝牙不存在");
            return;
        }
        // If BT isn't enabled,we send a Intent to open BT
        if (!mBluetoothAdapter.isEnabled()) {
            // In this branch only the enable request is sent; the device picker is not opened.
            Log.i(TAG, "蓝牙未启用");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            parentActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else
        {
            Intent i = new Intent(parentActivity, DialogUHFbleSelect.class);
            i.putExtra(SHOW_HISTORY_CONNECTED_LIST, false);
            // The chosen device comes back to the parent activity's onActivityResult under request
            // code 1. The idle countdown is stopped while the user chooses.
            parentActivity.startActivityForResult(i, REQUEST_SELECT_DEVICE);
            cancelDisconnectTimer();
        }
    }

    private void showMessage(String msg) {
        Message ms = m_handler.obtainMessage(RfidSup.MSG_SHOWMSG, msg);
        m_handler.sendMessage(ms);
    }
    /*--------------------------以下事件函数---------------------*/
    public void connect(String remoteBTAdd) {

        // Calls made while a connection is in progress are refused with a toast, so only one
        // connect attempt is pending at a time.
        if(uhf.getConnectStatus()== ConnectionStatus.CONNECTING){
            IMJToast.show("正在联接RFID设备中");
            return ;
        }
        Clog.v("开始联接RFID设备");
        uhf.connect(remoteBTAdd, m_callbask);
    }
    @Override
    public void devDisconnect() {
        Clog.v("MAN:OFF");
        // Clearing the thread flag first and passing true to disconnect means the callback will
        // not auto-reconnect. The UI then gets MSG_CONNECTOFF whether or not the reader had been
        // connected.
        m_onThreading=false;
        disconnect(true);
        m_handler.sendEmptyMessage(RfidSup.MSG_CONNECTOFF);
    }
    private void disconnect(boolean isActiveDisconnect){
        // The timer is cancelled before the link drops so a tick cannot act on a closing
        // connection. Clearing loopFlag ends TagFindThread's loop, and the thread then sends its
        // own stop message.
        cancelDisconnectTimer();
        mIsActiveDisconnect = isActiveDisconnect;
        uhf.disconnect();
        loopFlag = false;
        m_onScanning=false;
    }


   /** 实现不同设备的盘点动作,单次连盘/手动盘点，连续盘点，0离线/在线的 */
    // 手持机单次扫描（绑定单次扫描按钮)或者获取一个单次查询 //解绑是单次扫描开关
    @Override
    public void tagSearchSingle() {
        // 单次实现 其他的根据按键按下的 跟随 _onScanning设定而定
        inventory();
    }
    // 手持机 连续扫描（绑定扫描按钮)或同时打开 一次连续扫描动作 同tagSearchSingle互斥
    @Override
    public boolean tagSearchStart() {
        // This returns false only when another tagSearchStart call is inside this method. It
        // returns true even when startThread returns early because an earlier scan thread has not
        // yet cleared isRuning.
        Clog.v("isRunning="+isRunning);
        if(isRunning)
        {
            return false;
        }
        isRunning=true;
        m_onScanning=true;
        startThread();
        isRunning=false;
        return true;
    }
    // 手持机停止（绑定扫描按钮)或关闭 强制扫描停止
    @Override
    public void tagSearchStop() {
        // 停止扫描;
        m_onThreading=false;
        cancelInventoryTask();
        // 停止盘点
        boolean result = uhf.stopInventory();
        // Reports only if a scan was flagged. A failed SDK stop still counts as FLAG_SUCCESS when
        // the link is already DISCONNECTED. When still connected, stopInventory also runs and
        // sends its own MSG_FLAG_STOP before this one, so the handler receives two.
        if(m_onScanning){
            int status=RfidSup.FLAG_SUCCESS;
            ConnectionStatus tmpStatus = uhf.getConnectStatus();
            Message msg = m_handler.obtainMessage(RfidSup.MSG_FLAG_STOP);
            if (result || tmpStatus == ConnectionStatus.DISCONNECTED) {
                msg.arg1=status;
            }else{
                status=RfidSup.FLAG_FAIL;
                msg.arg1=status;
            }
            if(uhf.getConnectStatus() == ConnectionStatus.CONNECTED){
                stopInventory();
            }

            m_onScanning=false;
            m_handler.sendMessage(msg);
        }
    }



    /*-------------------------BLUE Tooth-----------------------------*/
    /**
     * @return 搜索到的蓝牙对象 ，不适合目前这种蓝牙要在系统里配对的才行
     * @throws RuntimeException 异常
     */
    public PrinterDevice getRFIDMonitor() throws RuntimeException {
        // Every bonded device whose upper-cased name passes isSupported is listed; a null name
        // becomes an empty string.
        List<PrinterDevice> deviceList = new ArrayList<>();
        PrinterDevice btDev = new PrinterDevice();
        String addr;
        String name;
        try
        {
            Set<BluetoothDevice> deviceSet = BluetoothUtils.getBondedDevices();
            if (deviceSet != null)
            {
                for (BluetoothDevice device : deviceSet) {
                    addr = device.getAddress();
                    name = device.getName() == null ? "" : device.getName().toUpperCase();
                    if (isSupported(name)) {
                        deviceList.add(new PrinterDevice(name, addr));
                    }
                }
            }

            // With zero matches the result is typed NOPRINTER. With exactly one match, that device
            // is returned after checkType. With two or more, the user picks from a dialog.
            switch (deviceList.size())
            {
                case 0://没有匹配
                    btDev.setType(PrinterType.NOPRINTER);
                    return btDev;
                case 1://只有一个匹配的，就
                    PrinterDevice onlyDevice = deviceList.get(0);
                    onlyDevice.checkType();
                    return onlyDevice;
                default://多个
                    int listSize = deviceList.size();

                    String[] nameArray = new String[listSize];

                    for (int i = 0; i < listSize; i++)
                    {
                        nameArray[i] = deviceList.get(i).getName() + "\n" + deviceList.get(i).getAddr();
                    }
                    // 弹出选择框，选择后通过ExitLoop退出消息循环
                    if (Looper.myLooper() == null)
                    {
                        //第一次,准备
                        Looper.prepare();
                    }

                        // All three listeners throw ExitLoop. Choosing an item copies that device
                        // into btDev, while cancelling or pressing the negative button marks btDev
                        // as CANCEL.
                        new AlertDialog.Builder(parentActivity).setTitle("选择蓝牙设备").setCancelable(true).setOnCancelListener(dialog -> {
                            btDev.setType(PrinterType.CANCEL);
                            throw new ExitLoop();
                        }).setSingleChoiceItems(nameArray, 0,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    btDev.assign(deviceList.get(which));
                                    throw new ExitLoop();
                                }).setNegativeButton("取消", (dialog, which) -> {
                            btDev.setType(PrinterType.CANCEL);
                            dialog.dismiss();
                            throw new ExitLoop();
                        }).show();

                    // This blocks the calling thread until a listener throws ExitLoop. The empty
                    // catch swallows that throw, and execution then reaches the final return with
                    // btDev filled in.
                    Looper.loop();
                    break;
            }
        } catch (Exception e) {    }

        Clog.v("!!!完成选择");
        return btDev;
    }
    /**
     * This is true after a disconnect the user asked for, or once the reconnect budget reaches
     * zero.
     */
    private boolean shouldShowDisconnected() {
        return mIsActiveDisconnect || mReConnectCount == 0;
    }

/*--------------------------End Blue Tooth---------------------*/


public void saveConnectedDevice(String mac, String name) {
    // Keeps a most-recent-first list of {mac, name} pairs. Any entry with the same MAC is removed
    // and the new pair is inserted at index 0. For example, saving A to the list [B, A] gives [A,
    // B].
    List<String[]> list = IMJFile.readXmlList();
    for (int i = 0; i < list.size(); i++) {
        if (mac.equals(list.get(i)[0])) {
            list.remove(list.get(i));
            break;
        }
    }
    list.add(0, new String[]{mac, name});
    IMJFile.saveXmlList(list);
}

    /**
     * Listeners are called on the UI thread, in the order they were added, after the callback's
     * own handling. A listener added twice is called twice, and each remove call drops one
     * occurrence.
     */
    public void addConnectStatusNotice(IConnectStatus notice) {
        connectStatusList.add(notice);
    }

    public void removeConnectStatusNotice(IConnectStatus notice) {
        connectStatusList.remove(notice);
    }

    public interface IConnectStatus {
        void getStatus(ConnectionStatus connectionStatus);
    }
    //======================RFID链接相关==========================

    //链接回调接口

    class UHFCallback implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(final ConnectionStatus connectionStatus, final Object device) {
            Clog.v("获取状态："+connectionStatus.toString());
            // SDK status callbacks are posted to the UI thread. Name and address are blanked
            // first, so for statuses other than CONNECTED and DISCONNECTED they stay empty.
            parentActivity.runOnUiThread(() -> {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) device;
                remoteBTName = "";
                remoteBTAdd = "";
                if (connectionStatus == ConnectionStatus.CONNECTED)
                {
                    //链接成功
                    remoteBTName=bluetoothDevice.getName();                     //蓝牙名称
                    remoteBTAdd=bluetoothDevice.getAddress();                   //蓝牙地址


                    if(!IMJString.isEmpty(remoteBTAdd)) {
                        //保存rfid 到ini
                        saveConnectedDevice(remoteBTAdd,remoteBTName);
                    }

                   showMessage(String.format("%s(%s)\nconnected", remoteBTName,remoteBTAdd));

                    // The setting is in milliseconds, because the timer subtracts 30000 per tick
                    // and formatConnectButton divides by 1000 and 60. A value of 0 disables
                    // auto-disconnect.
                    timeCountCur = IMJIni.getInstance().getInt("RFID_DISCONNECT_TIME", 0);

                    if (timeCountCur > 0)
                    {
                        //set timer
                        startDisconnectTimer(timeCountCur);
                    }
                    else
                    {
                        formatConnectButton(timeCountCur);
                    }



                    // Clearing the active flag and refilling the budget means a later unrequested
                    // drop will trigger reconnect attempts.
                    mIsActiveDisconnect = false;
                    mReConnectCount = RECONNECT_NUM;
                }
                else if (connectionStatus == ConnectionStatus.DISCONNECTED)
                {
                    //断开
                    cancelDisconnectTimer();
                    // formatConnectButton sends a message only while the reader still reports
                    // CONNECTED, so after a drop it usually sends nothing.
                    formatConnectButton(timeCountCur);

                    if (bluetoothDevice != null)
                    {
                        remoteBTName=bluetoothDevice.getName();
                        remoteBTAdd=bluetoothDevice.getAddress();
                        showMessage(String.format("%s(%s)\ndisconnected", remoteBTName, remoteBTAdd));
                    }
                    else
                    {
                        showMessage("disconnected");
                    }

                    // Auto-reconnect needs both the ini switch and a device set by
                    // devConnect(addr). reConnect then applies the active-flag and budget checks.
                    boolean autoReconnect = IMJIni.getInstance().getBool("RFID_AUTO_RECONNECT", false);
                    if ( (mDevice != null)&&autoReconnect )
                    {
                        reConnect(mDevice.getAddress());
                    }

                }

                for(IConnectStatus notice:connectStatusList) {
                    if(notice!=null) {
                        notice.getStatus(connectionStatus);
                    }
                }

            });
        }
    }
    //断开计时器
    private long timeCountCur;
    /**
     * The tick interval and the amount subtracted from the countdown each tick are the same value.
     */
    private long period = 30000;  // RFID timeout  more than period show counter
    /**
     * The first tick runs immediately. For example, a timeout of 60000 gives the ticks
     * 60000→30000, then 30000→0, then 0, which disconnects at about 60 s if no scan is running.
     */
    private void startDisconnectTimer(long timeout)
    {
        timeCountCur = timeout;
        timerTask = new DisconnectTimerTask();
        mDisconnectTimer.schedule(timerTask, 0, period);
    }
    /**
     * Ticks run on the Timer's own thread, which is why button updates go through m_handler
     * messages.
     */
    private Timer mDisconnectTimer = new Timer();
    private DisconnectTimerTask timerTask;
    //计时到断开
    private class DisconnectTimerTask extends TimerTask{
        @Override
        public void run() {
            formatConnectButton(timeCountCur);

            // While a scan is running, each tick refills the countdown from the ini setting, so
            // idle time is counted from the end of scanning.
            if (m_onScanning)
            {
                resetDisconnectTime();
            }
            else
            {
                if (timeCountCur <= 0)
                {
                    disconnect(true);
                }
            }
            timeCountCur -= period;
        }
    }
    @Override
    public void cancelDisconnectTimer(){
        // Only the task is cancelled, so mDisconnectTimer can still schedule a new one.
        timeCountCur=0;
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }


    @Override
    public void resetDisconnectTime()
    {
        // Reloads the full configured timeout; the button text is refreshed only when the timeout
        // is positive.
        timeCountCur = IMJIni.getInstance().getInt("RFID_DISCONNECT_TIME", 0);    //get set


        if (timeCountCur > 0)  formatConnectButton(timeCountCur);

    }
    /**
     * This is set once at construction, so for the first 30 s after that the button shows 断开
     * whatever the countdown is.
     */
    private long lastTouchTime = System.currentTimeMillis();
    private void formatConnectButton(long timeout) {
        String rt = "";

        Message msg = new Message();
        if (uhf.getConnectStatus()==ConnectionStatus.CONNECTED)
        {


            // For example, a timeout of 150000 gives 150000/1000/60 = 2, so the minute string
            // shows 2. A timeout of 45000 gives 0 minutes, so the second string shows 45.
            if (m_onThreading|| System.currentTimeMillis() - lastTouchTime <= 30000 || timerTask == null)
            {
                rt = "断开";
            } else if(timeout/1000/60>0){
                rt = parentActivity.getResources().getString(R.string.disConnectForMinute,timeout / 1000 / 60);
            }else{
                rt = parentActivity.getString(R.string.disConnectForSecond,timeout / 1000);
            }
            msg.what = RfidSup.MSG_CONNECTON;
            msg.obj = rt;
            m_handler.sendMessage(msg);
        }
    }

    // 非主动断开时自动重连
    private void reConnect(String addr) {
        // Each attempt uses up one unit of the budget, and each successful connection restores it.
        if (!mIsActiveDisconnect && mReConnectCount > 0) {
            connect(addr);
            mReConnectCount--;
        }
    }
  /*-----------------------------------------------------*/
  //==================================RFID activities===========================================
    // 按EPC过滤读标签点亮，每500毫秒一次，共count次
    @Override
    public void setBright(final String EPC, int count)
    {
        // Each call does one EPC-filtered read and then schedules itself with count minus one. For
        // example, count 3 gives reads at 0, 500 and 1000 ms, and any count of 1 or less gives a
        // single read. An exception ends the sequence silently.
        final int remain;
        try
        {
            String accessPassword = "00000000";
            String filterData = EPC;
            int filterPtr = 32;
            int filterCnt = 96;
            int filterBank=1;//1 EPC

             readRfid("4","1",accessPassword,0,filterData,filterPtr,filterCnt,filterBank);

            remain = count - 1;
            if (remain <= 0)
            {
                return;
            }
        }
        catch (Exception ex) { return; }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        new Handler().postDelayed(() -> setBright(EPC, remain), 500);
    }


    /*===========================RFID READ WRITE setParam======================================*/
    @Override
    public void readRfid(String startAdd,String dataLen,String passWord,int memBank,String fltdata,int fltStartAdd,int fltDatalen,int fltBank)
    {
        // Address and length are parsed as decimal integers, and a non-numeric string throws
        // NumberFormatException. An empty filter selects the unfiltered read.
        int kdataLen=Integer.parseInt(dataLen);
        int kstartAdd=Integer.parseInt(startAdd);
        String strResult;
        if(IMJString.isEmpty(fltdata))
        {
            strResult= uhf.readData(passWord, memBank, kstartAdd, kdataLen);
        }
        else{
            strResult = uhf.readData(passWord, fltBank, fltStartAdd, fltDatalen, fltdata, memBank, kstartAdd, kdataLen);
        }

        Message msg = m_handler.obtainMessage(RfidSup.MSG_READDATA);
        // arg1 is 1 with the read string in obj, or 0 when the SDK returned null or an empty
        // string.
        if (strResult!=null &&strResult.length()>0) {
            msg.arg1=1;
            msg.obj=strResult;
        }else{
            msg.arg1=0;
        }
        m_handler.sendMessage(msg);
    }
    @Override
    public void writeRfid() {

    }
    /*=================================RFID SetParamChange===========================================*/

    /** ******************Power************************ */
    public void setPower(int power) {
        uhf.setPower(power);
    }
    public int getPower() {
        return uhf.getPower();
    }

    /** ******************Frequency************************ */
    public void setFrequency(int freq) {
        uhf.setFrequencyMode(freq);
    }



    /***************************** 新接口********************************/
    /** ******************标签检索********************* */

    //盘点开始时间
    private long mStrTime = 0;

    /**
     * This is volatile because the UI and Timer threads clear it while the scan thread reads it in
     * its loop.
     */
    private volatile boolean loopFlag = false;

    //循环扫描 tagSearchStart-->startThread-->TagFindThread
    class TagFindThread extends Thread
    {
        @Override
        public void run() {


            // If the start fails, loopFlag is not set here, so the loop is skipped, but
            // stopInventory still runs and sends MSG_FLAG_STOP after the failed start message.
            boolean started = uhf.startInventoryTag();

            Message msg = m_handler.obtainMessage(RfidSup.MSG_FLAG_START);
            if (!started) {
                msg.arg1=RfidSup.FLAG_FAIL;
            }else {
                loopFlag = true;
                m_onScanning=true;
                mStrTime = System.currentTimeMillis();
                msg.arg1=RfidSup.FLAG_SUCCESS;
            }

            m_handler.sendMessage(msg);
            // isRuning is cleared only after the start message is queued, so startThread can
            // launch a new thread from this point on.
            isRuning=false;
            long oldtime=System.currentTimeMillis();
            // Each pass drains the reader's buffer; a non-empty batch plays beep 1 and is sent as
            // one list message. An empty pass sleeps 1 ms so the loop does not spin. At most about
            // every 100 ms an update-time message keeps the elapsed-time display moving.
            while (loopFlag) {
                    List<UHFTAGInfo> tagList = getUHFInfo();
                if(tagList != null && tagList.size() > 0){
                    //成功盘点
                    Clog.v("********FIND LIST:"+tagList.size());
                    RfidSup.playSound(1);

                    msg = m_handler.obtainMessage(RfidSup.MSG_FLAG_UHFINFO_LIST,tagList);
                    m_handler.sendMessage(msg);
                } else {
                    SystemClock.sleep(1);
                }
                if(System.currentTimeMillis()-oldtime>100){
                    oldtime=System.currentTimeMillis();
                    m_handler.sendEmptyMessage(RfidSup.MSG_FLAG_UPDATE_TIME);
                }
            }

            // This is reached once another thread clears loopFlag, so every scan thread ends with
            // a stop report.
            stopInventory();
        }
    }

    //单次盘点
    private void inventory() {
        // Any exception from the single read is swallowed. The update-time message is sent whether
        // or not a tag was found.
        mStrTime = System.currentTimeMillis();
        try {
            UHFTAGInfo info = uhf.inventorySingleTag();
            if (info != null) {
                Message msg = m_handler.obtainMessage(RfidSup.MSG_FLAG_UHFINFO);
                msg.obj = info;
                m_handler.sendMessage(msg);
            }
        } catch (Exception e) { }
        m_handler.sendEmptyMessage(RfidSup.MSG_FLAG_UPDATE_TIME);

    }

    //停止循环盘点
    private void stopInventory() {
        loopFlag = false;
        ConnectionStatus tmpStatus = uhf.getConnectStatus();
        Message msg = m_handler.obtainMessage(RfidSup.MSG_FLAG_STOP);
        // A stop is counted as successful when the SDK stop succeeds or when the link was already
        // down.
        if (uhf.stopInventory() || tmpStatus == ConnectionStatus.DISCONNECTED) {
            msg.arg1=RfidSup.FLAG_SUCCESS;
        }else{
            msg.arg1=RfidSup.FLAG_FAIL;
        }
        m_onThreading=false;
        m_handler.sendMessage(msg);

    }

    //线程循环播放声音 startThread/tagSearchStart
    public void startThread() {
        if (isRuning) {
            return;
        }
        isRuning = true;
        new TagFindThread().start();
    }

    //获取标签信息
    private synchronized List<UHFTAGInfo> getUHFInfo() {
        return uhf.readTagFromBufferList_EpcTidUser();
    }

    /**
     * Every name is accepted, so getRFIDMonitor lists all bonded devices.
     */
    private boolean isSupported(String name) { return true; }
}
