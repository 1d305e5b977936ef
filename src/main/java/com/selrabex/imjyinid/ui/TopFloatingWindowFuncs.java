/*
 * Keeps one app-wide floating printer panel in an overlay window and shows the printer's name,
 * connection and status in it. createAndShow builds the view and its layout params once and then
 * calls Show. Show adds the view, fills the texts from the current device, registers a receiver
 * for the four printer broadcasts and starts a one-second check loop on mHandler. The loop keeps
 * the view attached only while a home-screen package is on top, and isAdded records whether it is
 * attached. Hide stops the loop, unregisters the receiver and removes the view; all state is
 * static, so every caller shares one panel.
 */
package com.selrabex.imjyinid.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJContext;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.DialogPrinterSetting;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.IMJPrinter;

import java.util.ArrayList;
import java.util.List;

public class TopFloatingWindowFuncs {
    /**
     * Created on the first isHome call and reused by every later check.
     */
    private static ActivityManager mActivityManager;
    private static WindowManager wm;
    private static WindowManager.LayoutParams params;
    /**
     * True only while m_floatingView is attached to wm; each add and remove path checks it first
     * and updates it, so the view is not added twice or removed when it is absent.
     */
    private static boolean isAdded = false;
    private static final int HANDLE_CHECK_ACTIVITY = 200;
    private static final int HANDLE_REMOVE_ACTIVITY = 201;

    /**
     * Filled once by createAndShow and only read afterwards; isHome needs it, so the check loop
     * must not start before createAndShow.
     */
    private static List<String> homeList;//桌面应用程序包名列表
    private static View m_floatingView;

    /**
     * Set by createFloatView; the status handlers write into them, so they stay null until the
     * view has been built.
     */
    public static TextView tv_printer, tv_status;
    /**
     * Set by Show and cleared by Hide; while it is true a second Show neither registers another
     * receiver nor starts a second loop.
     */
    public static boolean bShown = false;

