/*
 * Runs a Bluetooth SPP label printer from one singleton work thread, using two small state
 * machines: a main machine for connecting, checking, printing and printer settings, and a bond
 * machine for enabling the adapter, pairing and discovery. The public do_* methods run on the
 * caller's thread, check that the machine is valid and queue a What* message. On the work thread,
 * handleMessage drops cancelled messages and hands the rest to the main machine, which passes
 * bond-mask events on to the bond machine. A state that returns 2 parks the message in a pending
 * list, which idle and disconnected states later resend to the front of the queue. Printer replies
 * come from a reader thread and are turned into WhatOnReadDataPackage messages; fields shared
 * across threads are guarded by LOCK.
 */
package com.selrabex.imjlib.imjprintapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJMessage;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.common.MiniFsm;
import com.selrabex.imjlib.common.WaitEvent;
import com.selrabex.imjlib.common.WorkThread;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.bluetooth.ReadPackageAsyncTAll;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.PrinterInfo;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.view.IMJPrinterMsg;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 异步API，实现蓝牙打印
 */
public class IMJApiMachine extends WorkThread implements IIMJApiMachine, IIMJPrinterCallback
{
    public static final IMJLog Log = IMJLog.getLog("ASYNC", 1);
    
    // 消息
    private static final int WhatInit                 = 0x00000001;
    /**
     * Codes below 0x00100000 are single bits, so they can be OR-ed into cancel sets and tested
     * against the masks further down.
     */
    private static final int WhatCancel               = 0x00000002;
    private static final int WhatConnect              = 0x00000004;
    private static final int WhatDisconnect           = 0x00000008;
    private static final int WhatReconnect            = 0x00000010;
    private static final int WhatNfcDiscovery         = 0x00000020;
    private static final int WhatPrintBitmap          = 0x00000100;
    private static final int WhatRefreshPrinterParam  = 0x00000200;
    private static final int WhatSetPrinterParam      = 0x00000400;
    private static final int WhatBondDevice           = 0x00010000;
    private static final int WhatSppDiscovery         = 0x00020000;
    /**
     * From here the codes are counts in bits 20 to 23, not single bits, so they overlap:
     * WhatAdapterDisabled 0x00300000 contains the bits of both 0x00100000 and 0x00200000. They
     * must be compared with ==, and since they lie outside WhatAllMask no cancel set can suppress
     * them.
     */
    private static final int WhatAdapterEnabling      = 0x00100000;
    private static final int WhatAdapterEnabled       = 0x00200000;
    private static final int WhatAdapterDisabled      = 0x00300000;
    private static final int WhatDeviceBonding        = 0x00400000;
    private static final int WhatDeviceBonded         = 0x00500000;
    private static final int WhatDeviceUnbonded       = 0x00600000;
    private static final int WhatDevicePairingRequest = 0x00700000;
    private static final int WhatDeviceConnected      = 0x00800000;
    private static final int WhatDeviceDisconnected   = 0x00900000;
    /**
     * Posted each time a printer status or buffer-size reply has been parsed, and posted by the
     * machine itself for printer types that have no buffer query. States treat it as "the printer
     * answered". It lies outside every mask, so it is never cancelled or parked.
     */
    protected static final int WhatOnReadDataPackage  = 0x10000000;
    /**
     * Covers every single-bit command, job and bond code; do_quit cancels all of them except
     * WhatDisconnect.
     */
    private static final int WhatAllMask              = 0x000FFFFF;
    /**
     * Low byte: Init, Cancel, Connect, Disconnect, Reconnect and NfcDiscovery.
     */
    private static final int WhatMainCommandMask      = 0x000000FF;
    /**
     * Jobs that need a connected printer: print, refresh and set parameters. States test
     * (WhatMainJobMask & event) == event to decide whether to park a message; that test also
     * passes for event 0.
     */
    private static final int WhatMainJobMask          = 0x0000FF00;
    /**
     * The bond machine's own requests: WhatBondDevice and WhatSppDiscovery.
     */
    private static final int WhatBondFsmMask          = 0x000F0000;
    
    // 打印机状态
    protected static final int ms_disconnected        = 0x01000000;   // 断开连接
    protected static final int ms_pending             = 0x02000000;   // 等待重连
    /**
     * The top byte of a main state names its parent in the file's own terms, 0x10 for connecting
     * and 0x20 for connected, and child states keep that byte. For example, ms___idle 0x20010000
     * sits under ms_connected 0x20000000, and the print sub-states 0x2011xx00 sit under ms___print
     * 0x20110000.
     */
    protected static final int ms_connecting          = 0x10000000;   // 正在连接
    protected static final int ms_connected           = 0x20000000;   // 已连接
    // 连接状态内部状态机
    protected static final int ms___idle              = 0x20010000;   // 连接正常
    protected static final int ms___check             = 0x20100000;   // 检查状态
    protected static final int ms___print             = 0x20110000;   // 打印
    protected static final int ms___getparam          = 0x20210000;   // 读取设置
    protected static final int ms___setparam          = 0x20220000;   // 修改设置
    protected static final int ms___bonding           = 0x10010000;   // 正绑定打印机
    protected static final int ms___connecting        = 0x10030000;   // 正连接打印机
    protected static final int ms___initparam         = 0x10040000;   // 发送打印机初始化参数、获取打印机型号等
    // 检查子状态
    protected static final int ms_____checking        = 0x20100100;   // 检查状态中
    protected static final int ms_____check_ok        = 0x20100200;   // 检查正常
    // 打印子状态
    protected static final int ms_____prt_prepare     = 0x20110100;   // 准备打印包
    protected static final int ms_____prt_send_data   = 0x20111100;   // 发送打印包
    protected static final int ms_____prt_waitbuffer  = 0x20111200;   // 等待缓冲区释放
    protected static final int ms_____prt_waitfinish  = 0x20112100;   // 等待打印任务完成
    
    /**
     * 蓝牙适配器和绑定的状态机
     */
    protected static final int bs_idle              = 0x01000000;   // 空闲
    /**
     * The bond machine rests in bs_idle. It passes through bs_enableAdapter to reach either
     * bs_bonding or bs_sppDiscovery, carrying the target state in mFlag.
     */
    protected static final int bs_enableAdapter     = 0x02000000;   // 启动蓝牙适配器并等待
    protected static final int bs_bonding           = 0x03000000;   // 正绑定打印机
    protected static final int bs_sppDiscovery      = 0x08000000;   // SPP发现
    
    /**
     * Both machines are created in init2 and set to null in fini, and they are driven only from
     * the work thread.
     */
    protected MiniFsm mMainFsm;
    protected MiniFsm mBondFsm;
    /**
     * Every connection and printer-state callback wakes this event, so that
     * do_waitPrinterConnStatus can re-check the status early instead of sleeping its full 100 ms
     * slice.
     */
    protected final WaitEvent mStateEvent;
    
    /**
     * Marks the single live connect attempt. A connect thread that no longer finds itself here
     * stops retrying and closes any socket it opened rather than reporting it. The field is
     * cleared when ms___connecting exits.
     */
    protected Thread mConnectThread;
    /**
     * The socket and both streams are set together when WhatDeviceConnected is handled, and
     * cleared together in action_closeBluetoothSocket.
     */
    protected BluetoothSocket mBluetoothSocket;
    protected InputStream mInputStream;
    protected OutputStream mOutputStream;
    /**
     * isMainInputRead compares against this reference, so callbacks from a reader that belongs to
     * a closed connection are ignored.
     */
    protected ReadPackageAsyncTAll mInputReader;
    protected BroadcastReceiver mDiscoveryReceiver;
    /**
     * Listens for adapter on/off, bond state and pairing requests. It is registered in init2 and
     * unregistered in fini.
     */
    protected BroadcastReceiver mAdapterReceiver;
    
    /**
     * In ms_pending, while jobs are parked, reconnection is retried every second this many times
     * before the parked jobs are cancelled.
     */
    protected static final int ConnectedRetryCount = 3;
    protected static final long ConnectedRetryDelay = 1000L;
    
    private static IMJApiMachine gInstance;
    
    /**
     * Reconnect backoff in seconds, used in ms_pending when no job is waiting. Failed reconnects
     * wait 2, 5, 11, 23 and then 47 s, about 88 s in all. After the fifth, no tick is started, so
     * automatic reconnection stops until a new command arrives.
     */
    protected static long[] mPendingRetryDelay = {2L, 5L, 11L, 23L, 47L};
    
    private Context mContext;
    protected IIMJPrinterCallback mCallback;
    /**
     * Bits set by callers through cancelAsyncActions. handleMessage drops any queued message whose
     * code shares a bit with it, and handling WhatCancel resets it to 0. Messages queued after the
     * cancel is processed therefore run normally.
     */
    private int mAsyncCancels = 0;
    /**
     * Indexes mPendingRetryDelay and counts the one-second retries. It is reset on entering
     * ms_disconnected or ms_connected.
     */
    private int mPendingRetryCount = 0; // 断开连接时自动重连的计数
    /**
     * Read and changed only on the work thread, without LOCK. It is null whenever empty.
     */
    private ArrayList<Message> mPendingMessages;   // 挂起等待执行的消息队列
    private PrinterStatus mPrinterStatus = PrinterStatus.Other;
    private PrinterDevice mDevice = null;       // 连接的打印机信息，例如地址等
    private PrinterDevice mcalledDev = null;    // 最后一次调用要求连接的打印机信息
    /**
     * Set from a CMD_BUFFER_SIZE reply and reduced locally by the length of each packet written.
     * It is reset to 0 on every new connection, so a T10 printer must report its buffer before the
     * first print packet can go out.
     */
    private int mBufferSize = 0;                // 打印机内部缓存区可用字节

    // 一个打印任务需要的信息
    private Bitmap mPrintBitmap;
    private BitmapPackage mPrintPackage;
    private PackageBuffer mPrintBuffer;
    private int mTotalPageNum;      // 打印任务总页数
    private int mPrintPageNo;       // 当前打印第几页
    private int mPageCopyNum;       // 每页打印份数
    /**
     * Example with two copies: -1 before copy 1, 1 while sending it, -2 when copy 2 is prepared,
     * then 2.
     */
    private int mPageCopyNo;        // <0：准备打印第几份；>0：正在打印第几份
    /**
     * Set from the page number the printer reports in its print-finished reply.
     */
    protected int mPrintedPage;     // 打印机成功完成打印的页数

    /**
     * Cleared by act_SendPrinterInitParamPkg, so the style query goes out at most once per init or
     * refresh.
     */
    private boolean hadQryStyle; // 已经查询过型号

    /**
     * 要绑定的打印机
     */
    private BondDeviceMessage mBondingMessage;
    
    /**
     * 要查询的发现的打印机
     */
    private DeviceDiscoverMessage mDeviceDiscoverMessage;

    // 用户设置的打印机参数
    public PrinterParam mUserPrinterParam = CommandT10.Default_PrinterParam.clone();
    // 打印机实际参数
    private PrinterParam mRealPrinterParam = CommandT10.Default_PrinterParam.clone();
    // 打印机连接状态
    private PrinterConnStatus mPrinterConnStatus = PrinterConnStatus.Disconnected;
    
    /**
     * Private: the only instance comes from getInstance, and do_quit clears it so that the next
     * getInstance builds a fresh machine.
     */
    private IMJApiMachine()
    {
        mPrinterStatus = PrinterStatus.Other;
        mDevice = null;
        mcalledDev = null;
        mStateEvent = new WaitEvent();
    }
    
    /**
     * 获得{@link IIMJApiMachine}接口单实例
     */
    public static IIMJApiMachine getInstance()
    {
        // The check and the creation are done under the class lock, so concurrent first calls
        // still produce one instance.
        synchronized (IMJApiMachine.class)
        {
            if (gInstance == null)
            {
                gInstance = new IMJApiMachine();
                Log.d("IMJPrinterAsync.getInstance() created.");
            }
            return gInstance;
        }
    }
    
    /**
     * Falls back to the application context when none is given, and returns silently if that is
     * null too. The callback is stored under LOCK. If the thread fails to start, fini releases
     * what was set up; otherwise WhatInit is queued.
     */
    @Override
    public void do_init(Context context, IIMJPrinterCallback callback)
    {
        if (context == null)
        {
            if ((context = IMJApplication.getContext()) == null) return ;
        }
        
        synchronized (LOCK)
        {
            mContext = context.getApplicationContext();
            // Passing the machine itself as callback would make every onXxx method forward to
            // itself without end, so that case is stored as null.
            mCallback = callback == this ? null : callback;
        }
        // A machine already running keeps its thread and its printer; a second thread would
        // leave the first one, with the connection, behind.
        if (isValid()) return;
        if (!start(8))
        {
            Log.e(".do_init() start thread failed!");
            fini();
        }
        else
        {
            Log.v(".do_init() success.");
            sendMessage(WhatInit);
        }
    }
    
    /**
     * Clears the callback first, so no user notifications are sent during shutdown, and detaches
     * the singleton so a later getInstance starts over.
     */
    @Override
    public void do_quit()
    {
        synchronized (LOCK)
        {
            mCallback = null;
            if (this == gInstance) gInstance = null;
        }
        if (isValid())
        {
            // Drops everything queued, then marks every bit code except WhatDisconnect as
            // cancelled. Anything posted later is then dropped, while the disconnect still reaches
            // the state machine.
            removeAllMessages();
            cancelAsyncActions(WhatAllMask, WhatDisconnect);
            sendMessage(WhatDisconnect);
            Log.v(".do_quit() ...");
        }
        super.quit();
    }
    
    /**
     * Resolves the name among bonded printers. An unknown name yields null, which
     * do_connect(PrinterDevice) rejects.
     */
    @Override
    public boolean do_connect(String printerName)
    {
        return do_connect(BluetoothUtils.getBondedPrinterByName(printerName));
    }
    
    @Override
    public boolean do_connectSync(String printerName)
    {
        return do_connectSync(BluetoothUtils.getBondedPrinterByName(printerName));
    }
    
