/*
 * Runs a label print job for a T20-type printer on a background thread, and keeps the job's flags
 * and cancellation in static state. T20Printing disconnects the API machine, opens the printer if
 * it is not connected, and checks its status. On page 1 it sends the label settings, then sends
 * the static bitmap bmpPrint with the copy count and page index, and reports a PrintRequest
 * progress. showPrintingMessage shows or updates a waiting dialog whose cancel action is
 * cancelHandler, which sends the T20 cancel command and forces a stop after 15 seconds.
 * setCallback must run first so the handler has a context for its dialog and strings.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;
import com.selrabex.imjyinid.R;

import java.util.Locale;

public class IMJPrinter
{
    public static IMJEditorPrintHelper.PAGERANGE curPageRange = IMJEditorPrintHelper.PAGERANGE.PAGEALL;
    /**
     * T20Printing sends this bitmap; the worker thread reads it when it prints, so it must be set
     * before that point.
     */
    static Bitmap bmpPrint;
    /**
     * Set by setCallback; cancelHandler uses it to build the wait dialog and its string.
     */
    static Context _context;
    private static IIMJPrinterCallback mcallback;
    public static boolean isPrinting = false;
    public static int curPageNo = 0;
    public static int t20PrintProgress = 0;
    public static boolean isCheckPrintState = false;

    public static boolean canPrinting = true;//是否可以打印

    /**
     * Cleared on each early return in T20Printing and when chkT20Stops reports a stop; it is left
     * set after a page is sent.
     */
    public static Thread currentPrintThread;

    /**
     * Set when a cancel command is sent; in this class only the 15-second timeout in cancelHandler
     * clears it.
     */
    private static boolean iscanceling = false;

    /**
     * The context must be an Activity because UI work is posted through a cast to it; totals goes
     * out as PRINT_COPIES and idx as PAGE_IDX.
     */
    public static void T20Printing(final Context context, final PrinterDevice pdev, final LabelModel lb, final int totals,
            final int idx, final IIMJPrinterCallback pcallback) {
        currentPrintThread = new Thread(new Runnable() {
            @Override
            public void run() {

                IMJPrinter.isPrinting = true;
                IIMJApiMachine api = IIMJApiMachine.Factory.getInstance();
                if (api != null)
                    api.do_disconnect();
                // This runs on the worker thread, so hiding the dialog and the toast are posted
                // back to the UI thread.
                if (pdev == null || pdev.getType() == PrinterType.NOPRINTER) {
                    ((Activity) context).runOnUiThread(() -> {
                        DialogWaiting.Hide();
                        Toast.makeText(context, "未选择打印机！", Toast.LENGTH_SHORT).show();
                    });

                    currentPrintThread = null;
                    return;
                }

                // The status is queried synchronously right after opening, so getPrinterStatus
                // below reads the state of the newly opened device.
                if (!IMJEditorPrintHelper.getInstance().isConnected()) {
                    PrintResult rsp_open = IMJEditorPrintHelper.getPrintProc().openPrinter(pdev);
                    if (rsp_open != PrintResult.IsOK) {
                        Clog.v("OpenPrinter=" + rsp_open.toString());
                        currentPrintThread = null;
                        return;
                    }
                    IMJEditorPrintHelper.getPrintProc().m_printer.QueryStatusSync();
                }
                PrinterStatus ps = IMJEditorPrintHelper.getPrintProc().m_printer.getPrinterStatus();
                // Only ready or printing go on; any other status is handed to the callback and the
                // job ends without sending data.
                if (ps == PrinterStatus.P_IsReady || ps == PrinterStatus.P_IsPrinting) {
                } else {
                    pcallback.onPrinterStateChange(pdev, ps, null);

                    currentPrintThread = null;
                    return;
                }

                // Density, speed, quality and gap type are sent only with the first page; later
                // pages of the same job reuse them.
                if (idx == 1)//页码是1才设置
                {
                    IMJEditorPrintHelper.getPrintProc().m_printer.sendPrintDensity(lb.xPrintDensity);
                    IMJEditorPrintHelper.getPrintProc().m_printer.sendPrintSpeed(lb.PrintSpeed);
                    IMJEditorPrintHelper.getPrintProc().m_printer.sendPrintQulity(lb.PrintQuality);
                    IMJEditorPrintHelper.getPrintProc().m_printer.sendGapType(lb.PaperType, 0.0f);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("PRINT_COPIES", totals);
                bundle.putInt("PAGE_IDX", idx);
                IMJEditorPrintHelper.getPrintProc().m_printer.printSynchronous(bmpPrint, bundle);
                Clog.v("打印指令已发送");

                // Reported once after the synchronous send; the device given is the helper's
                // current device, not pdev.
                pcallback.onPrintProgress(IMJEditorPrintHelper.getInstance().getDevice(), null, PrintProgress.PrintRequest, 1);

            }
        });
        currentPrintThread.start();

    }

    /**
     * Returns true as soon as the stop flag is set. While paused, and then while cancelling, it
     * loops without sleeping until stop is set or that state ends. For example, paused and then
     * stopped returns true; paused and then resumed with no cancel returns false.
     */
    private static boolean chkT20Stops() {
        if (PrinterInstance.isstopwritedata) {
            currentPrintThread = null;
            return true;
        }
        while (PrinterInstance.ispausewritedata) {
            if (PrinterInstance.isstopwritedata) {
                currentPrintThread = null;
                return true;
            }
        }
        while (iscanceling) {
            if (PrinterInstance.isstopwritedata) {
                currentPrintThread = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Given to the waiting dialog as its cancel handler, and it acts only when the current device
     * is a T20. The no-argument Handler constructor binds it to the looper of the thread that
     * initializes this class.
     */
    private static Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (IMJEditorPrintHelper.getInstance().getDevice().getType() == PrinterType.T20) {
                //发送取消指令
                iscanceling = true;
                if (PrinterInstance.getInstance() == null)
                    return;
                byte[] command = CommandT20.CMD_CANCEL_PRINT;
                Clog.v("取消打印");
                PrinterInstance.getInstance().sendBytesData(command);
                DialogWaiting.Show(_context.getString(R.string.wait), _context, false, false, null);

                // The timeout acts only if the cancelling flag is still set after 15000 ms. It
                // then clears the flags, calls stopWrite followed by resumeWrite, hides the dialog
                // and shows a timeout toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IMJPrinter.iscanceling) {
                            Clog.v("取消打印，15秒后");
                            //15秒后仍在取消则强制停止写入
                            IMJPrinter.iscanceling = false;
                            isPrinting = false;
                            PrinterInstance.stopWrite();
                            PrinterInstance.resumeWrite();
                            DialogWaiting.Hide();
                            IMJToast.show("超时取消");
                        }
                    }
                }, 15000);
            }
        }
    };

    public static void showPrintingMessage(final Context context, int ppg, IMJEditorPrintHelper.PAGERANGE ppgr) {
        int total = DialogPrintProgress.getInstance().getTotalPage();
        // A total of zero or less shows no dialog.
        if (total <= 0) return;
        // For page 3 of 10, this gives the first string, then "3/10", then the second string.
        final String message = String.format(Locale.CHINA, "%s%d/%d%s", IMJResource.getString(R.string.printing_msg_1), ppg, total, IMJResource.getString(R.string.printing_msg_2));
        // The first page, or a current-page-only job, opens a fresh dialog. Later pages update the
        // open dialog, or show a new one if it has been closed.
        if (ppg == 1 || ppgr == IMJEditorPrintHelper.PAGERANGE.PAGECUR)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogWaiting.Show(message, context, false, true, cancelHandler);
                }
            });
        else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DialogWaiting.dlg != null)
                        DialogWaiting.updateMessage(message);
                    else
                        DialogWaiting.Show(message, context, false, true, cancelHandler);
                }
            });
        }


    }

    /**
     * This must be called before any cancel is handled, since cancelHandler reads _context.
     */
    public static void setCallback(Context context, IIMJPrinterCallback pcallback) {
        _context = context;
        mcallback = pcallback;
    }
}
