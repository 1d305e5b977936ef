/*
 * Drives synchronous Bluetooth label printing. It picks a paired printer, either directly or
 * through a chooser dialog, and connects to it through a model-specific SyncPrinter. It collects
 * drawing commands in an IIMJDrawBase drawer and, on commit, renders the pages to bitmaps and
 * sends them one at a time. Three fields hold the shared state: m_device is the chosen target,
 * m_printer the live connection, and m_drawer the job being built. The expected order is
 * selectPrinter or setPrinter, then openPrinter, then startJob, startPage, draw calls and endPage
 * or commitJob, and finally closePrinter.
 */
package com.selrabex.imjlib.imjprintcenter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.selrabex.imjlib.bean.BeanPrinter;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.dialog.DialogBase;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinter;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinterD10;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinterT10;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinterT20;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase.IMJDrawResult;
import com.selrabex.imjlib.imjprintsdk.utils.AssetsReader;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IMJPrintProcSync
implements IIMJPrintSync {
    /**
     * Static monitor that serializes openPrinter() across every instance of this class.
     */
    private final static String lock = "LockLockOpenPrinter";
    /**
     * Unchecked exception thrown from the chooser dialog's callbacks to leave the nested
     * Looper.loop() in selectPrinter; catching it means the user has finished choosing.
     */
    private static class SelectPrinterException extends RuntimeException {}
    /**
     * Live connection; null until connect succeeds, and reset to null by closePrinter or by a
     * failed openPrinter.
     */
    public SyncPrinter m_printer = null;
    /**
     * Target printer description; it can be set while m_printer is still null.
     */
    private PrinterDevice m_device = null;
    /**
     * Collects the current job's drawing commands and renders its pages into bitmaps when
     * commitJob runs.
     */
    private IIMJDrawBase m_drawer;
    private Context m_activity;
    private SupportedPrinters m_supports;
    private IIMJPrinterCallback m_callback;
    /**
     * Set by a successful startJob; while it is true, endPage no longer prints at once.
     */
    private boolean m_startbystartJob=false;
    private boolean m_bBuilding = false;
    /**
     * Last angle the drawer accepted, reported by getItemOrientation.
     */
    private int m_angle = 0;
    /**
     * Sent as PRINT_DIRECTION by commitJob(); nothing in this class changes it from 0.
     */
    private int m_printdirection = 0;
    /**
     * Message of the last unexpected exception in selectPrinter, read through getErrorMsg.
     */
    private String m_error;
    private int MM2PX = 8;
    /**
     * The callback may be null, as the one-argument constructor passes; it is handed to every
     * SyncPrinter built in connect.
     */
    public IMJPrintProcSync(Context activity, IIMJPrinterCallback callback) {
        m_activity = activity;
        m_callback = callback;
        m_drawer = IIMJDrawBase.Factory.createInstance(activity);
        m_supports = new SupportedPrinters(m_activity);
    }
    public IMJPrintProcSync(Context activity) {
        this(activity, null);
    }
    /**
     * Static flag, so a connect in progress on any instance makes other connect calls return false
     * at once.
     */
    static private boolean bOnConnecting = false;
    /**
     * An empty name means no filter and no background search.
     */
    public PrinterType selectPrinter() {
        return selectPrinter("", false);
    }
    public PrinterType selectPrinter(String printerNameorAddr) {
        return selectPrinter(printerNameorAddr, false);
    }
    public PrinterType selectPrinter(boolean bSearch) {
        return selectPrinter("", bSearch);
    }
    /**
     * A filter that matches a bonded, supported printer by address or name selects it directly as
     * SPP. Without a filter, zero printers gives NOPRINTER, one is taken as is, and more open a
     * chooser dialog. Example: two supported printers with no filter leads to the dialog, whose
     * choice decides the returned type.
     */
    public PrinterType selectPrinter(String printerNameorAddr, boolean bSearch) {
        // The device is created only on the first call; later calls reuse it and only change its
        // type or printer.
        if (m_device == null)
            m_device = new PrinterDevice(printerNameorAddr);

        List<BeanPrinter> latest = new ArrayList<>();
        try {
            List<BeanPrinter> list = BluetoothUtils.getBondedPrinters();
            for (BeanPrinter printer : list) {
                // The name is upper-cased before both the support check and the comparison. A name
                // filter therefore matches only if given in upper case, while addresses are
                // compared as given.
                String name = printer.name.toUpperCase();
                if (!m_supports.isSupported(name, null))
                    continue;
                String address = printer.address;
                // With a filter, printers that don't match are skipped and never listed, so a
                // failed filter returns NOPRINTER unless bSearch is set.
                if (!IMJString.isEmpty(printerNameorAddr)) {
                    if (address.equals(printerNameorAddr) || name.equals(printerNameorAddr))
                        return setPrinter(name, address, AddressType.SPP);
                    continue;
                }
                latest.add(printer);
            }
            // With bSearch, the dialog opens even for zero or one printer, because the search runs
            // while the dialog is shown.
            if (bSearch) {
                Clog.v("支持搜索SPP设备，在弹窗建立时");
            } else if (latest.size() == 0) {
                m_device.setType(PrinterType.NOPRINTER);
                return m_device.getType();
            } else if (latest.size() == 1) {
                BeanPrinter printer = latest.get(0);
                return setPrinter(printer.name, printer.address, AddressType.SPP);
            }
            BeanPrinter.IMJPrinterAdapter adapter = new BeanPrinter.IMJPrinterAdapter(m_activity);
            adapter.setData(latest);
            // Each of the dialog's three exits records a result in m_device and then throws, which
            // unwinds the nested loop below.
            AlertDialog dlg = (new AlertDialog.Builder(m_activity)).setTitle("选择打印机")
                    .setCancelable(true).setOnCancelListener(dialog -> {
                        // back ends the loop as 取消 does
                        m_device.setType(PrinterType.CANCEL);
                        throw new SelectPrinterException();
                    }).setSingleChoiceItems(adapter, 0, (dialog, which) -> {
                        dialog.dismiss();
                        BeanPrinter printer1 = latest.get(which);
                        setPrinter(printer1.name, printer1.address, AddressType.SPP);
                        throw new SelectPrinterException();
                    }).setNegativeButton("取消", (dlg12, which) -> {
                        m_device.setType(PrinterType.CANCEL);
                        dlg12.dismiss();
                        throw new SelectPrinterException();
                    }).create();
            if (bSearch) {
                // The search receives the same list and adapter that the dialog displays.
                BluetoothUtils.searchSPPdevices(m_activity, latest, adapter, 5);
                Clog.v("开始搜索SPP设备");
            }
            // The dialog is styled and shown only when it has a window.
            Window win = dlg.getWindow();
            if (win != null) {
                Bitmap bitmap = AssetsReader.loadBitmap(m_activity, "bkgselprinter.png");
                if (bitmap != null) {
                    win.setBackgroundDrawable(new BitmapDrawable(m_activity.getResources(), bitmap));
                }
                // Clearing both flags leaves the dialog window focusable.
                win.clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                );
                DialogBase.setDlgPosSize(dlg, 20, 200, 300, 300, 0.7f, Gravity.START | Gravity.TOP);
                dlg.show();
            }
            // Run a nested loop until a dialog button ends it by throwing
            Looper.getMainLooper();
            // Runs a nested message loop on the calling thread, which blocks until a dialog
            // callback throws. A thread without a Looper makes loop() throw, which ends in the
            // ERROR branch below.
            Looper.loop();
        } catch (SelectPrinterException e) {
            // 返回当前结果
        } catch (Exception e) {
            // Any other failure, from Bluetooth utilities or the loop, is reported as ERROR with
            // its message kept.
            m_error = e.getMessage();
            m_device.setType(PrinterType.ERROR);
        }
        // The callbacks have already set this type: CANCEL, or whatever setPrinter derived for the
        // chosen printer.
        return m_device.getType();
    }
    /**
     * The first call builds the device from name and address; later calls overwrite the existing
     * one and run checkType() before the type is read back.
     */
    public PrinterType setPrinter(String printerName, String printerAddr, AddressType addrtype) {
        if (m_device == null) {
            m_device = new PrinterDevice(printerName, printerAddr);
        } else {
            m_device.setprinter(printerName, printerAddr);
            m_device.checkType();
        }
        m_device.setAddressType(addrtype);

        return m_device.getType();
    }
    public void setPrinter(PrinterDevice dev) {
        // A null device is ignored and the current one is kept.
        if (dev != null)
            m_device = dev;
    }
    public SyncPrinter getPPPP() {
        return m_printer;
    }
    public PrinterDevice getPrinter() {
        return m_device;
    }
    public PrinterConnStatus getPrinterConnStatus() {
        // No connection object counts as Disconnected, without asking any hardware.
        if (m_printer == null)
            return PrinterConnStatus.Disconnected;
        return m_printer.getPrinterConnStatus();
    }
    public PrinterStatus getPrinterStatus() {
        if (m_printer == null)
            return PrinterStatus.Other;
        return m_printer.getPrinterStatus();
    }
    public PrinterType getPrinterType() {
        // Reports NOPRINTER until a device has been chosen.
        return (m_device != null ? m_device.getType() : PrinterType.NOPRINTER);
    }
    public String getPrinterName() {
        return (m_device != null ? m_device.getName() : "");
    }
    public AddressType getAddressType() {
        if (m_device == null) {
            Clog.v("************************** 设备空");
            return AddressType.Unknown;
        }
        return m_device.getAddressType();
    }

    public String getPrinterAddr() {
        return (m_device != null ? m_device.getAddr() : "");
    }

    public String getErrorMsg() {
        return m_error;
    }

    @Override
    public PrintResult openPrinter(String printerName, String printerAddr) {
        // A fresh device is built, so m_device changes only if this connection succeeds.
        return openPrinter(
                new PrinterDevice(printerName, printerAddr));
    }

    @Override
    public PrintResult openPrinter() {
        synchronized (lock) {
            Clog.v("openPrinter(" + m_device + ")");
            if (!isConnected())
                return openPrinter(m_device);
        }
        return PrintResult.Other;
    }

    /**
     * Checks run in this order, each with its own code: null device, NOPRINTER, missing adapter,
     * adapter switched off, missing address, NOSUPPORT. Only then does it connect. Timing for each
     * step is logged through IMJTask.
     */
    public PrintResult openPrinter(PrinterDevice pdev) {
        IMJTask.startClock();
        Clog.v("****开始联接");
        if (pdev == null) {
            return PrintResult.ERR_PARAMS;
        }
        if (pdev.getType() == PrinterType.NOPRINTER) {
            return PrintResult.ERR_NOPRINTER;
        }
        if (!BluetoothUtils.Supported()) {
            return PrintResult.ERR_BTADAPTERNOTFOUND;
        }
        if (!BluetoothUtils.isEnabled()) {
            return PrintResult.ERR_BTADAPTERCLOSED;
        }
        // With no address, the first bonded device whose name equals the device name exactly
        // provides it, and the address is written back into pdev.
        if (IMJString.isEmpty(pdev.getAddr())) {
            Set<BluetoothDevice> sets = BluetoothUtils.getBondedDevices();// 已配对设备
            if ((sets == null) || (sets.size() == 0)) {
                return PrintResult.ERR_NOADDRESS;
            }
            for (BluetoothDevice device : sets) {
                if (device.getName() != null && device.getName().equals(pdev.getName())) {
                    pdev.setAddr(device.getAddress());
                    break;
                }
            }
            if (IMJString.isEmpty(pdev.getAddr())) {
                return PrintResult.ERR_NOADDRESS;
            }
        }
        // The support check comes after address lookup, so an unsupported printer still reports
        // ERR_NOADDRESS first if no address can be found.
        if (pdev.getType() == PrinterType.NOSUPPORT) {
            return PrintResult.ERR_NOTSUPPORT;
        }
        Clog.v("********************准备完成:" + IMJTask.stepTask());
        if (!connect(pdev)) {
            Clog.v("********************联接失败:" + IMJTask.stepTask());
            // connect may already have created a printer object, so it is dropped here to keep
            // isConnected false.
            m_printer = null;
            return PrintResult.Disconnected;
        }
        Clog.v("********************联接完成:" + IMJTask.stepTask());
        // The target is replaced only after a successful connect.
        m_device = pdev;
        return PrintResult.IsOK;
    }

    /**
     * Rejects a null or untyped device, and any call while another connect is running. It closes
     * the current connection first, then builds the printer class for the type. T10 and D20 share
     * SyncPrinterT10, D10 uses SyncPrinterD10, and every other type gets the SyncPrinterT20 from
     * getInstance.
     */
    private boolean connect(PrinterDevice pdev) {
        if (pdev == null || pdev.getType() == null) {
            Clog.v("联接打印机，参数为空");
            return false;
        }
        if (bOnConnecting) {
            Clog.v("已经在联接中！！！");
            return false;
        }
        boolean isOK;
        bOnConnecting = true;
        try {
            // closePrinter commits pages already built before disconnecting, so pending pages go
            // to the old printer.
            closePrinter();
            Clog.v("打印机类型：" + pdev.getType().toString());
            switch (pdev.getType()) {
                case T10:
                case D20:
                    m_printer = new SyncPrinterT10(m_activity, m_callback);
                    break;
                case D10:
                    m_printer = new SyncPrinterD10(m_activity, m_callback);
                    break;
                default:
                    m_printer = SyncPrinterT20.getInstance(m_activity, m_callback);
                    break;
            }
            // Blocks until the connection attempt has a result.
            isOK = m_printer.connectSynchronous(pdev);
        } catch (Exception e) {
            Clog.v("启动连接：" + e.getMessage());
            isOK = false;
        }
        // Cleared after both success and a caught exception, so the next connect is not rejected.
        bOnConnecting = false;
        return isOK;
    }
    @Override
    public boolean isConnected() {
        // Needs both a printer object and a live Connected status; a leftover object that has
        // dropped its link counts as not connected.
        return ((m_printer != null) && (m_printer.getPrinterConnStatus() == PrinterConnStatus.Connected));
    }
    @Override
    public int closePrinter() {
        // Commits any pending job first, then disconnects and drops the connection; it returns 0
        // in every case.
        commitJob();
        if (m_printer != null) {
            m_printer.disConnectSynchronous();
            m_printer = null;
        } else {
            Clog.v("Close NULL");
        }
        return 0;
    }
    @Override
    public String getVersion() {
        // Empty when no connection object exists; otherwise it asks the printer synchronously.
        return (m_printer != null ? m_printer.QueryVersionSync() : "");
    }

    @Override
    public int getParam(int iType) {
        return 0;
    }

    @Override
    public int setParam(int iType, int iValue) {
        return 0;
    }

    @Override
    public PrintResult startJob(float pagewidth, float pageheight, int pagecount) {
        // Passes 0 as the gap and no job name.
        return startJob(pagewidth, pageheight, 0, pagecount, null);
    }
    @Override
    public PrintResult startJob(float pagewidth, float pageheight, float gaplen, int copycount) {
        return startJob(pagewidth, pageheight, gaplen, copycount, null);
    }
    @Override
    public PrintResult startJob(float pagewidth, float pageheight, float gaplen, int copycount, String jobname) {
        // Only prepares the drawer and does not open the printer; a connection must exist by
        // commit time. Sizes go through MM_2_01MM, so 40 × 30 becomes 4000 × 3000.
        if (m_drawer.startJob(MM_2_01MM(pagewidth), MM_2_01MM(pageheight), 0, copycount, 1, jobname, 203) == IMJDrawResult.OK) {
            m_startbystartJob = true;
            return PrintResult.IsOK;
        }
        return PrintResult.Fail;
    }
    private PrintResult doStartJob(float pagewidth, float pageheight, float gaps, int copycount) {
        if (m_printer == null) {
            abortJob();
            PrintResult ret = openPrinter(m_device);
            if (ret != PrintResult.IsOK)
                return ret;
        } else {
            PrintResult ret = commitJob();
            if (ret != PrintResult.IsOK && ret != PrintResult.IsNoWork)
                return ret;
        }
        return PrintResult.IsOK;
    }
    @Override
    public PrintResult abortJob() {
        // Discards the drawer's job; it always reports IsOK.
        m_drawer.abortJob();
        return PrintResult.IsOK;
    }

    @Override
    public PrintResult commitJob() {
        // Default send options: the current print direction, one copy per send, and the global
        // image threshold as it is at commit time.
        Bundle parms = new Bundle();
        parms.putInt("PRINT_DIRECTION", m_printdirection);
        parms.putInt("PRINT_COPIES", 1);
        parms.putInt("IMAGE_THRESHOLD", Utils.g_threshHold);
        return commitJob(parms);
    }
    public PrintResult commitJob(Bundle parms) {
        // Finishes the drawer's job, then fetches its pages. If the drawer has no pages, it
        // returns IsNoWork and nothing is sent.
        m_drawer.commitJob();

        List<Bitmap> bitmaps = new ArrayList<>();
        if (m_drawer.getJobPages(bitmaps) != IMJDrawResult.OK)
            return PrintResult.IsNoWork;
        if (bitmaps.size() == 0) {
            m_drawer.abortJob();
            return PrintResult.IsNoWork;
        }
        PrintResult ret = PrintResult.Other;
        boolean isOK = false;
        if (m_printer != null) {
            // Pages are sent in order, stopping at the first failure. Example: with three pages
            // and page two failing, page one prints, page three is never sent, the result is Other
            // and the connection is closed.
            for (Bitmap bitmap : bitmaps) {
                isOK = m_printer.printSynchronous(bitmap, parms);
                if (!isOK)
                    break;
            }
        }
        // The job is discarded whatever the outcome, so pages that failed are not retried by a
        // later commit.
        m_drawer.abortJob();
        // Success requires every page to have printed; with no connection nothing is sent and the
        // result is Other.
        if (isOK)
            ret = PrintResult.Success;
        else {
            closePrinter();
        }
        return ret;
    }
    @Override
    public PrintResult startPage() {
        return m_drawer.startPage() == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult endPage() {
        // Without startJob, each endPage prints at once; after startJob, pages wait for commitJob
        // or closePrinter.
        if (!m_startbystartJob)
            return commitJob();
        m_bBuilding = false;
        return PrintResult.IsOK;
    }
    @Override
    public PrintResult setItemOrientation(int angle) {
        // The angle is stored only if the drawer accepts it.
        if (m_drawer.setItemOrientation(angle) != IMJDrawResult.OK)
            return PrintResult.ERR_PARAMS;
        m_angle = angle;
        return PrintResult.IsOK;
    }
    @Override
    public int getItemOrientation() {
        return m_angle;
    }
    @Override
    public PrintResult setItemHorizontalAlignment(int align) {
        return m_drawer.setItemHorizontalAlignment(align) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.ERR_PARAMS;
    }
    @Override
    public int getItemHorizontalAlignment() {
        return m_drawer.getItemHorizontalAlignment();
    }
    @Override
    public PrintResult setItemVerticalAlignment(int valignment) {
        return m_drawer.setItemVerticalAlignment(valignment) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.ERR_PARAMS;
    }
    @Override
    public int getItemVerticalAlignment() {
        return m_drawer.getItemVerticalAlignment();
    }
    @Override
    public PrintResult setItemPenAlignment(int penalign) {
        return m_drawer.setItemPenAlignment(penalign) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public int getItemPenAlignment() {
        return m_drawer.getItemPenAlignment();
    }
    @Override
    public PrintResult drawText(String text, int x, int y, int w, int h, int fontsize, int style) {
        return m_drawer.drawText(text, x, y, w, h, fontsize, style) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawText(String text, int y, int x, int otientation, int ipenSize, int fontSize) {
        return m_drawer.drawText(text, y, x, otientation, ipenSize, fontSize, 0) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    private static float calcLineWidth(String line, Paint paint) {
        if (line == null)
            return 0.0f;

        float len = 0.0f;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            float[] widths = {0};
            paint.getTextWidths(String.valueOf(c), widths);
            len += widths[0];
        }
        return len;
    }
    @Override
    public PrintResult draw1DBarcode(String text, int y, int x, int penWidth, int iheight, int orientation) {
        // Passes the fixed value 60 where the seven-argument overload takes the caller's atype.
        return m_drawer.draw1DBarcode(text, 60, y, x, penWidth, iheight, orientation) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    public PrintResult drawEAN13C(final String text, String barcode, int y, int x, int penWidth, int iheight, int orientation) {
        // Passes the display text and the barcode content separately to the drawer.
        return m_drawer.drawEAN13C(text, barcode, y, x, penWidth, iheight, orientation) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult draw1DBarcode(String text, int atype, int y, int x, int penWidth, int iheight, int orientation) {
        return m_drawer.draw1DBarcode(text, atype, y, x, penWidth, iheight, orientation) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }

    @Override
    public PrintResult draw2DQRCode(String qrcode, int nx, int ny, int penWidth, int iheight) {
        return m_drawer.draw2DQRCode(qrcode, nx, ny, penWidth, iheight) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
/***
 * 
 * @param strPDF417
 *            内容
 * @param astart
 *            x坐标
 * @param asmall
 *            y坐标
 * @param awidth
 *            宽度
 * @param aheight
 *            高度
 *            
 */
    @Override
    public PrintResult draw2DPdf417(String strPDF417, int astart, int asmall, int awidth, int aheight) {
        return m_drawer.draw2DPdf417(strPDF417, astart, asmall, awidth, aheight) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawRectangle(int x, int y, int w, int h, int linethick) {
        return m_drawer.drawRectangle(x, y, w, h, linethick) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawFillRectangle(int x, int y, int w, int h) {
        return m_drawer.drawFillRectangle(x, y, w, h) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawRoundRectangle(int x, int y, int w, int h, int rx, int ry, int linethick) {
        return m_drawer.drawRoundRectangle(x, y, w, h, rx, ry, linethick) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawFillRoundRectangle(int x, int y, int w, int h, int rx, int ry) {
        return m_drawer.drawFillRoundRectangle(x, y, w, h, rx, ry) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawEllipse(int x, int y, int w, int h, int linethick) {
        return m_drawer.drawEllipse(x, y, w, h, linethick) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawFillEllipse(int x, int y, int w, int h) {
        return m_drawer.drawFillEllipse(x, y, w, h) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawLine(int x1, int y1, int x2, int y2, int linethick) {
        return m_drawer.drawLine(x1, y1, x2, y2, linethick) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawDashLine(int x1, int y1, int x2, int y2, int linethick, int[] dashpattten, int offset) {
        return m_drawer.drawDashLine(x1, y1, x2, y2, linethick, dashpattten, offset) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawDashLine(int sx, int sy, int aEx, int aEy, int w, int tag, int v0) {
        return m_drawer.drawDashLine(sx, sy, aEx, aEy, w, tag, v0) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawDashLine(int sx, int sy, int aEx, int aEy, int w, int tag, int v0, int hd, int offset) {
        return m_drawer.drawDashLine(sx, sy, aEx, aEy, w, tag, v0, hd, offset) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawImage(String imagedata, int x, int y, int penWidth, int iheight) {
        return m_drawer.drawImage(imagedata, x, y, penWidth, iheight) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawBitmap(InputStream input, int atype, int iTop, int ileft, int iheight) {
        return m_drawer.drawBitmap(input, atype, iTop, ileft, iheight) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawBitmap(InputStream input, int atype, int iTop, int ileft, int iheight, int thresHold) {
        return m_drawer.drawBitmap(input, atype, iTop, ileft, iheight, thresHold) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }
    @Override
    public PrintResult drawBitmap(Bitmap bitmap, int nx, int y, int penWidth, int iheight) {
        return m_drawer.drawBitmap(bitmap, nx, y, penWidth, iheight) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }

    @Override
    public PrintResult drawBitmap(Bitmap bitmap, int nx, int y, int penWidth, int iheight, int thresHold) {
        return m_drawer.drawBitmap(bitmap, nx, y, penWidth, iheight, thresHold) == IMJDrawResult.OK ? PrintResult.IsOK : PrintResult.Fail;
    }

    @Override
    public PrintResult drawDrawable(Drawable drawable, int nx, int y, int penWidth, int iheight) {
        // A null drawable gives ERR_PARAMS. Any other drawable is cast to BitmapDrawable, so other
        // Drawable kinds throw ClassCastException.
        return drawable == null ? PrintResult.ERR_PARAMS : drawBitmap(((BitmapDrawable) drawable).getBitmap(), nx, y, penWidth, iheight);
    }
    @Override
    public PrintResult drawDrawable(Drawable drawable, int nx, int y, int penWidth, int iheight, int thresHold) {
        return drawable == null ? PrintResult.ERR_PARAMS : drawBitmap(((BitmapDrawable) drawable).getBitmap(), nx, y, penWidth, iheight, thresHold);
    }
    /**
     * Multiplies by 100 and truncates toward zero; for example, 58.5 becomes 5850.
     */
    private static int MM_2_01MM(double mm) {
        return ((int) (mm * 100));
    }
    private static float rotateW(float w, float h, int angle) {
        if ((angle == 90) || (angle == 270)) {
            return h;
        }
        return w;
    }
    private static float rotateH(float w, float h, int angle) {
        if ((angle == 90) || (angle == 270)) {
            return w;
        }
        return h;
    }

}
