/*
 * Routes printer events between the printer library and the UI. The static mIMJPrinterCallback
 * posts connection, state, response and progress events to mHandler, updates the shared device
 * records in IMJEditorPrintHelper and rebroadcasts each through the activity under the action
 * strings, with the enum's ordinal as "value". onReceive handles the app's own broadcasts, and a
 * connect request goes through doProcessBLUEPRINTER__CONNECT. There the target becomes the
 * high-level device, an UNKNOWN or T20 type is first probed for 700 ms on its own Looper thread,
 * and the result picks doT10Connect or doT20Connect.
 */
package com.selrabex.imjyinid.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;
import com.selrabex.imjlib.imjprintutils.IMJTestStatusCallback;
import com.selrabex.imjyinid.R;

/*
 * 接收广播
 */
public class IMJBroadcastCommonReceiver extends BroadcastReceiver {
    private static final String Tag = "IMJ";
    public static final String BROADCAST_GOTOACTIVITY = "com.selrabex.imjyinid.gotoactivity";
    public static final String BORADCAST_ADAPTERSTATUS = "com.selrabex.imjyinid.adapterstatus";
    public static final String BORADCAST_REFRESH_PAGE = "com.selrabex.imjyinid.refreshpage"; // 刷新界面
    public static final String BORADCAST_MODELLIST_CHANGE = "com.selrabex.imjyinid.labelschange"; // 模板列表变化
    public static final String BROADCAST_RECVNETMSG = "com.selrabex.imjyinid.recvnetworkmsg";  //接收到网络消息

    public static final String BROADCAST_BLUEPRINTER_CONNECT = "com.selrabex.imjyinid.BLUEPRINTER_CONNECT";  // 请求蓝牙连接
    public static final String BROADCAST_BLUEPRINTER_DISCONNECT = "com.selrabex.imjyinid.BLUEPRINTER_DISCONNECT";
    public final static String actionAdapterStatus = "com.selrabex.imjyinid.adapter.status";
    public final static String actionPrinterStatus = "com.selrabex.imjlib.imjhelper.printer.status";
    public final static String actionPrinterRespond = "com.selrabex.imjlib.imjhelper.printer.respond";
    public final static String actionPrinterProgress = "com.selrabex.imjlib.imjhelper.printer.progress";
    public final static String actionPrinterConnection = "com.selrabex.imjlib.imjhelper.printer.connection";
    public final static String actionPrinterSetting = "com.selrabex.imjyinid.BLUEPRINTER_SETTING";  // 请求设置打印机