    /**
     * Returns false for a null or invalid device or a machine that is not running. The return
     * value only says whether the message was queued, not whether a connection was made.
     */
    @Override
    public boolean do_connect(PrinterDevice pdev)
    {
        if (pdev == null || !pdev.isValid() || !isValid()) return false;
        // Recorded as the reconnect target before queueing, so do_reconnect, the job methods and
        // ms_pending see it at once.
        synchronized (LOCK) { mcalledDev = pdev; }
        return sendMessage(WhatConnect, pdev);
    }
    
    @Override
    public boolean do_connectSync(PrinterDevice pdev)
    {
        if (!do_connect(pdev)) return false;
        // The status is read right after queueing, before the work thread has handled the connect.
        // If it is Disconnected, it waits up to 4.5 s for Connected when an address is known or
        // any printer is bonded.
        switch (getPrinterConnStatus())
        {
            case Disconnected:
                if (IMJString.isEmpty(getPrinterInfo().getAddr())
                        && BluetoothUtils.getFirstBondedPrinter() == null) return false;
            case Connecting:
                if (!do_waitPrinterConnStatus(PrinterConnStatus.Connected, 4500L)) return false;
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * Cancels pending jobs and any connect or reconnect in progress, then queues the disconnect.
     * States reached while the cancel bits are set drop further jobs until WhatCancel is handled.
     */
    @Override
    public void do_disconnect()
    {
        if (isValid())
        {
            do_cancel(WhatMainJobMask | WhatConnect | WhatReconnect);
            sendMessage(WhatDisconnect);
        }
    }
    
    @Override
    public boolean do_reconnect()
    {
        return do_reconnect(false);
    }
    
    /**
     * Reconnects to the last device passed to do_connect. It returns false when there is none.
     */
    public boolean do_reconnect(boolean bRetry)
    {
        if (!isValid()) return false;
        PrinterDevice pdev;
        synchronized (LOCK) { pdev = mcalledDev; }
        if (pdev == null) return false;
        // arg1 = 1 marks an automatic retry from ms_pending. The disconnected and pending states
        // pass it on when changing to ms___bonding, and ms_connecting's enter handler skips the
        // Connecting report when its wparam is 1.
        return sendMessage(WhatReconnect, bRetry ? 1 : 0, pdev);
    }
    
    @Override
    public boolean do_reconnectSync()
    {
        if (!do_reconnect()) return false;
        switch (getPrinterConnStatus())
        {
            // As in do_connectSync, Disconnected falls through here and waits up to 4.5 s for
            // Connected when an address or a bonded printer exists.
            case Disconnected:
                if (IMJString.isEmpty(getPrinterInfo().getAddr())
                        && BluetoothUtils.getFirstBondedPrinter() == null) return false;
            case Connecting:
                if (!do_waitPrinterConnStatus(PrinterConnStatus.Connected, 4500L)) return false;
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * A negative totalTms waits without limit in 100 ms slices; otherwise it is turned into an
     * absolute uptime deadline.
     */
    @Override
    public boolean do_waitPrinterConnStatus(PrinterConnStatus state, long totalTms)
    {
        if (totalTms >= 0L) totalTms += SystemClock.uptimeMillis();
        while (state != getPrinterConnStatus())
        {
            long ws = 100L;
            if (totalTms >= 0L)
            {
                ws = totalTms - SystemClock.uptimeMillis();
                if (ws < 0L) return false;
                // Example: a 4500 ms wait that starts at uptime 10000 has deadline 14500. At 14450
                // it sleeps 50 ms; at 14501 it returns false. The remaining 0 case is raised to 1,
                // so it never waits for zero.
                if (ws == 0L) ws = 1L;
                else if (ws > 100L) ws = 100L;
            }
            mStateEvent.waitUntil(ws);
        }
        return true;
    }
    
    /**
     * Sets the page counters on the caller's thread before queueing, so the PrintPrepare report
     * says one page. The bitmap and the bundle travel together in a PrintMessage.
     */
    @Override
    public boolean do_print(Bitmap bmp, Bundle printParam)
    {
        if (bmp == null) return false;
        synchronized (LOCK)
        {
            if (!isValid() || mcalledDev == null) return false;
        }
        mTotalPageNum = 1;
        mPrintPageNo = 0;
        onPrintProgress(mDevice, null, PrintProgress.PrintPrepare, mTotalPageNum);
        return sendMessage(WhatPrintBitmap, new PrintMessage(bmp, printParam));
    }
    
    /**
     * Renders every page before anything is queued, and returns false if rendering does not return
     * OK.
     */
    @Override
    public boolean do_printDraws(IIMJDrawBase draws, Bundle printParam)
    {
        if (draws == null) return false;
        synchronized (LOCK)
        {
            if (!isValid() || mcalledDev == null) return false;
        }
        // The copy count is read here because do_batchStart removes PRINT_COPIES from the same
        // bundle. The count is then applied to each page by do_batchPrint.
        int nCopies = printParam != null ? printParam.getInt("PRINT_COPIES", 1) : 1;
        List<Bitmap> pages = new ArrayList<Bitmap>();
        if (draws.getJobPages(pages) != IIMJDrawBase.IMJDrawResult.OK) return false;
        do_batchStart(pages.size(), printParam);
        boolean bRet = true;
        for (Bitmap bmp : pages)
        {
            // Queueing stops at the first page that fails to queue, but pages already queued are
            // still printed. Example: 3 pages with 2 copies queue one WhatSetPrinterParam and then
            // three WhatPrintBitmap messages, each carrying PRINT_COPIES = 2.
            if (!do_batchPrint(bmp, nCopies))
            {
                bRet = false;
                break;
            }
        }
        do_batchFinish();
        return bRet;
    }
    
    /**
     * Resets the page counters for a batch of numPage pages and queues the remaining bundle as a
     * parameter change. A null bundle reaches ms___setparam as a non-Bundle and goes straight back
     * to idle.
     */
    @Override
    public boolean do_batchStart(int numPage, Bundle printParam)
    {
        // This changes the caller's own bundle.
        if (printParam != null) printParam.remove("PRINT_COPIES");
        mTotalPageNum = numPage;
        mPrintPageNo = 0;
        onPrintProgress(mDevice, null, PrintProgress.PrintPrepare, mTotalPageNum);
        return sendMessage(WhatSetPrinterParam, printParam);
    }
    
    /**
     * Each page carries a new bundle holding only its copy count. The page number is advanced in
     * ms_____prt_prepare, not here.
     */
    @Override
    public boolean do_batchPrint(Bitmap bmp, int numCopy)
    {
        if (bmp == null) return false;
        synchronized (LOCK)
        {
            if (!isValid() || mcalledDev == null) return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("PRINT_COPIES", numCopy);
        return sendMessage(WhatPrintBitmap, new PrintMessage(bmp, bundle));
    }
    
    /**
     * Nothing is held back: each page was queued by do_batchPrint, so finishing only returns true.
     */
    @Override
    public boolean do_batchFinish() { return true; }
    
    /**
     * Cancels queued and running print jobs only.
     */
    @Override
    public void do_cancel()
    {
        do_cancel(WhatPrintBitmap);
    }
    
    /**
     * Marks the bits so that messages already queued are dropped in handleMessage. It then queues
     * WhatCancel with the same bits, so the current state and the pending list can react too.
     */
    @Override
    public void do_cancel(int actions)
    {
        synchronized (LOCK)
        {
            if (isValid())
            {
                cancelAsyncActions(actions);
                sendMessage(WhatCancel, actions);
            }
        }
    }
    
    /**
     * Queues a re-read of the printer's settings. It only runs once the machine reaches
     * ms_____check_ok, which needs a connected printer.
     */
    @Override
    public boolean do_refresh()
    {
        synchronized (LOCK)
        {
            if (!isValid() || mcalledDev == null) return false;
        }
        return sendMessage(WhatRefreshPrinterParam);
    }
    
    /**
     * Only SPP is handled. devid is compared with the names of discovered printers in
     * onDeviceDiscovery, and a match is connected to automatically.
     */
    @Override
    public void do_startDeviceDiscovery(AddressType addressType, String devid)
    {
        synchronized (LOCK)
        {
            if (!isValid()) return ;
        }
        switch (addressType)
        {
            case SPP: sendMessage(WhatSppDiscovery, new DeviceDiscoverMessage(devid)); break;
            default: break;
        }
    }
    
    @Override
    public void do_bond(String macAddress)
    {
        do_bond(macAddress, "0000");
    }
    
    /**
     * An empty address is ignored. The request goes to the bond machine through the main machine's
     * event routing.
     */
    @Override
    public void do_bond(String macAddress, String password)
    {
        if (IMJString.isEmpty(macAddress)) return ;
        if (isValid()) sendMessage(WhatBondDevice, new BondDeviceMessage(macAddress, password));
    }
    
    /**
     * NFC发现打印机广播
     * 
     * @param intent
     */
    @Override
    public void onNfcDiscovery(Intent intent)
    {
        if (intent == null) return ;
        if (isValid()) sendMessage(WhatNfcDiscovery, intent);
    }

    /**
     * Rejects null or empty bundles and does nothing unless a device has been requested with
     * do_connect.
     */
    @Override
    public boolean setPrinterParam(Bundle printerParam)
    {
        if (printerParam == null
                || printerParam.size() <= 0) return false;
        
        synchronized (LOCK)
        {
            if (!isValid() || mcalledDev == null) return false;
        }
        return sendMessage(WhatSetPrinterParam, printerParam);
    }
    
    @Override
    public String getPrinterName()
    {
        PrinterDevice pdev = mDevice;
        return pdev == null ? "" : pdev.getName();
    }

    @Override
    public PrinterConnStatus getPrinterConnStatus()
    {
        synchronized (LOCK)
        {
            return mPrinterConnStatus;
        }
    }
    
    /**
     * Connected2 stores Connected but always notifies, even when the status is already Connected;
     * ms_____checking uses this to confirm a repeated connect. The callback receives the value as
     * passed, so it sees Connected2.
     */
    protected void setPrinterConnStatus(PrinterConnStatus newstate)
    {
        PrinterDevice pdev = null;
        synchronized (LOCK)
        {
            // Only a real change, or Connected2, notifies, and only while mDevice is set.
            if (newstate == PrinterConnStatus.Connected2)
            {
                mPrinterConnStatus = PrinterConnStatus.Connected;
                pdev = mDevice;
            }
            else if (mPrinterConnStatus != newstate)
            {
                mPrinterConnStatus = newstate;
                pdev = mDevice;
            }
        }
        if (pdev != null) onConnStateChange(pdev, newstate, "用户设置");
    }
    
    /**
     * Wakes waiters before anything else, so that do_waitPrinterConnStatus re-reads the status as
     * soon as it changes.
     */
    @Override
    public void onConnStateChange(PrinterDevice pdev, PrinterConnStatus state, Object obj)
    {
        Log.v("onStateChange(%s, %s)", pdev, state);
        mStateEvent.wakeupAllIf();
        if (mDevice != null) mDevice.setConnStatus(state);
        IMJPrinterMsg.sendMsg("CONNCHANGE:" + state);
        IIMJPrinterCallback callback = getCallback();
        // The caller's obj is replaced by a fixed text before forwarding.
        if (callback != null) callback.onConnStateChange(pdev, state, "打印机报告");
    }
    
    /**
     * Like the other onXxx forwarders, this does nothing beyond logging and the printer message
     * once getCallback returns null after shutdown.
     */
    @Override
    public void onPrinterStateChange(PrinterDevice pdev, PrinterStatus state, Object obj)
    {
        Log.v("onPrinterConnStatusChange(%s, %s)", pdev, String.valueOf(state));
        mStateEvent.wakeupAllIf();
        IMJPrinterMsg.sendMsg("STATECHANGE:" + state);
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrinterStateChange(pdev, state, obj);
    }
    
    @Override
    public void onPrinterRespond(PrinterDevice pdev, PrinterRespond respond, Object obj)
    {
        Log.v("onPrinterRespond(%s, %s)", pdev, String.valueOf(respond));
        mStateEvent.wakeupAllIf();
        IMJPrinterMsg.sendMsg("STATECHANGE:" + respond);
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrinterRespond(pdev, respond, obj);
    }
    
    /**
     * Unlike the state callbacks, this does not wake mStateEvent.
     */
    @Override
    public void onPrintProgress(PrinterDevice pdev, Bitmap bitmap, PrintProgress status, Object obj)
    {
        Log.v("onPrintProgress(%s, %s, %s, %s)", pdev, bitmap, status, obj);
        IMJPrinterMsg.sendMsg("PRINTPROGRESS");
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrintProgress(pdev, bitmap, status, obj);
    }
    
    @Override
    public void onAdapterProgress(AdapterStatus status, Object obj)
    {
        Log.v("onAdapterProgress(%s, %s)", status, obj);
        IMJPrinterMsg.sendMsg("ADAPTERPROGRESS");
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onAdapterProgress(status, obj);
    }
    
    /**
     * pdev must not be null, since its name and address are read for the log.
     */
    @Override
    public void onPrinterDiscovery(PrinterDevice pdev)
    {
        Log.v("onPrinterDiscovery(%s, %s)", pdev.getName(), pdev.getAddr());
        IMJPrinterMsg.sendMsg("PRINTDISCOVERY");
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrinterDiscovery(pdev);
    }
    
    @Override
    public void onBondProgress(PrinterDevice pdev, GeneralProgress status)
    {
        Log.v("onBondProgress(%s, %s)", pdev, status);
        IMJPrinterMsg.sendMsg("BONDPROGRESS");
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onBondProgress(pdev, status);
    }
    
    @Override
    public void onSetParamProgress(PrinterDevice pdev, GeneralProgress status)
    {
        Log.v("onSetParamProgress(%s, %s)", pdev, status);
        IMJPrinterMsg.sendMsg("SETPARAMPROGRESS:");
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onSetParamProgress(pdev, status);
    }
    
    @Override
    public void onPrinterParamChanged(PrinterDevice pdev, PrinterParam oldParam, PrinterParam newParam)
    {
        Log.v("onPrinterParamChanged(%s, %s, %s)", pdev, oldParam, newParam);
        IMJPrinterMsg.sendMsg("PARAMCHAGED:");
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrinterParamChanged(pdev, oldParam, newParam);
    }
    
    /**
     * After forwarding, an Info event whose device name equals the requested devid starts
     * do_connect. A printer reported several times queues several connects, which ms_connecting
     * and ms___idle treat as the same printer.
     */
    @Override
    public void onDeviceDiscovery(GeneralProgress status, Object obj)
    {
        Log.v("onDeviceDiscovery(%s, %s)", status, obj);
        IIMJPrinterCallback callback = getCallback();
        if (callback != null) callback.onDeviceDiscovery(status, obj);
        if(status == GeneralProgress.Info && obj != null && mDeviceDiscoverMessage != null && 
        		((PrinterDevice)obj).getName() != null && ((PrinterDevice)obj).getName().equals(mDeviceDiscoverMessage.mDevid)) {
        	IMJPrinterMsg.sendMsg("DEVICEDISCOVER:");
            do_connect((PrinterDevice)obj);
        }
    }

    /**
     * Returns null once the machine is no longer valid, so callbacks stop after fini or do_quit.
     */
    protected IIMJPrinterCallback getCallback()
    {
        synchronized (LOCK)
        {
            return !isValid() ? null : mCallback;
        }
    }

    /**
     * Builds both machines and puts each in its start state, registers the adapter and bond
     * receiver, and feeds in the current adapter state once.
     */
    @Override
    protected void init2()
    {
        super.init2();
        // Every main event goes first to onMainTreat and only then to the per-state handlers
        // through stateEvent and onMainState.
        mMainFsm = new MiniFsm()
        {
            @Override
            protected void onStateChange(int oldstate, int newstate)
            {
                Log.v("Main onStateChange(%s, %s)", mainState2name(oldstate), mainState2name(newstate));
                super.onStateChange(oldstate, newstate);
            }
            
            @Override
            public int treatEvent(int event, int wparam, Object lparam)
            {
                Log.v("Main treatEvent(%s, 0x%08X, %d, ..)", mainState2name(getActiveState()), event, wparam);
                int ret;
                // A nonzero result from onMainTreat ends the dispatch; 0 lets the default MiniFsm
                // handling run.
                if ((ret = onMainTreat(event, wparam, lparam)) != 0) return ret;
                else return super.treatEvent(event, wparam, lparam);
            }

            @Override
            public int stateEvent(int state, int event, int wparam, Object lparam)
            {
                return onMainState(state, event, wparam , lparam);
            }
        };
        
        // Built the same way as the main machine, with onBondTreat and onBondState as hooks.
        mBondFsm = new MiniFsm()
        {
            @Override
            protected void onStateChange(int oldstate, int newstate)
            {
                Log.v("Bond onStateChange(%s, %s)", bondState2name(oldstate), bondState2name(newstate));
                super.onStateChange(oldstate, newstate);
            }
            
            @Override
            public int treatEvent(int event, int wparam, Object lparam)
            {
                Log.v("Bond treatEvent(%s, 0x%08X, %d, ..)", bondState2name(getActiveState()), event, wparam);
                int ret;
                if ((ret = onBondTreat(event, wparam, lparam)) != 0) return ret;
                else return super.treatEvent(event, wparam, lparam);
            }
            @Override
            public int stateEvent(int state, int event, int wparam, Object lparam)
            {
                return onBondState(state, event, wparam , lparam);
            }
        };
        
        // Entering ms_disconnected reports Disconnected and starts the 10 ms tick that replays
        // parked messages.
        mMainFsm.changeState(ms_disconnected);
        mBondFsm.changeState(bs_idle);

        // Broadcasts arrive on the thread Android delivers them to, which is the main thread when
        // no handler is given. Each event is therefore reposted to the work thread with a zero
        // delay, so the machines are only touched there.
        mAdapterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) return ;
                if(action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state)
                    {
                        case BluetoothAdapter.STATE_OFF: Log.d("BluetoothAdapter.STATE_OFF"); break;
                        // STATE_OFF is only logged; the adapter-disabled event comes from
                        // STATE_TURNING_OFF.
                        case BluetoothAdapter.STATE_TURNING_OFF: Log.d("BluetoothAdapter.STATE_TURNING_OFF"); postRunnableDelayed(() -> onAdapterStateChanged(state), 0L); break;
                        case BluetoothAdapter.STATE_ON: Log.d("BluetoothAdapter.STATE_ON"); postRunnableDelayed(() -> onAdapterStateChanged(state), 0L); break;
                        case BluetoothAdapter.STATE_TURNING_ON: Log.d("BluetoothAdapter.STATE_TURNING_ON"); postRunnableDelayed(() -> onAdapterStateChanged(state), 0L); break;
                        default: break;
                    }
                }
                else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    final BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (dev == null) return ;
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    switch (state)
                    {
                        case BluetoothDevice.BOND_NONE: Log.d("BluetoothDevice.BOND_NONE " + dev.toString()); postRunnableDelayed(() -> onDeviceStateChanged(dev, state), 0L); break;
                        case BluetoothDevice.BOND_BONDING: Log.d("BluetoothDevice.BOND_BONDING " + dev.toString()); postRunnableDelayed(() -> onDeviceStateChanged(dev, state), 0L); break;
                        case BluetoothDevice.BOND_BONDED: Log.d("BluetoothDevice.BOND_BONDED " + dev.toString()); postRunnableDelayed(() -> onDeviceStateChanged(dev, state), 0L); break;
                        default: break;
                    }
                }
                else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (dev == null) return ;
                    Log.d("BluetoothDevice.ACTION_PAIRING_REQUEST " + dev.toString());
                    // A pairing request reuses onDeviceStateChanged with the
                    // BluetoothUtils.BOND_PAIRING_REQUEST pseudo-state.
                    postRunnableDelayed(() -> onDeviceStateChanged(dev, BluetoothUtils.BOND_PAIRING_REQUEST), 0L);
                }
            }
        };
        
