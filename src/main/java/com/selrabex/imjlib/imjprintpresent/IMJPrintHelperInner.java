/*
 * Drives a label print job from an Android dialog. It builds preview rows from the
 * LabelBuildHelper's models and lets the user change the copy count, text, font size, rotation and
 * DPI. It then connects to a bonded Bluetooth printer and sends every copy of every page.
 * doLabelPrint and findOpenableDevice block their caller in a nested Looper.loop(), which ends
 * only when previewHandler throws PreviewException. Connecting and sending run on worker threads,
 * which post their page events and status changes to previewHandler as Message objects; the
 * handler then updates the counters, the status fields and the visible controls. Printer SDK
 * callbacks enter through kmCallBack and become the same messages.
 */
package com.selrabex.imjlib.imjprintpresent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.bluetooth.TaskDataT20;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJListView;
import com.selrabex.imjlib.imjcommon.view.IMJWindow;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintbuild.LabelBuildHelper;
import com.selrabex.imjlib.imjprintbuild.PrintModel;
import com.selrabex.imjlib.imjprintcenter.IIMJPrintSync;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintutils.IMJSimpleCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 打印中间层，响应界面操作并调用各打印模块
 * 
 * @details 注：三个状态指示，
 *          打印机当前状态：m_currentstatus，表示打印机自身状态，如缺纸、盒盖开启等状态或连接状态
 *          helper状态：m_helperStatus，表示helper当前所处状态。如正在连接、正在打印、打印暂停、打印完成等状态
 *          task状态：m_taskStatus，表示当前打印任务的状态：预览、打印中、已完成
 *
 */

public class IMJPrintHelperInner {
    /**
     * Message codes for previewHandler; handleMessage switches on msg.what alone, so every value
     * in the set must stay distinct.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_STARTPRINT = 1;
    private static final int MSG_SHOWPROGRESSACTION = 3;   //显示进度
    private static final int MSG_CHANGEPRINTERSTATUS = 4;  //改变状态
    private static final int MSG_STOPPRINT = 5;            //停止打印
    private static final int MSG_SETSTATUS = 6;            //设置状态，整个打印任务过程中的状态值改变反馈

    private static final int MSG_SHOWMSG = 24;

    //打印过程中的页码事件
    private static final int MSG_SUCCESSPRINT = 23;       //成功打印一张
    /**
     * MSG_STARTCOPY carries the running copy index in arg1 and the total in arg2; the handler
     * stores arg1 as the last copy sent, which MSG_RESUME later uses as its restart point.
     */
    private static final int MSG_STARTCOPY = 22;          //开始发送一张
    private static final int MSG_INCPAGENO = 903;
    private static final int MSG_USERPAUSE = 902;
    private static final int MSG_RESUME = 901;
    private static final int MSG_DECPAGENO = 904;

    //UI触发(有响应)，items有对应元素
    private static final int MSG_ACTION_LARGER = 101;
    private static final int MSG_ACTION_SMALLER = 102;
    private static final int MSG_ACTION_CHAGEELEMENT = 103;
    private static final int MSG_ACTION_ROTATE = 104;
    /**
     * REALEFFECT, PREVIEW and CHANGEDPI replace the bitmap of the selected row only and leave the
     * other rows as they are.
     */
    private static final int MSG_ACTION_REALEFFECT = 201;
    private static final int MSG_ACTION_PREVIEW = 202;
    private static final int MSG_ACTION_CHANGEDPI = 209;


    //UI界面参数设置值(无响应)，负数表示未设置
    private int printQuality = -1;
    private int printDensity = -1;
    private int printSpeed   = -1;
    private int paperType = -1;

    /**
     * Thrown from the printer chooser dialog callbacks in getDefaultPrinter to unwind that
     * method's Looper.loop(); the catch there swallows it, so the chosen or cancelled device is
     * returned normally.
     */
    public static class SelectviewException extends RuntimeException {
        public static int id = 0;
    }

    //界面元素
    private Dialog mpreviwDialog;
    private IMJListView listV;
    private Button btnPrint,btnDecCopy,btnIncCopy,bRotate,bLarge,bSmall,bChoice,bEffect,btnBack,bPrinter;

    private Button btnpause,btnCancel,btnResume;
    private TextView tv_print, txtCopy, tv_progress,tv_status;
    private LinearLayout ll_preview, ll_previewop,ll_print, ll_action;
    private IMJPreViewAdapter mpreviewAdapter;
    //helper主状态，表明所处状态,并和UI状态对应
    //状态0：预览
    private static final int statusPreview = 0;
    //状态1：准备连接状态
    private static final int statusConnecting = 1;
    //状态2：正在打印
    private static final int statusPrinting= 2;
    //状态3：暂停打印，暂停打印 和连接失败两种状态共享该项
    private static final int statusPause = 3;
    //状态4：打印结束
    private static final int statusComplete = 4;

    //打印任务取消
    private static final int taskPreview = 0;
    //任务执行中，刚开始或暂停失败
    private static final int taskPrinting = 1;
    //打印任务已完成，打印结果全部在SuccessPrintPages中
    private static final int taskComplete = 2;

    /**
     * Starts in preview and is changed only through setHelperStatus, which also sets the
     * visibility of each section; assigning the field directly would leave the dialog showing the
     * previous controls.
     */
    private int m_helperStatus = statusPreview;
    private int m_taskStatus = taskPreview;

    /**
     * Index of the last copy handed to the printer, taken from MSG_STARTCOPY. It can run ahead of
     * m_currpageprinted, which moves only when a page is reported as printed. Resuming restarts at
     * m_currpagesended + 1.
     */
    private int m_currpagesended;
    private int m_currpageprinted;
    /**
     * Pages of all models times copies; recomputed by CalcTotalPage whenever the copy count
     * changes and again at the start of each execPrint.
     */
    private int m_totalpage;
    /**
     * Page indices reported by MSG_SUCCESSPRINT, stored as decimal strings in arrival order;
     * getResult returns List.toString(), e.g. "[1, 2, 3]". Cleared only when the user chooses to
     * print again after completion.
     */
    private List<String> SuccessPrintPages = new ArrayList<String>();
    //打印机实时状态
    private PrinterStatus m_currentstatus;
    /**
     * Set from doLabelPrint's argument. It decides whether a non-ready printer status keeps the
     * dialog open (true) or closes it and ends doLabelPrint (false), and whether tv_progress shows
     * page counts.
     */
    private boolean m_bPreview;
    /**
     * Set by MSG_USERPAUSE on the handler thread, read by execPrint on the worker before each
     * copy, and cleared by MSG_RESUME; the copy already being sent still goes out.
     */
    private boolean m_pausePrint = false;

    private PrinterDevice m_device;
    private Activity mActivity;
    /**
     * Last result of a worker run; MSG_CHANGEPRINTERSTATUS also overwrites it with a result
     * derived from the printer status.
     */
    private IMJResult progressR;
    /**
     * Filled from exception messages or IMJLibConfig.g_error; MSG_STOPPRINT appends it to the
     * result text.
     */
    private String m_reason;

    private IIMJPrintHelperCallback mCallback;
    /**
     * Set only for the T10 printer type; other types go through the PrinterInstance singleton, so
     * each send and close path checks m_printertype or nulls to pick the right one.
     */
    private IIMJPrintSync g_printAPI;
    private PrinterType m_printertype;

    /**
     * Must hold the models before doLabelPrint runs: CalcTotalPage, showPreView, the edit actions
     * and execPrint all read m_models from it.
     */
    public LabelBuildHelper m_buildHelper;

    //打印结束或出错后自动关闭窗口
    private boolean m_bAutoHome = false;

