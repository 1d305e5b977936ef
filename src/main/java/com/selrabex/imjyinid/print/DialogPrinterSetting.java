/*
 * A bottom-docked dialog that lets the user find, pick, connect, disconnect and tune a label
 * printer over classic Bluetooth, BLE, Wi-Fi or USB. show() makes a fresh instance, and Show
 * inflates the layout, routes every button through one click listener, fills the labels from the
 * cached device and settings in IMJEditorPrintHelper, then registers a broadcast receiver. Two
 * device lists, listSPP for classic and listBLE for LE, feed one adapter that changePage swaps. A
 * tapped row goes through doSelectPrinter, which either starts a scan or posts MSG_CHANGEPRINTER
 * to the main-thread handler, and the handler swaps the printer and connects on a worker thread.
 * Printer replies and adapter changes come back as broadcasts, are decoded by enumAt and refresh
 * the labels through the onSet* methods; the static dlg and ccReg keep a single dialog and a
 * single receiver registration across instances.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.BeanPrinter;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinter;
import com.selrabex.imjlib.imjcommon.device.BleGattService;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionBluetoothAll;
import com.selrabex.imjlib.imjpermission.IMJPermissionBluetoothAllCallBack;
import com.selrabex.imjlib.imjpermission.IMJPermissionBluetoothBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionBluetoothBaseCallBack;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogDeviceUsbSelect;
import com.selrabex.imjyinid.dialog.DialogDeviceWifi;
import com.selrabex.imjyinid.dialog.DialogEditNum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于搜索、连接、设置打印机
 */
public class DialogPrinterSetting {
    /**
     * IMJIni key holding the last shown page index (0 classic, 1 BLE, 2 Wi-Fi). Show reads it with
     * a default of 0 and Hide writes it back.
     */
    private static final String CURRENTPAGE = "CURRENTPRINTERCATEGORY";
    /**
     * m_handler checks only for MSG_REFRESH; any other what, this one included, is handled as a
     * printer change whose PrinterDevice travels in msg.obj.
     */
    private static final int MSG_CHANGEPRINTER = 1;
    private static final int MSG_REFRESH = 2;

    /**
     * Count of live receiver registrations. It is static so a second instance sees an earlier
     * registration: registerBroadcastReceiver does nothing unless it is 0 and increments it only
     * when registration succeeds, and unregisterBroadcastReceiver decrements it only while it is
     * above 0.
     */
    private static int ccReg = 0;
    /**
     * Static so show() can spot an open dialog from any instance and refuse to open another; Hide
     * dismisses it and sets it back to null.
     */
    private static Dialog dlg = null;
    private TextView tvStartSearch;//开始搜索
    private TextView tvMsg;
    private TextView tv_Printer;//第一个打印机的状态
    private TextView tv_status;
    private TextView tv_battery;
    private TextView tv_name;
    private TextView tv_style;
    private TextView tv_version;
    private TextView tv_datasize;
    private TextView tv_buffersize;
    private TextView tv_bufferenough;
    private TextView tv_canceled;
    private TextView tv_ack;
    /**
     * Context the receiver was registered with, kept so that unregistering goes through the same
     * Context later.
     */
    private WeakReference<Context> regContext;
    private ImageView iv_searching;
    private Button iv_closeprinter;
    private LinearLayout ll_base;
    private LinearLayout ll_extend;
    /**
     * True while a connect attempt runs. SyncOpenPrinter returns early while it is set, and the
     * MSG_REFRESH handler uses it to disable the printer label and turn it red.
     */
    private boolean m_doconnecting = false;
    private DialogPrinterAdapter printerAdapter;
    private RecyclerView pr_recycleview;
    /**
     * Instance field, so each newly shown dialog starts with the detail panels hidden until
     * iv_config is tapped.
     */
    private boolean bShowDetail = false;
    private Activity m_context;
    private Button btn_upgrade;
    private ProgressBar progressBarA;
    private BleHelper bleHelper;
    /**
     * Set only after a classic discovery is started, and cleared by stopAllSearch. startSearchSPP
     * returns early while it is true, and the search button uses it to choose between stopping and
     * starting.
     */
    private boolean isSearchingSpp;
    /**
     * BLE counterpart of isSearchingSpp. Each search start stops the other kind of scan first, so
     * at most one of the two flags is normally true.
     */
    private boolean isSearchingBle;
    private Animation rotateAnimation;

    //参数设置
    private Button btnPrintQuality;
    /**
     * Parameter buttons whose text shows the current setting. Each selector rewrites its button
     * after a choice, and onSetRespond rewrites them when the printer reports the value.
     */
    private Button btnGapType;
    private Button btnPrintDensity;
    private Button btnPrintSpeed;
    private Button btnBlePckSize;
    private Button btnPrintDelay;
    private static boolean haveExecd = false;
    /**
     * Static handle to the receiver. Every registerBroadcastReceiver call that passes the ccReg
     * guard replaces it, and unregister removes whichever receiver it holds at that moment.
     */
    static BroadcastReceiver printerBroadcastReceiver;

    /**
     * Returns without doing anything while a dialog is visible, so repeated taps cannot stack
     * dialogs. Otherwise a brand-new instance builds the views, which is why per-instance state
     * such as bShowDetail or the lists starts fresh each time.
     */
    public static void show(Activity context) {
        if (dlg != null && dlg.isShowing()) return;
        DialogPrinterSetting d = new DialogPrinterSetting();
        d.Show(context);
    }

    private void Hide() {

        // Teardown order: scans stop first so discovery does not outlive the dialog, then the
        // receiver is unregistered before the dialog is dismissed. Settings and the page are saved
        // after that, and the monitor thread is resumed last to balance the pauseThread call in
        // Show. The close button, the cancel listener and the scan-code button all reach this
        // method.
        stopAllSearch();
        if (dlg != null) {
            unregisterBroadcastReceiver();
            dlg.dismiss();
            dlg = null;
        }
        // Saves the print settings that the parameter buttons may have changed while the dialog
        // was open.
        IMJEditorPrintHelper.getInstance().saveIni();

        // Stored so the next Show opens on the same tab. Show always runs changePage before the
        // dialog can close, so iPage holds the page that was shown, not the initial -1.
        IMJIni.getInstance().setInt(CURRENTPAGE, iPage).commit();
        ThreadAutoMonitorPrinter.resumeThread();
    }

    private void Show(Activity context) {
        rotateAnimation = AnimationUtils.loadAnimation(context,
                R.anim.rotate);
        Clog.v("进入打印机设置。在其中要暂停打印机监控线程");
        // Paused so the background monitor does not talk to the printer while this dialog queries
        // it, connects or swaps devices. Every path that closes the dialog through Hide resumes
        // the thread.
        ThreadAutoMonitorPrinter.pauseThread();

        m_context = context;
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.dialog_printersetting, null);