        // 注册检测蓝牙适配器硬件的广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mContext.registerReceiver(mAdapterReceiver, filter);

        // Called directly here rather than posted, so both machines see the starting adapter state
        // before any queued message.
        onAdapterStateChanged(BluetoothUtils.isEnabled() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }
    
    /**
     * Tears down in reverse of init2: both machines, then the receiver, then the shared fields
     * under LOCK.
     */
    @Override
    protected void fini()
    {
        if (mBondFsm != null)
        {
            // State 0 matches no handler, so leaving for it runs the current state's exit code
            // before the machine is dropped.
            mBondFsm.changeState(0);
            mBondFsm = null;
        }
        if (mMainFsm != null)
        {
            mMainFsm.changeState(0);
            mMainFsm = null;
        }

        if (mAdapterReceiver != null)
        {
            // mContext is still set at this point; it is cleared below, after unregistering.
            mContext.unregisterReceiver(mAdapterReceiver);
            mAdapterReceiver = null;
        }
        synchronized (LOCK)
        {
            // Set directly, without onConnStateChange, so no callback runs during teardown.
            mPrinterConnStatus = PrinterConnStatus.Disconnected;
            mContext = null;
            mCallback = null;
        }
        super.fini();
    }

    /**
     * Runs on the work thread for every queued message. Cancel and NFC messages are handled here
     * first, cancelled messages are reported and dropped, and everything else goes to the main
     * machine.
     */
    @Override
    protected boolean handleMessage(Message msg)
    {
        if (Log.vEnabled()) Log.v("handleMessage(0x%08X, %s)", msg.what, msg.toString());
        
        switch (msg.what)
        {
            case WhatCancel:    // 用户的取消命令
                synchronized (LOCK)
                {
                    // The cancel bits from cancelAsyncActions are merged into arg1, so the states
                    // see every action cancelled since the last WhatCancel. The filter is then
                    // cleared.
                    msg.arg1 |= mAsyncCancels;
                    mAsyncCancels = 0;
                }
                break;
            case WhatNfcDiscovery:
                if (msg.obj instanceof Intent)
                {
                    PrinterInfo printerInfo = PrinterInfo.valueOf((Intent) msg.obj);
                    // Only device types 1 to 63 count as printers. The discovery callback is
                    // posted 600 ms later, and the message never reaches a state machine.
                    if(printerInfo != null && printerInfo.deviceType > 0 && printerInfo.deviceType <= 63) {
                        // 延迟600ms回调发现设备
                        postRunnableDelayed(() -> onPrinterDiscovery(printerInfo.getPrinterDevice()), 600L);
                    }
                }
                return true;
            default:    // 一般消息，包括程序内部消息
                boolean cancelled;
                synchronized (LOCK)
                {
                    // A bitwise test: adapter and device events, and WhatOnReadDataPackage, never
                    // match the cancel bits.
                    cancelled = (mAsyncCancels & msg.what) != 0;
                }
                if (cancelled)
                {
                    onCancelMessage(msg);
                    return true;
                }
                break;
        }
  
        int ret = mMainFsm.treatEvent(msg.what, msg.arg1, msg.obj);
        // Result 2 parks a copy of the message. Result 0 for a WhatDeviceConnected socket means no
        // state took it, for example a connect thread that finished after ms___connecting was
        // left, so the socket is closed rather than leaked.
        if (ret != 0) { if (ret == 2) pushPendingMessage(msg); }
        else if (msg.what == WhatDeviceConnected && msg.obj instanceof BluetoothSocket) BluetoothUtils.closeSocket((BluetoothSocket) msg.obj);
        
        return true;
    }
    
    /**
     * Called for messages dropped by the cancel filter or by cancelPendingMessages. It tells the
     * caller the outcome through the callback that matches the message's code.
     */
    protected void onCancelMessage(Message msg)
    {
        if (Log.vEnabled()) Log.v("IMJPrinterAsync.onCancelMessage(%s)", msg.toString());
        
        PrinterDevice pdev;
        switch (msg.what)
        {
            case WhatConnect:
            case WhatReconnect:
                if (msg.obj instanceof PrinterDevice) onConnStateChange((PrinterDevice) msg.obj, PrinterConnStatus.Disconnected, "");
                break;
            case WhatPrintBitmap:
                if ((pdev = mDevice) != null && msg.obj instanceof PrintMessage) onPrintProgress(pdev, ((PrintMessage) msg.obj).mBitmap, PrintProgress.PrintPageFail, PrintFailReason.Cancelled);
                break;
            case WhatSetPrinterParam:
                if ((pdev = mDevice) != null) onSetParamProgress(pdev, GeneralProgress.Cancelled);
                break;
            case WhatSppDiscovery:
                onDeviceDiscovery(GeneralProgress.Cancelled, null);
                break;
            case WhatBondDevice:
                if (msg.obj instanceof BondDeviceMessage) onBondProgress(((BondDeviceMessage) msg.obj).mAddress, GeneralProgress.Cancelled);
                break;
            default:
                break;
        }
    }
    
    /**
     * Both machines see each adapter event. The report carries whether either of them handled it.
     * STATE_OFF is reported without any event.
     */
    protected void onAdapterStateChanged(int nowState)
    {
        boolean mainHandled = false;
        boolean bondHandled = false;
        
        switch (nowState)
        {
            // false marks a report that no state machine acted on.
            case BluetoothAdapter.STATE_OFF: this.onAdapterProgress(AdapterStatus.AdapterDisabled, false); break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                if (mMainFsm.treatEvent(WhatAdapterDisabled) != 0) mainHandled = true;
                if (mBondFsm.treatEvent(WhatAdapterDisabled) != 0) bondHandled = true;
                this.onAdapterProgress(AdapterStatus.AdapterDisabled, mainHandled || bondHandled); break;
            case BluetoothAdapter.STATE_ON:
                if (mMainFsm.treatEvent(WhatAdapterEnabled) != 0) mainHandled = true;
                if (mBondFsm.treatEvent(WhatAdapterEnabled) != 0) bondHandled = true;
                this.onAdapterProgress(AdapterStatus.AdapterEnabled, mainHandled || bondHandled); break;
            case BluetoothAdapter.STATE_TURNING_ON:
                if (mMainFsm.treatEvent(WhatAdapterEnabling) != 0) mainHandled = true;
                if (mBondFsm.treatEvent(WhatAdapterEnabling) != 0) bondHandled = true;
                this.onAdapterProgress(AdapterStatus.AdapterEnabling, mainHandled || bondHandled); break;
            default: break;
        }
    }
    
    /**
     * Only unbonding goes to the main machine; bonding, bonded and pairing go to the bond machine
     * alone. A report is made only when a machine returned nonzero, so events for devices the
     * machines ignore stay silent.
     */
    protected void onDeviceStateChanged(BluetoothDevice dev, int nowState)
    {
        boolean mainHandled = false;
        boolean bondHandled = false;
        
        switch (nowState)
        {
            case BluetoothDevice.BOND_NONE:
                // dev is never null here; the receiver returns before posting when the extra is
                // missing.
                if (mMainFsm.treatEvent(WhatDeviceUnbonded, 0, dev) != 0) mainHandled = true;
                if (mBondFsm.treatEvent(WhatDeviceUnbonded, 0, dev) != 0) bondHandled = true;
                if (mainHandled || bondHandled) this.onAdapterProgress(AdapterStatus.DeviceUnbonded, getPrinterDevice(dev.getName(), dev.getAddress()));
                break;
            case BluetoothDevice.BOND_BONDING:
                if (mBondFsm.treatEvent(WhatDeviceBonding, 0, dev) != 0) bondHandled = true;
                if (bondHandled) this.onAdapterProgress(AdapterStatus.DeviceBonding, getPrinterDevice(dev.getName(), dev.getAddress()));
                break;
            case BluetoothDevice.BOND_BONDED:
                if (mBondFsm.treatEvent(WhatDeviceBonded, 0, dev) != 0) bondHandled = true;
                if (bondHandled) this.onAdapterProgress(AdapterStatus.DeviceBonded, getPrinterDevice(dev.getName(), dev.getAddress()));
                break;
            case BluetoothUtils.BOND_PAIRING_REQUEST: // 配对请求
                if (mBondFsm.treatEvent(WhatDevicePairingRequest, 0, dev) != 0) bondHandled = true;
                if (bondHandled) this.onAdapterProgress(AdapterStatus.DevicePairingRequest, getPrinterDevice(dev.getName(), dev.getAddress()));
                break;
            default:
                break;
        }
    }