    //主要响应打印机SDK的状态事件，
    private IMJSimpleCallback kmCallBack = new IMJSimpleCallback() {
        // One page reported printed by the SDK; obj must carry an Integer page index, because the
        // cast unboxes it, and that index becomes MSG_SUCCESSPRINT's arg1.
        @Override
        public void onPrintProgress(PrinterDevice currdev, Bitmap bmp, PrintProgress pp, Object obj) {
            Message msg = new Message();
            msg.what = MSG_SUCCESSPRINT;
            msg.arg1 = (int) obj;
            SendHelperMsg(msg);
        }

        @Override
        public void onPrinterRespond(PrinterDevice currdev, PrinterRespond ss, Object obj) {
            Clog.v(""+ss.toString());
        }

        @Override
        public void onConnStateChange(PrinterDevice pdev, PrinterConnStatus s,Object connobj) {
            // Only a Disconnected transition is forwarded to the handler; other connection states
            // are just logged, since readiness comes from onPrinterStateChange.
            if (s == null) return;
            Clog.v(""+s.toString());
            if (s == PrinterConnStatus.Disconnected) {
                //缺省设置为打印机断线或异常
                SendHelperMsg(MSG_CHANGEPRINTERSTATUS
                        , PrinterStatus.Disconnected.ordinal(), "");
            }
        }

        @Override
        public void onPrinterStateChange(PrinterDevice currdev, PrinterStatus s, Object tpobj) {
            if (s == null) return;
            // Stored directly as well as posted: chkAndConnect's wait loop polls m_currentstatus
            // on the worker thread and sees the change before the handler runs.
            m_currentstatus = s;
            Clog.v(""+s.getStatusText());
            SendHelperMsg(MSG_CHANGEPRINTERSTATUS, s.ordinal(), "");
        }
    };
    /**
     * Adapter position of the row last tapped, 0 by default; it indexes preview rows, and each
     * row's own modelid selects the PrintModel.
     */
    private int modelidx = 0;

    /**
     * 构造方法
     * @param activity
     * @param callback
     */
    public IMJPrintHelperInner(Activity activity, IIMJPrintHelperCallback callback) {
        // Either argument may be null; a null activity is replaced in doLabelPrint. previewHandler
        // is created during construction with the Callback-only Handler constructor, which binds
        // to the constructing thread's Looper, so construction needs a thread that has one, and
        // messages are handled there.
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Variant with no activity and no callback; the activity is resolved when printing starts.
     */
    public IMJPrintHelperInner() {
        this(null,null);
    }

    /**
     * 显示预览或直接打印，并在消息循环中等待结束
     * @param obj
     * @param bPrevi
     * @param bAutoReturn
     * @return
     */
    public IMJResult doLabelPrint(LabelBuildHelper obj, Boolean bPrevi, boolean bAutoReturn) {
        // Blocks the caller until the dialog ends. It builds the dialog, then either shows the
        // preview or starts printing at once, and spins a nested Looper.loop(). The loop returns
        // only when previewHandler throws PreviewException, either on MSG_FINISH or on a non-ready
        // printer status when there is no preview. Page counters are reset here, but
        // SuccessPrintPages is not.
        Clog.v("dolabelPrint");
        m_buildHelper = obj;
        // Uses the current m_numCopy, which keeps its value from any earlier run of the same
        // object.
        m_totalpage = CalcTotalPage();
        m_currpagesended = 0;
        m_currpageprinted = 0;
        if (mActivity == null)
            mActivity = IMJWindow.getActiveActivity();
        // Must come before showPreView or showNoPreView, which use the dialog and views created
        // here.
        PreView_init();

        m_bPreview = bPrevi;
        m_bAutoHome = bAutoReturn;
        try {
            if (m_bPreview) {
                m_taskStatus = taskPreview;
                showPreView();
                setHelperStatus(statusPreview);
            } else {
                showNoPreView();
                // Without a preview, printing starts as soon as the loop below dispatches this
                // message, using the copy count shown in txtCopy.
                previewHandler.sendEmptyMessage(MSG_STARTPRINT);
            }
            // Set before entering the loop, so that MSG_FINISH knows a throw will be caught here;
            // a MSG_FINISH outside any loop only dismisses and closes.
            inLoop = true;
            // Prepares a Looper only for a thread that has none. The loop runs on this thread, so
            // previewHandler's messages are handled here only if the helper was constructed on
            // this same thread.
            if (Looper.myLooper() == null)
                Looper.prepare();
            //等待处理
            Looper.loop();
        } catch (PreviewException e) {
            Clog.v("");
        }
        // Checked in order: all pages confirmed gives SUCCESS, even with zero pages or when the
        // user then pressed Back; otherwise a run that left preview gives FAIL, and leaving from
        // preview gives PRINTCANCEL. Example: 4 of 6 pages confirmed, then an error, gives FAIL.
        if (m_currpageprinted >= m_totalpage)
            return IMJResult.SUCCESS;
        if (m_taskStatus != taskPreview)
            return IMJResult.FAIL;
        return IMJResult.PRINTCANCEL;
    }

    //启用继续打印按钮
    private void EnableContinue() {
        // Enables only an already visible resume button, so status updates never reveal it;
        // setHelperStatus controls the visibility.
        if (btnResume.getVisibility() == View.VISIBLE) {
            btnResume.setEnabled(true);
        }
    }

    //禁用继续打印按钮
    private void DisableContinue() {
        if (btnResume.getVisibility() == View.VISIBLE) {
            btnResume.setEnabled(false);
        }
    }

    //发送消息，仅仅用status状态设定helper状态
    private void sendHelperStatus(int status, String reason) {
        // Used from worker threads instead of setHelperStatus, because the handler thread must
        // apply the change to the views. The handler writes reason into tv_progress through
        // toString(), so reason must not be null.
        Message m = new Message();
        m.what = MSG_SETSTATUS;
        m.arg1 = status;
        m.obj = reason;
        if (previewHandler != null) {
            previewHandler.sendMessage(m);
        }
    }

    /**
     * Packs the key, one int and a text into a Message for the handler.
     */
    private void SendHelperMsg(int key, int Param1, String obj) {
        Message msg = new Message();
        msg.what = key;
        msg.arg1 = Param1;
        msg.obj = obj;
        SendHelperMsg(msg);
    }

    //Send Message to Handler,if null, close printer
    private void SendHelperMsg(Message msg) {
        // previewHandler is assigned at construction, so messages normally go to it; the else
        // branch closes the printer only for a message whose what is 2 and whose arg1 has reached
        // arg2.
        if (previewHandler != null) {
            previewHandler.sendMessage(msg);
        } else {
            if (msg.what == 2) {
                if (msg.arg1 >= msg.arg2) {
                    ClosePrint(true);
                }
            }
        }
    }

    //显示打印预览界面
    private void showPreView() {
        // One preview row per page of each model, tagged with model index i and page index j so
        // later edits find that page again; models with 2 and 3 pages give rows (0,0), (0,1),
        // (1,0), (1,1), (1,2).
        List<IMJPrintPreviewItem> list = new ArrayList<IMJPrintPreviewItem>();
        for (int i = 0; i < m_buildHelper.m_models.size(); i++) {  //一个modellist对应一款标签
            PrintModel mobj = m_buildHelper.m_models.get(i);
            List<PrtPage> bmplist = mobj.getLabelPreviewBitmaps(false);
            for (int j = 0; j < bmplist.size(); j++) {
                IMJPrintPreviewItem previewItem = new IMJPrintPreviewItem(bmplist.get(j).m_bmp, i, j);
                previewItem.misc = mobj.getCurrTextInfo(j);
                list.add(previewItem);
            }
        }
        // The window gets 60% of the screen height and the full width; on a 2000 px tall screen
        // the dialog is 1200 px high.
        Window dialogWindow = mpreviwDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = UnitConvert.getDisplaysMetrics(); // 获取屏幕宽、高用
            lp.height = (int) (d.heightPixels * 0.6); // 高度设置为屏幕的0.6
            lp.width = d.widthPixels * 1; // 宽度设置为全屏
            mpreviwDialog.getWindow().setAttributes(lp);
        }
        mpreviwDialog.show();
        mpreviewAdapter.setList(list);
    }

