/*
 * Runs the RFID home screen: it sets up logging, configuration, storage paths and the print
 * helper, then sends its print and inventory buttons to their screens once a storage permission
 * check passes. A single broadcast receiver listens for printer-setting, printer-event, permission
 * and version-update actions and reacts on this screen's behalf. The receiver and its registration
 * count are static and shared by every instance of this screen, so only the first instance
 * registers it, and only that instance unregisters it in onDestroy. When this screen is destroyed,
 * it also stops the printer monitor thread, plus the sync thread in the new-version mode.
 */
package com.selrabex.imjyinid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjyinid.core.IMJEnviroment;
import com.selrabex.imjyinid.print.DialogPrinterSetting;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.ThreadAutoMonitorPrinter;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;
import com.selrabex.imjyinid.u_rfid.RfidDlgReadme;
import com.selrabex.imjyinid.u_rfid.RfidInventoryActivity;
import com.selrabex.imjyinid.u_rfid.RfidPrintActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.version.DialogVersionUpdate;
import com.selrabex.imjyinid.version.VersionCheck;

public class IMJRfidMainActivity extends IMJTitleActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.rfid_main_activity;
    }

    /**
     * Log tag used for the receiver's messages.
     */
    private static final String Tag = "RFIDMAIN";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init runs before the click listeners are attached, so logging, configuration and the
        // print helper are ready before any button can open another screen.
        init();
        IMJView.setOnclicker(this, R.id.img_print, onClicker);
        IMJView.setOnclicker(this, R.id.img_store, onClicker);
        IMJView.setOnclicker(this, R.id.txt_readme, onClicker);
    }

    /**
     * One listener serves all three views; the readme entry opens a dialog that loads a bundled
     * HTML asset instead of a remote page.
     */
    private View.OnClickListener onClicker = view ->
    {
        switch (view.getId())
        {
            case R.id.img_print:
                gotoPrint();
                break;
            case R.id.img_store:
                gotoStore();
                break;
            case R.id.txt_readme:
                new RfidDlgReadme(this, "使用说明", "file:///android_asset/rfid_index.html").show();
                break;
        }
    };

    /**
     * The print screen is started only inside hasPermission, so it opens only when the storage
     * check reports permission; the bNew flag is ignored.
     */
    private void gotoPrint()
    {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack()
        {
            @Override
            public void hasPermission(boolean bNew)
            {
                Intent IntentMain = new Intent(IMJRfidMainActivity.this, RfidPrintActivity.class);
                startActivity(IntentMain);
            }
        });
    }

    /**
     * Same gate as gotoPrint, but it opens the inventory screen.
     */
    private void gotoStore()
    {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack()
        {
            @Override
            public void hasPermission(boolean bNew)
            {
                Intent IntentMain = new Intent(IMJRfidMainActivity.this, RfidInventoryActivity.class);
                startActivity(IntentMain);
            }
        });
    }

    private void init()
    {
        // The logger is bound to the on-screen log view first, so the messages from the later
        // steps show up there.
        Clog.init("", (TextView) findViewById(R.id.txtLog));
        Clog.v("首页开始:" + (IMJConfig.bNEWVERSION ? "高级版本" : "普通版本"));
        Ctm.init(this);
        VersionCheck.showVersionHis(this, true);
        IMJApplication.setMain(this);
        // The print DPI is fixed at 300 for unit conversions in all later layout and print work.
        UnitConvert.setCurPrintDPI(300);

        if (IMJPermissionBase.hasStoragePerm(this))
        {
            IMJEnviroment.setupStorageEnvironment(this);
        }
        else
        {
            Clog.v("无存储权限，未完成设置存储环境");
            // Without permission, only the content path is set, to the external storage root; the
            // full environment is built later when a permission broadcast reaches the receiver.
            IMJConfig.setContentPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // The helper gets this activity as its controller before its server is started.
        IMJEditorPrintHelper.getInstance().setControlActivity(this);
        IMJEditorPrintHelper.getInstance().initServer(this);
        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy()
    {
        Clog.v("onDestroy_MainActivity");
        // The sync thread is stopped only in the new-version mode.
        if (IMJConfig.bNEWVERSION)
            ThreadSyncData.stopThread();
        ThreadAutoMonitorPrinter.stopThread();
        // Unregistering happens before super.onDestroy, while this context still holds the
        // registration.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }


    /**
     * Static, so it keeps the single receiver that the first registering instance created.
     */
    static BroadcastReceiver printerBroadcastReceiver;
    // registration count shared by all instances, so the receiver is registered only once
    private static int ccReg = 0;
    // whether this instance holds the registration on its own context
    private boolean bRegistered = false;

    /**
     * Returns at once when the count is nonzero, so a second instance neither registers nor sets
     * bRegistered, and its own unregister call then does nothing.
     */
    private void registerBroadcastReceiver()
    {
        if (ccReg != 0)
            return;
        // The printer and adapter actions are handled by the switch below, and the permission and
        // version actions by the if chain after it.
        IntentFilter filter = new IntentFilter();
        Clog.v("打印广播消息注册");
        filter.addAction("com.selrabex.imjyinid.BLUEPRINTER_SETTING");
        filter.addAction("com.selrabex.imjyinid.adapter.status");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.status");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");
        filter.addAction("com.selrabex.imjyinid.labelschange");

        Clog.v("权限广播消息注册");
        filter.addAction("com.selrabex.imjlib.permitstorage");
        filter.addAction("com.selrabex.imjlib.permitbluetooth");
        filter.addAction("com.selrabex.imjyinid.version");

        printerBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                // A broadcast without an action is ignored.
                if (action == null)
                    return;
                Clog.V(Tag, "接收广播:" + action);
                switch (action)
                {
                    case "com.selrabex.imjyinid.BLUEPRINTER_SETTING":
                        // The dialog is shown over whatever activity is in front, which is not
                        // always this screen.
                        DialogPrinterSetting.show(IMJApplication.getCurrentActivity());
                        break;
                    case "com.selrabex.imjlib.imjhelper.printer.connection":
                        PrinterDevice dev = intent.getParcelableExtra("dev");
                        // The "value" extra is an enum ordinal; when it is missing, it defaults to
                        // 0, which is the first constant.
                        PrinterConnStatus ct = PrinterConnStatus.values()[intent.getIntExtra("value", 0)];
                        break;

                    case "com.selrabex.imjyinid.adapter.status":
                        Clog.V(Tag, "蓝牙适配器改变了！");
                        break;
                    case "com.selrabex.imjlib.imjhelper.printer.respond":
                        dev = intent.getParcelableExtra("dev");
                        PrinterRespond rt = PrinterRespond.values()[intent.getIntExtra("value", 0)];
                        String objr = intent.getStringExtra("obj");
                        break;
                    case "com.selrabex.imjlib.imjhelper.printer.status":
                        dev = intent.getParcelableExtra("dev");
                        PrinterStatus st = PrinterStatus.values()[intent.getIntExtra("value", 0)];
                        String objs = intent.getStringExtra("obj");
                        break;
                    case "com.selrabex.imjlib.imjhelper.printer.progress":
                        dev = intent.getParcelableExtra("dev");
                        PrintProgress pt = PrintProgress.values()[intent.getIntExtra("value", 0)];
                        String objp = intent.getStringExtra("obj");
                        break;
                    default:
                        break;
                }
                // The permission actions fall to the switch's default case and are handled here; a
                // grant of either storage or bluetooth rebuilds the storage environment, rebinds
                // the print helper to this activity and triggers a data sync.
                if ("com.selrabex.imjlib.permitstorage".equals(action) ||
                        "com.selrabex.imjlib.permitbluetooth".equals(action))
                {
                    Clog.v("***存储权限获得广播");
                    IMJEnviroment.setupStorageEnvironment(IMJRfidMainActivity.this);
                    IMJEditorPrintHelper.getInstance().setControlActivity(IMJRfidMainActivity.this);
                    ThreadSyncData.notifySync("标签");
                } else if (action.equals("com.selrabex.imjyinid.version"))
                {
                    // Every version field arrives as a string extra and goes to the update dialog
                    // as it is; a missing one is passed as null.
                    String versioncode = intent.getStringExtra("version");
                    String versionname = intent.getStringExtra("name");
                    String length = intent.getStringExtra("size");
                    String msg = intent.getStringExtra("msg");
                    String url = intent.getStringExtra("url");
                    DialogVersionUpdate.show(IMJRfidMainActivity.this, versioncode, versionname, length, msg, url);
                }
            }
        };
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered; older versions use the call without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(printerBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(printerBroadcastReceiver, filter);
        }
        // The count is raised only after a registration succeeds, and the same instance marks
        // itself as the one that owns it.
        ccReg++;
        bRegistered = true;
    }

    private void unregisterBroadcastReceiver()
    {
        // Only the instance that registered unregisters; lowering the count back to 0 lets a later
        // instance register again.
        if (bRegistered && ccReg > 0)
        {
            Clog.v("MAINUNREG!!");
            unregisterReceiver(printerBroadcastReceiver);
            ccReg--;
            bRegistered = false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are passed on to the permission helper as well as to the default
        // handling.
        IMJPermissionBase.onRequestResult(this, requestCode, grantResults);
    }
}