    /**
     * Only the printer icon uses this listener; it opens printer settings over whichever activity
     * is current at the moment of the click.
     */
    private static View.OnClickListener OnClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewid = view.getId();
            if (viewid == R.id.iv_printer) {
                DialogPrinterSetting.show(IMJApplication.getCurrentActivity());
            }
        }
    };

    /**
     * The view is built only on the first call, while both the view and homeList are still null;
     * later calls reuse them and go straight to Show.
     */
    public static void createAndShow(final IMJBaseMainActivity theMain) {
        if (m_floatingView == null && homeList == null) {
            homeList = getHomes();
            createFloatView();
        }
        Show(theMain);
    }

    public static void Show(Activity theMain) {
        if ((m_floatingView != null) && (!bShown)) {
            // A failed add leaves isAdded false, and the check loop tries the add again on its
            // next pass while a home package is on top.
            try {
                wm.addView(m_floatingView, params);
                isAdded = true;
            } catch (Exception ignored) {
            }
            bShown = true;
            // The texts start from the printer as it is now; the broadcasts keep them current.
            PrinterDevice pd = IMJEditorPrintHelper.getInstance().getDevice();
            // With no device, or a disconnected one, the printer line gets the fixed not-connected
            // text and the status line is cleared.
            if (pd == null || pd.getConnStatus() == PrinterConnStatus.Disconnected) {
                onSetConnStatus(null, null);
                tv_status.setText("");
            } else {
                onSetConnStatus(pd, pd.getConnStatus());
                onSetStatus(pd.getstatus(), null);
            }
            registerBroadcastReceiver(theMain);
            // Removing any pending check before sending a new one keeps a single one-second loop
            // running.
            mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
            mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
        }
    }

    public static void Hide(Activity theMain) {
        bShown = false;
        unregisterBroadcastReceiver(theMain);
        // The loop runs only because each check re-posts itself, so dropping the pending check
        // stops it; the remove message then detaches the view on the handler's thread.
        mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
        mHandler.sendEmptyMessage(HANDLE_REMOVE_ACTIVITY);
    }

    private static void createFloatView() {
        m_floatingView = View.inflate(IMJContext.getApplicationContext(), R.layout.layout_floating_printer_main, null);
        tv_printer = m_floatingView.findViewById(R.id.tv_printer);
        tv_status = m_floatingView.findViewById(R.id.tv_status);
        m_floatingView.findViewById(R.id.iv_printer).setOnClickListener(OnClicker);
        wm = (WindowManager) IMJContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows;
        // earlier versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // The window never takes key focus and does not block touches outside its bounds, so the
        // app below stays usable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = UnitConvert.dp2px(200);
        params.height = UnitConvert.dp2px(200);

        // On DOWN the finger's screen position and the window's x,y are stored, and each MOVE sets
        // the window to the stored x,y plus the finger's total offset. Example: window at (10,400)
        // and finger down at (100,500), then moved to (130,450), gives dx 30, dy -50 and a window
        // at (40,350). Returning true consumes every touch.
        m_floatingView.setOnTouchListener(new View.OnTouchListener() {
            int paramX, paramY, lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        wm.updateViewLayout(m_floatingView, params);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Asks the package manager for the activities that answer a MAIN intent with the HOME category
     * and collects their package names, one entry per matching activity.
     */
    private static List<String> getHomes() {
        Context context = IMJApplication.getApplication().getApplicationContext();
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Needs homeList from createAndShow. With no running task listed it is not home.
     */
    public static boolean isHome() {
        if (mActivityManager == null) {
            Context context = IMJApplication.getApplication().getApplicationContext();
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Only the single top task is fetched and its top activity's package decides; a task
        // without a top activity also counts as not home.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if (rti == null || rti.isEmpty() || rti.get(0).topActivity == null)
            return false;
        return homeList.contains(rti.get(0).topActivity.getPackageName());
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * every check, add and remove runs on that thread.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CHECK_ACTIVITY:
                    if (isHome()) {
                        if (!isAdded) {
                            try {
                                wm.addView(m_floatingView, params);
                                isAdded = true;
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        if (isAdded) {
                            try {
                                wm.removeView(m_floatingView);
                                isAdded = false;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Re-posting at the end of each check keeps the loop going at one-second
                    // intervals until Show or Hide removes the pending message.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                    break;
                // Sent by Hide; it removes the view once and does not re-post, so the panel stays
                // away until the next Show.
                case HANDLE_REMOVE_ACTIVITY:
                    if (isAdded) {
                        wm.removeView(m_floatingView);
                        isAdded = false;
                    }
                    break;
            }
        }
    };

    /**
     * Without a device the printer line shows the not-connected text; otherwise it shows the
     * device description with the connection status text appended, or the description alone when
     * the status is null.
     */
    private static void onSetConnStatus(PrinterDevice pdev, PrinterConnStatus connstatus) {
        if (pdev == null) {
            String cinfo = "";
            cinfo += "未联接打印机";
            tv_printer.setText(cinfo);
            return;
        }

        String txtPeno = "";
        String cinfo = pdev.getDesp();
        cinfo = txtPeno + cinfo;
        if (connstatus != null) {
            cinfo += connstatus.toString();
        }
        tv_printer.setText(cinfo);
    }

    private static void onSetStatus(PrinterStatus status, Object obj) {
        if (status == null)
            return;

        // A null status returns above and leaves the current text in place.
        tv_status.setText(status.getStatusText());
        Clog.v("SSS=" + status.getStatusText() + "->" + String.valueOf(IMJPrinter.isPrinting));
        // The status is mapped to a fail reason only while a job is printing and the printer is
        // not ready; any status besides cover open, print head open and no paper maps to Other.
        if (status != PrinterStatus.P_IsReady && IMJPrinter.isPrinting) {
            IIMJApiMachine.PrintFailReason pfr;
            switch (status) {
                case P_COVEROPENED:
                    pfr = IIMJApiMachine.PrintFailReason.CoverOpened;
                    break;
                case P_TPHOPENED:
                    pfr = IIMJApiMachine.PrintFailReason.TphOpened;
                    break;
                case P_NOPAPER:
                    pfr = IIMJApiMachine.PrintFailReason.NoPaper;
                    break;
                default:
                    pfr = IIMJApiMachine.PrintFailReason.Other;
                    break;
            }

        }
    }

    /**
     * Every response except VERSION replaces the status line with the response's text; VERSION and
     * null change nothing.
     */
    public static void onSetRespond(PrinterRespond respond, Object obj) {
        if (respond == null)
            return;

        switch (respond) {
            case VERSION:
                break;
            default:
                tv_status.setText(respond.toString());
                break;
        }
    }

    /**
     * obj carries a page number as text and is read with Integer.parseInt, so non-numeric text
     * throws NumberFormatException, which the receiver catches and logs.
     */
    private static void onSetProgress(PrintProgress printProgress, Object obj) {
        if (printProgress == null)
            return;

        switch (printProgress) {
            case PrintRequest:
                Clog.v("开始从" + Integer.parseInt(obj.toString()) + "页打印");
                break;
            case PrintPrepare:
                String cinfo = "";
                cinfo += "打印准备";
                if (obj != null)
                    cinfo += "：共" + Integer.parseInt(obj.toString()) + "页";
                Clog.v(cinfo);
                break;
            case PrintPageStart:
                cinfo = "";
                cinfo += "正在发送";
                if (obj != null)
                    cinfo += "：第" + Integer.parseInt(obj.toString()) + "页";
                Clog.v(cinfo);
                break;
            case PrintPageSuccess:
                // Stores the finished page, and once it reaches the total from the progress dialog
                // the job is done: the waiting dialog closes, a toast reports the page count and
                // isPrinting is cleared. Example: with a total of 3, obj "3" ends the job while
                // obj "2" only stores 2.
                IMJPrinter.curPageNo = Integer.parseInt(obj.toString());
                cinfo = "已完成页" + IMJPrinter.curPageNo + "打印";
                if (IMJPrinter.curPageNo >= DialogPrintProgress.getInstance().getTotalPage()) {
                    DialogWaiting.Hide();
                    IMJToast.show(cinfo + "打印已经完成,共" + IMJPrinter.curPageNo + "页");
                    IMJPrinter.isPrinting = false;
                }
                break;
            case PrintPageFail:
                IIMJApiMachine.PrintFailReason pfreason = (IIMJApiMachine.PrintFailReason) obj;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the receiver from the latest registration; each Show replaces it and Hide unregisters
     * exactly this one.
     */
    static BroadcastReceiver printerBroadcastReceiver = null;

    // 注册广播接收器
    private static void registerBroadcastReceiver(Activity theMain) {
        IntentFilter brfilter = new IntentFilter();
        brfilter.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
        brfilter.addAction("com.selrabex.imjlib.imjhelper.printer.status");
        brfilter.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
        brfilter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");

        // 注册广播接收器，接收并处理链接，状态，进度的广播
        printerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                PrinterDevice pd = IMJEditorPrintHelper.getInstance().getDevice();
                if ("com.selrabex.imjlib.imjhelper.printer.connection".equals(action)) {
                    // Each broadcast carries an enum ordinal in "value" (0 when the extra is
                    // absent) and optional text in "obj"; an ordinal outside the enum's range
                    // drops the broadcast instead of throwing. Connection broadcasts ignore obj
                    // and use the helper's current device.
                    int value = intent.getIntExtra("value", 0);
                    PrinterConnStatus[] connValues = PrinterConnStatus.values();
                    if (value < 0 || value >= connValues.length)
                        return;
                    onSetConnStatus(pd, connValues[value]);
                } else if ("com.selrabex.imjlib.imjhelper.printer.status".equals(action)) {
                    int value = intent.getIntExtra("value", 0);
                    String obstring = intent.getStringExtra("obj");
                    PrinterStatus[] statusValues = PrinterStatus.values();
                    if (value < 0 || value >= statusValues.length)
                        return;
                    onSetStatus(statusValues[value], obstring);
                } else if ("com.selrabex.imjlib.imjhelper.printer.respond".equals(action)) {
                    int rvalue = intent.getIntExtra("value", 0);
                    String obstring = intent.getStringExtra("obj");
                    PrinterRespond[] respondValues = PrinterRespond.values();
                    if (rvalue < 0 || rvalue >= respondValues.length)
                        return;
                    onSetRespond(respondValues[rvalue], obstring);
                } else if ("com.selrabex.imjlib.imjhelper.printer.progress".equals(action)) {
                    int value = intent.getIntExtra("value", 0);
                    String obstring = intent.getStringExtra("obj");
                    PrintProgress[] progressValues = PrintProgress.values();
                    if (value < 0 || value >= progressValues.length)
                        return;
                    // A progress message whose text does not parse or whose cast fails is logged
                    // and dropped, so the exception does not leave onReceive.
                    try {
                        onSetProgress(progressValues[value], obstring);
                    } catch (NumberFormatException | ClassCastException e) {
                        Clog.v("progress: " + e.getMessage());
                    }
                }
            }
        };

        // With a null activity the receiver object is still built but never registered.
        if (theMain != null) {
            theMain.registerReceiver(printerBroadcastReceiver, brfilter);
        }
    }

    private static void unregisterBroadcastReceiver(Activity theMain) {
        if (theMain != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // swallowing it lets Hide run repeatedly or before any Show.
            try {
                theMain.unregisterReceiver(printerBroadcastReceiver);
            } catch (Exception ignored) {
            }
        }
    }
}