        //按钮
        iv_searching = view.findViewById(R.id.iv_searching);//搜索按钮
        tvStartSearch = view.findViewById(R.id.tvStartSearch);//开始扫描
        tv_Printer = view.findViewById(R.id.tv_printer);
        tv_status = view.findViewById(R.id.tv_status);
        tv_battery = view.findViewById(R.id.tv_battery);
        tv_name = view.findViewById(R.id.tv_name);
        tv_style = view.findViewById(R.id.tv_style);
        tv_version = view.findViewById(R.id.tv_version);
        tv_datasize = view.findViewById(R.id.tv_datasize);
        tv_buffersize = view.findViewById(R.id.tv_buffersize);
        tv_bufferenough = view.findViewById(R.id.tv_bufferenough);
        tv_canceled = view.findViewById(R.id.tv_canceled);
        tv_ack = view.findViewById(R.id.tv_ack);
        iv_closeprinter = view.findViewById(R.id.iv_closeprinter);//关闭打印机
        // Hidden until showStatus finds a live connection, which happens at the end of Show
        // through initSwitchStatus.
        iv_closeprinter.setVisibility(View.GONE);
        iv_closeprinter.setOnClickListener(onClicker);
        tv_Printer.setOnClickListener(onClicker);
        IMJView.setOnclicker(view, R.id.iv_close_dialog, onClicker);//关闭窗口
        IMJView.setOnclicker(view, R.id.tvStartSearch, onClicker);//扫描
        IMJView.setOnclicker(view, R.id.iv_searching, onClicker);//搜索动画
        IMJView.setOnclicker(view, R.id.iv_config, onClicker);//配置机器
        IMJView.setOnclicker(view, R.id.img_spp, onClicker);//蓝牙经典
        IMJView.setOnclicker(view, R.id.img_ble, onClicker);//BLE
        IMJView.setOnclicker(view, R.id.img_scan, onClicker);//扫码
        IMJView.setOnclicker(view, R.id.img_wifi, onClicker);//WiFi打印机
        IMJView.setOnclicker(view, R.id.img_usb, onClicker);//USB打印机

        //--------------参数设置  --------------以下
        IMJView.setOnclicker(view, R.id.iv_search, onClicker);
        // The return value of setOnclicker is cast to Button, so each of these ids must be a
        // Button in dialog_printersetting or the cast throws while the dialog is being built.
        btnPrintQuality = (Button) IMJView.setOnclicker(view, R.id.btn_printquality, onClicker);//打印质量
        btnGapType = (Button) IMJView.setOnclicker(view, R.id.btn_gaptype, onClicker);//纸张类型
        btnPrintDensity = (Button) IMJView.setOnclicker(view, R.id.btn_printdensity, onClicker);//打印浓度
        btnPrintSpeed = (Button) IMJView.setOnclicker(view, R.id.btn_printspeed, onClicker);//打印速度
        btnBlePckSize = (Button) IMJView.setOnclicker(view, R.id.btn_blepcksize, onClicker);//BLE包长
        btnPrintDelay = (Button) IMJView.setOnclicker(view, R.id.btn_printdelay, onClicker);//关机延迟

        IMJView.setOnclicker(view, R.id.btnGetBuffer, onClicker);//读缓冲区
        IMJView.setOnclicker(view, R.id.btnPrintCancel, onClicker);//取消当前打印

        IMJView.setOnclicker(view, R.id.btn_getVersion, onClicker);//查询版本
        IMJView.setOnclicker(view, R.id.btn_getStatus, onClicker);//查询状态
        IMJView.setOnclicker(view, R.id.btn_getParam, onClicker);//查询参数
        IMJView.setOnclicker(view, R.id.btn_getBattery, onClicker);//查询电量
        IMJView.setOnclicker(view, R.id.btn_setMtu, onClicker);//设置MTU
        IMJView.setOnclicker(view, R.id.btn_testConn, onClicker);//测试连接
        btn_upgrade = (Button) IMJView.setOnclicker(view, R.id.btn_upgrade, onClicker);//升级

        IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
        btnPrintQuality.setText(imj.getPrintQualityStr());
        btnPrintDensity.setText(imj.getPrintDensityStr());
        btnGapType.setText(imj.getGaptypeStr());
        btnPrintSpeed.setText(imj.getPrintSpeedStr());
        // Shows the packet size in use and, in brackets, the print delay, both read from BleHelper
        // statics. blePckSizeOnClick later rewrites this label with the values the user typed.
        btnBlePckSize.setText("BLE包长\n" + BleHelper.BLEPCKSIZEUSED + "(" + BleHelper.BLEPRINTDELAY + ")");
        showShutdown();


        // Seeded from the cached PrinterDevice so the panel shows something before any query
        // returns. onSetStatus and onSetRespond overwrite these labels as broadcasts arrive.
        tv_status.setText(imj.getDevice().getstatus().getStatusText());
        tv_battery.setText(String.valueOf(imj.getDevice().getbattery()));
        tv_name.setText(imj.getDevice().getName());
        tv_style.setText(imj.getDevice().getStyle());
        tv_version.setText(imj.getDevice().getVersion());