    public final static String actionPermitBluetooth = "com.selrabex.imjlib.permitbluetooth";
    public final static String actionPermitStorage = "com.selrabex.imjlib.permitstorage";
    public final static String actionImportImageValue = "com.selrabex.imjyinid.importimage";  // 导入图片
    public final static String actionImportStringValue = "com.selrabex.imjyinid.importstring"; // 导入字串
    public final static String actionApkVersion = "com.selrabex.imjyinid.version";
    public final static String actionAssetUpdated = "com.selrabex.imjyinid.asset"; // ASSET更新

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initializes this class; everything posted in this class runs there.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Shared with IMJBroadcastBluetoothReceiver. Methods that post to mHandler can be called from
     * any thread, while the others do their work on the caller's thread.
     */
    public static final IIMJPrinterCallback mIMJPrinterCallback = new IIMJPrinterCallback() {

        @Override
        public void onConnStateChange(final PrinterDevice addr, final PrinterConnStatus connstatus,
                                      final Object reason) {
            Clog.V(Tag, "onConnStateChange：" + connstatus.toString());
            mHandler.post(() -> {
                // Builds a log text such as the device description, then "Disconnected", then
                // ":无法联接"; an empty reason adds nothing, so there is no trailing colon.
                String desp = (addr != null) ? "" + addr.getDesp() : "";
                desp += connstatus.toString();
                if (reason != null) {
                    String s = reason.toString();
                    if (s.length() > 0)
                        desp += ":" + s;
                }
                // Read before setConnStatus below, and sent as "dev" in the broadcast.
                PrinterDevice origindev = IMJEditorPrintHelper.getPrintProc().getPrinter();  // 底层设备参数
                Clog.V(Tag, "onConnStateChange：设备参数=" + desp + ",原底层设备=" + origindev.toString());
                switch (connstatus) {
                    case Disconnected:
                        DialogWaiting.Hide();
                        break;

                    // Both connected states hide the waiting dialog, ask the printer for its
                    // status when one exists, and copy the reported device into the high-level
                    // record.
                    case Connected:
                    case Connected2: {
                        DialogWaiting.Hide();
                        IMJToast.show(R.string.printerconnectsuccess);
                        if (IMJEditorPrintHelper.getPrintProc().m_printer != null)
                            IMJEditorPrintHelper.getPrintProc().m_printer.QueryStatus();
                        if (addr != null) {
                            IMJEditorPrintHelper.getInstance().getDevice().assign(addr);
                        }
                        break;
                    }
                }
                // Runs for every status, including those with no case above, so both the
                // high-level and low-level records hold the last reported connection state.
                IMJEditorPrintHelper.getInstance().getDevice().setConnStatus(connstatus);
                IMJEditorPrintHelper.getPrintProc().getPrinter().setConnStatus(connstatus);
                IMJEditorPrintHelper._showPrinterStatus();   // 界面上显示指示

                // 广播出去给UI接收
                Intent intent = new Intent(actionPrinterConnection);
                // Receivers get the ordinal, not the enum, and must map it back with
                // PrinterConnStatus.values(); reordering that enum changes what is sent. "name" is
                // added only when there is a reason.
                intent.putExtra("value", connstatus.ordinal());
                if (reason != null)
                    intent.putExtra("name", reason.toString());
                intent.putExtra("dev", origindev);
                // Sent through the activity kept in IMJEditorPrintHelper, so theActivity must be
                // set before any event arrives.
                IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(intent);

            });
        }

        @Override
        public void onPrinterStateChange(final PrinterDevice addr, final PrinterStatus status,
                                         final Object obj) {
            mHandler.post(() -> {
                String desp = "";
                if (addr != null)
                    desp += addr.toString();
                // A null status leaves the stored state unchanged; the high-level record is
                // updated even when addr is null.
                if (status != null) {
                    desp += "状态:" + status.getStatusText();
                    IMJEditorPrintHelper.getInstance().getDevice().setstatus(status);
                }

                PrinterDevice origindev = IMJEditorPrintHelper.getPrintProc().getPrinter();  // 底层设备参数
                PrinterDevice mydev = IMJEditorPrintHelper.getInstance().getDevice();  // 高层设备参数
                Clog.V(Tag, "OnPrinterStatusChange:" + desp + ",底层=" + origindev.toString() + ",高层=" + mydev.toString());
                // The broadcast needs both values, and obj becomes an empty string when null.
                if ((addr != null) && (status != null)) {
                    Intent intent = new Intent(actionPrinterStatus);
                    intent.putExtra("value", status.ordinal());
                    intent.putExtra("obj", obj != null ? obj.toString() : "");
                    IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(intent);
                }

            });
        }

        @Override
        public void onPrinterRespond(final PrinterDevice addr, final PrinterRespond rspcode,
                                     final Object desp) {
            mHandler.post(() -> {
                // Values from a response without a device are stored on the high-level device
                // record instead.
                PrinterDevice myPrinter = (addr == null) ? IMJEditorPrintHelper.getInstance().getDevice() : addr;
                String respond = (addr != null) ? addr.toString() : "";
                // 根据应答数据判断是什么类型
                if (rspcode != null) {
                    switch (rspcode) {
                        case BATTERY:
                            respond += "电量：" + desp.toString();
                            // BATTERY expects integer text: desp "85" sets the battery to 85.
                            // Other text makes Integer.parseInt throw NumberFormatException inside
                            // the posted task.
                            myPrinter.setbattery(Integer.parseInt(desp.toString()));
                            break;
                        case BUFFERENOUGH:
                            respond += "缓存够否:" + desp.toString();
                            break;
                        case BUFFERSIZE:
                            respond += "缓存数:" + desp.toString();
                            break;
                        case STYLE:
                            respond += "打印机型号：" + desp.toString();
                            break;
                        case GAPTYPE:
                            respond += "纸张类型:" + desp.toString();
                            break;
                        case DATASIZE:
                            respond += "打印字节数:" + desp.toString();
                            break;
                        case DENSITY:
                            respond += "浓度:" + desp.toString();
                            break;
                        case SPEED:
                            respond += "速度:" + desp.toString();
                            break;
                        case QUALITY:
                            respond += "打印质量:" + desp.toString();
                            break;
                        case CANCELED:
                            respond += "打印取消:" + desp.toString();
                            break;
                        case ACK:
                            respond += "ACK应答:" + desp.toString();
                            break;
                        case VERSION:
                            respond += "版本:" + desp.toString();
                            myPrinter.setVersion(desp.toString());
                            break;
                        default:
                            break;
                    }
                }
                Clog.v(respond);
                // Only responses with a device are broadcast, while BATTERY and VERSION are stored
                // either way.
                if ((addr != null) && (rspcode != null)) {
                    Intent intent = new Intent(actionPrinterRespond);
                    intent.putExtra("value", rspcode.ordinal());
                    intent.putExtra("obj", desp != null ? desp.toString() : "");
                    IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(intent);
                }
            });
        }

        @Override
        public void onPrintProgress(final PrinterDevice addr, Bitmap bmp, final PrintProgress code,
                                    final Object desp) {
            mHandler.post(() -> {
                String desc = "";
                if (addr != null)
                    desc += addr.getDesp();
                if (code != null) {
                    desc += code.toString();
                }

                Clog.v("KBR:OnPrintProgress" + ((desp == null) ? desc : desc + ":" + desp.toString()));
                // 打印页数进度指示
                if (code == PrintProgress.PrintPageSuccess) {
                    // Page success is broadcast even without a device: desp 3 becomes "3" and then
                    // page index 3 for the progress dialog, which is updated after the broadcast
                    // is sent.
                    int pageidx = IMJString.parseStringToInt(String.valueOf(desp));
                    Clog.v("广播打印进度");
                    Intent intent = new Intent(actionPrinterProgress);
                    intent.putExtra("value", code.ordinal());
                    if (desp != null)
                        intent.putExtra("obj", desp.toString());
                    IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(intent);
                    DialogPrintProgress.getInstance().setSuccessPage(pageidx);
                } else if ((addr != null) && (code != null)) {
                    Intent intent = new Intent(actionPrinterProgress);
                    intent.putExtra("value", code.ordinal());
                    if (desp != null)
                        intent.putExtra("obj", desp.toString());
                    IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(intent);
                }
            });
        }

        @Override
        public void onPrinterParamChanged(PrinterDevice addr, PrinterParam param, PrinterParam newparam) {
            // Not posted; only logs on the caller's thread, and both params must be non-null for
            // toString.
            Clog.v("打印机-参数改变了:" + param.toString() + "->" + newparam.toString());
        }

        @Override
        public void onPrinterDiscovery(PrinterDevice printer) {
            Clog.v("打印机-发现：" + printer.toString());
            String address = printer.getAddr();
            // Each discovered printer triggers a connect request, with the address type fixed to
            // SPP.
            IMJEditorPrintHelper.sendBroadcastConnect(printer.getName(), address, AddressType.SPP);   // 缺省为SPP
        }

        @Override
        public void onSetParamProgress(PrinterDevice addr, IIMJApiMachine.GeneralProgress progress) {

        }

        @Override
        public void onBondProgress(final PrinterDevice addr, final IIMJApiMachine.GeneralProgress code) {
            Clog.v("蓝牙-配对变化:" + addr.toString() + "->" + code.toString());
        }

        @Override
        public void onAdapterProgress(final AdapterStatus status, final Object optional) {
            Clog.v("蓝牙-适配器变化：【" + status + "】");
            // Not posted; this runs on the caller's thread, the printer machine's work thread.
            IMJEditorPrintHelper.sendBroadcastBluetoothAdapterStatus(status);
            // Enabling the adapter is only logged; no reconnect starts here.
            if (status == AdapterStatus.AdapterEnabled)
                Clog.v("去联接？");
        }

        @Override
        public void onDeviceDiscovery(IIMJApiMachine.GeneralProgress code, Object obj) {
            String ability = (obj == null) ? "所有" : obj.toString();
            Clog.v("蓝牙-设备发现：" + code + "->" + ability);
            // Only Info progress is treated as carrying a PrinterDevice, so the cast is limited to
            // that code.
            if ((obj != null) && (code == IIMJApiMachine.GeneralProgress.Info)) {
                Clog.v("打印机" + ((PrinterDevice) obj).getName());
            }
        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null)
            return;
        Clog.v("接收广播消息:" + action);

        // Maps the action to a step number, -1 for unknown actions; only step 1 leads to work in
        // the switch below, and the other actions are only logged.
        int step = -1;
        switch (action) {
            case BORADCAST_ADAPTERSTATUS:
                step = 0;
                break;
            case BROADCAST_BLUEPRINTER_CONNECT:
                step = 1;
                break;
            case BROADCAST_BLUEPRINTER_DISCONNECT:
                step = 2;
                break;
            case BROADCAST_RECVNETMSG:
                step = 3;
                break;
            case BROADCAST_GOTOACTIVITY:
                step = 4;
                break;
            case BORADCAST_REFRESH_PAGE:
                step = 5;
        }

        switch (step) {
            case 1:
                doProcessBLUEPRINTER__CONNECT(context, intent);
        }


    }


