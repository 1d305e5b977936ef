/*
 * Shows a bottom-anchored dialog that searches for a Bluetooth classic printer by name, lets the
 * user toggle the adapter and the printer connection, and hands a found printer to the print
 * helper. show() allows one dialog at a time through the static dlg; Show pauses
 * ThreadAutoMonitorPrinter, registers a broadcast receiver, enables Bluetooth, checks bonded
 * devices and starts discovery, and Hide undoes the receiver and the pause. Discovery hits, list
 * clicks and helper broadcasts all end in the mOnSelected handler or in showSwitchStatus.
 * Connection attempts run on worker threads and report back by toast and handler message.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.bean.BeanPrinter;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjyinid.R;

import java.util.List;

@SuppressWarnings("ALL")
public class DialogPrinterFinding
{
    /**
     * Message code for a printer change posted to mOnSelected; what 0 is reserved there for a
     * plain status refresh, so this must stay non-zero.
     */
    private static final int MSG_CHANGEPRINTER = 0x1;
    private int iPage;
    /**
     * Set while a connection worker runs; SyncOpenPrinter refuses a new attempt while true, and
     * each worker path clears it when it finishes.
     */
    private boolean m_doconnecting = false;
    /**
     * Static so show() can see a dialog opened by another instance and refuse a second one; Hide
     * sets it back to null.
     */
    private static Dialog dlg = null;
    private ImageView switch_adapter, switch_open;
    private Activity m_context;
    private TextView tv_Printer, tv_PrinterNew;
    /**
     * Dispatches clicks by view id; ids other than these three are ignored.
     */
    private View.OnClickListener onClicker = view ->
    {
        int ID = view.getId();
        if (ID == R.id.title_mainicon)
        {
            Hide();
        } else if (ID == R.id.switch_adapter)
        {
            changeBluetooth();
        } else if (ID == R.id.switch_open)
        {
            changeConnection();
        }
    };

    /**
     * Time of the last accepted adapter toggle, used by changeBluetooth to drop presses that come
     * less than one second later.
     */
    long lastBluePressTime = 0;
    /**
     * Only one instance at a time owns the dialog, the receiver and the handler, because a second
     * call returns while the shared dialog is showing.
     */
    public static void show(Activity context, String v) {
        if (dlg != null && dlg.isShowing()) return;
        new DialogPrinterFinding().Show(context, v);
    }

    /**
     * The null check means a repeated call skips the unregister and dismiss, but the monitor
     * resume runs on every call.
     */
    private void Hide() {
        if (dlg != null) {
            unregisterBroadcastReceiver();
            dlg.dismiss();
            dlg = null;
        }
        //注意恢复自动打印机监控
        ThreadAutoMonitorPrinter.resumeThread();
    }

    private String m_printer;

    /**
     * Order matters: the monitor is paused first, and the receiver is registered before Bluetooth
     * is enabled and discovery starts, so the adapter-status and ACTION_FOUND broadcasts these
     * calls cause are caught.
     */
    private void Show(Activity context, final String prn) {
        Clog.v("进入打印机查找");
        //注意暂停自动监控打印机
        ThreadAutoMonitorPrinter.pauseThread();

        m_context = context;
        m_printer = prn;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_printerfinding, null);
        switch_open = v.findViewById(R.id.switch_open);
        switch_adapter = v.findViewById(R.id.switch_adapter);

        switch_adapter.setOnClickListener(onClicker);
        switch_open.setOnClickListener(onClicker);

        tv_Printer = v.findViewById(R.id.tv_printer);
        tv_PrinterNew = v.findViewById(R.id.tv_printernew);
        // Replaced by a found-with-address text when loadBondedDevice or doFindedSppDevice matches
        // m_printer.
        tv_PrinterNew.setText("正在搜索" + m_printer);

        dlg = new Dialog(context, R.style.RoundCornerDialog);
        dlg.setContentView(v);
        Window w = dlg.getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.x = 0;
            lp.y = 0;
            // Fixed width of 1024 pixels with wrapped height; alpha 0.89 leaves the dialog
            // slightly see-through.
            lp.width = 1024;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 0.89f;
            w.setAttributes(lp);
        }

        dlg.show();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        // Back or outside-touch cancels go through Hide, so the receiver is released and the
        // monitor resumed just as with the close icon.
        dlg.setOnCancelListener(dialogInterface -> Hide());

        registerBroadcastReceiver();

        //显示状态
        showSwitchStatus();

        //打开蓝牙适配器
        BluetoothUtils.Enable();

        //加载已配对的打印机
        loadBondedDevice();
        //开始搜索
        searchSPPdevices();
    }

    /**
     * Stops changeConnection from being entered again while its body runs.
     */
    private boolean bChangeClick = false;

    /**
     * Redraws the connection text and both switch icons from the helper and adapter state: teal
     * for connected or on, white otherwise. When Bluetooth is unsupported the adapter switch is
     * disabled and its icon is left unchanged.
     */
    private void showSwitchStatus()
    {
        //报告打印机的状态
        String _sp = IMJEditorPrintHelper.getInstance().getPrinterConnInfo();
        tv_Printer.setText(_sp);

        Bitmap showtext = IMJEditorPrintHelper.getInstance().isConnected() ? IMJBitmap.loadBmpFromResource(R.drawable.pcircle_teal) : IMJBitmap.loadBmpFromResource(R.drawable.pcircle_white);
        switch_open.setImageBitmap(showtext);

        if (!BluetoothUtils.Supported()) {
            switch_adapter.setEnabled(false);//不支持蓝牙
        } else {
            switch_adapter.setEnabled(true);
            Bitmap sh2 = BluetoothUtils.isEnabled() ? IMJBitmap.loadBmpFromResource(R.drawable.pcircle_teal) : IMJBitmap.loadBmpFromResource(R.drawable.pcircle_white);
            switch_adapter.setImageBitmap(sh2);
        }
    }

    private void changeBluetooth() {
        // Example: with the last accepted press at 5000 ms, a press at 5600 returns here and one
        // at 6100 proceeds and becomes the new mark.
        if (System.currentTimeMillis() - lastBluePressTime < 1000) return;
        lastBluePressTime = System.currentTimeMillis();
        //开关蓝牙
        BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();
        if (b != null) {
            // Any state other than STATE_ON, including turning on or off, takes the open path with
            // request code 201.
            if (b.getState() != BluetoothAdapter.STATE_ON)
            {
                BluetoothUtils.bluetoothAdapterOpen(m_context, 201);
            }else {
                BluetoothUtils.Disable();
            }
        }

        //报告状态
        showSwitchStatus();
    }

    private void changeConnection() {
        if(bChangeClick) {
            IMJToast.show("正在处理中");
            return;
        }
        bChangeClick = true;
        //更改打印机联接状态
        if (IMJEditorPrintHelper.getPrintProc().isConnected()) {
            //关闭联接
            IMJToast.show("正在关闭打印机");
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        } else {
            //创建联接
            SyncOpenPrinter();
        }
        bChangeClick = false;
    }

    /**
     * The connection runs on a new worker thread, so this returns at once and the outcome arrives
     * later by toast.
     */
    private void SyncOpenPrinter() {
        if(m_doconnecting) {
            IMJToast.show("正在联接中!");
            return;
        }
        m_doconnecting = true;
        // With no printer stored (NOPRINTER) the worker first asks the processor to select one and
        // then opens it; otherwise it opens the stored device and posts message 0 to refresh the
        // icons, which the first path does not post.
        if(IMJEditorPrintHelper.getInstance().getDevice().getType()==PrinterType.NOPRINTER) {
            new Thread(() -> {m_doconnecting = true;
                //采用SPP的方式
                Clog.v("选择SPP打印机");
                PrinterType pt = IMJEditorPrintHelper.getPrintProc().selectPrinter("", true);
                //检测打印机是否选择成功
                if (!SupportedPrinters.isPrinter(pt)) {
                    IMJToast.show("未选择打印机：" + pt.toString());
                    m_doconnecting = false;
                    return;
                }
                Clog.v("连接打印机");
                PrintResult ir = IMJEditorPrintHelper.getPrintProc().openPrinter();
                if (ir != PrintResult.IsOK) IMJToast.show("打印机联接未成功");
                else IMJToast.show("打印机联接成功");
                m_doconnecting = false;
            }).start();
        }else {
            new Thread(() -> {m_doconnecting = true;
                Clog.v("同步联接");
                PrinterDevice pt = IMJEditorPrintHelper.getInstance().getDevice();
                PrintResult ir = IMJEditorPrintHelper.getPrintProc().openPrinter(pt);
                if (ir != PrintResult.IsOK) IMJToast.show("打印机联接未成功");
                else IMJToast.show("打印机联接成功");

                // The worker thread must not touch the views, so the refresh goes through the
                // handler, whose handleMessage calls showSwitchStatus.
                mOnSelected.sendEmptyMessage(0);
                m_doconnecting = false;
            }).start();
        }
    }

    /**
     * what 0 only refreshes the status; any other what is taken as a printer change carrying a
     * PrinterDevice in obj.
     */
    private Handler mOnSelected = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //报告状态就行
                showSwitchStatus();
            } else {
                PrinterDevice dev = (PrinterDevice)msg.obj;
                // A new PrinterDevice is built from the name, address and address type, so the
                // helper is given its own object rather than the one carried in the message.
                dev = new PrinterDevice(dev.getName(), dev.getAddr(), dev.getAddressType());
                Clog.v("更换打印机" + dev.getName());
                // Any open connection is closed before switching, so it is not left open on the
                // old printer.
                if (IMJEditorPrintHelper.getPrintProc().isConnected()) IMJEditorPrintHelper.getPrintProc().closePrinter();

                //告知服务，我们换了打印机
                IMJEditorPrintHelper.getInstance().getDevice().assign(dev);
                IMJEditorPrintHelper.getPrintProc().setPrinter(dev);
                IMJEditorPrintHelper.getInstance();
                IMJEditorPrintHelper.sendBroadcastNewName(dev.getName());
            }
        }
    };

    //BLE部分
    private BleHelper share;

    List<BeanPrinter> mData = null;
    private BeanPrinter.IMJPrinterAdapter listAdapter;
    /**
     * One counter shared by every BLE address, used by deviceFound to throttle updates for devices
     * already listed.
     */
    int theSameCount;

    //列表项目的点击
    private AdapterView.OnItemClickListener onItemClicker = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            BluetoothUtils.cancelDiscovery();
            BeanPrinter t = (BeanPrinter)((ListView)adapterView).getItemAtPosition(i);
            PrinterDevice prndev = new PrinterDevice(t.name, t.address, AddressType.SPP);
            Clog.v("选择=" + prndev.toString());
            if(mOnSelected != null) {
                Message msg = new Message();
                msg.what = MSG_CHANGEPRINTER;
                msg.obj = prndev;
                mOnSelected.sendMessage(msg);
            }
        }
    };

    //报告当前的打印机的状态
    public void onSetStatus(PrinterStatus st, final Object stinfo) {
    }

    public void onSetProgress(PrintProgress prog, Object proinfo) {

    }
    //各种设置结果的报告
    public void onSetRespond(PrinterRespond res, final Object devinfo) {
        if(res == null) return;
        IMJEditorPrintHelper.getInstance();
        //这里处理设置结果
        switch (res) {
            case NAME: {
                //我们根据全局变量;
                String _sp = IMJEditorPrintHelper.getInstance().getPrinterConnInfo();
                tv_Printer.setText(_sp);
                showSwitchStatus();
                break;
            }
            default:
        }
    }

    //报告当前的打印机联接的状态
    public void onSetConnStatus(PrinterDevice dev, PrinterConnStatus conn) {
        //我们根据全局变量;
        String _sp = IMJEditorPrintHelper.getInstance().getPrinterConnInfo();
        tv_Printer.setText(_sp);

        showSwitchStatus();
    }

    /**
     * Static registration count and the context used for it: register returns while the count is
     * non-zero, and unregister only acts when it is positive and uses the stored context, even if
     * m_context has changed.
     */
    private static int ccReg = 0;
    private static Context regContext = null;

    private void registerBroadcastReceiver()
    {
        if(ccReg!=0) return;
        IntentFilter fi = new IntentFilter();
        fi.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
        fi.addAction("com.selrabex.imjlib.imjhelper.printer.status");
        fi.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
        fi.addAction("com.selrabex.imjlib.imjhelper.printer.progress");
        fi.addAction("com.selrabex.imjyinid.adapterstatus");
        fi.addAction(BluetoothDevice.ACTION_FOUND);

        // Printer-helper actions carry a parcelable "dev", an int "value" holding an enum index
        // and a string "obj"; the adapter-status action carries only "value".
        printerBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.selrabex.imjlib.imjhelper.printer.connection".equals(action)) {
                    PrinterDevice dev = intent.getParcelableExtra("dev");
                    PrinterConnStatus value = enumExtra(intent, PrinterConnStatus.values());
                    if (value == null) return;
                    onSetConnStatus(dev, value);
                } else if ("com.selrabex.imjlib.imjhelper.printer.status".equals(action)) {
                    PrinterDevice dev = intent.getParcelableExtra("dev");
                    PrinterStatus value = enumExtra(intent, PrinterStatus.values());
                    if (value == null) return;
                    String result = intent.getStringExtra("obj");
                    onSetStatus(value, result);
                } else if ("com.selrabex.imjlib.imjhelper.printer.respond".equals(action)) {
                    PrinterDevice dev = intent.getParcelableExtra("dev");
                    PrinterRespond value = enumExtra(intent, PrinterRespond.values());
                    String result = intent.getStringExtra("obj");
                    onSetRespond(value, result);
                } else if ("com.selrabex.imjlib.imjhelper.printer.progress".equals(action)) {
                        PrinterDevice dev = intent.getParcelableExtra("dev");
                        PrintProgress value = enumExtra(intent, PrintProgress.values());
                        if (value == null) return;
                        String result = intent.getStringExtra("obj");
                        onSetProgress(value, result);
                }
                else if ("com.selrabex.imjyinid.adapterstatus".equals(action)) {
                    AdapterStatus value = enumExtra(intent, AdapterStatus.values());
                    if (value == null) return;
                    switch (value) {
                        // The two in-progress states only show a toast; the enabled and disabled
                        // states also hide the waiting dialog and redraw the switches.
                        case AdapterEnabling: {
                            IMJToast.show("--UU蓝牙正在打开中");
                            break;
                        }
                        case AdapterEnabled: {
                            Clog.v("UUUUUUU----- 蓝夜适配器打开了！！");
                            IMJToast.show("蓝牙被打开了");
                            showSwitchStatus();
                            DialogWaiting.Hide();
                            break;
                        }
                        case AdapterDisabling: {
                            IMJToast.show("--蓝牙正在关闭中");
                            break;
                        }
                        case AdapterDisabled: {
                            Clog.v("UUUUUUU----- 蓝夜适配器关闭了！！");
                            IMJToast.show("--蓝牙被关闭");
                            DialogWaiting.Hide();
                            showSwitchStatus();
                            break;
                        }
                        default: break;
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    doFindedSppDevice(intent);
                }
            }
        };


        //注册广播的信息
        try {
            m_context.registerReceiver(printerBroadcastReceiver, fi);
        } catch (Exception e) {
            Clog.v("打印设置：注册打印机服务，发生故障" + e.getMessage());
        }
        ccReg++;
        regContext = m_context;
        Clog.v("注册打印机设置广播服务");
    }

    static BroadcastReceiver printerBroadcastReceiver;

    /**
     * Reads the "value" extra as an index into values; a missing extra defaults to 0, the first
     * constant. Example: with four constants, 2 gives the third and 4 or -1 gives null.
     */
    private static <T> T enumExtra(Intent intent, T[] values) {
        int i = intent.getIntExtra("value", 0);
        return (i >= 0 && i < values.length) ? values[i] : null;
    }

    private void unregisterBroadcastReceiver()
    {
        if(ccReg>0) {
            regContext.unregisterReceiver(printerBroadcastReceiver);
            Clog.v("注销打印机设置广播服务");
            ccReg--;
        }
    }

    /**
     * Looks for a bonded printer whose name equals m_printer exactly and shows its address, but
     * neither selects it nor stops discovery; if several match, the last one's address stays
     * shown. It returns true whatever it finds.
     */
    private boolean loadBondedDevice() {
        List<BeanPrinter> mdev = BluetoothUtils.<BeanPrinter>getBondedPrinters();
        for(int i=0;i<mdev.size();i++) {
            BeanPrinter n = mdev.get(i);
            if (n.name.equals(m_printer)) { tv_PrinterNew.setText("已找到" + m_printer + "-->" + n.address); }
        }
        return true;
    }

    private void searchSPPdevices() {
        Clog.v("............开始搜索SPP");
        // Discovery is restarted only if the adapter reports enabled at this moment; otherwise
        // this call searches nothing.
        if(BluetoothUtils.isEnabled()) { BluetoothUtils.restartDiscovery(); }
    }

    private void doFindedSppDevice(Intent intent) {
        Clog.v("............搜素到SPP");
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        //防止找不到的
        if (null == device) { return; }
        String PrinterName = device.getName();
        if (null == PrinterName) { return; }
        //不处理LE设备
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) { return; }

        Clog.v("............搜素到PP" + PrinterName);
        //先看看是不是需要查找的设备
        if (PrinterName.equals(m_printer)) {
            tv_PrinterNew.setText("已找到" + m_printer + "-->" + device.getAddress());
            // Discovery is cancelled before the selection is posted.
            BluetoothUtils.cancelDiscovery();
            //选择找到的打印机
            PrinterDevice prndev = new PrinterDevice(PrinterName, device.getAddress(), AddressType.SPP);
            if(mOnSelected != null) {
                Message msg = new Message();
                msg.what = MSG_CHANGEPRINTER;
                msg.obj = prndev;
                mOnSelected.sendMessage(msg);
                // Hide() dismisses the dialog, releases the receiver and resumes the monitor, so a
                // later show() builds a new dialog.
                Hide();
            }
        }
    }

    //搜索BLE设备
    private void searchBleDevice() {
        // The helper is fetched once and kept; the callback is attached before the scan starts.
        if (share == null) share = BleHelper.getInstance();
        setBLECallBack();
        share.searchStart();
    }

    private void setBLECallBack() {
        // API 21 and later use ScanCallback, API 18 to 20 use LeScanCallback, and older versions
        // get no callback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            share.scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    final BluetoothDevice device = result.getDevice();
                    final int new_rssi = result.getRssi();
                    deviceFound(device, new_rssi);
                }
            };

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            share.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {
                    deviceFound(device, rssi);
                }
            };
        }
    }
    private void deviceFound(final BluetoothDevice device, final int rssi) {
        // Example: when the shared counter is at 30, the next repeat sighting of any listed
        // address raises it to 31, which is above 30, so it resets to 0 and updates that device
        // once. Sightings of different listed devices add to the same count.
        if (share.bleDevicelist.size() > 0 && share.bleDeviceaddrs.contains(device.getAddress())) {
            //每重复30次才更新一次信号
            theSameCount++;
            if (theSameCount > 30) {
                theSameCount = 0;
                // The index is looked up on the scan thread before posting, so the UI runnable
                // updates the entry at that position.
                final int index = share.bleDeviceaddrs.indexOf(device.getAddress());
                m_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        share.bleDevicelist.get(index).setDetail(device, rssi);
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // A new address is added on the UI thread to the helper's device list and as a
            // name/address entry in mData before the list is refreshed.
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrinterDevice nedev = new PrinterDevice(device, rssi);
                    share.addDevice(nedev);
                    //假定不存在，再添加
                    //显示文本
                    BeanPrinter n = new BeanPrinter();
                    n.name = device.getName();
                    n.address = device.getAddress();
                    mData.add(n);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