    /**
     * Runs before any main state. WhatCancel removes matching parked messages, reporting each one,
     * and still returns 0 so the current main state also sees the cancel.
     */
    protected int onMainTreat(int event, int wparam, Object lparam)
    {
        if (event == WhatCancel)
        {
            cancelPendingMessages(wparam);
            // The bond machine only hears a cancel that includes one of its own bits.
            if ((wparam & WhatBondFsmMask) != 0) mBondFsm.treatEvent(event, wparam, lparam);
        }
        else if (isBondEvent(event))
        {
            // Bond events go to the bond machine only, and its result becomes the main result, so
            // a 2 from it parks the message here as well.
            return mBondFsm.treatEvent(event, wparam, lparam);
        }
        return 0;
    }
    
    /**
     * 状态机事件：2130706673 进入状态，2130706674 退出状态，2130706675～2130706677 为 tick0～tick2 到时。
     * 返回值：0 交给默认处理；1 已处理；2 挂起，放入等待队列后续执行。
     */
    protected int onMainState(int state, int event, int wparam, Object lparam)
    {
        // ms___check has no case and falls through to 0.
        switch (state)
        {
            case ms_disconnected:   return onMainState_disconnected(state, event, wparam, lparam);
            case ms_pending:        return onMainState_pending(state, event, wparam, lparam);
            case ms_connecting:     return onMainState_connecting(state, event, wparam, lparam);
            case ms_connected:      return onMainState_connected(state, event, wparam, lparam);
            case ms___bonding:      return onMainState___bonding(state, event, wparam, lparam);
            case ms___connecting:   return onMainState___connecting(state, event, wparam, lparam);
            case ms___initparam:    return onMainState___initparam(state, event, wparam, lparam);
            case ms___idle:         return onMainState___idle(state, event, wparam, lparam);
            case ms_____checking:   return onMainState_____checking(state, event, wparam, lparam);
            case ms_____check_ok:   return onMainState_____check_ok(state, event, wparam, lparam);
            case ms_____prt_prepare:return onMainState_____prt_prepare(state, event, wparam, lparam);
            case ms_____prt_send_data:  return onMainState_____prt_send_data(state, event, wparam, lparam);
            case ms_____prt_waitbuffer: return onMainState_____prt_waitbuffer(state, event, wparam, lparam);
            case ms_____prt_waitfinish: return onMainState_____prt_waitfinish(state, event, wparam, lparam);
            case ms___print:        return onMainState___print(state, event, wparam, lparam);
            case ms___getparam:     return onMainState___getparam(state, event, wparam, lparam);
            case ms___setparam:     return onMainState___setparam(state, event, wparam, lparam);
            default: break;
        }
        return 0;
    }
    