    private void doProcessBLUEPRINTER__CONNECT(Context context, Intent intent) {
        // The waiting dialog stays up through probing and connecting; onConnStateChange hides it
        // on Connected, Connected2 or Disconnected, including the Disconnected that doT10Connect
        // reports on failure.
        DialogWaiting.Show(context.getString(R.string.printerconnecting), IMJApplication.getCurrentActivity(), true);
        String deviceName = intent.getStringExtra("device");
        String deviceAddr = intent.getStringExtra("address");
        // The "type" extra is an index into AddressType.values(). Zero, negatives and values at or
        // past the array length fall back to SPP; with three values, 2 selects values[2] and 3
        // gives SPP.
        int addresstype = intent.getIntExtra("type", 0);
        AddressType[] addressTypes = AddressType.values();
        AddressType type = (addresstype <= 0 || addresstype >= addressTypes.length) ? AddressType.SPP : addressTypes[addresstype];
        PrinterDevice printer = new PrinterDevice(deviceName, deviceAddr, type);
        printer.checkType();
        // 先保存在高层设备里
        IMJEditorPrintHelper.getInstance().getDevice().assign(printer);
        Clog.v("试图连接[" + printer.getDesp() + "]");
        // The type is read back from the high-level record after assign; only UNKNOWN and T20 are
        // probed, so a saved T20 is checked again.
        PrinterType printertype = IMJEditorPrintHelper.getInstance().getDevice().getType();
        // 先讨论机型：未知或T20时先试探连接以确定机型
        if ((printertype == PrinterType.UNKNOWN) || (printertype == PrinterType.T20)) {
            // 尝试联接
            new Thread(new Runnable() {
                // Starts as T10 and becomes T20 only if the probe's test callback reports a
                // printer state; it is written by that callback and read after the loop ends.
                PrinterType printtype = PrinterType.T10;

                @Override
                public void run() {
                    // The probe thread gets its own Looper so that Looper.loop() below can hold it
                    // until the delayed task quits that Looper.
                    Looper.prepare();
                    final Looper probeLooper = Looper.myLooper();
                    IMJPrintProcSync procsnc = new IMJPrintProcSync(IMJEditorPrintHelper.getInstance().theActivity, new IMJTestStatusCallback() {

                        @Override
                        public void onPrinterStateChange(PrinterDevice addr, PrinterStatus status, Object obj) {
                            printtype = PrinterType.T20;
                        }
                    });
                    procsnc.setPrinter(printer);
                    // QueryStatus is sent only when openPrinter returns IsOK, so a printer that
                    // cannot be opened stays T10.
                    if (procsnc.openPrinter() == PrintResult.IsOK)
                        procsnc.m_printer.QueryStatus();
                    // After 700 ms on mHandler's thread: store the detected type, close the probe
                    // connection if it is open, and end the probe loop. quitSafely still handles
                    // messages already due before the loop stops.
                    mHandler.postDelayed(() -> {
                        IMJEditorPrintHelper.getInstance().getDevice().setType(printtype);
                        // 关闭试图联接
                        if (procsnc.isConnected()) // 已经联接
                            procsnc.closePrinter();

                        // mHandler runs this on the main thread: quit the probe's own loop
                        probeLooper.quitSafely();
                    }, 700);

                    // Blocks this thread until the delayed task quits the loop; only then is
                    // printtype read to choose the connect path.
                    Looper.loop();
                    Clog.v("After CHECK");
                    if (printtype == PrinterType.T10)
                        doT10Connect(printer);
                    else
                        doT20Connect(printer);

                }
            }).start();

        } else
            // 已经确定T10或T20
            if (printertype == PrinterType.T10)
                doT10Connect(printer);
            else
                doT20Connect(printer);

    }