        ll_base = view.findViewById(R.id.ll_base);
        ll_extend = view.findViewById(R.id.ll_extend);
        tvMsg = view.findViewById(R.id.tvMsg);
        progressBarA = view.findViewById(R.id.progressBarA);
        // Detail panels follow bShowDetail, which is false on a new instance, so they start
        // hidden. The iv_config branch of onClicker toggles them with the same two calls.
        if (bShowDetail) {
            ll_base.setVisibility(View.VISIBLE);
            ll_extend.setVisibility(View.VISIBLE);
        } else {
            ll_base.setVisibility(View.GONE);
            ll_extend.setVisibility(View.GONE);
        }
        if (printerAdapter == null)
            printerAdapter = new DialogPrinterAdapter();
        pr_recycleview = view.findViewById(R.id.pr_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_context);
        pr_recycleview.setLayoutManager(linearLayoutManager);
        pr_recycleview.setAnimation(null);
        pr_recycleview.setAdapter(printerAdapter);
        printerAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The position indexes listSPP on page 0 and listBLE on every other page, which
            // matches the list changePage handed to the adapter. For example, tapping row 2 on the
            // BLE page selects listBLE.get(2). A null entry is ignored.
            List l = listSPP;
            if (iPage != 0) {
                l = listBLE;
            }
            BeanPrinter device = (BeanPrinter) l.get(position);
            if (device == null) return;
            doSelectPrinter(device);
        });
        // When a downward scroll settles with the last row fully visible, this acts like tapping a
        // placeholder named "其他设备". doSelectPrinter turns that into a scan on the current page:
        // classic discovery on page 0, a BLE scan on page 1, and nothing on page 2.
        pr_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isSlidingToLast;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (lm == null) return;
                    int lastVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
                    int itemCount = lm.getItemCount();
                    // isSlidingToLast holds the direction of the most recent onScrolled call. It
                    // is true only when that delta was downward, so an upward bounce that ends at
                    // the bottom does not start a scan.
                    if (lastVisibleItemPosition == itemCount - 1 && isSlidingToLast) {
                        //加载更多功能的代码
                        BeanPrinter device = new BeanPrinter();
                        device.name = "其他设备";
                        doSelectPrinter(device);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }

            }
        });
        // changePage returns at once when the requested page equals iPage. Setting an impossible
        // -1 first makes sure the stored page, for example 1, is really loaded and its list
        // attached.
        iPage = -1;
        changePage(IMJIni.getInstance().getInt(CURRENTPAGE, 0));
        dlg = new Dialog(context, R.style.RoundCornerDialog);
        dlg.setContentView(view);

        Window window = dlg.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom-centred and full-width with wrap-content height, so the dialog sits like a
            // bottom sheet. The 0.89 alpha makes the whole window slightly see-through.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER);

            lp.x = 0;  //当点此值时，它没有向下偏移，而是在容器的底部
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = 0.89f;
            window.setAttributes(lp);
        }
        dlg.show();

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        // A back press or an outside tap goes through Hide as well, so the teardown is the same as
        // for the close button.
        dlg.setOnCancelListener(dialog -> Hide());
        // Registered only after the views exist, because the receiver's handlers write to them.
        // The ccReg guard turns this into a no-op while an earlier registration is still live.
        registerBroadcastReceiver();
        // Runs last so the status label reflects the connection state at the moment the dialog
        // appears.
        initSwitchStatus();
    }

    /*------------------------ 蓝牙开关的初始化 -----------------------------------*/
    private void initSwitchStatus() {
        // Requests that Bluetooth be turned on when it is off. When the adapterstatus broadcast
        // later reports AdapterEnabled, the receiver refreshes the status.
        if (!BluetoothUtils.isEnabled()) {
            BluetoothUtils.Enable();
        }
        showStatus();

    }

    private void showStatus() {
        // Shared redraw of the connection label and close button, used by the refresh handler, the
        // connection and NAME broadcasts and the adapter-state branches. The close button is both
        // shown and enabled only while the helper reports a connection.
        String info = IMJEditorPrintHelper.getInstance().getPrinterConnInfo();
        tv_Printer.setText(info);
        boolean isc = IMJEditorPrintHelper.getInstance().isConnected();
        iv_closeprinter.setVisibility(isc ? View.VISIBLE : View.GONE);
        iv_closeprinter.setEnabled(isc);
    }

    /**
     * 打印机软件升级
     */
    private void doUpgradeSoftware() {

        // Acts as a toggle keyed on the progress bar's visibility. When the bar is invisible, the
        // progress views appear, the upgrade button hides and the upgrade request starts. When it
        // is visible, this branch only restores the views and makes no call to IMJPrinterUpgrade.
        if (progressBarA.getVisibility() == View.INVISIBLE) {
            progressBarA.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.VISIBLE);
            btn_upgrade.setVisibility(View.INVISIBLE);
            IMJPrinterUpgrade.RequestUpdatePrinterSys(m_context, new IMJPrinterUpgrade.UpgradeCallback() {
                @Override
                public void onState(int state, String msg) {
                    // Each callback posts its view updates to m_handler, which runs on the main
                    // looper, so the views are touched only on the UI thread whatever thread calls
                    // back.
                    m_handler.post(() -> tvMsg.setText(msg));
                }

                @Override
                public void onStartProgress(int nTotal, String msg) {
                    m_handler.post(() -> {
                        // The maximum comes from nTotal, so later onProgress positions count
                        // against it. For example, nTotal 200 and nPos 50 show a quarter-filled
                        // bar.
                        progressBarA.setMax(nTotal);

                        tvMsg.setText(msg);
                    });
                }

                @Override
                public void onProgress(int nPos, String msg) {
                    m_handler.post(() -> {
                        progressBarA.setProgress(nPos);
                        tvMsg.setText(msg);
                    });
                }
            });
        } else {
            progressBarA.setVisibility(View.INVISIBLE);
            tvMsg.setVisibility(View.INVISIBLE);
            btn_upgrade.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every clickable view in the layout shares this listener, and the branches dispatch
            // on the view id. An id with no branch is ignored.
            int id = view.getId();
            if (id == R.id.iv_config) {//扩展配置信息
                bShowDetail = !bShowDetail;
                if (bShowDetail) {
                    ll_base.setVisibility(View.VISIBLE);
                    ll_extend.setVisibility(View.VISIBLE);
                } else {
                    ll_base.setVisibility(View.GONE);
                    ll_extend.setVisibility(View.GONE);
                }
            } else if (id == R.id.tvStartSearch) {
                // The toggle looks only at the classic flag. While a BLE scan runs, a tap
                // therefore starts classic discovery, and startSearchSPP stops the BLE scan first.
                if (isSearchingSpp) {
                    stopAllSearch();
                } else
                    startSearchSPP();
            } else if (id == R.id.tv_printer) {
                // Tapping the label only reconnects when nothing is connected. DoConnectWithThread
                // then disables the label until the attempt ends.
                if (!IMJEditorPrintHelper.getPrintProc().isConnected()) {
                    DoConnectWithThread();
                }
            } else if (id == R.id.iv_closeprinter) {
                if (IMJEditorPrintHelper.getPrintProc().isConnected()) {
                    IMJEditorPrintHelper.getPrintProc().closePrinter();
                }
                // Re-enabled so the label can be tapped to reconnect after a manual close, even if
                // a previous connect left it disabled.
                tv_Printer.setEnabled(true);
            } else if (id == R.id.iv_close_dialog) {
                Hide();
            } else if (id == R.id.btn_upgrade) {
                doUpgradeSoftware();
            } else if (id == R.id.img_scan) {
                Intent intent = new Intent();
                intent.putExtra("from", "IMJEditorMainActivity");
                intent.putExtra("action", "edit");
                intent.setClass(m_context, MipcaActivityCapture.class);
                // The capture screen is started for a result with VV_SCANCODE, so the scanned code
                // comes back to m_context's onActivityResult. This dialog is hidden at once and
                // does not handle the result.
                m_context.startActivityForResult(intent, IMJLibConfig.VV_SCANCODE);
                Hide();
            } else if (id == R.id.img_ble) {
                // Page numbers match the iPage switch in changePage: 0 classic, 1 BLE, 2 network.
                changePage(1);
            } else if (id == R.id.img_spp) {
                changePage(0);
            } else if (id == R.id.img_wifi) {
                changePage(2);
            } else if (id == R.id.img_usb) {
                // USB devices are chosen in their own dialog; this one does not change page or
                // stop its scans.
                DialogDeviceUsbSelect.Show(m_context);
            } else if (id == R.id.btnPrintCancel) {
                IMJEditorPrintHelper.getPrintProc().m_printer.CancelPrint();
            } else if (id == R.id.btnGetBuffer) {
                if (IMJEditorPrintHelper.getInstance().isConnected()) {
                    // Both queries are sent only while connected. Any reply that arrives as a
                    // respond broadcast with BUFFERSIZE or DATASIZE is written into tv_buffersize
                    // or tv_datasize by onSetRespond.
                    IMJEditorPrintHelper.getPrintProc().m_printer.QueryBuffer();
                    IMJEditorPrintHelper.getPrintProc().m_printer.QueryDatasize();
                }
            } else if (id == R.id.btn_printquality) {
                setQualityOnClick();
            } else if (id == R.id.btn_gaptype) {
                setPaperTypeOnClick();
            } else if (id == R.id.btn_printdensity) {
                printDensityOnClick();
            } else if (id == R.id.btn_printspeed) {
                printSpeedOnClicker();
            } else if (id == R.id.btn_blepcksize) {
                blePckSizeOnClick();
            } else if (id == R.id.btn_printdelay) {
                bleShutdownOnClick();
            /////////////// 以下为查询
            } else if (id == R.id.btn_getVersion) {
                btnVersionOnClick();
            } else if (id == R.id.btn_getStatus) {
                btnStatusOnClick();
            } else if (id == R.id.btn_testConn) {
                doTestConn();
            } else if (id == R.id.btn_getParam) {
                btnPrinterParamOnClick();
            } else if (id == R.id.btn_getBattery) {
                btnBatteryOnClick();
            } else if (id == R.id.btn_setMtu) {
                if (BleGattService.mBluetoothGatt != null) {
                    // Asks the shared GATT connection for an MTU of BLEPCKSIZENEED, the size last
                    // entered with the BLE packet button. Nothing happens when no GATT object
                    // exists.
                    BleGattService.mBluetoothGatt.requestMtu(BleHelper.BLEPCKSIZENEED);
                }
            }

        }
    };

    /**
     * Number of connect, print and close rounds that doTestConn runs.
     */
    int nConnTimes = 10;
    int nKeepConn = 2000;
    int nOut = 1000;

    private void doTestConn() {
        // Connection stress test on a worker thread. Each round closes any open link, reopens the
        // selected printer and, on success, prints a 40 by 30 job holding one QR code, then closes
        // again. A round whose open fails moves straight on, so ten rounds can print anywhere from
        // zero to ten labels.
        new Thread() {
            @Override
            public void run() {
                IMJPrintProcSync ppc = IMJEditorPrintHelper.getPrintProc();
                for (int i = 0; i < nConnTimes; i++) {
                    if (ppc.isConnected()) ppc.closePrinter();
                    ppc.openPrinter();
                    if (ppc.isConnected()) {

                        ppc.startJob(40f, 30f, 0);
                        ppc.draw2DQRCode("12345678", 10, 10, 20, 10);
                        ppc.endPage();

                        ppc.closePrinter();

                        while (ppc.isConnected()) IMJTask.Sleep(100);

                    }
                }
            }
        }.start();
    }

    /**
     * 手动连接，采用同步方式
     */
    private void SyncOpenPrinter() {
        // Manual connect to the cached device, guarded by m_doconnecting so two of these cannot
        // run together. The open blocks, so it runs on its own thread and reports the outcome with
        // a toast.
        if (m_doconnecting) return;
        setConnecting(true);
        new Thread(() -> {
            PrinterDevice dev = IMJEditorPrintHelper.getInstance().getDevice();
            // NOPRINTER means no device has been chosen yet; the flag is cleared and nothing is
            // opened.
            if (dev.getType() == PrinterType.NOPRINTER) {
                IMJToast.show("未选择打印机");
                setConnecting(false);
                m_doconnecting = false;
                return;
            }
            Clog.v("手动开始联接");

            if (IMJEditorPrintHelper.getPrintProc().openPrinter(dev) != PrintResult.IsOK) {
                IMJToast.show("打印机联接未成功");
            } else IMJToast.show("打印机联接成功");
            setConnecting(false);
        }).start();

    }

    /**
     * 设置连接状态
     *
     * @param b
     */
    private void setConnecting(boolean b) {
        // Sets the flag and then posts MSG_REFRESH, so the label and button states are redrawn on
        // the main looper. That lets worker threads call this method directly.
        m_doconnecting = b;
        m_handler.sendMessage(m_handler.obtainMessage(MSG_REFRESH));
    }

    /**
     * The connect thread started most recently. A newer DoConnectWithThread call replaces it, and
     * an older thread compares itself with this field to see that it has been superseded.
     */
    Thread g_connectThread;

    private void DoConnectWithThread() {

        // The older attempt is interrupted but not awaited; the stale-thread check inside the new
        // lambda keeps it from touching the shared state afterwards.
        if (g_connectThread != null) {
            g_connectThread.interrupt();
        }
        setConnecting(true);
        g_connectThread = new Thread(() -> {
            try {

                IMJEditorPrintHelper.getPrintProc().openPrinter();
                IMJTask.Sleep(500);
                // Ownership check. If another call replaced g_connectThread during openPrinter or
                // the 500 ms wait, this thread returns and leaves the flag and toast to the newer
                // attempt. For example, A starts, B starts 200 ms later, and A finishes to find
                // g_connectThread equal to B, so A exits quietly.
                if (g_connectThread != Thread.currentThread()) return;
                g_connectThread = null;
                setConnecting(false);
                if (!IMJEditorPrintHelper.getPrintProc().isConnected())
                    IMJToast.show(m_context.getString(R.string.restartPrinter));
            } catch (Exception e) {
                // On any exception, only the thread that still owns g_connectThread clears it and
                // ends the connecting state, for the same reason as the check in the normal path.
                Clog.v(m_context.getString(R.string.connection_interrupted));
                if (g_connectThread == Thread.currentThread()) {
                    g_connectThread = null;
                    setConnecting(false);
                }
            }
        });
        g_connectThread.start();
    }


    private class onQualitySelector implements DialogInterface.OnClickListener {
        /**
         * List rows map to setting values with an offset of one: row 0 stores -1 and row 3 stores
         * 2. The value goes to the printer only while connected and only when getPrintQuality()
         * reads back non-negative, so the first row never sends anything.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //点击后获取索引
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            imj.setPrintQuality(which - 1);
            btnPrintQuality.setText(imj.getPrintQualityStr());
            if (imj.isConnected() && imj.getPrintQuality() >= 0) {
                IMJEditorPrintHelper.getPrintProc().m_printer.sendPrintQulity(imj.getPrintQuality());
            }
        }
    }

    private void setQualityOnClick() {
        // Each row shows one entry of printQualityList, and the tapped row index reaches
        // onQualitySelector as which.
        new AlertDialog.Builder(m_context).setTitle(R.string.printersetquality)//设置对话框的标题
                .setAdapter(new ParamAdapter(IMJEditorPrintHelper.getInstance().printQualityList), new onQualitySelector())//设置显示的内容
                .show();// 让弹出框显示

    }

    private class onGapTypeSelector implements DialogInterface.OnClickListener {
        /**
         * Same row offset as quality. Gap type 2 first opens a numeric editor for the gap length
         * (0 to 20 in steps of 0.1), and the label update and send happen only inside its
         * callback. Any other type updates the label and sends at once with the gap size already
         * stored.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            imj.setGapType(which - 1);

            if (imj.getGapType() == 2) {
                new DialogEditNum(m_context, m_context.getString(R.string.gap_length), imj.getGapSize(), 0, 20, 0.1f, glength -> {
                    imj.setGapSize(IMJString.parseStringToFloat(glength));
                    btnGapType.setText(imj.getGaptypeStr());
                    if (imj.isConnected() && imj.getGapType() >= 0) {
                        IMJEditorPrintHelper.getPrintProc().m_printer.sendGapType(imj.getGapType(), imj.getGapSize());
                    }
                    return true;
                }).show();
            } else {
                btnGapType.setText(imj.getGaptypeStr());
                if (imj.isConnected() && imj.getGapType() >= 0) {
                    IMJEditorPrintHelper.getPrintProc().m_printer.sendGapType(imj.getGapType(), imj.getGapSize());
                }
            }

        }
    }

    private void setPaperTypeOnClick() {
        // Rows come from gapTypeList; the tapped index reaches onGapTypeSelector, which applies
        // the offset.
        new AlertDialog.Builder(m_context).setTitle(R.string.printersetgaptype)//设置对话框的标题
                .setAdapter(new ParamAdapter(IMJEditorPrintHelper.getInstance().gapTypeList), new onGapTypeSelector())//设置一个下拉的列表选择项
                .show();//在按键响应事件中显示此对话框
    }

    private class onDensitySelector implements DialogInterface.OnClickListener {
        /**
         * Same offset, then a cast to byte for setDensity. For example, row 4 stores density 3,
         * which is sent only while connected and only when non-negative.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 点击后获取索引
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            imj.setDensity((byte) (which - 1));
            btnPrintDensity.setText(imj.getPrintDensityStr());
            if (imj.isConnected() && imj.getDensity() >= 0) {
                IMJEditorPrintHelper.getPrintProc().m_printer.sendPrintDensity(imj.getDensity());
            }
        }
    }

    private void printDensityOnClick() {
        new AlertDialog.Builder(m_context).setTitle(R.string.printersetdensity)//设置对话框的标题
                .setAdapter(new ParamAdapter(IMJEditorPrintHelper.getInstance().printDensityList), new onDensitySelector())//设置一个下拉的列表选择项
                .show();//在按键响应事件中显示此对话框
    }

    private class onSpeedSelector implements DialogInterface.OnClickListener {
        /**
         * Speed follows the same pattern: row n stores n - 1 and sends it only when connected and
         * the value reads back non-negative.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //点击后获取索引
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            imj.setPrintSpeed(which - 1);
            btnPrintSpeed.setText(imj.getPrintSpeedStr());
            if (imj.isConnected() && imj.getPrintSpeed() >= 0) {
                IMJEditorPrintHelper.getPrintProc().m_printer.sendPrintSpeed(imj.getPrintSpeed());
            }

        }
    }

    private void printSpeedOnClicker() {
        // Rows come from printSpeedList; the selection is handled by onSpeedSelector.
        new AlertDialog.Builder(m_context).setTitle(R.string.printersetspeed)
                .setAdapter(new ParamAdapter(IMJEditorPrintHelper.getInstance().printSpeedList), new onSpeedSelector())
                .show();// 显示

    }

    /**
     * 查询打印机的全部参数
     */
    private void btnPrinterParamOnClick() {

        // After the connection check, the three queries run in order on a worker thread so their
        // calls stay off the UI thread. Replies that come back as respond broadcasts refresh the
        // matching buttons and labels.
        if (NoConnected()) {
            Clog.v("未联接打印机");
            return;
        }
        new Thread(() -> {
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();

            SyncPrinter sp = imj.getPrinter();
            if (sp != null) {
                sp.QueryParams();
                sp.QueryQuality();
                sp.queryPrinterStyle();
            }
        }).start();

    }

    /**
     * 设置BLE的长度
     */
    private void blePckSizeOnClick() {
        // Two chained editors: packet size from 20 to 240, then delay from 0 to 1000. Both
        // BleHelper statics are written only inside the second editor's callback, parsed to int.
        // The label shows the typed strings as entered, for example 180 and 20 give
        // "BLE包长\n180(20)".
        new DialogEditNum(m_context, "设置BLE包长", BleHelper.BLEPCKSIZENEED, 20, 240, 1, str -> {
            new DialogEditNum(m_context, "设置延迟", (float) BleHelper.BLEPRINTDELAY, 0, 1000, 1, delay -> {
                BleHelper.BLEPCKSIZENEED = IMJString.parseStringToInt(str);
                BleHelper.BLEPRINTDELAY = IMJString.parseStringToInt(delay);
                btnBlePckSize.setText("BLE包长\n" + str + "(" + delay + ")");
                return true;
            }).show();
            return true;
        }).show();

    }

    /**
     * 设置关机时间
     */
    private void bleShutdownOnClick() {
        // Range 60 to 600 in steps of 1. The parsed value is stored in the helper's printShutdown
        // field and the button is redrawn from that field.
        IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
        new DialogEditNum(m_context, "设置自动关机时间", imj.printShutdown, 60, 600, 1, str -> {
            imj.printShutdown = IMJString.parseStringToInt(str);
            showShutdown();

            return true;
        }).show();

    }

    private void showShutdown() {
        // Reads the value back from the helper instead of the edited string, so the label shows
        // what was stored.
        btnPrintDelay.setText("关机延迟\n(" + IMJEditorPrintHelper.getInstance().printShutdown + ")");
    }

    /**
     * 打印机版本号
     */
    private void btnVersionOnClick() {
        // Queries model, name and version in that order on a worker thread. The answers appear
        // through the STYLE, NAME and VERSION respond cases, and the NAME case also redraws the
        // connection label.
        if (NoConnected()) {
            Clog.v("未联接打印机");
            return;
        }
        Clog.v("询问版本，型号，名称");
        new Thread(() -> {
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            SyncPrinter sp = imj.getPrinter();
            if (sp == null) return;
            sp.queryPrinterStyle();
            sp.QueryName();
            sp.QueryVersion();

        }).start();
    }

    /**
     * 获取打印机的电量
     */
    private void btnBatteryOnClick() {
        // QueryBatterySync blocks for the answer, so it runs on a worker thread. Here the result
        // is only logged; tv_battery changes only when a BATTERY respond broadcast arrives.
        if (NoConnected()) {
            Clog.v("未联接打印机");
            return;
        }
        Clog.v("获取电量");
        new Thread(() -> {
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            SyncPrinter sp = imj.getPrinter();
            if (sp != null) {
                Clog.v("电量=" + sp.QueryBatterySync());
            }
        }).start();
    }

    /**
     * 查询状态
     */
    private void btnStatusOnClick() {
        // The synchronous status query also runs off the UI thread, and its reply text is only
        // logged; tv_status is written by onSetStatus.
        if (NoConnected()) {
            Clog.v("未联接打印机");
            return;
        }
        new Thread(() -> {
            IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
            SyncPrinter sp = imj.getPrinter();
            if (sp != null) {
                Clog.v("询问打印机状态应答：" + sp.QueryStatusSync().getStatusText());
            }

        }).start();
    }

    /**
     * Returns true when disconnected and shows a toast asking the user to connect, so callers can
     * write an early return in one line.
     */
    private boolean NoConnected() {
        if (!IMJEditorPrintHelper.getPrintProc().isConnected()) {
            IMJToast.show(R.string.pleaseconnectprinter);
            return true;
        }
        return false;
    }
/*---------------------------- 接收状态广播 -------------------------------*/

    public void onSetStatus(PrinterStatus stat, Object obj) {//1打印机状态返回
        // A null status, which enumAt gives for an out-of-range ordinal, leaves the label as it
        // is.
        Clog.v("onSetStatus" + obj);
        if (stat == null) return;

        tv_status.setText(stat.getStatusText());
    }

    /**
     * Broadcast replies from the printer. Some cases print obj as sent, while DENSITY, SPEED,
     * QUALITY, GAPTYPE and STYLE reread the stored value from the helper. A constant with no case
     * leaves every view unchanged.
     */
    public void onSetRespond(PrinterRespond r, Object obj) {//这个是查询应答
        if (r == null) return;
        IMJEditorPrintHelper imj = IMJEditorPrintHelper.getInstance();
        switch (r) {
            case BATTERY:
                tv_battery.setText(String.valueOf(obj));
                break;
            case VERSION:
                tv_version.setText(String.valueOf(obj));
                break;
            case DENSITY:
                btnPrintDensity.setText(imj.getPrintDensityStr());
                break;
            case SPEED:
                btnPrintSpeed.setText(imj.getPrintSpeedStr());
                break;
            case QUALITY:
                btnPrintQuality.setText(imj.getPrintQualityStr());
                break;
            case GAPTYPE:
                btnGapType.setText(imj.getGaptypeStr());
                break;
            case DATASIZE:
                tv_datasize.setText(String.valueOf(obj));
                break;
            case BUFFERSIZE:
                tv_buffersize.setText(String.valueOf(obj));
                break;
            case BUFFERENOUGH:
                tv_bufferenough.setText(String.valueOf(obj));
                break;
            case CANCELED:
                tv_canceled.setText(String.valueOf(obj));
                break;
            case ACK:
                tv_ack.setText(String.valueOf(obj));
                break;
            case STYLE:
                tv_style.setText(imj.getDevice().getStyle());
                break;
            case NAME:
                tv_name.setText(String.valueOf(obj));
                String info = IMJEditorPrintHelper.getInstance().getPrinterConnInfo();
                // A new name changes the text returned by getPrinterConnInfo, so the connection
                // label and close button are redrawn along with tv_name.
                tv_Printer.setText(info);
                showStatus();
                break;
        }
    }

    /**
     * The device and status arguments are only logged; the display is rebuilt from the helper's
     * own connection info.
     */
    public void onSetConnStatus(PrinterDevice pdev, PrinterConnStatus conn) {
        //连接状态
        Clog.v("onSetConnStatus" + pdev + "-->" + conn);
        String info = IMJEditorPrintHelper.getInstance().getPrinterConnInfo();
        tv_Printer.setText(info);
        showStatus();

    }

    public void onSetProgress(PrintProgress r, Object obj) {//进度
        // Print progress is only logged; no view in this dialog shows it.
        Clog.v("onSetProgress" + r + "-->" + obj);
    }


    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        // Registers at most once while ccReg is non-zero. The filter covers the four printer
        // actions from the helper, the app's adapter-state action and the system ACTION_FOUND used
        // by classic discovery. A receiver registered without a Handler, as here, runs onReceive
        // on the main thread, so the branches can write to views directly.
        if (ccReg != 0) return;
        IntentFilter myintent = new IntentFilter();
        myintent.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
        myintent.addAction("com.selrabex.imjlib.imjhelper.printer.status");
        myintent.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
        myintent.addAction("com.selrabex.imjlib.imjhelper.printer.progress");


        //接收蓝牙弹出通知
        myintent.addAction("com.selrabex.imjyinid.adapterstatus");//--  关闭中-- 已关闭 --经典蓝牙可用--BLE可用
        myintent.addAction(BluetoothDevice.ACTION_FOUND);

        printerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Read for every action, but only the connection branch passes it on.
                PrinterDevice printerdev = intent.getParcelableExtra("dev");
                Clog.v("PRINTER:" + action);
                if ("com.selrabex.imjlib.imjhelper.printer.connection".equals(action)) {
                    // The intent's int extra is used as an ordinal into the enum's values(). A
                    // missing extra maps to the first constant, and an index outside the enum's
                    // range gives null. The status,
                    // respond, progress and adapterstatus branches below decode the same way.
                    PrinterConnStatus status = enumAt(PrinterConnStatus.values(), intent);
                    onSetConnStatus(printerdev, status);
                } else if ("com.selrabex.imjlib.imjhelper.printer.status".equals(action)) {
                    PrinterStatus status = enumAt(PrinterStatus.values(), intent);
                    String name = intent.getStringExtra("obj");//对象
                    onSetStatus(status, name);
                } else if ("com.selrabex.imjlib.imjhelper.printer.respond".equals(action)) {
                    PrinterRespond respond = enumAt(PrinterRespond.values(), intent);
                    String name = intent.getStringExtra("obj");//对象
                    onSetRespond(respond, name);
                } else if ("com.selrabex.imjlib.imjhelper.printer.progress".equals(action)) {
                    PrintProgress progress = enumAt(PrintProgress.values(), intent);
                    String name = intent.getStringExtra("obj");//对象
                    onSetProgress(progress, name);
                } else if ("com.selrabex.imjyinid.adapterstatus".equals(action)) {
                    AdapterStatus stat = enumAt(AdapterStatus.values(), intent);
                    // An ordinal outside AdapterStatus gives null and the broadcast is dropped.
                    // Constants with no case only fall through.
                    if (stat == null) return;
                    switch (stat) {
                        case AdapterEnabling:
                            IMJToast.show("--UU蓝牙正在打开中");
                            break;
                        case AdapterEnabled:
                            IMJToast.show("蓝牙被打开了");
                            showStatus();
                            DialogWaiting.Hide();

                            try {
                                changePage(iPage);
                            } catch (Exception e) {

                            }
                            break;
                        case AdapterDisabling:
                            IMJToast.show("--蓝牙正在关闭中");
                            break;
                        case AdapterDisabled:
                            IMJToast.show("--蓝牙被关闭");
                            DialogWaiting.Hide();
                            showStatus();
                            break;

                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // System discovery result from the classic scan that startSearchSPP started.
                    doFoundSppDevice(intent);
                }
            }
        };

        try {
            // ccReg is incremented only after registration succeeds. A failure is logged, and a
            // later call can then try again.
            m_context.registerReceiver(printerBroadcastReceiver, myintent);
            ccReg++;
        } catch (Exception e) {
            Clog.v("打印设置：注册打印机服务，发生故障" + e.getMessage());
        }
        regContext = new WeakReference<>(m_context);
        Clog.v("注册打印机设置广播服务");
    }


    static <T> T enumAt(T[] values, Intent intent) {
        // Worked example: value 2 with a five-constant enum returns values[2], while 5 or -1
        // return null.
        int v = intent.getIntExtra("value", 0);
        return (v >= 0 && v < values.length) ? values[v] : null;
    }

    /**
     * 注消
     */
    private void unregisterBroadcastReceiver() {
        // Skipped when nothing is registered, which makes a repeated Hide harmless. regContext
        // points at the Context used in registerBroadcastReceiver.
        if (ccReg > 0) {
            regContext.get().unregisterReceiver(printerBroadcastReceiver);
            Clog.v("注销打印机设置广播服务");
            ccReg--;
        }
    }


    /**
     * Bound to the main looper, so both kinds of message run on the UI thread whichever thread
     * sent them.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                showStatus();
                // While connecting, the close button and label are disabled and the label turns
                // red. Afterwards the label is re-enabled in blue, and the close button is left as
                // showStatus has just set it.
                if (m_doconnecting) {//连接中，按钮禁用
                    iv_closeprinter.setEnabled(false);
                    tv_Printer.setEnabled(false);
                    tv_Printer.setTextColor(Color.RED);
                } else {
                    tv_Printer.setEnabled(true);
                    tv_Printer.setTextColor(0xff3ba8e3);
                }
            } else {
                Clog.v("关闭原打印机，切换新打印机");
                PrinterDevice device = (PrinterDevice) msg.obj;
                // Builds a new PrinterDevice from the posted one's name, address and address type.
                // The order then matters: close the old link, copy the new device into the
                // helper's cached device, hand it to the print process, connect, and broadcast the
                // new name.
                PrinterDevice dev = new PrinterDevice(device.getName(), device.getAddr(), device.getAddressType());//创建新的
                if (IMJEditorPrintHelper.getPrintProc().isConnected()) {
                    IMJEditorPrintHelper.getPrintProc().closePrinter();
                }
                IMJEditorPrintHelper.getInstance().getDevice().assign(dev);
                IMJEditorPrintHelper.getPrintProc().setPrinter(dev);
                DoConnectWithThread();
                Clog.v("更替打印机" + dev.getName());
                IMJEditorPrintHelper.sendBroadcastNewName(dev.getName());
            }
        }
    };

    /**
     * Current tab: 0 classic, 1 BLE, 2 network, and -1 from Show until the first changePage. It
     * also decides which list a tapped row indexes.
     */
    private int iPage;

    /**
     * Adapter for the parameter dialogs that wraps one string array. A row's position is its array
     * index, which the selectors shift by one.
     */
    private class ParamAdapter extends BaseAdapter {
        private String[] paramArray;

        private ParamAdapter(String[] paramArray) {
            this.paramArray = paramArray;
        }

        @Override
        public int getCount() {
            return paramArray.length;
        }

        @Override
        public Object getItem(int position) {
            return paramArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; otherwise the old row is
            // reused and just gets new text.
            if (convertView == null) {
                LayoutInflater mLInflater = LayoutInflater.from(m_context);
                convertView = mLInflater.inflate(R.layout.dialog_printersetting_listitem_param, null);
            }
            TextView tv_param = (TextView) convertView.findViewById(R.id.tv_param);
            // A position past the end of the array shows empty text, so the index is never read
            // out of range here.
            tv_param.setText((paramArray != null && paramArray.length > position) ? paramArray[position] : "");

            return convertView;
        }
    }


    //spp
    List<BeanPrinter> listSPP = null;
    /**
     * Both lists are created lazily by changePage on its first call and kept by this instance.
     * listBLE only grows from scan results and is not cleared by the code here.
     */
    List<BeanPrinter> listBLE = null;

    //--------------------------- end -  SPP --------------------------------------------------

    private void loadBondedDevice() {
        // The list exists at once but is filled in the permission callback. With permission it
        // holds the bonded printers, or one "none paired" row when there are none, followed by a
        // trailing cls 99 row that doSelectPrinter treats as a request to search. Without
        // permission it holds a single explanatory row.
        listSPP = new ArrayList<>();
        Activity m = IMJApplication.getMain();
        IMJPermissionBluetoothBase.check(m, new IMJPermissionBluetoothBaseCallBack() {
            @Override
            public void hasPermission(boolean granted) {
                // Cleared at the start of the callback, so running it again rebuilds the rows
                // instead of appending duplicates.
                listSPP.clear();
                {//如果没有权限
                    if (!IMJPermissionBase.hasBluetoothBasePerm(m)) {
                        BeanPrinter noperm = new BeanPrinter();
                        noperm.name = m.getString(R.string.noPrintPerm);
                        noperm.dtype = BluetoothDevice.DEVICE_TYPE_UNKNOWN;
                        noperm.img = R.drawable.n_printer_off;
                        listSPP.add(noperm);
                    } else {

                        listSPP.addAll(BluetoothUtils.getBondedPrinters());///先加入已配对设备
                        if (listSPP.size() == 0) {
                            BeanPrinter pairedNotFine = new BeanPrinter();
                            pairedNotFine.name = m.getString(R.string.PairedNotFind);
                            pairedNotFine.dtype = BluetoothDevice.DEVICE_TYPE_UNKNOWN;
                            pairedNotFine.img = R.drawable.n_printer_off;
                            listSPP.add(pairedNotFine);
                        }

                        //加入其他设备搜索
                        BeanPrinter other = new BeanPrinter();
                        other.name = m.getString(R.string.UnpairedDevice);
                        other.cls = 99;
                        other.img = R.drawable.n_more;
                        listSPP.add(other);

                        printerAdapter.notifyDataSetChanged();
                    }


                }
            }

            @Override
            public void noPermission() {
                // Adds a no-permission row and refreshes the adapter, so the classic page shows
                // why it is empty.
                super.noPermission();

                BeanPrinter noperm = new BeanPrinter();
                noperm.name = "无权限，不能找已配对打印机...";
                noperm.dtype = BluetoothDevice.DEVICE_TYPE_UNKNOWN;
                noperm.img = R.drawable.n_printer_off;
                listSPP.add(noperm);
                printerAdapter.notifyDataSetChanged();
            }
        });

    }

    /*---------    搜索 -----------------------------*/

    private void stopAllSearch() {
        // Each scan is cancelled only if its flag says it runs. The animation and button text are
        // reset either way, so callers can use this as a general reset.
        if (isSearchingSpp) {
            BluetoothUtils.cancelDiscovery();
            isSearchingSpp = false;
        }
        if (isSearchingBle) {
            if (bleHelper != null) {
                bleHelper.searchStop();
            }
            isSearchingBle = false;
        }
        iv_searching.setVisibility(View.GONE);
        iv_searching.clearAnimation();
        tvStartSearch.setText(m_context.getText(R.string.start_search));
    }

    private void startSearchingAnimation() {
        iv_searching.setVisibility(View.VISIBLE);
        iv_searching.startAnimation(rotateAnimation);
    }

    /**
     * 搜索开像处理
     */
    private void startSearchSPP() {
        // Returns while a classic discovery already runs, and stops a BLE scan first. Discovery
        // starts only in the permission callback, and each device found arrives as an ACTION_FOUND
        // broadcast that ends up in doFoundSppDevice.
        if (isSearchingSpp) return;
        if (isSearchingBle) {
            stopAllSearch();
        }

        if (!BluetoothUtils.Supported()) {
            IMJToast.show("不支持蓝牙");
            return;
        }

        IMJPermissionBluetoothAll.check(IMJApplication.getMain(), new IMJPermissionBluetoothAllCallBack() {
            @Override
            public void hasPermission(boolean granted) {
                Clog.v("#####开始SPP搜索");

                BluetoothUtils.restartDiscovery();//开始搜索
                isSearchingSpp = true;
                iv_searching.setVisibility(View.VISIBLE);
                iv_searching.startAnimation(rotateAnimation);
                tvStartSearch.setText(R.string.stop_search);
            }
        });


    }

    private void doFoundSppDevice(Intent intent) {
        // Devices without a name are skipped. An entry with the same name and address is a
        // duplicate, so the device is not added twice.
        Clog.v("####SPP搜索返回！");
        BluetoothDevice bondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bondedDevice == null) return;
        String ss = bondedDevice.getName();
        if (ss == null) return;
        for (int i = 0; i < listSPP.size(); i++) {
            if (ss.equals(listSPP.get(i).name) && bondedDevice.getAddress().equals(listSPP.get(i).address))
                return;
            // The type check sits inside the loop, so an LE device is dropped whenever listSPP
            // holds at least one row; with an empty list no pass runs and it is added.
            if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) return;//BLE设备不加入
        }
        BeanPrinter device = new BeanPrinter();
        device.name = bondedDevice.getName();
        device.address = bondedDevice.getAddress();
        // An LE device gets the printer_c icon; every other type gets printer2.
        if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) device.img = R.drawable.printer_c;
        else device.img = R.drawable.printer2;
        // New devices go after every existing row, including the trailing cls 99 search row from
        // loadBondedDevice.
        listSPP.add(device);
        printerAdapter.notifyDataSetChanged();
    }