    /** 
     * 断开状态，等待连接命令
     */
    protected int onMainState_disconnected(int state, int event, int wparam, Object lparam)
    {
        PrinterDevice pdev;
        switch (event)
        {
            case WhatConnect:
            case WhatReconnect:
                // A connect without a device is rejected (4).
                if (!(lparam instanceof PrinterDevice)) return 4;
                synchronized (LOCK)
                {
                    // A new connection starts from default user parameters. getPrinterDevice fills
                    // in a missing name from the adapter.
                    mUserPrinterParam = Command.Default_PrinterParam.clone();
                    mDevice = getPrinterDevice((PrinterDevice) lparam);
                }
                // Changing to the bonding child also enters its parent ms_connecting. The flag
                // tells that parent whether this is an automatic retry.
                mMainFsm.changeState(ms___bonding, event == WhatReconnect && wparam != 0 ? 1 : 0);
                return 3;
            case MiniFsm.EVENT_ENTER:
                // Status must be reported before mDevice is cleared, since setPrinterConnStatus
                // only notifies while mDevice is set.
                setPrinterConnStatus(PrinterConnStatus.Disconnected);
                mDevice = null;
                mPendingRetryCount = 0;
                mMainFsm.startTick1(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick1();
                break;
            case MiniFsm.EVENT_TICK1:
                // Replays parked commands and jobs. Jobs then fail here, but a callback is made
                // only when mDevice is set.
                popPendingMessages(WhatMainCommandMask | WhatMainJobMask);
                return 1;
            case WhatPrintBitmap:
                pdev = mDevice;
                if (pdev != null && lparam instanceof PrintMessage) onPrintProgress(pdev, ((PrintMessage) lparam).mBitmap, PrintProgress.PrintPageFail, PrintFailReason.Disconnected);
                return 4;
            case WhatSetPrinterParam:
                pdev = mDevice;
                if (pdev != null) onSetParamProgress(pdev, GeneralProgress.Failed);
                return 4;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * 连接断开后等待重连
     */
    protected int onMainState_pending(int state, int event, int wparam, Object lparam)
    {
        // Reached after a lost connection or a failed attempt. It keeps retrying on timers, either
        // to the last device passed to do_connect or to one given by a new connect command.
        switch (event)
        {
            case WhatConnect:
            case WhatReconnect:
                if (!(lparam instanceof PrinterDevice)) return 4;
                synchronized (LOCK)
                {
                    mUserPrinterParam = CommandT10.Default_PrinterParam.clone();
                    mDevice = getPrinterDevice((PrinterDevice) lparam);
                }
                mMainFsm.changeState(ms___bonding, event == WhatReconnect && wparam != 0 ? 1 : 0);
                return 3;
            case WhatDisconnect:
                mMainFsm.changeState(ms_disconnected);
                return 3;
            case WhatCancel:
                if ((wparam & (WhatConnect | WhatReconnect)) != 0)
                {
                    mMainFsm.changeState(ms_disconnected);
                    return 3;
                }
                return 0;
            case WhatAdapterDisabled:
                mMainFsm.changeState(ms_disconnected);
                return 3;
            case MiniFsm.EVENT_ENTER:
                // Each failed reconnect comes back here, so this enter code runs once per attempt
                // and mPendingRetryCount grows across attempts.
                setPrinterConnStatus(PrinterConnStatus.Disconnected);
                // 蓝牙正在发现时等待，否则每隔1秒再试重连
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
                {
                    mMainFsm.startTick1(1000L);
                    return 0;
                }
                // With jobs parked: three attempts at one-second intervals, then the fourth entry
                // cancels the jobs, which reports their failure, and starts again from count 0
                // with no jobs left.
                if (hasPendingMessages(WhatMainJobMask)) {
                    if (mPendingRetryCount < ConnectedRetryCount) {
                        // 每隔1秒再试重连
                        mMainFsm.startTick1(1000L);
                        mPendingRetryCount++;
                        return 0;
                    }
                    // 3次连接不上，就取消全部等待重连的消息
                    cancelPendingMessages(WhatMainJobMask);
                    // 继续重试
                    mMainFsm.startTick1(1000L);
                    mPendingRetryCount = 0;
                    return 0;
                }
                // With no jobs: entries 1 to 5 wait 2, 5, 11, 23 and 47 s. The sixth entry starts
                // no tick, so the machine stays here until a command arrives.
                if (mPendingRetryCount < mPendingRetryDelay.length ) {
                    // 重新连接：指数退避
                    long duration = mPendingRetryDelay[mPendingRetryCount] * 1000L;//单位转为毫秒
                    mMainFsm.startTick1(duration);
                    mPendingRetryCount++;
                }
                return 0;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick1();
                return 0;
            case MiniFsm.EVENT_TICK1:
                // Reconnection is put off while a Bluetooth discovery is running. Otherwise
                // WhatReconnect is queued with the retry flag set.
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) mMainFsm.startTick1(1000L);
                else do_reconnect(true);
                return 1;
            default:
                if 	((WhatMainJobMask & event) == event)
                {
                    // A job that arrives while pending triggers a reconnect and is parked, to be
                    // replayed once connected.
                    synchronized (LOCK)
                    {
                        // 有等待的重连目标，就执行重连
                        if (mcalledDev != null && do_reconnect()) return 2;
                    }
                    // 无需重连，就提示失败
                    PrinterDevice pdev = getPrinterDevice();
                    if (pdev != null)
                        switch (event)
                        {
                            case WhatPrintBitmap:
                                if (lparam instanceof PrintMessage) onPrintProgress(pdev, ((PrintMessage) lparam).mBitmap, PrintProgress.PrintPageFail, PrintFailReason.Disconnected);
                                break;
                            case WhatSetPrinterParam:
                                onSetParamProgress(pdev, GeneralProgress.Failed);
                                break;
                            default:
                                break;
                        }
                    // With no device to reconnect to, the job is refused after its failure has
                    // been reported.
                    return 4;
                }
                return 0;
        }
    }
    
    /** 
     * 绑定打印机
     */
    protected int onMainState___bonding(int state, int event, int wparam, Object lparam)
    {
        // The bond machine ends bonding by posting WhatDeviceBonded to this machine, with wparam 1
        // on success (already bonded or newly bonded) and 0 otherwise.
        switch (event)
        {
            case WhatDeviceBonded:  // 绑定状态机结束，wparam != 0 为绑定成功
                if (wparam != 0) mMainFsm.changeState(ms___connecting);
                else mMainFsm.changeState(ms_pending);
                return 1;
            case MiniFsm.EVENT_ENTER:
                // Goes through the queue as WhatBondDevice, which onMainTreat hands to the bond
                // machine.
                do_bond(mDevice.getAddr());
                // The main machine gives up after 65 s on its own and goes to ms_pending.
                mMainFsm.startTick0(65000L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                // If the bond machine is still working on this printer, it is sent back to bs_idle
                // without a progress value, so its exit handler posts nothing back here.
                if (isMainBonding()) mBondFsm.changeState(bs_idle);
                break;
            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(ms_pending);
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * 连接中的父状态
     */
    protected int onMainState_connecting(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            // Any cancel that includes connect or reconnect drops the attempt, whatever child
            // state is active.
            case WhatCancel:
                if ((wparam & (WhatConnect | WhatReconnect)) != 0) mMainFsm.changeState(ms_disconnected);
                return 1;
            // A connect to the device already in progress is absorbed. A different device moves to
            // ms_pending and the message is parked so it can be replayed later.
            case WhatConnect:
                if (lparam instanceof PrinterDevice)
                {
                    synchronized (LOCK)
                    {
                        if (mDevice.equals((PrinterDevice) lparam)) return 3;
                    }
                    mMainFsm.changeState(ms_pending);
                    return 2;
                }
                return 4;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                // Closing the socket posts WhatDeviceDisconnected, which ms_disconnected ignores.
                action_closeBluetoothSocket();
                mMainFsm.changeState(ms_disconnected);
                return 1;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(lparam))
                {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }
                return 0;
            case MiniFsm.EVENT_ENTER:
                synchronized (LOCK)
                {
                    // User parameters are kept only when they were made for this device's address.
                    // Otherwise they are rebuilt from the defaults with this device's address,
                    // type and name.
                    if (!mDevice.equals(mUserPrinterParam.deviceAddress))
                    {
                        mUserPrinterParam = Command.Default_PrinterParam.clone();
                        mUserPrinterParam.deviceAddress = mDevice.getAddr();
                        mUserPrinterParam.deviceAddrType = mDevice.getAddressType().ordinal();
                        mUserPrinterParam.deviceName = mDevice.getName();
                    }
                }
                // wparam 1 marks an automatic reconnect; the status then stays Disconnected, so
                // callers do not see every retry as a new Connecting.
                if (wparam != 1) setPrinterConnStatus(PrinterConnStatus.Connecting);
                return 0;
            default:
                // Jobs are parked until the connection is ready.
                if ((WhatMainJobMask & event) == event) return 2;
                return 0;
        }
    }
    
    /**
     * 打开打印机的蓝牙连接
     */
    protected int onMainState___connecting(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            // The attempt is started from a tick so the enter handler returns before the connect
            // thread is created.
            case MiniFsm.EVENT_ENTER:
                mMainFsm.startTick1(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                synchronized (LOCK) { mConnectThread = null; }
                break;
            case MiniFsm.EVENT_TICK0:  // 连接超时
                mMainFsm.changeState(ms_pending);
                return 1;
            case MiniFsm.EVENT_TICK1:    // 异步连接
            {
                // Runs off the work thread. It reads the address under LOCK, tries RFCOMM with the
                // serial UUID, and reports through the queue.
                Thread connectThread = new Thread(() -> {
                    BluetoothDevice dev = null;
                    BluetoothSocket socket = null;

                    String addr = null;
                    synchronized (LOCK)
                    {
                        if (mDevice != null) addr = mDevice.getAddr();
                    }
                    if (addr != null) dev = BluetoothUtils.getRemoteDevice(addr);
                    if (dev != null) {

                        // Up to 10 tries: the first after 10 ms, the rest after 200 ms each, so
                        // about 1.8 s of sleeping plus the time each connect() takes.
                        for (int i = 0; i < 10; i++) {
                            IMJTask.Sleep(i == 0 ? 10L : 200L);

                            // 线程已不是当前连接线程，就不再连接
                            synchronized (LOCK) {
                                // A newer attempt or leaving the state replaces or clears
                                // mConnectThread, which ends this loop.
                                if (mConnectThread != Thread.currentThread()) break;
                            }

                            BluetoothSocket bs = null;
                            try {
                                bs = dev.createRfcommSocketToServiceRecord(BluetoothUtils.BLUETOOTH_SERIAL_UUID);
                                bs.connect();
                                socket = bs;
                                break;
                            } catch (IOException e) {
                                if (bs != null) BluetoothUtils.closeSocket(bs);
                                // 连接不上，再试
                            }
                        }
                    }
                    // The check and the send happen under the same lock that the exit handler uses
                    // to clear mConnectThread. A null socket is still sent, so the state moves on
                    // to ms_pending.
                    synchronized (LOCK) {
                        if (mConnectThread == Thread.currentThread()) sendMessage(WhatDeviceConnected, socket);
                        else if (socket != null) BluetoothUtils.closeSocket(socket);   // 关闭来自无效连接的socket
                    }
                });
                synchronized (LOCK) {
                    mConnectThread = connectThread;
                }
                connectThread.start();
                // 10 s after the thread starts, tick0 sends the state to ms_pending even if the
                // thread is still trying.
                mMainFsm.startTick0(10 * 1000L);
            }
            return 1;
            case WhatDeviceConnected:
            {
                // A null socket means every try failed.
                if (!(lparam instanceof BluetoothSocket))
                {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }
                BluetoothSocket socket = (BluetoothSocket) lparam;
                InputStream is = null;
                OutputStream os = null;
                try
                {
                    is = socket.getInputStream();
                    os = socket.getOutputStream();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                if (!(is != null && os != null))
                {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }

                // These fields are set on the work thread only after both streams exist, so a
                // half-open socket never becomes current.
                mBluetoothSocket = socket;
                mInputStream = is;
                mOutputStream = os;
                mBufferSize = 0;
                synchronized (LOCK)
                {
                    // Reader callbacks run on the reader's thread. Creating it under LOCK lets
                    // isMainInputRead compare its identity safely.
                    mInputReader = new ReadPackageAsyncTAll(mInputStream)
                    {
                        @Override
                        protected void onReadEnd()
                        {
                            onInputReadEnd(this);
                        }

                        @Override
                        protected void onReadPackage(DataPackage pack)
                        {
                            onInputReadPackage(this, pack);
                        }

                        @Override
                        protected void onReadCommand(String rw_data)
                        {
                            onInputReadCommand(this, rw_data);
                        }
                    };
                }
                // Leaving ms___connecting clears mConnectThread, so the now-finished thread is no
                // longer treated as current.
                mMainFsm.changeState(ms___initparam);
            }
            return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * 发送打印机初始化参数，等待应答
     */
    protected int onMainState___initparam(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                // Replies overwrite fields of mRealPrinterParam, so starting from a copy of the
                // user values makes any field the printer does not report compare equal.
                synchronized (LOCK) { mRealPrinterParam = mUserPrinterParam.clone(); }
                mMainFsm.startTick1(10L);
                mMainFsm.startTick0(3000L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            case MiniFsm.EVENT_TICK0:
                // No status or buffer reply within 3 s: the link is dropped and the machine goes
                // to ms_disconnected, not ms_pending, so no automatic retry follows.
                Clog.v("超时，未收到应答。断开打印机");
                action_closeBluetoothSocket();
                mMainFsm.changeState(ms_disconnected);
                return 1;
            // Only status and buffer-size replies post this event. Capability, version and address
            // replies that arrive before it are already stored when the comparison runs.
            case WhatOnReadDataPackage:
                Clog.v("收到打印机应答->转Ready");
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(ms___idle);
                return 1;
            case MiniFsm.EVENT_TICK1:
                // A failed write closes the socket at once, without waiting for the timeout.
                Clog.v("发送打印机初始化指令：询问状态，及其他");
                if (!act_SendPrinterInitParamPkg()) { action_closeBluetoothSocket(); mMainFsm.changeState(ms_disconnected); }
                return 1;
            default:
                break;
        }
        return 0;
    }

    /** 
     * 已连接的父状态
     */
    protected int onMainState_connected(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            // Repeated connects are normally caught first by ms___idle; this absorbs them in the
            // other connected states.
            case WhatConnect:
                return 1;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                mMainFsm.changeState(ms_disconnected);
                return 1;
            // A reconnect drops the link and is parked, so ms_disconnected replays it 10 ms later
            // and a fresh connection is made.
            case WhatReconnect:
                mMainFsm.changeState(ms_disconnected);
                return 2;
            case MiniFsm.EVENT_ENTER:
                setPrinterConnStatus(PrinterConnStatus.Connected);
                mPendingRetryCount = 0;
                break;
            case MiniFsm.EVENT_EXIT:
                // Leaving ms_connected for any reason closes the socket, which posts
                // WhatDeviceDisconnected for the device.
                action_closeBluetoothSocket();
                break;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(lparam))
                {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }
                break;
            default:
                // Jobs arriving in busy connected states wait in the pending list until ms___idle
                // or ms_____checking replays them.
                if 	((WhatMainJobMask & event) == event) return 2;
                break;
        }
        return 0;
    }
    
    /**
     * 连接正常，空闲
     */
    protected int onMainState___idle(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                // Each return to idle replays parked commands and jobs 10 ms later, placing them
                // at the front of the queue.
                mMainFsm.startTick1(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick1();
                break;
            case WhatOnReadDataPackage:
                // Unrequested status replies while idle are forwarded to the callback as
                // printer-state changes.
                onPrinterStateChange(mDevice, mPrinterStatus, null);
                return 1;
            case MiniFsm.EVENT_TICK1:
                popPendingMessages(WhatMainCommandMask | WhatMainJobMask);
                return 1;
            // A connect to the current device is checked again, and the check's reply then
            // confirms it with Connected2.
            case WhatConnect:
                if (lparam instanceof PrinterDevice)
                {
                    PrinterDevice pdev = getPrinterDevice();
                    if (pdev != null)
                    {
                        if (pdev.equals((PrinterDevice) lparam))
                        {
                            mMainFsm.changeState(ms_____checking, event);
                            return 3;
                        }
                        // A connect to a different device drops this one and is parked, so
                        // ms_disconnected replays it and connects the new device.
                        mMainFsm.changeState(ms_disconnected);
                        return 2;
                    }
                }
                return 4;
            default:
                // Every job is preceded by a status check. The job itself is parked and released
                // by ms_____checking once the printer answers.
                if 	((WhatMainJobMask & event) == event)
                {
                    mMainFsm.changeState(ms_____checking, event);
                    return 2;
                }
                break;
        }
        return 0;
    }
    
    /**
     * 检查打印机状态，wparam 为触发检查的消息
     */
    protected int onMainState_____checking(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                // mFlag remembers what started the check, either WhatConnect or a job code.
                mMainFsm.mFlag = wparam;
                // T10 printers are asked for their buffer size and given 3 s; other types skip
                // straight to the reply event.
                if (mDevice.getType() == PrinterType.T10)
                {
                    if (sendRequestBufferSizePackage()) mMainFsm.startTick0(3000L);
                    else mMainFsm.changeState(ms_pending);
                }
                else
                    sendMessage(WhatOnReadDataPackage);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                break;
            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(ms_pending);
                return 1;
            case WhatOnReadDataPackage:
                // After a connect check the parked messages stay parked; the return to idle
                // replays them anyway.
                if (mMainFsm.mFlag == WhatConnect)
                {
                    setPrinterConnStatus(PrinterConnStatus.Connected2);
                    mMainFsm.changeState(ms___idle);
                }
                else if (popPendingMessages(WhatMainCommandMask | WhatMainJobMask) > 0)
                {
                    mMainFsm.changeState(ms_____check_ok);
                }
                else
                    mMainFsm.changeState(ms___idle);
                return 1;
            default:
                if 	((WhatMainJobMask & event) == event) return 2;
                break;
        }
        return 0;
    }
    
    /**
     * 检查正常，执行挂起的命令
     */
    protected int onMainState_____check_ok(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                // The replayed jobs arrive within this 100 ms window; if none does, the machine
                // goes back to idle.
                mMainFsm.startTick0(100L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                break;
            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(ms___idle);
                return 1;
            // wparam and lparam of the job message are passed on to the new state's enter handler,
            // which reads the job from them.
            case WhatRefreshPrinterParam:
                mMainFsm.changeState(ms___getparam, wparam, lparam);
                return 1;
            case WhatPrintBitmap:
                mMainFsm.changeState(ms_____prt_prepare, wparam, lparam);
                return 1;
            case WhatSetPrinterParam:
                mMainFsm.changeState(ms___setparam, wparam, lparam);
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * 准备打印包，检查打印机是否可以打印
     */
    protected int onMainState_____prt_prepare(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
            {
                // Each failure below reports PrintPageFail and returns to idle through
                // onPrintFailed.
                if (!(lparam instanceof PrintMessage)) { onPrintFailed(PrintFailReason.ErrorJob); break; }
                Bundle bundle = ((PrintMessage) lparam).mParam;
                mPrintBitmap = ((PrintMessage) lparam).mBitmap;
                // A missing or smaller-than-1 copy count becomes 1.
                mPageCopyNum = bundle == null ? 1 : bundle.getInt("PRINT_COPIES", 1);
                if (mPageCopyNum < 1) mPageCopyNum = 1;
                // -1 means "copy 1 is about to be sent"; ms_____prt_send_data turns it positive
                // with the first packet.
                mPageCopyNo = 0; mPageCopyNo -= 1;
                onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageStart, ++mPrintPageNo);
                // The package is rendered from the user parameters, which the last settings read
                // may have replaced with the printer's actual values.
                if (mDevice.getType() == PrinterType.T10) mPrintPackage = new BitmapPackageT10(mUserPrinterParam);
                else                                    mPrintPackage = new BitmapPackageT20(mUserPrinterParam);
                if (!mPrintPackage.print(mPrintBitmap, bundle, mPrintPageNo, mTotalPageNum)) { onPrintFailed(PrintFailReason.Other); break; }
                if ((mPrintBuffer = mPrintPackage.getHead()) == null) { onPrintFailed(PrintFailReason.Other); break; }

                // act_RequestIsPrintablePkg returns true when sending fails, so true means failure
                // here.
                if (mDevice.getType() == PrinterType.T10)
                {
                    // 询问打印机是否可以打印
                    if (act_RequestIsPrintablePkg(false)) { onPrintFailed(PrintFailReason.Other); break; }
                    // 等待应答，超时则打印失败
                    mMainFsm.startTick0(3000L);
                }
                else
                {
                    sendMessage(WhatOnReadDataPackage);
                }
            }
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            case MiniFsm.EVENT_TICK0:
                onPrintFailed(PrintFailReason.Timeout);
                return 1;
            case MiniFsm.EVENT_TICK1:
                // Five seconds of transient status end the page: chkPrinterFailed reports a reason
                // derived from the last status, or the page fails with Other when it derives none.
                if (!chkPrinterFailed(mPrinterStatus)) { onPrintFailed(PrintFailReason.Other); }
                return 1;
            case WhatOnReadDataPackage:
                // act_RequestIsPrintablePkg sets the status to IMJIP_ENVNOTREADY before sending,
                // so a reply that does not update it keeps the machine polling here.
                switch (mPrinterStatus)
                {
                    case IMJIP_ENVNOTREADY:
                    case P_VOLTOOLOW:
                    case P_TPHTOOHOT:
                        if (act_RequestIsPrintablePkg(false)) { onPrintFailed(PrintFailReason.Other); break; }
                        mMainFsm.startTick0(3000L);
                        if (!mMainFsm.isTickStarted1()) mMainFsm.startTick1(5000L);
                        break;
                    default:
                        // chkPrinterFailed returns false only for statuses at or below
                        // IMJIP_ENVNOTREADY; any other status fails the page from inside it.
                        if (!chkPrinterFailed(mPrinterStatus)) mMainFsm.changeState(ms_____prt_waitbuffer);
                        break;
                }
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Sends the next packet once the printer is ready and, for T10, its reported buffer can hold
     * the packet. Otherwise it asks again. Example: 2048 free bytes and a 3000-byte packet lead to
     * another buffer query.
     */
    protected int onMainState_____prt_waitbuffer(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
            case WhatOnReadDataPackage:
                // 打印机就绪且缓冲区足够，就发送打印包，否则再询问缓冲区
                if (mPrinterStatus == PrinterStatus.P_IsReady
                        && (mDevice.getType() != PrinterType.T10
                                || mBufferSize >= mPrintBuffer.length()))
                {
                    mMainFsm.changeState(ms_____prt_send_data);
                }
                else mMainFsm.startTick1(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            case MiniFsm.EVENT_TICK0:
                onPrintFailed(PrintFailReason.Timeout);
                return 1;
            // Every 10 ms poll sends one buffer query and arms a 3 s timeout; each reply re-runs
            // the ready check above.
            case MiniFsm.EVENT_TICK1:
                if (mDevice.getType() == PrinterType.T10)
                {
                    if (sendRequestBufferSizePackage()) mMainFsm.startTick0(3000L);
                    else onPrintFailed(PrintFailReason.Other);
                }
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Writes one packet per pass. tick1(0) schedules the next pass through the queue, so cancel
     * and disconnect messages can run between packets.
     */
    protected int onMainState_____prt_send_data(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
            case MiniFsm.EVENT_TICK1:   // 延时发送下一个包
                if (mPrintBuffer == null)
                {
                    mMainFsm.changeState(ms_____prt_waitfinish);
                    break;
                }
                switch (mDevice.getType())
                {
                    case T10:
                        // Example: 2048 bytes free and packets of 1000, 1000 and 500 bytes. The
                        // first two are written, leaving 48, and the third goes back to
                        // ms_____prt_waitbuffer to ask again.
                        if (mPrintBuffer.length() > mBufferSize) { mMainFsm.changeState(ms_____prt_waitbuffer); return 0; }
                        break;
                    default:
                        break;
                }
                // The first packet of each copy turns the negative copy number positive and
                // reports that copy's start.
                if (mPageCopyNo < 0) { mPageCopyNo = -mPageCopyNo; onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintCopyStart, mPageCopyNo); }
                if (!writePackage(mPrintBuffer)) { onPrintFailed(PrintFailReason.Other); break; }
                mBufferSize -= mPrintBuffer.length();
                mPrintBuffer = mPrintPackage.getNext(mPrintBuffer);
                // When getNext returns null, the next pass moves to ms_____prt_waitfinish.
                mMainFsm.startTick1(0L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick1();
                break;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Polls the printer until the page is done. T10 printers are asked whether they can print,
     * with a 3 s timeout; other types re-post the reply event to themselves.
     */
    protected int onMainState_____prt_waitfinish(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                mMainFsm.startTick1(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                mMainFsm.stopTick2();
                break;
            case MiniFsm.EVENT_TICK0:
                onPrintFailed(PrintFailReason.Timeout);
                return 1;
            // act_RequestIsPrintablePkg returns true on a failed send.
            case MiniFsm.EVENT_TICK1:
                if (mDevice.getType() == PrinterType.T10)
                {
                    // 询问打印机是否可以打印
                    if (act_RequestIsPrintablePkg(false)) { onPrintFailed(PrintFailReason.Other); }
                    else mMainFsm.startTick0(3000L);
                }
                else
                    sendMessage(WhatOnReadDataPackage);
                return 1;
            case MiniFsm.EVENT_TICK2:
                // Ten seconds of transient status after the last copy count as finished; earlier
                // copies fail instead.
                if (mPageCopyNo >= mPageCopyNum)    // 最后一份？
                {
                    onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageFinish, mPrintPageNo);
                    // 打印完成
                    mMainFsm.changeState(ms___idle);
                }
                else if (!chkPrinterFailed(mPrinterStatus)) onPrintFailed(PrintFailReason.Other);
                return 1;
            case WhatOnReadDataPackage:
                // Transient statuses (environment not ready, low voltage, hot head) re-poll every
                // 200 ms and start the 10 s limit once.
                switch (mPrinterStatus)
                {
                    case IMJIP_ENVNOTREADY:
                    case P_VOLTOOLOW:
                    case P_TPHTOOHOT:
                        mMainFsm.stopTick0();
                        mMainFsm.startTick1(200L);
                        if (!mMainFsm.isTickStarted2()) mMainFsm.startTick2(10000L);
                        break;
                    // While printing or rotating, it polls every 200 ms and clears the 10 s limit.
                    case P_IsPrinting:
                    case P_IsRotating:
                        mMainFsm.stopTick0();
                        mMainFsm.startTick1(200L);
                        mMainFsm.stopTick2();
                        break;
                    default:
                        if (!chkPrinterFailed(mPrinterStatus))
                        {
                            // T10 success is reported here; the other types report it from the
                            // printer's print-finished reply.
                            if (mDevice.getType() == PrinterType.T10) onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageSuccess, mPrintPageNo);
                            if (mPageCopyNo >= mPageCopyNum)
                            {
                                onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageFinish, mPrintPageNo);
                                mMainFsm.changeState(ms___idle);
                            }
                            else
                            {
                                if ((mPrintBuffer = mPrintPackage.getHead()) != null)
                                {
                                    // Example with 2 copies: after copy 1 mPageCopyNo is 1, so it
                                    // becomes -2 and the package restarts from its head. Copy 2
                                    // then ends with 2 >= 2 and the page finishes.
                                    mPageCopyNo = -(mPageCopyNo + 1);
                                    mMainFsm.changeState(ms_____prt_waitbuffer);
                                }
                                else onPrintFailed(PrintFailReason.Other);
                            }
                        }
                        break;
                }
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Parent of the print sub-states. Its exit clears the job, so every way out of a print ends
     * the same way.
     */
    protected int onMainState___print(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_EXIT:
                mPrintBitmap = null;
                mPrintPackage = null;
                mPrintBuffer = null;
                // Once the last page of a batch has left this state, the page total goes back to
                // 0.
                if (mPrintPageNo >= mTotalPageNum) mTotalPageNum = 0;
                break;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(lparam)) onPrintFailed(PrintFailReason.Other);
                break;
            case WhatDisconnect:
            // The page fails as Cancelled, but 0 is returned so the disconnect itself is still
            // handled.
            case WhatAdapterDisabled:
                onPrintFailed(PrintFailReason.Cancelled);
                break;
            // Only a cancel that includes the print bit stops the page.
            case WhatCancel:
                if ((wparam & WhatPrintBitmap) != 0)
                {
                    onPrintFailed(PrintFailReason.Cancelled);
                    return 1;
                }
                break;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Re-reads the printer's settings with the same init packet used on connect. A failed write or
     * a 3 s silence returns to idle without a callback.
     */
    protected int onMainState___getparam(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                // Copied so that fields the printer does not report compare equal.
                synchronized (LOCK) { mRealPrinterParam = mUserPrinterParam.clone(); }
                if (!act_SendPrinterInitParamPkg()) mMainFsm.changeState(ms___idle);
                else mMainFsm.startTick0(3000L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                break;
            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(ms___idle);
                return 1;
            case WhatOnReadDataPackage:
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(ms___idle);
                return 1;
            case WhatCancel:
                if ((wparam & WhatRefreshPrinterParam) != 0)
                {
                    mMainFsm.changeState(ms___idle);
                    return 1;
                }
                break;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Writes the new settings, reports Start, then waits up to 3 s for a reply, which is reported
     * as Success and followed by a fresh read in ms___getparam.
     */
    protected int onMainState___setparam(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
            case MiniFsm.EVENT_ENTER:
                if (!(lparam instanceof Bundle)) { mMainFsm.changeState(ms___idle); break; }
                if (!sendSetPrinterParamPackage((Bundle) lparam))
                {
                    onSetParamProgress(mDevice, GeneralProgress.Failed);
                    mMainFsm.changeState(ms___idle);
                    break;
                }
                // Start is reported only after the write succeeds. For non-T10 printers the reply
                // event has already been queued by sendSetPrinterParamPackage, so Success follows
                // at once.
                onSetParamProgress(mDevice, GeneralProgress.Start);
                mMainFsm.startTick0(3000L);
                break;
            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                break;
            case MiniFsm.EVENT_TICK0:
                onSetParamProgress(mDevice, GeneralProgress.Timeout);
                mMainFsm.changeState(ms___idle);
                return 1;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                onSetParamProgress(mDevice, GeneralProgress.Cancelled);
                break;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(lparam)) onSetParamProgress(mDevice, GeneralProgress.Failed);
                break;
            case WhatCancel:
                if ((wparam & WhatSetPrinterParam) != 0)
                {
                    onSetParamProgress(mDevice, GeneralProgress.Cancelled);
                    return 1;
                }
                break;
            case WhatOnReadDataPackage:
                // Moving to ms___getparam brings the stored settings up to date with what the
                // printer now holds.
                onSetParamProgress(mDevice, GeneralProgress.Success);
                mMainFsm.changeState(ms___getparam);
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * A callback is made only while a print bitmap is set, but the machine always returns to idle;
     * leaving ms___print clears the job.
     */
    protected void onPrintFailed(PrintFailReason status)
    {
        Bitmap bitmap = mPrintBitmap;
        if (bitmap != null) onPrintProgress(mDevice, bitmap, PrintProgress.PrintPageFail, status);
        mMainFsm.changeState(ms___idle);
    }
    
    /**
     * Returns true after reporting a failure, which has already moved the machine to idle, so
     * callers must not change state again afterwards.
     */
    protected boolean chkPrinterFailed(PrinterStatus state)
    {
        if (state.ordinal() <= PrinterStatus.IMJIP_ENVNOTREADY.ordinal()) return false;
        PrintFailReason status;
        // Status ordinals 1 to 7 map to specific reasons and any higher ordinal to Other.
        switch (state.ordinal())
        {
            case 1: status = PrintFailReason.NoPaper; break;
            case 2: status = PrintFailReason.TphTooHot; break;
            case 3: status = PrintFailReason.TphNotFound; break;
            case 4: status = PrintFailReason.TphOpened; break;
            case 5: status = PrintFailReason.CoverOpened; break;
            case 6: status = PrintFailReason.VolTooLow; break;
            case 7: status = PrintFailReason.VolTooHigh; break;
            default: status = PrintFailReason.Other; break;
        }
        if (status == null) return false;
        onPrintFailed(status);
        return true;
    }

    /**
     * 关闭打印机的蓝牙连接
     */
    protected void action_closeBluetoothSocket() {
        synchronized (LOCK) {
            if (mBluetoothSocket != null) {
                Log.v("要求关闭打印机");
                // The device is looked up by the socket's remote address so the disconnect names
                // the printer actually closed.
                BluetoothDevice remote = mBluetoothSocket.getRemoteDevice();
                PrinterDevice pdev = remote != null ? getPrinterDevice(remote.getAddress()) : getPrinterDevice();
                BluetoothUtils.closeSocket(mBluetoothSocket);
                mBluetoothSocket = null;
                mInputStream = null;
                mOutputStream = null;
                mInputReader = null;

                // Clearing mInputReader first makes any late callback from the old reader fail
                // isMainInputRead. The posted event lets the connected states move to ms_pending.
                sendMessage(WhatDeviceDisconnected, pdev);
            }
        }
    }

    /**
     * Anything that is not a PrinterDevice is never the current printer.
     */
    protected boolean isCurrentPrinter(Object obj)
    {
        return !(obj instanceof PrinterDevice) ? false : ((PrinterDevice) obj).equals(getPrinterDevice());
    }

    protected PrinterDevice getPrinterDevice()
    {
        synchronized (LOCK) { return mDevice; }
    }

    protected PrinterDevice getPrinterDevice(String addr) { return getPrinterDevice(null, addr); }

    protected PrinterDevice getPrinterDevice(String name, String addr)
    {
        return getPrinterDevice(name, addr, AddressType.SPP);
    }

    /**
     * Returns the existing mDevice or mcalledDev object when the address matches, so callbacks and
     * status share one object. Otherwise a new device is built.
     */
    protected PrinterDevice getPrinterDevice(String name, String addr, AddressType addrType)
    {
        synchronized (LOCK)
        {
            if (mDevice != null && mDevice.equals(addr)) return mDevice;
            if (mcalledDev != null && mcalledDev.getAddr().equals(addr)) return mcalledDev;
        }
        return new PrinterDevice(name, addr, addrType);
    }

    /**
     * A device without a name gets one from the adapter; a device that already has a name is
     * returned unchanged.
     */
    protected static PrinterDevice getPrinterDevice(PrinterDevice pdev)
    {
        return pdev == null || pdev.getName() != null ? pdev : new PrinterDevice(BluetoothUtils.getDeviceName(pdev.getAddr()), pdev.getAddr(), pdev.getAddressType());
    }

    /**
     * Returns false when nothing changed. Otherwise the printer's values become the user values,
     * and mRealPrinterParam is replaced by a clone so later replies cannot change the object just
     * reported.
     */
    protected boolean notifyPrinterParamChangedIfNeeded()
    {
        PrinterParam p1;
        PrinterParam p2;
        synchronized (LOCK)
        {
            if (mDevice == null || mRealPrinterParam == null) return false;
            if (mUserPrinterParam.equals(mRealPrinterParam)) return false;
            p1 = mUserPrinterParam;
            p2 = mRealPrinterParam;
            // The reported object itself becomes mUserPrinterParam, so getPrinterParam returns it
            // from now on.
            mUserPrinterParam = p2;
            mRealPrinterParam = p2.clone();
        }
        onPrinterParamChanged(mDevice, p1, p2);
        return true;
    }

    /**
     * The reader's thread calls this at the end of the stream; closing the socket posts the
     * disconnect that sends the connected states to ms_pending.
     */
    protected void onInputReadEnd(ReadPackageAsyncTAll sender)
    {
        if (isMainInputRead(sender)) action_closeBluetoothSocket();
    }

    protected void onInputReadPackage(ReadPackageAsyncTAll sender, DataPackage pack)
    {
        if (isMainInputRead(sender)) onInputReadPackage(pack);
    }
    
    protected void onInputReadCommand(ReadPackageAsyncTAll sender, String rw_data)
    {
        if (isMainInputRead(sender)) onInputReadCommand(rw_data);
    }
    
    /**
     * Empty here; text lines from the reader are ignored unless a subclass handles them.
     */
    protected void onInputReadCommand(String rw_data)
    {
        
    }
    
    /**
     * Runs on the reader thread. Most replies only store a field of mRealPrinterParam and return.
     * Status replies fall through to the status parsing at the end and post WhatOnReadDataPackage,
     * and buffer-size replies post it directly.
     */
    private void onInputReadPackage(DataPackage pack)
    {
        switch (pack.mCMD)
        {
        // Both break out of the switch to the status parsing below; every other case returns.
        case CommandT20.RESPOND_STATUS:
        case CommandT10.CMD_IS_PRINTABLE:   // 打印机状态
            break;
        case CommandT20.RESPOND_STYLE: {   // 打印机型号
                // Split on "_". Four or more fields give style, paper width, dpi and an RFID flag
                // that is true only for "11"; for example "X_48_203_11" gives style X, width 48,
                // dpi 203 and RFID on. A non-numeric width or dpi makes Integer.parseInt throw out
                // of this callback.
                String status = new String(pack.mData);
                String[] statusArray = status.split("_");
                PrinterDevice printerDev = getPrinterDevice();
                Clog.v("设置打印机型号" + status);
                if(statusArray.length >= 4){ 
                    printerDev.setStyle(statusArray[0]);
                    printerDev.setPaperWidth(Integer.parseInt(statusArray[1]));
                    printerDev.setDpi(Integer.parseInt(statusArray[2]));
                    printerDev.setRfid("11".equals(statusArray[3]));
                } else{
                    printerDev.setStyle(status);
                }
            }
            return;
        case CommandT10.CMD_CAP_GAPTYPE:
            mRealPrinterParam.setSupportedGapTypes(pack.popIntArray());
            return;
        case CommandT10.CMD_CAP_MOTORMODE:
            mRealPrinterParam.setSupportedMotorModes(pack.popIntArray());
            return;
        case CommandT10.CMD_CAP_LANGUAGE:
            mRealPrinterParam.setSupportedLanguages(pack.popIntArray());
            return;
        case 91: // 打印完成
            // The first data byte is the page number the printer reports as done.
            mPrintedPage = pack.mData[0];
            onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageSuccess, mPrintedPage);
            return;
        case CommandT10.CMD_SOFTWARE_VERSION:
            mRealPrinterParam.softwareVersion = pack.popString();
            return;
        case CommandT10.CMD_DEVICE_BTINFO: { // 地址
                // The first byte is the address type. The remaining bytes are turned to hex and
                // joined with ":", and only if at least one of them is nonzero; an all-zero
                // address keeps the previous value.
                if (pack.mData.length > 1) {
                    mRealPrinterParam.deviceAddrType = IMJInteger.toInteger(pack.mData[0]);
                    boolean hasAddr = false;
                    for (int i=1; i<pack.mData.length; i++) {
                        if (pack.mData[i]!=0) {
                            hasAddr = true;
                            break;
                        }
                    }
                    if (hasAddr) {
                        String address = IMJInteger.toHexString(pack.mData[1], true);
                        for (int i=2; i<pack.mData.length; i++) {
                            address += ":" + IMJInteger.toHexString(pack.mData[i], true);
                        }
                        mRealPrinterParam.deviceAddress = address;
                    }
                }
            }
            return;
        case CommandT10.CMD_GAPTYPE:
            mRealPrinterParam.gapType = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.gapType));
            return;
        case CommandT10.CMD_DENSITY:
            mRealPrinterParam.printDensity = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.printDensity));
            return;
        case CommandT10.CMD_SPEED:
            mRealPrinterParam.printSpeed = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.printSpeed));
            return;
        case CommandT10.CMD_GAPLEN:
            mRealPrinterParam.gapLength = pack.popEBV((short) mRealPrinterParam.gapLength);
            return;
        case CommandT10.CMD_QUALITY:
            mRealPrinterParam.printQuality = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.printQuality));
            return;
        case CommandT10.CMD_MOTORMODE:
            mRealPrinterParam.motorMode = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.motorMode));
            return;
        case CommandT10.CMD_AUTOPOWEROFF:
            mRealPrinterParam.autoPowerOffMins = pack.popEBV((short) mRealPrinterParam.autoPowerOffMins);
            return;
        case CommandT10.CMD_LANGUAGE:
            mRealPrinterParam.language = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.language));
            return;
        case CommandT10.CMD_PRINTER_DPI:
            mRealPrinterParam.printerDPI = pack.popShort((short) mRealPrinterParam.printerDPI);
            return;
        case CommandT10.CMD_PRINTER_WIDTH:
            mRealPrinterParam.printerWidth = pack.popShort((short) mRealPrinterParam.printerWidth);
            return;
        // 缓冲区剩余空间
        case CommandT10.CMD_BUFFER_SIZE:
            // 单位: 512字节
            mBufferSize = pack.popEBV() * 512;
            // For example, an EBV value of 8 gives 4096 bytes above. A nonzero second or third
            // data byte only logs an error; the size is still used.
            if (Log.eEnabled() &&
                    (pack.getDataLen() >= 2 && pack.mData[1] != 0
                            || pack.getDataLen() >= 3 && pack.mData[2] != 0))
                Log.e("CMD_BUFFER_SIZE with ERROR: " + Arrays.toString(pack.mData));
            sendMessage(WhatOnReadDataPackage);
            return ;
        case CommandT10.CMD_DEVICE_TYPE:
            mRealPrinterParam.deviceType = IMJInteger.toInteger(pack.popByte((byte) mRealPrinterParam.deviceType));
            return;
        case CommandT10.CMD_DEVICE_NAME:
            mRealPrinterParam.deviceName = pack.popString();
            return;
        case CommandT10.CMD_DEVICE_VERSION: {
            // The hex text is split after its first character, so "21" becomes "2.1".
            String version = IMJInteger.toHexString(pack.popByte(), true);
            mRealPrinterParam.deviceVersion = version.substring(0, 1) + "." + version.substring(1);
        }
            return;
        default:
            return;
        }

        // T10 status is one byte. Other types send a front status and a defect byte.
        if (mDevice.getType() == PrinterType.T10)
        {
            mPrinterStatus = PrinterStatus.fromT10(pack.popByte());
        }
        else
        {
            byte front = pack.popByte();
            byte defect = pack.popByte();
            mPrinterStatus = PrinterStatus.fromT20(front);
            // A nonzero defect byte triggers one style query per init or refresh, written straight
            // from this reader thread.
            if(defect != 0 && (!hadQryStyle)) {
                // 查询打印机型号
                PackageBuffer pb = new PackageBuffer();
                pb.push((byte)0, CommandT20.CMD_DEVICE_STYLE);
                writePackage(pb);
                hadQryStyle = true;
            }
        }
        sendMessage(WhatOnReadDataPackage);
    }
    
    /**
     * Writes the whole buffer and flushes it. An IOException is printed and turned into false.
     */
    protected boolean writePackage(PackageBuffer pb)
    {
        try
        {
            if (Log.vEnabled()) Log.v("写包开始[" + pb.length() + "]:" + IMJString.bytesToHexString(pb.mBuffer, 20));
            mOutputStream.write(pb.mBuffer, 0, pb.length());
            mOutputStream.flush();
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Builds the type-specific init packet and writes it, returning false if either step fails.
     * Resetting hadQryStyle allows one new style query.
     */
    protected boolean act_SendPrinterInitParamPkg()
    {
        hadQryStyle = false;
        PackageBuffer pb = new PackageBuffer();
        switch (mDevice.getType())
        {
            case T10: Log.v("发T10打印参数");
                if (!CommandT10.sendPrinterInitParamPackage(pb)) return false;
                break;
            default:Log.v("发T20打印参数");
                if (!CommandT20.sendPrinterInitParamPackage(pb)) return false;
                break;
        }
        return writePackage(pb);
    }
    
    /**
     * T10 waits for the printer's own reply. Other types post the reply event right after a
     * successful write, so ms___setparam completes without one.
     */
    protected boolean sendSetPrinterParamPackage(Bundle printParam)
    {
        PackageBuffer pb = new PackageBuffer();
        switch (mDevice.getType())
        {
            case T10:
                if (!CommandT10.sendSetPrinterParamPackage(printParam, pb)) return false;
                return writePackage(pb);
            default:
                if (!CommandT20.sendSetPrinterParamPackage(printParam, pb)) return false;
                else if (writePackage(pb)) { sendMessage(WhatOnReadDataPackage); return true; }
        }
        return false;
    }
    
    /**
     * T10 uses a one-byte query, other types the status request. True is returned only after the
     * write succeeds.
     */
    private boolean sendRequestBufferSizePackage()
    {
        PackageBuffer pb = new PackageBuffer();
        switch (mDevice.getType())
        {
            case T10:
                if (!pb.push((byte) 119)) break;
                if (!writePackage(pb)) break;
                return true;
            default:
                Clog.v("询问打印机可写否");
                if (!pb.push((byte) 0, CommandT20.CMD_ASK_STATUS)) break;
                if (!writePackage(pb)) break;
                return true;
        }
        return false;
    }

    /**
     * 询问打印机是否可以打印
     * @return 发送失败=true
     */
    protected boolean act_RequestIsPrintablePkg(boolean checkData)
    {
        // Cleared to IMJIP_ENVNOTREADY before sending, so the print states keep waiting until a
        // fresh reply overwrites it.
        mPrinterStatus = PrinterStatus.IMJIP_ENVNOTREADY;
        PackageBuffer pb = new PackageBuffer();
        switch (mDevice.getType())
        {
            case T10:
                // For T10 the printable query and the byte that sendRequestBufferSizePackage also
                // sends share one write, so the replies refresh both the status and mBufferSize.
                if (!pb.push((byte) 112, (byte) (checkData ? 1 : 0))) break;
                if (!pb.push((byte) 119)) break;
                if (!writePackage(pb)) break;
                return false;
            default:
                if (!pb.push((byte) 0, CommandT20.CMD_ASK_STATUS)) break;
                if (!writePackage(pb)) break;
                return false;
        }
        return true;
    }
    
    /**
     * @param sender
     * @return 是否当前连接的读取器。是=true，否=false
     */
    protected boolean isMainInputRead(ReadPackageAsyncTAll sender)
    {
        synchronized (LOCK)
        {
            return sender == mInputReader;
        }
    }
    
    /**
     * Hook for subclasses; 0 hands every event to the bond states.
     */
    protected int onBondTreat(int event, int wparam, Object lparam)
    {
        return 0;
    }
    
    protected int onBondState(int state, int event, int wparam, Object lparam)
    {
        switch (state)
        {
        case bs_idle:           return onBondState_idle(state, event, wparam, lparam);
        case bs_enableAdapter:  return onBondState_enableAdapter(state, event, wparam, lparam);
        case bs_bonding:        return onBondState_bonding(state, event, wparam, lparam);
        case bs_sppDiscovery:   return onBondState_sppDiscovery(state, event, wparam, lparam);
        default: break;
        }
        return 0;
    }
    
    /**
     * Resting state. Requests are stored and then go through bs_enableAdapter, which first makes
     * sure the adapter is on.
     */
    protected int onBondState_idle(int state, int event, int wparam, Object lparam) {
        switch(event) {
        case WhatBondDevice: // Spp绑定
            if(lparam instanceof BondDeviceMessage) {
                mBondingMessage = (BondDeviceMessage)lparam;
                // bs_bonding travels as the wparam of the change and becomes the target stored in
                // mFlag.
                mBondFsm.changeState(bs_enableAdapter, bs_bonding);
                return 1;
            }
            return 4;
        case WhatSppDiscovery:
            // 保存相关数据。打开适配器，SPP发现
            if(lparam instanceof DeviceDiscoverMessage) {
                mDeviceDiscoverMessage = (DeviceDiscoverMessage)lparam;
            }
            // Discovery starts even without a DeviceDiscoverMessage; the previous one, if any, is
            // kept.
            mBondFsm.changeState(bs_enableAdapter, bs_sppDiscovery);
            return 1;
        case MiniFsm.EVENT_ENTER:
            mBondingMessage = null;
            // Clearing mBondingMessage makes isMainBonding false. The tick replays bond requests
            // parked while another bond job ran.
            mBondFsm.startTick1(10L);
            break;
        case MiniFsm.EVENT_EXIT:
            mBondFsm.stopTick1();
            break;
        case MiniFsm.EVENT_TICK1:
            popPendingMessages(WhatBondFsmMask);
            return 1;
        default:
            break;
        }
        return 0;
    }
    
    /**
     * @param state
     * @param event
     * @param wparam 启动成功的下一个状态
     * @param lparam 提示额外消息
     */
    protected int onBondState_enableAdapter(int state, int event, int wparam, Object lparam) {
        switch(event) {
        case WhatCancel:
            // A cancel is handled as if the target state were already active, so the same bits
            // stop it.
            return onBondState(mBondFsm.mFlag, event, wparam, lparam);
        case WhatAdapterEnabled: // 蓝牙打开
            mBondFsm.changeState(mBondFsm.mFlag);
            return 1;
        case MiniFsm.EVENT_ENTER:
            // Holds the state to go to once the adapter is on.
            mBondFsm.mFlag = wparam;
            mBondFsm.startTick1(10L);
            break;
        case MiniFsm.EVENT_EXIT:
            mBondFsm.stopTick0();
            mBondFsm.stopTick1();
            // When the exit carries a result (timeout or failure), the target's exit code runs
            // too, so its usual reporting happens: bond progress plus WhatDeviceBonded to the main
            // machine, or the discovery end.
            if (lparam instanceof IIMJApiMachine.GeneralProgress)
            {
                onBondState(mBondFsm.mFlag, MiniFsm.EVENT_EXIT, wparam, lparam);
            }
            break;
        case MiniFsm.EVENT_TICK0:
            mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Timeout);
            return 1;
        case MiniFsm.EVENT_TICK1:
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter == null) {
                mBondFsm.changeState(bs_idle,0,IIMJApiMachine.GeneralProgress.Failed);
                return 1;
            }
            // Any running discovery is cancelled before the adapter check, whatever the target
            // state is.
            BluetoothUtils.cancelDiscovery();
            if(adapter.isEnabled()) {
                mBondFsm.changeState(mBondFsm.mFlag);
            }
            else if (!adapter.enable()) {
                mBondFsm.changeState(bs_idle,0,IIMJApiMachine.GeneralProgress.Failed);
            }
            else {
                // The adapter has 15 s to report it is on; otherwise the request ends with
                // Timeout.
                mBondFsm.startTick0(15000L);
            }
            return 1;
        default:
            if (isBondEvent(event)) return onBondState(mBondFsm.mFlag, event, wparam, lparam);
            break;
        }
        return 0;
    }
    
    /**
     * 绑定打印机
     */
    protected int onBondState_bonding(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
        // Only a cancel that includes WhatBondDevice stops the bonding.
        case WhatCancel:
            if ((wparam & WhatBondDevice) != 0)
            {
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
                return 1;
            }
            return 0;
        case WhatBondDevice:
            if (lparam instanceof BondDeviceMessage)
            {
                // A second request for the same address is absorbed. A different address cancels
                // this one and is parked, so bs_idle replays it.
                if (((BondDeviceMessage) lparam).mAddress.equals(mBondingMessage.mAddress)) return 1;
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
                return 2;
            }
            return 4;
        case WhatAdapterEnabling:
            return 1;
        case WhatAdapterDisabled:
            mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
            return 1;
        case MiniFsm.EVENT_ENTER:
            mBondFsm.startTick1(10L);
            return 0;
        case MiniFsm.EVENT_EXIT:
            mBondFsm.stopTick0();
            mBondFsm.stopTick1();
            if (lparam instanceof IIMJApiMachine.GeneralProgress)
            {
                IIMJApiMachine.GeneralProgress status = (IIMJApiMachine.GeneralProgress) lparam;
                onBondProgress(mBondingMessage.mAddress, status);
                // The main machine learns the result through WhatDeviceBonded, with wparam 1 for
                // Success or Success2 and 0 for the other results.
                mMainFsm.postEvent(WhatDeviceBonded, wparam, lparam);
            }
            return 0;
        case MiniFsm.EVENT_TICK0:
            mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Timeout);
            return 1;
        case MiniFsm.EVENT_TICK1:
        {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Failed);
                return 1;
            }
            BluetoothDevice dev = BluetoothUtils.getRemoteDevice(mBondingMessage.mAddress.getAddr());
            if(dev == null){
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Failed);
                return 1;
            }
            // An already-bonded device ends at once with Success2. A device already bonding is
            // simply waited for, without calling createBond again.
            int bondState = dev.getBondState();
            if (bondState != BluetoothDevice.BOND_BONDING)
            {
                if (bondState == BluetoothDevice.BOND_BONDED) // 打印机已配对
                {
                    mBondFsm.changeState(bs_idle, 1, IIMJApiMachine.GeneralProgress.Success2);
                    return 1;
                }
                // 开始配对
                if (!BluetoothUtils.createBond(dev)) {
                    mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Failed);
                    return 1;
                }
                onBondProgress(mBondingMessage.mAddress, IIMJApiMachine.GeneralProgress.Start);
            }
            // The platform's bond broadcasts then move this state; after 60 s it ends with
            // Timeout.
            mBondFsm.startTick0(60000L);
            return 1;
        }
        case WhatDevicePairingRequest:
            if (lparam instanceof BluetoothDevice)
            {
                final BluetoothDevice device = (BluetoothDevice) lparam;
                if (mBondingMessage.mAddress.equals(device.getAddress()))
                {
                    // 设置密码
                    postRunnableDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The PIN is set 100 ms after the pairing request, from the bonding
                            // message ("0000" unless one was given).
                            BluetoothUtils.setPin(device, mBondingMessage.mPassword);
                        }
                    }, 100L);
                    return 1;
                }
            }
            return 0;
        case WhatDeviceBonding: // 必须是当前绑定设备
            if(lparam instanceof BluetoothDevice) {
                BluetoothDevice dev = (BluetoothDevice)lparam;
                if(mBondingMessage.mAddress.equals(dev.getAddress())) 
                    return 1;
            }
            return 0;
        case WhatDeviceBonded: // 必须是当前绑定设备的绑定完成状态信息
            if(lparam instanceof BluetoothDevice) {
                BluetoothDevice dev = (BluetoothDevice)lparam;
                if(mBondingMessage.mAddress.equals(dev.getAddress()))
                {
                    // The 100 ms delay lets the bond settle before the main machine is told to
                    // connect.
                    postRunnableDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mBondFsm.changeState(bs_idle, 1, IIMJApiMachine.GeneralProgress.Success);
                        }
                    }, 100L);
                    return 1;
                }
            }
            return 0;
        case WhatDeviceUnbonded: // 必须是当前绑定设备的未绑定状态信息
            if(lparam instanceof BluetoothDevice) {
                BluetoothDevice dev = (BluetoothDevice)lparam;
                if(mBondingMessage.mAddress.equals(dev.getAddress())) {
                    mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Failed);
                    return 1;
                }
            }
            return 0;
        default:
            // Any other bond request cancels this bonding and is parked, to be replayed from
            // bs_idle.
            if (isBondEvent(event))
            {
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
                return 2;
            }
            return 0;
        }
    }
    
    
    /**
     * Runs one Bluetooth discovery for up to 30 s. Each printer found is reported as Info, and the
     * end of discovery is reported as Success; leaving the state always unregisters the receiver
     * and stops discovery.
     */
    protected int onBondState_sppDiscovery(int state, int event, int wparam, Object lparam)
    {
        switch (event)
        {
        case WhatCancel:
            if ((wparam & WhatSppDiscovery) == 0) return 0;
            mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
            return 1;
        case WhatSppDiscovery:
            return 1;
        case WhatAdapterDisabled:
            mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
            return 1;
        case MiniFsm.EVENT_ENTER:
            mBondFsm.startTick1(10L);
            break;
        case MiniFsm.EVENT_EXIT:
            mBondFsm.stopTick0();
            mBondFsm.stopTick1();
            // Cleanup is done on exit, so a timeout, a cancel or a normal finish all release the
            // receiver.
            if (mDiscoveryReceiver != null)
            {
                mContext.unregisterReceiver(mDiscoveryReceiver);
                mDiscoveryReceiver = null;
            }
            BluetoothUtils.cancelDiscovery();
            if (lparam instanceof IIMJApiMachine.GeneralProgress)
            {
                onDeviceDiscovery((IIMJApiMachine.GeneralProgress) lparam, null);
            }
            break;
        case MiniFsm.EVENT_TICK0:
            mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Timeout);
            return 1;
        case MiniFsm.EVENT_TICK1:
            // Found devices are filtered with BluetoothUtils.isPrinterDevice; a match may start an
            // automatic connect in onDeviceDiscovery.
            mDiscoveryReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {// device found
                        final BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (dev != null && BluetoothUtils.isPrinterDevice(dev)) {
                            onDeviceDiscovery(IIMJApiMachine.GeneralProgress.Info, getPrinterDevice(dev.getName(), dev.getAddress()));
                        }
                    }
                    else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                        mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Success);
                    }
                }
            };

            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(mDiscoveryReceiver, filter);
            // If discovery cannot start, the exit reports Failed and Start is never sent.
            if (!BluetoothAdapter.getDefaultAdapter().startDiscovery())
            {
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Failed);
                return 1;
            }
            onDeviceDiscovery(IIMJApiMachine.GeneralProgress.Start, null);
            mBondFsm.startTick0(30000L);    // 发现超时
            return 1;
        default:
            if (isBondEvent(event))
            {
                mBondFsm.changeState(bs_idle, 0, IIMJApiMachine.GeneralProgress.Cancelled);
                return 2;
            }
            break;
        }
        return 0;
    }
    
    /**
     *  绑定状态机是否正在绑定当前打印机
     *  @return : 是=true，否=false
     */
    protected boolean isMainBonding()
    {
        // True only while the bond machine holds a request for the same device as mDevice.
        synchronized (LOCK)
        {
            if (mDevice == null) return false;
            return mBondingMessage != null && mDevice.equals(mBondingMessage.mAddress);
        }
    }
    
    /**
     * True from do_init until fini clears the context, and only while the thread's handler exists.
     */
    @Override
    public boolean isValid()
    {
        synchronized (LOCK)
        {
            return mContext != null && mThisHandler != null;
        }
    }
    
    /**
     * 设置忽略异步执行的行为
     * 
     * @param actions : WhatXXX
     */
    protected void cancelAsyncActions(int actions)
    {
        synchronized (LOCK)
        {
            mAsyncCancels |= actions;
        }
    }
    
    /**
     * 设置忽略的异步执行的行为
     * 
     * @param cancelActions
     * @param uncancelActions
     */
    protected void cancelAsyncActions(int cancelActions, int uncancelActions)
    {
        synchronized (LOCK)
        {
            // Applied after the cancel bits, so a bit that appears in both ends up clear.
            mAsyncCancels |= cancelActions;
            mAsyncCancels &= ~uncancelActions;
        }
    }
    
    /**
     * 查询action是否被忽略异步执行
     * 
     * @param action
     * @return true说明被忽略执行
     */
    protected boolean isAsyncActionCancelled(int action)
    {
        synchronized (LOCK)
        {
            return (action & mAsyncCancels) != 0;
        }
    }
    
    /**
     * Lets long-running code stop early by throwing once its action has been cancelled.
     */
    protected void isAsyncActionCancelledWithException(int action) throws CancelActionException
    {
        if (isAsyncActionCancelled(action)) throw new CancelActionException();
    }
    
    protected class CancelActionException extends Exception
    {
        private static final long serialVersionUID = 1L;
        
        public CancelActionException()
        {
            super("CancelActionException");
        }
    }
    
    /**
     * Push pending messages into list
     * 
     * @param msg
     */
    protected void pushPendingMessage(Message msg)
    {
        pushPendingMessage(msg, false);
    }
    
    /**
     * With first set, the message goes to the head of the list; otherwise it is appended.
     */
    protected void pushPendingMessage(Message msg, boolean first)
    {
        // A copy is kept because Android's looper recycles the original Message once handleMessage
        // returns.
        Message msg2 = IMJMessage.obtain(msg);
        if (msg2 != null)
        {
            if (mPendingMessages == null) mPendingMessages = new ArrayList<Message>();
            if (!first || mPendingMessages.size() <= 0) mPendingMessages.add(msg2);
            else {
                ArrayList<Message> pendingMessages = mPendingMessages;
                mPendingMessages = new ArrayList<Message>();
                mPendingMessages.add(msg2);
                mPendingMessages.addAll(pendingMessages);
            }
        }
    }
    
    /**
     * Pop pending messages and enqueue in message queue
     * 
     * @param what
     * @return 重新发送的消息数
     */
    protected int popPendingMessages(int what)
    {
        if (mPendingMessages == null) return 0;
        int ret = 0;
        // Walks backwards and puts each match at the front of the queue, which keeps list order.
        // For example, the list [A, B] sends B to the front and then A, so the queue runs A then
        // B.
        for (int i = mPendingMessages.size() - 1; i >= 0; --i)
        {
            Message msg = mPendingMessages.get(i);
            if ((msg.what & what) != 0)
            {
                mPendingMessages.remove(i);
                sendMessageAtFrontOfQueue(msg);
                ret += 1;
            }
        }
        if (mPendingMessages.size() <= 0) mPendingMessages = null;
        return ret;
    }
    
    /**
     * 查询是否有等待的action
     * 
     * @param what
     */
    protected boolean hasPendingMessages(int what)
    {
        if (mPendingMessages == null) return false;
        for (int i = mPendingMessages.size() - 1; i >= 0; --i)
        {
            Message msg = mPendingMessages.get(i);
            if ((msg.what & what) != 0) return true;
        }
        return false;
    }
    
    /**
     * 取消等待的action
     * 
     * @param what
     */
    protected void cancelPendingMessages(int what)
    {
        if (mPendingMessages != null)
        {
            for (int i = mPendingMessages.size() - 1; i >= 0; --i)
            {
                Message msg = mPendingMessages.get(i);
                if ((msg.what & what) != 0)
                {
                    mPendingMessages.remove(i);
                    // Each removed message is reported through onCancelMessage, just as a filtered
                    // message is.
                    onCancelMessage(msg);
                }
            }
            if (mPendingMessages.size() <= 0) mPendingMessages = null;
        }
    }
    
    /**
     * 查询当前打印机参数
     * 
     * @return 参数记录
     */
    @Override
    public PrinterParam getPrinterParam()
    {
        PrinterParam ret;
        synchronized (LOCK)
        {
            // The shared object itself is returned, not a copy.
            ret =  mUserPrinterParam;
        }
        return ret;
    }

    @Override
    public PrinterDevice getPrinterInfo() {
        // After a disconnect clears mDevice, an empty PrinterDevice is created, so callers such as
        // do_connectSync always get an object to read.
        if(mDevice == null){// 断开后被清空的情况
            getPrinterParam();
            synchronized (LOCK){
                mDevice = new PrinterDevice();
            }
        }
        return mDevice;
    }

    @Override
    public int do_getstatus()
    {
        return mPrinterStatus.getStatusCode();
    }

    /**
     * A bond request: the address wrapped as an SPP PrinterDevice plus the PIN.
     */
    protected class BondDeviceMessage
    {
        public final PrinterDevice mAddress;
        public final String mPassword;

        public BondDeviceMessage(String address, String password)
        {
            this(new PrinterDevice(address, AddressType.SPP), password);
        }

        public BondDeviceMessage(PrinterDevice address, String password)
        {
            // An empty or null password becomes "0000".
            password = IMJString.isEmpty(password) ? "0000" : password;
            mAddress = address;
            mPassword = password;
        }
    }

    /**
     * One page to print and its options; only PRINT_COPIES is read by the print states.
     */
    protected class PrintMessage
    {
        public final Bitmap mBitmap;
        public final Bundle mParam;
        
        public PrintMessage(Bitmap bitmap, Bundle param)
        {
            mBitmap = bitmap;
            mParam = param;
        }
    }
    
    /**
     * The device name that onDeviceDiscovery compares with discovered printers.
     */
    protected class DeviceDiscoverMessage
    {
        public final String mDevid;
        
        public DeviceDiscoverMessage(String devid)
        {
            mDevid = devid;
        }
    }

    /**
     * For logging only; unknown values map to "未知".
     */
    private String bondState2name(int state)
    {
        switch (state)
        {
        case bs_idle: return "bs_idle";
        case bs_enableAdapter: return "bs_enableAdapter";
        case bs_sppDiscovery: return "bs_sppDiscovery";
        case bs_bonding: return "bs_bonding";
        default: break;
        }
        return "未知";
    }

    private String mainState2name(int state)
    {
        switch (state)
        {
        case ms_disconnected: return "ms_disconnected";
        case ms_connecting: return "ms_connecting";
        case ms_connected: return "ms_connected";
        case ms_pending: return "ms_pending";
    
        case ms___idle: return "ms___idle";
        case ms___check: return "ms___check";
        case ms___print: return "ms___print";
        case ms___getparam: return "ms___getparam";
        case ms___setparam: return "ms___setparam";
        case ms___bonding: return "ms___bonding";
        case ms___connecting: return "ms___connecting";
        case ms___initparam: return "ms___initparam";
    
        case ms_____checking: return "ms_____checking";
        case ms_____check_ok: return "msms_____check_ok_pending";
    
        case ms_____prt_prepare: return "ms_____prt_prepare";
        case ms_____prt_send_data: return "ms_____prt_send_data";
        case ms_____prt_waitbuffer: return "ms_____prt_waitbuffer";
        case ms_____prt_waitfinish: return "ms_____prt_waitfinish";
        default: break;
        }
        return "未知";
    }

    /**
     * True when the code uses only bond-mask bits. 0x00010000 passes, and so does 0; the adapter
     * codes, which start at 0x00100000, do not.
     */
    private boolean isBondEvent(int msg)
    {
        return (WhatBondFsmMask & msg) == msg;
    }
}