    /**
     * Print-only layout: a dialog of 20% of the screen height with the preview section hidden,
     * leaving only the progress area.
     */
    private void showNoPreView() {
        Window dialogWindow = mpreviwDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = UnitConvert.getDisplaysMetrics(); // 获取屏幕宽、高用
            lp.height = (int) (d.heightPixels * 0.2); // 高度设置为屏幕的0.2
            lp.width = d.widthPixels * 1; // 宽度设置为全屏
            mpreviwDialog.getWindow().setAttributes(lp);
        }
        mpreviwDialog.show();
        ll_preview.setVisibility(View.GONE);
    }

    //初始化，设置预览界面
    private void PreView_init() {
        // Wraps buildPreviewView's layout in a non-cancelable dialog, so the back key cannot
        // dismiss it without MSG_FINISH ending the nested loop. Each button only posts a message,
        // so the work runs inside previewHandler.
        LinearLayout pll = buildPreviewView();
        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setView(pll);
        mpreviwDialog = dlg.create();

        //首先是页面操作部分
        btnDecCopy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Copies never drop below 1. Each change recomputes m_totalpage so the progress
                // text matches, e.g. 3 pages at 2 copies give 6.
                if (m_numCopy > 1) {
                    m_numCopy--;
                }
                txtCopy.setText(String.valueOf(m_numCopy));
                m_totalpage = CalcTotalPage();
            }
        });
        btnIncCopy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Copies have no upper limit.
                m_numCopy++;
                txtCopy.setText(String.valueOf(m_numCopy));
                m_totalpage = CalcTotalPage();
            }
        });

        bRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_ACTION_ROTATE);
            }
        });
        bLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_ACTION_LARGER);
            }
        });
        bSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_ACTION_SMALLER);
            }
        });
        bChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_ACTION_CHAGEELEMENT);
            }
        });
        //实际效果
        bEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button)v;
                if(button.getText().equals("")){
                    previewHandler.sendEmptyMessage(MSG_ACTION_REALEFFECT);
                    button.setText("");
                }
                else {
                    previewHandler.sendEmptyMessage(MSG_ACTION_PREVIEW);
                    button.setText("");
                }

            }
        });
        //切换DPI
        bPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_ACTION_CHANGEDPI);
            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_STARTPRINT);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_FINISH);
            }
        });

        //其次是打印期间的操作及状态显示部分
        btnpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewHandler.sendEmptyMessage(MSG_USERPAUSE);
            }
        });
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion, Resume means print again: the view returns to preview with the
                // success list and confirmed counter cleared, while m_currpagesended keeps its
                // value.
                if (m_helperStatus == statusComplete) {
                    setHelperStatus(statusPreview);
                    SuccessPrintPages.clear();
                    m_currpageprinted = 0;
                    return;
                }
                // Otherwise the action follows the last printer status. Bluetooth or printer
                // errors stop the job, a disconnect repeats connect-and-print, and a ready printer
                // resumes after the last copy sent. Other statuses do nothing; checkResumeEnabled
                // keeps the button disabled for them.
                switch (m_currentstatus) {
                    case ERR_BTADAPTER:
                    case ERR_BTNOFOUND:
                    case ERR_NOTSUPPORT:
                    case ERR_NOPRINTER:
                        //蓝牙或打印机错误，停止打印
                        previewHandler.sendEmptyMessage(MSG_STOPPRINT);
                        break;
                    case Disconnected:
                        //打印机断开连接，重新开始打印
                        previewHandler.sendEmptyMessage(MSG_STARTPRINT);
                        break;
                    case P_IsReady:
                        previewHandler.sendEmptyMessage(MSG_RESUME);
                        break;
                    default:
                        break;
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the printer reports printing, Cancel only pauses; in any other status it
                // ends the dialog.
                if (m_currentstatus == PrinterStatus.P_IsPrinting) {
                    previewHandler.sendEmptyMessage(MSG_USERPAUSE);
                } else {
                    previewHandler.sendEmptyMessage(MSG_FINISH);
                }
            }
        });

        // The adapter starts empty; showPreView fills it.
        mpreviewAdapter = new IMJPreViewAdapter(null, mActivity);
        listV.setAdapter(mpreviewAdapter);
        listV.setSelection(0);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the tapped row for the edit actions and highlights it.
                modelidx = position;
                mpreviewAdapter.setCurrentItem(position);
                mpreviewAdapter.notifyDataSetChanged();
            }
        });

    }

    //构造预览界面
    private LinearLayout buildPreviewView() {
        // Builds the whole dialog in code. The upper preview part holds the copy counter, the DPI
        // and effect buttons, a list area and an action bar; the lower print part holds a title,
        // progress text and a pause/cancel/status/resume bar. setHelperStatus chooses which parts
        // show. actionParm1 gives fixed 50dp buttons, actionParm2 lets the print button take the
        // remaining width, and ParmStatus lets the status text fill the gap between buttons.
        LinearLayout.LayoutParams actionParm1 = new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 50), LinearLayout.LayoutParams.MATCH_PARENT, 0f);
        LinearLayout.LayoutParams actionParm2 = new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 60), LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        LinearLayout.LayoutParams ParmStatus = new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 0), LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        ParmStatus.setMarginEnd(10);
        LinearLayout RT = new LinearLayout(mActivity);
        RT.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RT.setOrientation(LinearLayout.VERTICAL);

        ll_preview = new LinearLayout(mActivity);
        // A height of 0 with weight 1 makes the preview part take whatever space ll_print leaves
        // in RT.
        ll_preview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ll_preview.setOrientation(LinearLayout.VERTICAL);
        RT.addView(ll_preview);

        LinearLayout title = new LinearLayout(mActivity);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.dp2px(mActivity, 50)));
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setBackgroundColor(colorTitleBkg);

        TextView t4 = new TextView(mActivity);
        t4.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 0), ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        t4.setGravity(Gravity.CENTER);
        t4.setTextSize(20);
        t4.setTextColor(colorTitleText);
        t4.setText("");
        //调减
        btnDecCopy = new Button(mActivity);
        btnDecCopy.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 30), UnitConvert.dp2px(mActivity, 40)));
        btnDecCopy.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        btnDecCopy.setTextSize(10);
        btnDecCopy.setText("-");
        //调增
        btnIncCopy = new Button(mActivity);
        btnIncCopy.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 30), UnitConvert.dp2px(mActivity, 40)));
        btnIncCopy.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        btnIncCopy.setTextSize(10);
        btnIncCopy.setText("+");

        txtCopy = new TextView(mActivity);
        txtCopy.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 20), ViewGroup.LayoutParams.WRAP_CONTENT));
        txtCopy.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        txtCopy.setTextSize(12);
        txtCopy.setTextColor(colorTitleText);
        // Shows the copy count the object already holds, so a second print with the same helper
        // starts from the previous count.
        txtCopy.setText(String.valueOf(m_numCopy));

        bPrinter = new Button(mActivity);
        bPrinter.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 60), UnitConvert.dp2px(mActivity, 40)));
        bPrinter.setTextSize(12);
        // Starts from UnitConvert's global DPI; MSG_ACTION_CHANGEDPI rewrites this label as it
        // cycles the DPI of model 0.
        bPrinter.setText(String.valueOf(UnitConvert.m_curPrintDPI));

        bEffect = new Button(mActivity);
        bEffect.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(mActivity, 60), UnitConvert.dp2px(mActivity, 40)));
        bEffect.setTextSize(12);
        bEffect.setText("");

        title.addView(btnDecCopy); title.addView(txtCopy); title.addView(btnIncCopy); title.addView(t4); title.addView(bPrinter); title.addView(bEffect);
        ll_preview.addView(title);

        View breakLine = new View(mActivity);
        breakLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.dp2px(mActivity, 1)));
        breakLine.setBackgroundColor(Color.GRAY);
        ll_preview.addView(breakLine);

        LinearLayout ll3 = new LinearLayout(mActivity);
        // The list area has a fixed height of 1024 px, whatever the screen density.
        ll3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1024));
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setBackgroundColor(colorListBkg);
        ll_preview.addView(ll3);
        listV = new IMJListView(mActivity);
        LinearLayout.LayoutParams pp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listV.setLayoutParams(pp3);
        ll3.addView(listV);

        ll_previewop = new LinearLayout(mActivity);
        ll_previewop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.dp2px(mActivity, 40)));
        ll_previewop.setOrientation(LinearLayout.HORIZONTAL);
        ll_previewop.setBackgroundColor(colorOpertorBkg);
        ll_preview.addView(ll_previewop);

        btnBack = new Button(mActivity); bRotate = new Button(mActivity); bLarge = new Button(mActivity);bSmall = new Button(mActivity); bChoice = new Button(mActivity); btnPrint = new Button(mActivity);
        btnBack.setLayoutParams(actionParm1); bRotate.setLayoutParams(actionParm1); bLarge.setLayoutParams(actionParm1); bSmall.setLayoutParams(actionParm1); bChoice.setLayoutParams(actionParm1); btnPrint.setLayoutParams(actionParm2);
        btnBack.setText(""); btnBack.setTextSize(12); bRotate.setText("");bRotate.setTextSize(12); bLarge.setText(""); bLarge.setTextSize(12);
        bSmall.setText(""); bSmall.setTextSize(12); bChoice.setText(""); bChoice.setTextSize(12); btnPrint.setText("");btnPrint.setTextSize(12);

        ll_previewop.addView(btnBack); ll_previewop.addView(bRotate); ll_previewop.addView(bLarge); ll_previewop.addView(bSmall); ll_previewop.addView(bChoice); ll_previewop.addView(btnPrint);

        ll_print = new LinearLayout(mActivity);
        // The print area is a fixed 900 px wide and 120dp tall.
        ll_print.setLayoutParams(new LinearLayout.LayoutParams(900, UnitConvert.dp2px(mActivity, 120)));
        ll_print.setOrientation(LinearLayout.VERTICAL);

        tv_print = new TextView(mActivity);
        tv_print.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_print.setGravity(Gravity.CENTER);
        tv_print.setTextSize(20);
        tv_print.setTextColor(colorTitleText);
        tv_progress = new TextView(mActivity);
        tv_progress.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tv_progress.setTextSize(10);
        tv_progress.setGravity(Gravity.CENTER_VERTICAL);
        tv_progress.setTextColor(colorTitleText);
        tv_progress.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv_progress.setText("...");

        ll_action = new LinearLayout(mActivity);
        ll_action.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.dp2px(mActivity,40)));
        ll_action.setOrientation(LinearLayout.HORIZONTAL);
        ll_action.setBackgroundColor(colorOpertorBkg);

        btnpause = new Button(mActivity); btnpause.setLayoutParams(actionParm1); btnpause.setText(""); btnpause.setTextSize(12); btnpause.setEnabled(true);
        btnCancel = new Button(mActivity); btnCancel.setLayoutParams(actionParm1); btnCancel.setText(""); btnCancel.setTextSize(12);
        tv_status = new TextView(mActivity); tv_status.setLayoutParams(ParmStatus);tv_status.setTextSize(10);tv_status.setGravity(Gravity.CENTER_VERTICAL);tv_status.setText(".");
        // Resume starts disabled; checkResumeEnabled and EnableContinue turn it on when the
        // printer status allows it.
        btnResume = new Button(mActivity); btnResume.setLayoutParams(actionParm1);btnResume.setEnabled(false);
        btnResume.setText(""); btnResume.setTextSize(12);
        ll_action.addView(btnpause); ll_action.addView(btnCancel); ll_action.addView(tv_status); ll_action.addView(btnResume);

        ll_print.addView(tv_print); ll_print.addView(tv_progress); ll_print.addView(ll_action);
        RT.addView(ll_print);
        return RT;
    }
    /**
     * Replaces only the displayed bitmap of adapter row modelid; the model is unchanged, so the
     * next rebuild of that row discards it.
     */
    private void ShowEffectBitmap(int modelid, Bitmap bmp) {
        IMJPrintPreviewItem item = mpreviewAdapter.getItem(modelid);
        item.bmp = bmp;
        mpreviewAdapter.setItem(modelid,item);
        mpreviewAdapter.notifyDataSetChanged();
    }

    /**
     * direction +1 enlarges and -1 shrinks the text on the row's page; the bitmap is rebuilt only
     * when the model reports that the size changed.
     */
    private void ChangeTextFontSize(int modelid,int direction) {
        IMJPrintPreviewItem item = mpreviewAdapter.getItem(modelid);
        PrintModel pmodel = m_buildHelper.m_models.get(item.modelid);
        if (pmodel.changeFontSize(item.labelid,-1,direction)) {
            rebuildBmp(modelid,item, pmodel);
        }
    }

    /**
     * Asks the model for its preview pages with argument true, then takes the row's page bitmap
     * and text info by page index and refreshes that adapter row in place.
     */
    private void rebuildBmp(int modelid, IMJPrintPreviewItem item, PrintModel pmodel) {
        List<PrtPage> bmplist = pmodel.getLabelPreviewBitmaps(true);
        item.bmp = bmplist.get(item.labelid).m_bmp;
        item.misc = pmodel.getCurrTextInfo(item.labelid);
        mpreviewAdapter.setItem(modelid,item);
        mpreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Advances the model's current text element for this page; the returned info becomes the row's
     * caption, and the page bitmap is regenerated.
     */
    private void ChangeCurrentText(int modelid) {
        IMJPrintPreviewItem item = mpreviewAdapter.getItem(modelid);
        PrintModel pmodel = m_buildHelper.m_models.get(item.modelid);
        item.misc = pmodel.changeCurrTextInfo(item.labelid);
        List<PrtPage> bmplist = pmodel.getLabelPreviewBitmaps(true);
        item.bmp = bmplist.get(item.labelid).m_bmp;
        mpreviewAdapter.setItem(modelid,item);
        mpreviewAdapter.notifyDataSetChanged();
    }

    /**
     * The model rotates the row's page, and the row is rebuilt from it.
     */
    private void RotateView(int modelid) {
        IMJPrintPreviewItem item = mpreviewAdapter.getItem(modelid);
        PrintModel pmodel = m_buildHelper.m_models.get(item.modelid);
        pmodel.setRotate(item.labelid);
        rebuildBmp(modelid,item, pmodel);
    }

    //--------------------打印参数处理-------------------------

    public void setPrintQuality(int nQuality) { printQuality = nQuality; }

    public void setPrintDensity(int nDensity) { printDensity = nDensity; }

    public void setPrintSpeed(int nSpeed) { printSpeed = nSpeed; }

    public void setPaperType(int nPaperType) { paperType = nPaperType; }

    /**
     * Adds to the given bundle only the parameters that are set (value >= 0) and returns the same
     * bundle; the initial -1 leaves a key out.
     */
    public Bundle  AddModelParam(Bundle b) {
        if (printQuality >= 0) b.putInt("PRINT_QUALITY", printQuality);
        if (printDensity >= 0) b.putInt("PRINT_DENSITY", printDensity);
        if (printSpeed >= 0) b.putInt("PRINT_SPEED", printSpeed);
        if (paperType >= 0) b.putInt("GAP_TYPE", paperType);
        return b;
    }

    /**
     * Follows the same rules as AddModelParam in a new bundle, plus PRINT_DIRECTION when rot is
     * non-zero and PRINT_COPIES when ncopy is above 1; getPrintParam(1, 0) with only density 8 set
     * yields just PRINT_DENSITY=8.
     */
    public Bundle getPrintParam(int ncopy, int rot) {
        Bundle param = new Bundle();
        if (printQuality >= 0) param.putInt("PRINT_QUALITY", printQuality);
        if (printDensity >= 0) param.putInt("PRINT_DENSITY", printDensity);
        if (printSpeed >= 0) param.putInt("PRINT_SPEED", printSpeed);
        if (paperType >= 0) param.putInt("GAP_TYPE", paperType);
        if (rot != 0) param.putInt("PRINT_DIRECTION", rot);

        if (ncopy > 1) {
            param.putInt("PRINT_COPIES", ncopy);
        }
        return param;
    }

    //----------------------------------------------------------

    int m_numCopy=1;

    /**
     * Starts a print run on the handler thread: it marks the task as printing, treats the printer
     * as disconnected until a connection proves otherwise, stores the copy count and switches the
     * view to connecting. Connecting and sending then run on a new thread through doPrint.
     */
    private void startPrintWithProgress(int copycnt) {
        m_taskStatus = taskPrinting;
        m_currentstatus = PrinterStatus.Disconnected;
        progressR = IMJResult.CONNECTING;
        m_numCopy = copycnt;
        //状态设置为连接中，进入后为UI界面设置所有状态元素
        setHelperStatus(statusConnecting);
        //连接及打印在线程中进行，结果通过消息反馈
        new Thread(() -> {
            progressR = doPrint();
            try {
                // PAUSE posts the current printer status, so MSG_CHANGEPRINTERSTATUS moves the
                // view into pause, with a null status posted as Other. SUCCESS posts nothing,
                // because completion arrives through MSG_SUCCESSPRINT. Any other result goes to
                // MSG_STOPPRINT with its ordinal and name.
                switch(progressR) {
                    case PAUSE:
                        if (m_currentstatus == null) m_currentstatus = PrinterStatus.Other;
                        SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), "");
                        break;
                    case SUCCESS:
                        break;
                    default:
                        SendHelperMsg(MSG_STOPPRINT,progressR.ordinal(),progressR.toString());
                        return;
                }
            } catch (Exception e) {}
        }).start();
    }

    /**
     * Continues on the existing connection from copy index page without reconnecting. MSG_RESUME
     * calls it with the copy after the last one sent, e.g. 4 after copies 1 to 3 went out.
     */
    private void resumePrint(final int page) {
        //状态设置为打印中
        setHelperStatus(statusPrinting);
        new Thread(()->{
            progressR = IMJResult.PROGRESSING;
            progressR = execPrint(page);
            switch(progressR) {
                case PAUSE:
                    if (m_currentstatus == null) m_currentstatus = PrinterStatus.Other;
                    SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), "");
                    break;
                case SUCCESS:
                    break;
                default:
                    SendHelperMsg(MSG_STOPPRINT,progressR.ordinal(),progressR.toString());
                    break;
            }
        }).start();
    }

    /**
     * Connects first and passes any result other than CONNECTED straight back, including PAUSE
     * when the printer connected but is not ready. On success it sends from m_currpageprinted
     * onward, turning a RuntimeException into BLUETOOTHERROR and any other exception into
     * PRINTEXCEPTION, each with its message saved as the reason.
     */
    private IMJResult doPrint() {
        IMJResult ret = chkAndConnect();
        if (ret != IMJResult.CONNECTED) {
            return ret;
        }
        try {
            //所有过程均和UI无关，用消息发送
            sendHelperStatus(statusPrinting, m_device.getName());
            SendHelperMsg(MSG_SHOWPROGRESSACTION, 0, "开始打印。。。");

            // The start index is the number of confirmed pages; on a fresh run it is 0, so every
            // copy is sent.
            ret = execPrint(m_currpageprinted);
        } catch (RuntimeException e) {
            ret = IMJResult.BLUETOOTHERROR;
            m_reason = e.getMessage();
        } catch (Exception e) {
            ret = IMJResult.PRINTEXCEPTION;
            m_reason = e.getMessage();
        }
        return ret;
    }


    //选择并连接打印机
    private IMJResult chkAndConnect() {
        // Picks and opens a printer on the worker thread. The current device is kept only while it
        // is connected; otherwise getDefaultPrinter chooses one, which may show a chooser dialog
        // and block this thread. Returns CONNECTED only when the printer reports ready.
        IMJResult ret;

        // Taken from the current device before any new choice, so a device that is still connected
        // keeps its type.
        m_printertype = (m_device == null) ? null : m_device.getType();
        setReason("");
        sendHelperStatus(statusConnecting, "");

        if ((m_device == null) || ( m_device.getConnStatus() != PrinterConnStatus.Connected)) {
            m_device = getDefaultPrinter();
            if (m_device == null) {
                return IMJResult.NOPRINTER;
            }
            m_printertype = m_device.getType();
            if (m_printertype == PrinterType.NOPRINTER) {
                return IMJResult.NOPRINTER;
            } else if (m_printertype == PrinterType.CANCEL) {
                return IMJResult.PRINTCANCEL;
            }
        }

        try {
            sendHelperStatus(statusConnecting, m_device.getName());
            Clog.v("" + "CONNECT=" + m_printertype);
            // T10 devices get a new IMJPrintProcSync on each connect; other types set up the
            // PrinterInstance singleton for the device.
            if (m_printertype == PrinterType.T10) {
                g_printAPI = new IMJPrintProcSync(mActivity, kmCallBack);
                if (g_printAPI.openPrinter(m_device.getName(),
                        m_device.getAddr()) != PrintResult.IsOK) {
                    return IMJResult.CONNECT_FAILURE;
                }
            } else {
                PrinterInstance.getBluetoothInstance(m_device, null, kmCallBack);
                if (!PrinterInstance.getInstance().openConnection()) {
                    return IMJResult.CONNECT_FAILURE;
                }
            }
        }catch(RuntimeException e){
            m_reason = e.getMessage();
            return IMJResult.BLUETOOTHERROR;
        } catch (Exception e) {
            m_reason = e.getMessage();
            return IMJResult.PRINTEXCEPTION;
        }

        //连接成功
        m_currentstatus = PrinterStatus.P_IsReady;
        // T10 counts as ready as soon as it opens. Other types ask for their status asynchronously
        // and poll up to 300 × 100 ms = 30 s for onPrinterStateChange to replace NoRespond; if
        // nothing arrives, the status stays NoRespond and the result is PAUSE.
        if (m_printertype != PrinterType.T10) {
            //通过Callback异步获得打印机状态，最多等待300次、每次100ms
            m_currentstatus = PrinterStatus.NoRespond;
            PrinterInstance.getInstance().chkPrinterStatusAsync();
            int loopcnt = 300;
            while (m_currentstatus == PrinterStatus.NoRespond && loopcnt > 0) {
                loopcnt--;
                IMJTask.Sleep(100);
            }
        }

        // Any status other than ready after connecting gives PAUSE, so the caller posts that
        // status to the handler.
        if (m_currentstatus != PrinterStatus.P_IsReady) {
            ret =  IMJResult.PAUSE;
        } else {
            ret = IMJResult.CONNECTED;
        }
        return ret;
    }

    /**
     * Closes whichever connection exists. With bExec true the close is forced; with false the
     * PrinterInstance connection closes only once every page is confirmed, and a waiting message
     * is shown otherwise.
     */
    private void ClosePrint(boolean bExec) {
        Clog.v("");
        // The T10 API closes at once, and the Disconnected status is posted.
        if (g_printAPI != null) {
            g_printAPI.closePrinter();
            g_printAPI = null;
            m_currentstatus =  PrinterStatus.Disconnected;
            SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), "");
        }
        // Nothing more to close when no PrinterInstance exists.
        if (PrinterInstance.getInstance() != null) {
            //非强制关闭且尚未打印完成时不关闭
            if (!bExec && m_currpageprinted < m_totalpage) {
                SendHelperMsg(MSG_SHOWPROGRESSACTION, 0, "等待打印完成");
                return;
            }
            //-----------延迟1秒后关闭具体连接------------
            new Thread(()->{
                // The new thread prepares its own Looper so it can create a Handler and post the
                // close with a 1000 ms delay.
                Looper.prepare();
                new Handler().postDelayed(()->{
                    // A close asked for twice (the last page, then the print's end) finds the
                    // connection already gone the second time.
                    if (PrinterInstance.getInstance() != null) PrinterInstance.getInstance().closeConnection();
                    PrinterInstance.freeInstance();
                    m_currentstatus =  PrinterStatus.Disconnected;
                    SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), "");
                }, 1000);
                Looper.loop();
            }).start();
        }
    }

    /**
     * Sends every copy of every page of every model, numbering them 1 to m_totalpage in that
     * order, and skips copies numbered below ntpage. With 2 pages × 3 copies, page 1 gets cpdx 1
     * to 3 and page 2 gets 4 to 6, so ntpage 4 starts at page 2's first copy. Returns SUCCESS once
     * all copies are sent; per-page success arrives separately.
     */
    private IMJResult execPrint(int ntpage) {
        try {
            // Recomputed because m_numCopy may have changed since the dialog opened.
            m_totalpage = CalcTotalPage();
            Bundle ppbdl = getPrintParam(1, 0);
            if (ppbdl != null) {
                // Keys missing from the bundle read as -100, so unset values fail the range checks
                // below and nothing is sent for them.
                int densit = ppbdl.getInt("PRINT_DENSITY", -100);
                int gaptype = ppbdl.getInt("GAP_TYPE", -100);

                // A density from 0 to 20 or a gap type from 0 to 3 sends a setup command on the
                // PrinterInstance connection before any page.
                if ((densit >= 0) && (densit <= 20)) {
                    PrinterInstance.getInstance().sendBytesData(new byte[]{});
                }
                if ((gaptype >= 0) && (gaptype <= 3)) {
                    PrinterInstance.getInstance().sendBytesData(new byte[]{});
                }
            }

            int cpdx = 0;
            for (int i = 0; i < m_buildHelper.m_models.size(); i++) {  //一个modellist对应一款标签
                PrintModel mobj = m_buildHelper.m_models.get(i);
                // Each model gets the connected printer's name and DPI before its print pages are
                // built.
                if (m_device != null) mobj.setPrinterInfo(m_device.getName(), m_device.getDpi());
                List<PrtPage> bmplist = mobj.getLabelPrintPages(true, false);
                for (int j = 0; j < bmplist.size(); j++) {
                    for (int k = 0; k < m_numCopy; k++ ) {
                        cpdx++;
                        // The index advances for skipped copies as well, so the numbering matches
                        // the first run.
                        if (cpdx < ntpage) continue;
                        // Checked before each copy, so a pause takes effect between copies.
                        if (m_pausePrint) {
                            return IMJResult.PAUSE;
                        }
                        // Announced before sending; the handler stores it as m_currpagesended, the
                        // base for a later resume.
                        Message msg = new Message();
                        msg.what = MSG_STARTCOPY;
                        msg.arg1 = cpdx;
                        msg.arg2 = m_totalpage;
                        SendHelperMsg(msg);
                        Bitmap bitmap = bmplist.get(j).m_bmp;
                        List cmdlst = bmplist.get(j).m_cmds;
                        if (m_printertype == PrinterType.T10) {
                            if (execT10Print(bitmap, cpdx) == IMJResult.PAUSE) return IMJResult.PAUSE;
                        } else {
                            // A missing instance counts as a disconnect: the status is posted and
                            // the run pauses.
                            if (PrinterInstance.getInstance() == null) {
                                m_currentstatus = PrinterStatus.Disconnected;
                                SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), "");
                                return IMJResult.PAUSE;
                            }
                            if (bitmap != null) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // Sends the bitmap with its size, a fixed 203, the total, this
                                // copy's index and the page's command list.
                                PrinterInstance.getInstance().
                                        printT20Label(bitmap, width, height, 203, m_totalpage, cpdx, cmdlst);
                                // All copies of a page share one bitmap, so it is recycled only
                                // after the last copy; with 3 copies that is when k is 2.
                                if (k == m_numCopy - 1) bitmap.recycle();
                            }
                        }
                        // kmCallBack updates the status asynchronously; any non-ready status stops
                        // sending after the current copy.
                        if (m_currentstatus != PrinterStatus.P_IsReady) {
                            Clog.v("");
                            return IMJResult.PAUSE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            m_reason = e.getMessage();
            return IMJResult.PRINTEXCEPTION;
        }

        Clog.v("已经送完，返回！");
        //送完就退出，打印结果由成功打印消息处理
        return IMJResult.SUCCESS;
    }



    /**
     *  注意：返回pause和success时，需要重新恢复打印过程或再次打印
     * @param bitmap
     * @param cpdx
     * @return
     */
    private IMJResult execT10Print(Bitmap bitmap, int cpdx) {
        // Sends one bitmap as a T10 job and posts MSG_SUCCESSPRINT itself as soon as commitJob
        // succeeds; a null bitmap is counted as printed. A failed commit sets the status to Fail,
        // posts it with the result text and returns PAUSE.
        if (g_printAPI == null) {
            m_currentstatus = PrinterStatus.Disconnected;
            SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), "");
            return IMJResult.PAUSE;
        }
        if (bitmap != null) {
            // Pixel sizes are divided by 8 for the job size, and the draw rectangle is that size ×
            // 100; a 400 × 240 bitmap gives a 50 × 30 job and a 5000 × 3000 rectangle.
            float tmpw = bitmap.getWidth() / 8.0f;
            float tmph = bitmap.getHeight() / 8.0f;
            g_printAPI.startJob(tmpw, tmph, 3, 0);
            g_printAPI.drawBitmap(bitmap, 0, 0, (int)(tmpw * 100), (int)(tmph * 100));
            PrintResult result = g_printAPI.commitJob();
            if (result != PrintResult.Success) {
                Clog.v(""+result.toString());
                m_currentstatus = PrinterStatus.Fail;
                SendHelperMsg(MSG_CHANGEPRINTERSTATUS, m_currentstatus.ordinal(), result.toString());
                return IMJResult.PAUSE;
            }
        }
        Message msg = new Message();
        msg.what = MSG_SUCCESSPRINT;
        msg.arg1 = cpdx;
        msg.arg2 = m_totalpage;
        SendHelperMsg(msg);
        return IMJResult.SUCCESS;
    }


    /**
     * Pages from the build helper times copies; 4 pages and 3 copies give 12. A copy count of 1 or
     * less leaves the page count as it is.
     */
    private int CalcTotalPage() {
        int tpstep = m_buildHelper.getTotalPageNum();
        if(m_numCopy > 1) return tpstep * m_numCopy;
        return tpstep;
    }

    /**
     * Chooses among bonded Bluetooth devices that SupportedPrinters accepts. None gives a device
     * typed NOPRINTER, and exactly one is returned without asking. More than one shows a
     * single-choice dialog in a nested Looper.loop() on this thread. Every choice, cancel or
     * negative button throws SelectviewException, which the catch below absorbs, ending the loop
     * and returning retPrinter. Any exception leaves retPrinter as it stands.
     */
    public PrinterDevice getDefaultPrinter() throws RuntimeException {
        List<PrinterDevice> deviceList = new ArrayList<PrinterDevice>();
        final PrinterDevice retPrinter = new PrinterDevice();

        try {
            SupportedPrinters sp = new SupportedPrinters(mActivity);
            Set<BluetoothDevice> list = BluetoothUtils.getBondedDevices();
            if (list != null) {
                for (BluetoothDevice dd : list) {
                    String name = dd.getName();
                    String addr = dd.getAddress();
                    if (sp.isSupported(name, null)) {
                        deviceList.add(new PrinterDevice(name, addr));
                    }
                }

                if (deviceList.size() == 0) {
                    retPrinter.setType(PrinterType.NOPRINTER);
                    return retPrinter;
                } else if (deviceList.size() == 1) {
                    PrinterDevice device = deviceList.get(0);
                    device.checkType();
                    return device;
                }
                int nPrinterCnt = deviceList.size();
                // Each entry shows name and address on two lines; index i matches deviceList,
                // which the choice callback relies on.
                String pnames[] = new String[nPrinterCnt];
                for (int i = 0; i < nPrinterCnt; i++) {
                    pnames[i] = deviceList.get(i).getName()+"\n"+deviceList.get(i).getAddr();
                }

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                //选择结果通过抛出异常结束消息循环
                new AlertDialog.Builder(mActivity)
                        .setTitle("")
                        .setCancelable(true)
                        .setOnCancelListener(dialog -> {
                            retPrinter.setType(PrinterType.CANCEL);
                            throw new SelectviewException();
                        })
                        .setSingleChoiceItems(pnames, 0, (dialog, which) -> {
                            dialog.dismiss();
                            // The lambdas cannot reassign retPrinter, so the chosen device is
                            // copied into it and its type is checked.
                            retPrinter.assign(deviceList.get(which));
                            retPrinter.checkType();
                            throw new SelectviewException();
                        })
                        .setNegativeButton("", (dialog, id) -> {
                            retPrinter.setType(PrinterType.CANCEL);
                            dialog.dismiss();
                            throw new SelectviewException();
                        }).show();
                // Blocks here; the dialog's callbacks run on this thread's loop until one of them
                // throws.
                Looper.loop();
            } else {
                // A null bonded set records the library's global error text as the reason.
                setReason(IMJLibConfig.g_error);
                retPrinter.setType(PrinterType.NOPRINTER);
            }
        } catch (Exception e) {
        }
        return retPrinter;
    }

    /**
     * Blocks the calling thread in a nested Looper.loop() until doFindOpenableDevice's thread
     * posts MSG_FINISH, whose handling also force-closes the printer and throws PreviewException.
     * The answer is kept in a static flag.
     */
    public boolean findOpenableDevice() {
        // Reset before the search so that a true left by an earlier call is not returned.
        b_findOpenableDevice = false;
        Clog.v("" + b_findOpenableDevice);
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        doFindOpenableDevice();
        try {
            inLoop = true;
            //等待处理
            Looper.loop();
        } catch (PreviewException e) {
        }
        Clog.v("" + b_findOpenableDevice);
        return b_findOpenableDevice;
    }

    /**
     * Static, so every helper instance shares this one result.
     */
    private static boolean b_findOpenableDevice = false;
    /**
     * Tries each bonded device with a name on a background thread, opening and then closing a
     * connection with the API that matches its type, and skips devices that fail to open. m_device
     * ends up as the last device that opened, and found counts them.
     */
    private void doFindOpenableDevice() {
        new Thread(() -> {
            int index = 0;
            int found = 0;
            boolean opened;
            String addr;
            String name = "";
            int cnt = 0;
            try {
                Clog.v("");
                Set<BluetoothDevice> list = BluetoothUtils.getBondedDevices();
                // A null bonded set leaves found at 0, so the result is false.
                if (list != null) {
                    cnt = list.size();
                    Clog.v("" + cnt);
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        BluetoothDevice remoteDevice = (BluetoothDevice) it.next();
                        addr = remoteDevice.getAddress();
                        // Unnamed devices are skipped; names are upper-cased before the type
                        // check.
                        if (remoteDevice.getName() == null) continue;
                        name = remoteDevice.getName().toUpperCase();
                        PrinterDevice dev = new PrinterDevice(name, addr);
                        dev.checkType();
                        index++;
                        Clog.v(""+index + "/" + cnt + "]" + dev.getDesp());
                        if (dev.getType() == PrinterType.T10) {
                            Clog.v("" + dev.getDesp());
                            g_printAPI = new IMJPrintProcSync(mActivity, null);
                            opened = (g_printAPI.openPrinter(dev.getName(), dev.getAddr()) == PrintResult.IsOK);
                            if (!opened) {
                                Clog.v("");
                                continue;
                            }
                            Clog.v("");
                            g_printAPI.closePrinter();
                        } else {
                            PrinterInstance.getBluetoothInstance(dev, null, null);
                            opened = PrinterInstance.getInstance().openConnection();
                            if (!opened) {
                                Clog.v("");
                                continue;
                            }
                            Clog.v("");
                            PrinterInstance.getInstance().closeConnection();
                        }
                        found++;
                        //目前仅通过能否Open判断是否可用
                        m_device = dev;
                    }
                }
                Clog.v("" + found);
                b_findOpenableDevice = (found > 0);
            } catch (Exception e) {
            }
            // Posted even after an exception, so the waiting loop always ends.
            previewHandler.sendEmptyMessage(MSG_FINISH);
        }).start();
    }

    //----------------UI界面配置部分，包括UI刷新等----------------------
    private void setHelperStatus(int helst) {
        // Changes views, so it must run on the handler's thread; worker threads use
        // sendHelperStatus. Each state fixes the visible section and which of pause, cancel and
        // resume are shown.
        Clog.v("setHELPERStatus :  "+helst);
        m_helperStatus = helst;
        switch (helst) {
            case statusPreview:    //预览
                ll_preview.setVisibility(View.VISIBLE);
                ll_print.setVisibility(View.GONE);
                ll_action.setVisibility(View.GONE);
                break;
            case statusConnecting: //连接中
                ll_preview.setVisibility(View.GONE);
                ll_print.setVisibility(View.VISIBLE);
                ll_action.setVisibility(View.GONE);
                tv_print.setText("");
                break;
            case statusPrinting:    //打印中
                ll_preview.setVisibility(View.GONE);
                ll_print.setVisibility(View.VISIBLE);
                ll_action.setVisibility(View.VISIBLE);
                btnpause.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                btnResume.setVisibility(View.INVISIBLE);
                tv_print.setText("");
                break;
            // Pause covers both a user pause and a failed connection; whether resume is enabled
            // then follows the printer status.
            case statusPause:    //暂停
                ll_preview.setVisibility(View.GONE);
                ll_print.setVisibility(View.VISIBLE);
                ll_action.setVisibility(View.VISIBLE);
                btnpause.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                btnResume.setVisibility(View.VISIBLE);
                btnResume.setText("");
                tv_print.setText("");
                checkResumeEnabled();
                break;
            case statusComplete:   //完成
                ll_preview.setVisibility(View.GONE);
                ll_print.setVisibility(View.VISIBLE);
                ll_action.setVisibility(View.VISIBLE);
                btnpause.setVisibility(View.GONE);
                // With automatic return the buttons stay hidden, because MSG_FINISH follows one
                // second later.
                if (m_bAutoHome) {
                    btnResume.setVisibility(View.INVISIBLE);
                    btnCancel.setVisibility(View.INVISIBLE);
                } else {
                    btnResume.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setText("");
                    btnResume.setText("");
                    btnResume.setEnabled(true);
                }
                tv_print.setText("");
                break;
        }
    }

    private void checkResumeEnabled() {
        // Resume is allowed for Bluetooth or printer errors (the click then stops the job), for a
        // disconnect (reconnect and print) and for a ready printer (continue). All other statuses,
        // including no paper or an open head, keep it disabled until a later status change.
        switch (m_currentstatus) {
            case ERR_BTADAPTER:
            case ERR_BTNOFOUND:
            case ERR_NOTSUPPORT:
            case ERR_NOPRINTER:
                btnResume.setEnabled(true);
                break;
            case Disconnected:
                btnResume.setEnabled(true);
                break;
            case P_IsReady:
                btnResume.setEnabled(true);
                break;
            default:
                btnResume.setEnabled(false);
                break;
        }
    }

    //根据当前任务状态及机器状态来更新打印界面元素显示（打印进度：当前页码/总页数）
    private void showStatusStr(PrinterStatus rr) {

        // The text starts as "printed/total" while printing or after completion, e.g. "4/6", and
        // is empty in preview.
        String status = "";
        switch (m_taskStatus) {
            case taskComplete:
            case taskPrinting:
                status = "" + m_currpageprinted + "/" + m_totalpage + "";
                break;
            case taskPreview:
                break;
        }
        // A ready printer on an unfinished task enables resume and shows only the count.
        if (m_taskStatus != taskComplete && rr == PrinterStatus.P_IsReady) {
            EnableContinue();
            tv_status.setText(status+"");
            return;
        }
        DisableContinue();
        // After completion a disconnect is expected and not shown; otherwise the status text is
        // appended, giving "4/6->" followed by the printer's status text.
        if ((rr == null) || ((rr == PrinterStatus.Disconnected) && (m_taskStatus == taskComplete))) {
            tv_status.setText(status + "");
            return;
        }
        status = status + "->" + rr.getStatusText();
        tv_status.setText(status);
    }

    public String getResult() {
        return SuccessPrintPages.toString();
    }

    public String getReason() {
        return m_reason;
    }

    public void setReason(String m_reason) {
        this.m_reason = m_reason;
    }

    /**
     * Returns the last page index confirmed, not a count of distinct pages.
     */
    public int getPrintSuccessNum() {
        return m_currpageprinted;
    }

    private void setResult(String m_reason) {
        this.m_reason = m_reason;
    }

    /**
     * True only while doLabelPrint or findOpenableDevice is inside its nested loop.
     */
    private boolean inLoop = false;

    /**
     * ARGB colours for the dialog; the top byte 0xff makes each one opaque.
     */
    int colorMainBkg = 0xff000000;
    int colorTitleBkg = 0xff25252c;
    int colorTitleText = 0xffffe153;
    int colorListBkg = 0xff55557c;
    int colorOpertorBkg = 0xffeeeeee;
    //CallBack Function
    //Come From Bluetooth Print-Task Thread
    private Handler previewHandler = new Handler(new Handler.Callback() {
        // Every view change and print-state change happens here on one thread; worker threads and
        // SDK callbacks only post messages. The Handler has no handleMessage override, so the true
        // or false returned makes no difference.
        @Override
        public boolean handleMessage(Message msg) {
            Clog.v(""+ msg.toString());
            switch (msg.what) {
                // Dismisses the dialog and forces the printer closed. Inside a nested loop it then
                // throws PreviewException so the blocked caller returns, clearing inLoop first so
                // that a repeated MSG_FINISH does not throw.
                case MSG_FINISH:
                    if (mpreviwDialog != null) mpreviwDialog.dismiss();
                    ClosePrint(true);
                    //在消息循环中时，通过异常退出循环
                    if (inLoop) {
                        inLoop = false;
                        throw new PreviewException();
                    }
                    break;
                case MSG_ACTION_CHAGEELEMENT:
                    ChangeCurrentText(modelidx);
                    return true;
                case MSG_ACTION_LARGER:
                    ChangeTextFontSize(modelidx,1);
                    return true;
                case MSG_ACTION_SMALLER:
                    ChangeTextFontSize(modelidx,-1);
                    return true;
                case MSG_ACTION_ROTATE:
                    RotateView(modelidx);
                    return true;
                case MSG_ACTION_REALEFFECT:
                    {
                        // Builds the print-page bitmap for the selected row and converts its size
                        // to whole millimetres at the model's DPI, rounding up. It then renders
                        // the bitmap through TaskDataT20's test path to show the printed result.
                        IMJPrintPreviewItem item = mpreviewAdapter.getItem(modelidx);
                        PrintModel mobj = m_buildHelper.m_models.get(item.modelid);
                        List<PrtPage> bmplist = mobj.getLabelPrintPages(true, false);
                        Bitmap bmp = bmplist.get(item.labelid).m_bmp;
                        float dpi = mobj.getPrinterDpi();
                        float bmpwidth = bmp.getWidth();
                        int bmpwidthMM = (int) Math.ceil(UnitConvert.Px2MM(bmpwidth, dpi));
                        int bmpheightMM = (int) Math.ceil(UnitConvert.Px2MM(bmp.getHeight(), dpi));
                        TaskDataT20 tdt = new TaskDataT20(bmp);
                        Bitmap tmpBmp = tdt.printT20LabelTest(bmp, bmpwidthMM, bmpheightMM, dpi, 1, 1);
                        if (tmpBmp != null) {
                            // Marks the left edge red at x = 0 and the right edge blue at the last
                            // column, w = width - 1; for a result 384 px wide the blue line is at
                            // x = 383.
                            int w = tmpBmp.getWidth() - 1;
                            int h = tmpBmp.getHeight();
                            Canvas canvas = new Canvas(tmpBmp);
                            Paint paint = new Paint();
                            paint.setColor(Color.RED);
                            canvas.drawLine(0, 0, 0, h, paint);
                            paint.setColor(Color.BLUE);
                            canvas.drawLine(w, 0, w, h, paint);
                            ShowEffectBitmap(modelidx,tmpBmp);
                        }
                    }
                    break;
                case MSG_ACTION_PREVIEW:
                    {
                        // Puts the plain preview of model 0's first page back into the selected
                        // row, whichever row that is.
                        Bitmap bmp = m_buildHelper.m_models.get(0).getLabelPreviewBitmaps(false).get(0).m_bmp;
                        ShowEffectBitmap(modelidx,bmp);
                    }
                    break;
                case MSG_ACTION_CHANGEDPI:
                    {
                        int curdpi = m_buildHelper.m_models.get(0).getPrinterDpi();

                        // DPI cycles 203 → 300 → 600 → 203, and any other current value goes to
                        // 203. Only model 0 is updated, and its first page is shown in the
                        // selected row.
                        if (curdpi == 203) curdpi = 300;
                        else if (curdpi == 300) curdpi = 600;
                        else curdpi = 203;

                        bPrinter.setText(""+curdpi);

                        m_buildHelper.m_models.get(0).setPrinterInfo("", curdpi);
                        Bitmap bmp = m_buildHelper.m_models.get(0).getLabelPreviewBitmaps(true).get(0).m_bmp;
                        ShowEffectBitmap(modelidx,bmp);

                    }
                    break;
                case MSG_STARTPRINT:
                    //----------------标签张数：numCopy-----------
                    int nCopy = IMJString.parseStringToInt(txtCopy.getText().toString());
                    // The copy count comes from the on-screen text, which the +/- buttons keep
                    // equal to m_numCopy.
                    startPrintWithProgress(nCopy);
                    return true;
                case MSG_STARTCOPY:             //开始发送一张
                    // arg1 is the running copy index from execPrint.
                    m_currpagesended = msg.arg1;
                    Clog.v(""+ m_currpagesended + "");
                    break;
                case MSG_INCPAGENO:
                    if (m_currpagesended > -1) m_currpagesended--;
                    break;
                case MSG_DECPAGENO:
                    if (m_currpagesended < m_totalpage - 2) m_currpagesended++;
                    break;
                case MSG_RESUME:
                    m_pausePrint = false;
                    // Continues after the last copy sent: if copy 3 went out before the pause,
                    // printing restarts at 4.
                    resumePrint(m_currpagesended+1);
                    break;
                case MSG_USERPAUSE:
                    Clog.v("");
                    setHelperStatus(statusPause);
                    // The view switches to pause first; the flag stops execPrint before its next
                    // copy.
                    m_pausePrint = true;
                    break;
                case MSG_SUCCESSPRINT:          //该页打印成功
                    // arg1 is a copy index, so the counter jumps to it rather than adding one.
                    // Once it reaches m_totalpage the task is complete, e.g. arg1 6 with 6 pages.
                    m_currpageprinted = msg.arg1;
                    Clog.v(""+ m_currpageprinted + "/" + m_totalpage);
                    SuccessPrintPages.add(String.valueOf(m_currpageprinted));
                    if (m_bPreview) tv_progress.setText(""+ m_currpageprinted + "/" + m_totalpage + "");
                    if (m_currpageprinted >= m_totalpage) {
                        //全部打印完成
                        m_taskStatus = taskComplete;
                        setHelperStatus(statusComplete);
                        if (tv_status != null) {
                            String pageText = ""+ m_currpageprinted + "/" + m_totalpage + "";
                            tv_status.setText("" + pageText + "");
                        }
                        Clog.v("");
                        // A non-forced close: since every page is confirmed, the PrinterInstance
                        // connection closes after its delay.
                        ClosePrint(false);
                        // With automatic return the dialog ends one second later.
                        if (m_bAutoHome) {
                            previewHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                        }
                    }
                    break;
                case MSG_SHOWMSG:
                    if (tv_status != null) tv_status.setText(msg.obj.toString());
                    break;
                case MSG_SETSTATUS:
                    setHelperStatus(msg.arg1);
                    // msg.obj carries the reason text, the device name or an empty string, and
                    // must not be null.
                    tv_progress.setText(msg.obj.toString());
                    break;
                case MSG_SHOWPROGRESSACTION:
                    {
                        //显示进度及附带的文字
                        String progressText = ""+ m_currpageprinted + "/" + m_totalpage + "";
                        // The message text goes after the count, so a run of 6 pages starts by
                        // showing "0/6" followed by the start message.
                        if (msg.obj != null) progressText += msg.obj.toString();
                        tv_progress.setText(progressText);
                        showStatusStr(m_currentstatus);
                    }
                    break;
                case MSG_CHANGEPRINTERSTATUS:
                    {
                        // arg1 is a PrinterStatus ordinal from the sender and is mapped back
                        // through values().
                        PrinterStatus printerStatus = PrinterStatus.values()[msg.arg1];
                        String status = "CHANGESTATUS:"+printerStatus.getStatusText();
                        if(msg.obj != null) status+=msg.obj.toString();
                        Clog.v(status);
                        // After completion, later status changes such as the closing disconnect
                        // are ignored.
                        if (m_helperStatus == statusComplete) break;
                        // A ready status also arrives on the first open; only when already paused
                        // in preview mode does it refresh the pause view and enable resume.
                        if (printerStatus == PrinterStatus.P_IsReady) {               //目前是准备好状态
                            //P_IsReady在第一次打开时也会发生，仅在已处于暂停状态时才允许继续打印
                            if (m_bPreview&&(m_helperStatus == statusPause)) {
                                setHelperStatus(statusPause);
                                EnableContinue();
                            }
                            showStatusStr(printerStatus);
                            return true;
                        }

                        //至此状态只可能是非P_IsReady值
                        if (m_helperStatus == statusPrinting) {
                            //先转换状态为暂停
                            setHelperStatus(statusPause);
                            // A non-ready status while printing moves the view to pause and sends
                            // CommandT20.CMD_CANCEL_PRINT on an open PrinterInstance connection.
                            PrinterInstance ds = PrinterInstance.getInstance();
                            if (ds != null && ds.isPrinterOpen()) {
                                Clog.v("");
                                ds.sendBytesData(CommandT20.CMD_CANCEL_PRINT);
                            }
                        }
                        DisableContinue();
                        showStatusStr(printerStatus);
                        // Records the status as the run's result: no paper, head opened, or any
                        // other error.
                        switch(printerStatus) {
                            case P_NOPAPER:
                                progressR = IMJResult.NOPAPER;
                                break;
                            case P_TPHOPENED:
                                progressR = IMJResult.HEADOPENED;
                                break;
                            default:
                                progressR = IMJResult.OTHERERR;
                                break;
                        }
                        // With a preview the dialog stays open for the user; without one, any
                        // non-ready status closes the dialog and the printer and ends
                        // doLabelPrint.
                        if (m_bPreview) {
                            showStatusStr(printerStatus);
                        } else {
                            if (mpreviwDialog != null) mpreviwDialog.dismiss();
                            ClosePrint(true);
                            if (inLoop) {
                                inLoop = false;
                                throw new PreviewException();
                            }
                        }
                    }
                    break;
                case MSG_STOPPRINT:     //停止打印，结果代码在msg.arg1
                    // arg1 is an IMJResult ordinal. The status line shows the result's name,
                    // followed by ":" and m_reason when a reason is set.
                    setHelperStatus(statusPause);

                    IMJResult taskR = IMJResult.values()[msg.arg1];
                    Clog.v(""+ taskR.toString());
                    String resultText = taskR.toString();
                    if (!IMJString.isEmpty(m_reason)) {
                        resultText = resultText + ":" + m_reason;
                    }
                    tv_status.setText(resultText);
                    // With automatic return the dialog closes three seconds after a stop.
                    if (m_bAutoHome) {
                        previewHandler.sendEmptyMessageDelayed(MSG_FINISH, 3000);
                    }
                    break;
            }
            return false;
        }
    });

}