/*---------------------------  BLE ------------------------------------*/


    /**
     * BLE搜索开始
     */
    private void startSearchBleDevice() {
        // BleHelper and its scan callback are set up on the first BLE scan only. A running classic
        // scan is stopped first, and a second call while BLE scans returns early.
        if (bleHelper == null) {
            bleHelper = BleHelper.getInstance();
            setBLECallBack();
        }
        if (isSearchingSpp) {
            stopAllSearch();
        }
        if (isSearchingBle) return;

        bleHelper.searchStart();
        isSearchingBle = true;
        startSearchingAnimation();
    }

    private void setBLECallBack() {
        // Every scan result, repeats included, is handed to BLEdeviceFound with its signal
        // strength.
        bleHelper.scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                BLEdeviceFound(device, rssi);
            }
        };
    }

    /**
     * One counter for repeat sightings of every address together. When it passes 30, it resets and
     * the device seen on that sighting gets fresh details.
     */
    int theSameCount;

    /**
     * BLE返回
     *
     * @param device
     * @param rssi
     */
    private void BLEdeviceFound(final BluetoothDevice device, final int rssi) {

        // Two separate stores: BleHelper's device list, which repeat sightings update, and
        // listBLE, which the adapter shows. A result without an address is dropped before either
        // is touched.
        Clog.v("BLE found:" + rssi + "--" + bleHelper.bleDevicelist.size() + "--" + device.getName());

        String addr = device.getAddress();
        if (IMJString.isEmpty(addr)) return;
        PrinterDevice dev = new PrinterDevice(device, rssi);
        if (bleHelper.bleDevicelist.size() > 0 && bleHelper.bleDeviceaddrs.contains(addr)) {
            theSameCount++;
            //此处进行 显示的刷新
            if (theSameCount > 30) {
                theSameCount = 0;
                // The index is taken from bleDeviceaddrs before posting, so the lambda updates the
                // entry found at that position.
                int index = bleHelper.bleDeviceaddrs.indexOf(addr);
                m_context.runOnUiThread(() -> bleHelper.bleDevicelist.get(index).setDetail(device, rssi));
            }
        } else {
            bleHelper.addDevice(dev);
        }
        BeanPrinter bean = new BeanPrinter();
        bean.name = device.getName();
        bean.address = device.getAddress();
        bean.dtype = device.getType();
        if (device.getBluetoothClass() != null)
            bean.cls = device.getBluetoothClass().getDeviceClass();

        // Only LE and dual-mode devices are shown on the BLE page. An address already in listBLE
        // stops here, and new rows are added on the UI thread together with the adapter refresh.
        if (bean.dtype == BluetoothDevice.DEVICE_TYPE_LE || bean.dtype == BluetoothDevice.DEVICE_TYPE_DUAL) {
            for (int i = 0; i < listBLE.size(); i++) {
                if (addr.equals(listBLE.get(i).address))
                    return;
            }
            bean.img = R.drawable.printer_c;
            m_context.runOnUiThread(() -> {
                listBLE.add(bean);
                printerAdapter.notifyDataSetChanged();
            });


        }

    }

    private void doSelectPrinter(BeanPrinter device) {
        // Scans stop first so discovery does not run alongside either a new search or a connect
        // attempt.
        stopAllSearch();
        // Placeholder entries whose name contains either marker start a search on the current page
        // instead of connecting. Page 0 runs a classic scan, page 1 a BLE scan, and page 2 does
        // nothing. The scroll listener relies on this by passing a bean named "其他设备"; the list's
        // own entry (UnpairedDevice, in the app's language) is marked by cls 99.
        if (device.name != null && (device.name.contains("其他设备") || device.name.contains("搜索") || device.cls == 99)) {
            switch (iPage) {
                case 0:
                    startSearchSPP();
                    break;
                case 1:
                    startSearchBleDevice();
                    break;
                case 2:
                    break;
            }
        } else {//已选择设备
            // Only DEVICE_TYPE_LE maps to BLE. A dual-mode device from the BLE page, or a classic
            // row, which keeps the default dtype, connects as SPP.
            AddressType adt = device.dtype == BluetoothDevice.DEVICE_TYPE_LE ? AddressType.BLE : AddressType.SPP;
            PrinterDevice dev = new PrinterDevice(device.name, device.address, adt);
            //------------以下要加限制：当前的正在联接，就不可更换
            if (m_handler != null) {
                Message msg = new Message();
                msg.what = MSG_CHANGEPRINTER;//启动打印机
                msg.obj = dev;
                m_handler.sendMessage(msg);
            }

        }
    }


    /**
     * 切换页面
     *
     * @param page
     */
    private void changePage(int page) {
        // The lists are created on the first call. A repeat of the current page returns before
        // anything else; otherwise scans stop and the chosen list goes to the adapter. Page 1 with
        // an empty list starts a BLE scan once permission is granted. Page 2 shows an empty list
        // and opens the network-printer dialog, and any other number is stored without changing
        // the view.
        if (listSPP == null) loadBondedDevice();//第一次
        if (listBLE == null) listBLE = new ArrayList<>();
        if (iPage != page) {
            stopAllSearch();
        } else return;

        iPage = page;
        switch (iPage) {
            case 0:
                printerAdapter.setNewData(listSPP);
                pr_recycleview.setAdapter(printerAdapter);
                break;
            case 1:
                printerAdapter.setNewData(listBLE);
                pr_recycleview.setAdapter(printerAdapter);
                if (listBLE.size() == 0) {
                    IMJPermissionBluetoothAll.check(IMJApplication.getMain(), new IMJPermissionBluetoothAllCallBack() {
                        @Override
                        public void hasPermission(boolean granted) {
                            startSearchBleDevice();
                        }
                    });
                }
                break;
            case 2:
                // 网络打印机：无列表，输入地址联接
                printerAdapter.setNewData(new ArrayList<>());
                DialogDeviceWifi.show(m_context);
                break;
        }

    }

}