    // 延时进行联接
    private void doT10Connect(final PrinterDevice printer) {
        // Waits 500 ms on mHandler's thread, drops any current machine connection, then connects;
        // a false return from do_connect is reported as Disconnected with a reason, which hides
        // the dialog and broadcasts the failure.
        mHandler.postDelayed(() -> {
            IIMJApiMachine.Factory.getInstance().do_disconnect();
            if (!IIMJApiMachine.Factory.getInstance().do_connect(printer)) {
                Clog.v("T10类打印机无法联接");
                mIMJPrinterCallback.onConnStateChange(printer, PrinterConnStatus.Disconnected, "无法联接");

            }
        }, 500);
    }

    /**
     * Opens the printer on a new thread, so neither the main thread nor the probe thread waits on
     * openPrinter.
     */
    private void doT20Connect(final PrinterDevice printer) {
        // 在线程中进行联接
        new Thread(() -> {
            Clog.v("BEFORE doT20Connect");
            // Uses the shared print proc from IMJEditorPrintHelper, the one whose printer
            // onConnStateChange reads, not a private instance like the probe's.
            IMJPrintProcSync procsnc = IMJEditorPrintHelper.getPrintProc();
            procsnc.setPrinter(printer);
            Clog.v("doT20Connect" + printer.toString());
            procsnc.openPrinter();

            Clog.v("AFTER doT20Connect");
        }).start();
    }
}
