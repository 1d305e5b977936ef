/*
 * Runs a print job for a work of several pages and copies while a progress dialog shows its state.
 * startPrintProcess builds a PrintTask and two threads: a prepare thread asks the
 * GeneratePageCallBack for PrtPage objects and appends them to m_listPage, and a print thread
 * takes the page for the current send position and passes it to the printer through
 * IMJEditorPrintHelper's print proc. Printer broadcasts, a one-second timer and button clicks feed
 * back into the shared work status, send position and printed count. View changes go through
 * m_handler. Everything lives in one lazily created instance, and show/Init must run before
 * startPrintProcess because the print thread and redraw read m_context.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinter;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrintWorkStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJBarPercentView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DialogPrintProgress
{
	/**
	 * Supplies the pages. The prepare thread calls initGenerate once, then calls generatePage with
	 * getPageToPrepare, which rises by one after each page, until it returns null or
	 * getTotalPreparePageNum pages exist. HideDlg calls finishGenerate with GetRecordIdx of the
	 * last confirmed page.
	 */
	public interface GeneratePageCallBack
	{
		public void initGenerate();
		public PrtPage generatePage(int pageno);
		public void finishGenerate(int orig_pageno);	//当前页，是原页面编号
	}
	static final String Tag="打印进度控制窗";
	/**
	 * Message codes for m_handler. Only MSG_HIDEDIALOG, MSG_REFRESH and MSG_SHOWDIALOG change the
	 * dialog; the two prepared codes only log or do nothing.
	 */
	static final int MSG_HIDEDIALOG = 999;
	static final int MSG_ONEPAGEPREPARED = 900;
	static final int MSG_ALLPAGEPREPARED = 901;
	static final int MSG_REFRESH = 902;
	static final int MSG_SHOWDIALOG = 903;
	
	static final int MODE_PARALEALL=0;	//平行打印
	static final int MODE_SEQUENTIAL=1;	//顺序打印
	/**
	 * When true, the test panel is shown and redrawInfow skips the printer checks. The print
	 * thread ignores pauses and counts each page as sent and printed after a one-second wait
	 * instead of sending it, and DoSendCancel does nothing.
	 */
	private boolean OnTest=false;
	//PrinterDPI
	public static final float PrinterDPI = 203.2f ;
	/**
	 * Single shared instance, created by getInstance without locking on first use. m_handler is
	 * bound to the looper of the thread that makes that first call.
	 */
	private static DialogPrintProgress  minstance = null;
	private static BroadcastReceiver printerBroadcastReceiver;
	//页面列表的同步锁
	final String LoCkList="LLLL";
	public static DialogPrintProgress getInstance() {
		if(minstance==null){
			minstance = new DialogPrintProgress();
		}
		return minstance;
	}
	/**
	 * True only while a dialog exists and is showing. HideDlg nulls m_dlgProg, so this returns
	 * false after a hide until Init builds a new dialog.
	 */
	public static boolean DlgProgressIsVisible(){
		Dialog dlgprog = DialogPrintProgress.getInstance().m_dlgProg;
		return (dlgprog!=null)&&dlgprog.isShowing();
	}
	/**
	 * A job counts as working from startPrintProcess until stopPrint, finishPrint, Init or a final
	 * success broadcast sets m_UserTerminate back to true.
	 */
	public static boolean WorkingOn(){
		DialogPrintProgress dlgprog = DialogPrintProgress.getInstance();
		return (dlgprog!=null)&&(dlgprog.isWorking());
	}
	public static void setTitle(String title){
		if( minstance!=null){
			minstance.doSetTitle(title);
		}
	}
	
	/**
	 * Binds the instance to the activity and shows the dialog at once when showDiag is true.
	 */
	public static void show(Activity ctx,boolean showDiag){
		DialogPrintProgress progressDlg = DialogPrintProgress.getInstance();
		progressDlg.Init(ctx,showDiag);
	}
	
	private TextView m_title,tv_totalpage,tv_numcopy,tv_numpage;
	private ImageView imgView;
	private TextView cpclView;
	private TextView tv_workstatus,tv_reason;
	private TextView tv_battery,tv_needsize,tv_datasize,tv_printer;
	private TextView tv_progressmsg;
	private IMJBarPercentView  m_pbprepare, m_pbsend, m_pbprinted;
	private TextView tv_prepare_time, tv_print_time, tv_printed_time;
	private LinearLayout pnl_start;
	private Button btn_start;
	private Button btn_pause;
	private Button btn_resume;
	private Button btn_close;
	private Button btn_connect;
	private ImageView iv_setting;
	private ImageView iv_sendok;
	private ImageView iv_printok;
	/**
	 * Set when the prepare thread leaves its loop. redrawInfow then shows the prepare time as
	 * finished, and the print thread uses it only to choose its log line when a page is missing.
	 */
	private boolean m_PrepareTerminated;
	private boolean m_PrintTerminated;
	private TextView tv_printerstatus; 
	private GeneratePageCallBack m_genCallback;
	/**
	 * True whenever no job runs. Both worker loops exit when it turns true, and redrawInfow shows
	 * the print time as finished.
	 */
	private boolean m_UserTerminate;
	/**
	 * True while the print thread is inside a send attempt. stopPrint and pausePrint spin on it,
	 * so they return only after the current send ends.
	 */
	private boolean m_Sending;
	private Context m_context;
	/**
	 * Sliding buffer of prepared pages in which element 0 holds source page m_homeidx, so source
	 * index i sits at i - m_homeidx. The prepare thread appends to it and setSuccessPage trims its
	 * front, both under the "LLLL" lock.
	 */
	private List<PrtPage> m_listPage;
	private int m_homeidx;
	/**
	 * Buffer window for parallel by-page mode. setSuccessPage drops the front page only when the
	 * send index is more than m_rollnum past it, and the prepare thread waits while the buffer
	 * holds m_keepnum pages or more.
	 */
	public static int m_rollnum=4;
	public static int m_keepnum=10;
	private PrintTask m_task=null;
	private Dialog m_dlgProg=null;
	private Thread threadPrepare;
	private Thread threadPrint;
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.title_mainicon || vid == R.id.btn_cancel || vid == R.id.btn_close) {
				// Closing stops the job if fewer pages than the total are confirmed, and otherwise
				// finishes it. In both cases the dialog is dismissed and finishGenerate is called.
				if (getSuccessPage()<m_task.getTotalPrintPageNum()){
					Clog.v("尚有页面未完成打印，被人为取消");
					stopPrint();
				}else{
					finishPrint();
				}
				HideDlg();
			} else if (vid == R.id.btn_pause) {
				pausePrint();
			} else if (vid == R.id.btn_resume) {
				setPrinterWorkStatus(PrintWorkStatus.P_PRINTING,R.string.usrstart);
				// Resume restarts from the page after the last confirmed one, so pages sent but
				// not yet confirmed go out again. Example: with 7 sent and 5 confirmed, sending
				// resumes at page 6.
				int pageno=m_task.getPagePrinted()+1;
				Clog.v("从第"+pageno+"页恢复打印");
				m_task.setPageToSend(pageno);
				resumePrint();
			} else if (vid == R.id.btn_start) {
				Clog.v("从第1页开始打印");
				// Start always sends from print page 1.
				m_task.setPageToSend(1);
				resumePrint();
			} else if (vid == R.id.btn_connect) {
				IMJEditorPrintHelper.sendBroadcastToSelectPrinter();
			} else if (vid == R.id.iv_setting) {
				IMJEditorPrintHelper.sendBroadcastToSelectPrinter();
			} else if (vid == R.id.btnDatasize) {
				IMJEditorPrintHelper.getPrintProc().m_printer.QueryDatasize();
			}else if (vid == R.id.iv_sendok) {
				// Manual control: advances the send position by one while it is still within the
				// total.
				if(m_task.getPageNoToSend()<=m_task.getTotalPrintPageNum()){
					MoveNextPrtPage();
				}
			}else if (vid == R.id.iv_printok) {
				// Marks the next page printed only if it was already sent (below the send
				// position) and lies within the total. Example: with 3 printed and send position
				// 5, page 4 is marked.
				int page=getSuccessPage()+1;
				if(page<m_task.getPageNoToSend()&&page<=m_task.getTotalPrintPageNum()){
					setSuccessPage(page);
				}
			}
		}
	};
	/**
	 * Set by pausePrint and consumed once by the print thread's pause branch, which then sends
	 * CancelPrint to the printer.
	 */
	private boolean needSendCancel;
	/**
	 * Count of pages confirmed printed, counted from 1; redrawInfow shows 0 or less as nothing
	 * received.
	 */
	public int getSuccessPage(){
		return m_task.getPagePrinted();
	}
	/**
	 * Records a confirmed page and trims the buffer front in parallel by-page mode. It ends the
	 * job when the last page is reached, or, once the job has been stopped, when every sent page
	 * is confirmed; the dialog hides two seconds later through MSG_HIDEDIALOG.
	 */
	public void setSuccessPage(int pageno){
		m_task.setPagePrinted(pageno); //通知打印机成功了
			synchronized ("LLLL") {
				if(m_task.isParallel()&&m_task.getPrintSeq()==0){
				if(m_listPage!=null&&m_listPage.size()>0){
					if(m_task.isParallel()&&m_task.getPrintSeq()==0){	//按页模式，循环处理
						if(m_listPage!=null&&m_listPage.size()>0){
							int curpage=getCurrentPageIdx();	//当前待打印页
							// Example with m_rollnum 4, m_keepnum 10 and 30 print pages: at
							// m_homeidx 0, source index 5 exceeds 0+4, so source 0 is dropped and
							// its bitmap recycled, and m_homeidx becomes 1. Once 30 - m_homeidx is
							// 10 or less, nothing more is dropped. Each call removes at most one
							// page.
							if(curpage>(m_homeidx+m_rollnum)&&//需要留4页
									(m_task.getTotalPrintPageNum()-m_homeidx)>m_keepnum){	//队列中数据超过队列容量
								m_homeidx++;
								PrtPage  tmp = m_listPage.get(0);
								if(tmp.m_bmp!=null &&(!tmp.m_bmp.isRecycled())){
									tmp.m_bmp.recycle();
								}
								m_listPage.remove(0);
							}
						}
					}
				}
			}
		}
		//打印完结判断
		if(pageno>=m_task.getTotalPrintPageNum()|| 	//打印进度>=总页数
		   m_UserTerminate&&pageno>=m_task.getPageNoToSend()){ //或者用户取消后已经发完了
			finishPrint();
			m_handler.sendEmptyMessageDelayed(MSG_HIDEDIALOG, 2000);
		}
	}
	/**
	 * Sends one page and returns true only when the send position may advance. Every false return
	 * except the no-more-page case posts a pause or trouble status, which makes the print thread
	 * idle before the same page is tried again.
	 */
	private boolean doPrintPage(PrtPage pp, int page,int total) {
		boolean result;
		Clog.v("##发送第="+page+"/"+total+"页," +m_task.getPageCopyName(page));
		m_handler.sendEmptyMessage(MSG_REFRESH);
		IMJEditorPrintHelper.sendBroadcastProgress(PrintProgress.PrintStart);
		if (m_task.noMorePage()) {
			Clog.v("##无再多页面需打印，打印线程結束"+m_task.getTotalPrintPageNum());
			return false;
		}
		Bitmap bmp = pp.m_bmp;
		List<byte[]> cmds=pp.m_cmds;
		// A page needs a bitmap or a command list; with neither, the job goes to trouble instead
		// of sending an empty page.
		if (bmp == null  && cmds == null) {
			setPrinterStatus(PrinterStatus.ERR_RUNERROR.getStatusText());
			setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.sysreport);
			Clog.v("##数据有问题，进入暂停");
			return false;
		}
		// Drawing is posted to the handler thread because Android views may only be touched on the
		// thread that created them.
		m_handler.post(// 回到UI主线程更新
				() -> {
				dispCurrBmp();
			});
		Clog.v("#--04: 执行打印"+IMJTask.stepTask());
		
		Bundle extras = IMJEditorPrintHelper.getInstance().getPrintParam(
				m_task.getTotalPrintPageNum(),0,0);
		// The printer is given the print position being sent, not the source index.
		extras.putInt("PAGE_IDX", m_task.getPageNoToSend());	//要发的页
		// For pages printed as a bitmap, the command list also travels in the bundle under
		// CPCLCMDS.
		if(!pp.useCPCL)
			extras.putStringArrayList("CPCLCMDS", (ArrayList)cmds);

		// 检查打印机是否已联接
		Clog.v("#-01: 检查打印机是否已联接"+IMJTask.stepTask());
		if (!IMJEditorPrintHelper.getPrintProc().isConnected()) {
			setPrinterStatus(PrinterStatus.Disconnected.getStatusText());
			setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.report);
			Clog.v("##打印时，未联接，暂停");
			return false;
		}

		PrinterStatus pps = IMJEditorPrintHelper.getPrintProc().m_printer
				.getPrinterStatus();
		// A missing status is treated as Other, which forces the synchronous query below.
		if (pps == null)
			pps = PrinterStatus.Other;

		Clog.v("#-02: 检查打印机是否可用=" + pps + "," + IMJTask.stepTask());
		// The cached status is used unless it is unknown or unanswered. The T10 printer type is
		// queried before every page.
		if (pps == PrinterStatus.Other
				|| pps == PrinterStatus.NoRespond
				|| IMJEditorPrintHelper.getPrintProc().getPrinterType() == PrinterType.T10) {
			// 查询一下状态
			pps = IMJEditorPrintHelper.getPrintProc().m_printer
					.QueryStatusSync();
		}

		// Fail is grouped with the ready states, so a Fail status does not block the next send.
		if (pps == PrinterStatus.P_IsReady
				|| pps == PrinterStatus.P_IsPrinting || pps == PrinterStatus.Fail) {
			Clog.v("#-03: 已联接且就绪，则打印,模式="+pp.useCPCL   +"," +IMJTask.stepTask());
			// A CPCL page goes out as one concatenated byte array with a 2000 ms write timeout,
			// and this branch sets result to true after the write call.
			if(pp.useCPCL){
				//发送CPCL指令
				byte[]sendBytes = cpclHelper.listToBytes(pp.m_cmds);
				long timeOut = 2000L;
				IMJEditorPrintHelper.getPrintProc().m_printer.writedata(sendBytes,sendBytes.length, timeOut);
				result=true;
			}else{
				result=IMJEditorPrintHelper.getPrintProc().m_printer.printSynchronous(bmp,
						extras);

			}
			// A false result from printSynchronous pauses the job, so sending continues only after
			// the user resumes.
			if (result) {
				return true;
			}else{
				Clog.v("####当前页打印未成功，暂停");
				setPrinterStatus(PrinterStatus.Fail.getStatusText());
				setPrinterWorkStatus(PrintWorkStatus.P_PAUSE,R.string.sysreport);
				return false;
			}
		} else {
			// Any other status is shown and moves the job to trouble.
			setPrinterStatus(pps.getStatusText());
			setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.report);
			Clog.v("##打印时，未就绪，暂停");
			return false;
		}
	}
	/**
	 * Last page drawn by drawPage, so repeated refreshes of the same page skip the redraw.
	 */
	PrtPage lastShowPage=null;
	private void dispCurrBmp() {
		PrtPage pp = GetCurrentSendPrtPage();
		drawPage(pp);
	}
	/**
	 * Shows the page bitmap, or hides the image view when there is none. It lists the commands one
	 * per line through IMJString.bytesToShowStr and hides the text view when the list is empty.
	 */
	private void drawPage(PrtPage pp) {
		if(pp==null)return;
		if(this.lastShowPage==pp)return;
		this.lastShowPage=pp;
		Clog.v("show Page "+pp.RecordIdx);
		if (pp.m_bmp != null) {
			imgView.setVisibility(View.VISIBLE);
			imgView.setImageBitmap(pp.m_bmp);
		}else{
			imgView.setVisibility(View.GONE);
		}
		List<byte[]> cmds = pp.m_cmds;
		if (cmds.size()==0){
			cpclView.setVisibility(View.GONE);
		}else{
			cpclView.setVisibility(View.VISIBLE);
			String res="";
			for(int i=0;i<cmds.size();i++){
				res +=IMJString.bytesToShowStr(cmds.get(i))+"\n";
			}
			cpclView.setText(res);
		}
	}
	/**
	 * Maps a print position to a buffered page using the by-copy layout, whatever getPrintSeq is.
	 * Example: with 3 source pages, pageno 5 and m_homeidx 0, (5-1)%3 = 1 selects element 1. It
	 * returns null for positions below 1, for a job with no pages, or for an index past the buffer
	 * end.
	 */
	private PrtPage getPrintPageFromBuffer(int pageno) {
		PrtPage lostpage=null;
		if(pageno<1||m_task.getTotalPreparePageNum()==0){
			return null;
		}
		int prvpageidx=(pageno-1)%m_task.getTotalPreparePageNum();
		int pageidx=prvpageidx-m_homeidx;
		if (m_listPage!=null&&m_listPage.size() > pageidx) {
			return  m_listPage.get(pageidx);
		}else{
			Clog.v("获取图片："+pageidx+","+m_listPage.size());
		}
		return lostpage;
	}
	
	/////////////////////////////////////////////////////////
	// 显示进度
	///////////////////////////////
	public void Init(Activity ctx,boolean showdiag) {
		m_context = ctx;
		// Marks the job as not working, so calling Init while a job runs makes both worker loops
		// exit.
		m_UserTerminate = true;
		if(m_task==null){
			m_task=new PrintTask();
		}
		// A new dialog is built only when none exists or the current one is not showing. A hidden
		// dialog is replaced and the receiver registered again.
		if(m_dlgProg == null || (!m_dlgProg.isShowing())) {
			initView();
	        Window thiswindow = m_dlgProg.getWindow();
	        if (thiswindow != null){
	            WindowManager.LayoutParams mwlp = thiswindow.getAttributes();
	            thiswindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
	            mwlp.x = 0;
	            mwlp.y = 100;
	            // The dialog sits 100 px below the top, centred, four fifths of the screen wide
	            // and slightly translucent.
	            mwlp.width = UnitConvert.mScreenWidth*4/5;
	            mwlp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
	            mwlp.alpha = 0.89f;
	            thiswindow.setAttributes(mwlp);
	        }
			registerBroadcastReceiver();
			m_dlgProg.setOnShowListener(dialogInterface -> redrawInfow());
			// Every dismissal shows the finish toast and resets the helper's copy count to 1.
			m_dlgProg.setOnDismissListener(dialogInterface -> {
				IMJToast.show(ctx.getString(R.string.finishPrint));
				IMJEditorPrintHelper.getInstance().setNumCopy(1);
			});
		}
		if (showdiag)
			ShowDlg();
		// P_INIT shows the start panel and hides pause and resume; the change is posted to the
		// handler.
		setPrinterWorkStatus(PrintWorkStatus.P_INIT,R.string.usrstart);;
	}

	/**
	 * Showing also draws the current send page and restarts the one-second refresh timer.
	 */
	public void ShowDlg(){
		if (m_dlgProg == null)
			return;
		m_dlgProg.show();
		dispCurrBmp();
		startTimer();
	}
	/**
	 * Stops the timer and the receiver before dismissing, then nulls m_dlgProg so redrawInfow and
	 * showWorkStatus do nothing until Init runs again. finishGenerate gets the source index of the
	 * last confirmed page, or -1 when none was confirmed, since page 0 is never mapped.
	 */
	private void HideDlg() {
		if (m_dlgProg == null)	return;
		if (m_timer!=null){
			m_timer.cancel();
			m_timer = null;
		}
		unregisterBroadcastReceiver();
		m_dlgProg.dismiss();
		m_dlgProg=null;
		int successPage=getSuccessPage();
		if(this.m_genCallback!=null){
			int orig_page=GetRecordIdx(successPage);
			m_genCallback.finishGenerate(orig_page);
		}
	}
	/**
	 * Each tick posts MSG_REFRESH so redrawInfow runs on the handler thread, not the timer thread.
	 * The Timer is reused, and each call replaces the previously scheduled task.
	 */
	private void startTimer() {
		if(m_timer==null) m_timer = new Timer();
		if(m_timerTask!=null) m_timerTask.cancel();
		m_timerTask = new TimerTask() {
			public void run() {
				Message message = Message.obtain();
				message.what = MSG_REFRESH;
				message.arg1 = 0;
				m_handler.sendMessage(message);
			}
		};
		m_timer.schedule(m_timerTask, 0, 1000);
	}
	/**
	 * Inflates the layout, wires every button to onClicker and builds the dialog. All view fields
	 * are set here and read by redrawInfow and showWorkStatus.
	 */
	private void initView() {
		View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_printprogress, null);
		
		pnl_start = view.findViewById(R.id.pnl_start);
		btn_start = view.findViewById(R.id.btn_start);
		btn_resume = view.findViewById(R.id.btn_resume);
		btn_pause = view.findViewById(R.id.btn_pause);
		btn_close = view.findViewById(R.id.btn_close);
		btn_connect = view.findViewById(R.id.btn_connect);
		iv_setting = view.findViewById(R.id.iv_setting);
		btn_resume.setOnClickListener(onClicker);
		btn_pause.setOnClickListener(onClicker);
		btn_start.setOnClickListener(onClicker);
		btn_close.setOnClickListener(onClicker);
		btn_connect.setOnClickListener(onClicker);
		iv_setting.setOnClickListener(onClicker);
		iv_sendok = view.findViewById(R.id.iv_sendok);
		iv_printok = view.findViewById(R.id.iv_printok);
		iv_sendok.setOnClickListener(onClicker);
		iv_printok.setOnClickListener(onClicker);
		
		if(OnTest){
			view.findViewById(R.id.pnl_test).setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.title_mainicon).setOnClickListener(onClicker);
		view.findViewById(R.id.btnDatasize).setOnClickListener(onClicker);
		
		m_title = view.findViewById(R.id.title_mainname);
		tv_totalpage = view.findViewById(R.id.tv_totalpage);
		tv_numcopy = view.findViewById(R.id.tv_numcopy);
		tv_numpage = view.findViewById(R.id.tv_numpage);
		
		imgView = view.findViewById(R.id.imageView);
		cpclView = view.findViewById(R.id.cpclView);
		cpclView.setMovementMethod(ScrollingMovementMethod.getInstance());        //设置可滚动
		
		tv_progressmsg = view.findViewById(R.id.tv_progressmsg);
		m_pbprepare = view.findViewById(R.id.pbprepare);
		m_pbsend = view.findViewById(R.id.pbsend);
		m_pbprinted = view.findViewById(R.id.pbprinted);
		tv_prepare_time = view.findViewById(R.id.tv_prepare_time);
		tv_print_time = view.findViewById(R.id.tv_print_time);
		tv_printed_time = view.findViewById(R.id.tv_printed_time);
		tv_workstatus = view.findViewById(R.id.tv_workstatus);
		tv_printerstatus = view.findViewById(R.id.tv_printerstatus);
		tv_reason = view.findViewById(R.id.tv_reason);
		tv_battery = view.findViewById(R.id.tv_battery);
		tv_needsize = view.findViewById(R.id.tv_needsize);
		tv_datasize = view.findViewById(R.id.tv_datasize);
		tv_printer = view.findViewById(R.id.tv_printer);

		m_dlgProg = new Dialog(m_context,R.style.RoundCornerDialog);
		m_dlgProg.setContentView(view);
		m_dlgProg.setCancelable(true);
		m_dlgProg.setCanceledOnTouchOutside(false);
		// Back or cancel only hides the dialog: it stays in m_dlgProg, the job keeps running, and
		// the print thread asks to show it again on its next pause pass.
		m_dlgProg.setOnCancelListener(dialogInterface -> m_dlgProg.hide());
		// The key listener returns false, so every key goes on to the dialog's default handling.
		m_dlgProg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}
	private void doSetTitle(String title) {
		if(m_title!=null) m_title.setText(title);
	}
	
	/**
	 * Runs on show and every second through the timer and m_handler. It refreshes the prepared,
	 * sent and printed bars, the elapsed times, the progress text and the printer state.
	 */
	public void redrawInfow() {
		if (m_dlgProg == null)return;
		long tnow=System.currentTimeMillis();
		
		int maxpageGen = m_task.getTotalPreparePageNum();
		m_pbprepare.setMax(maxpageGen);
		m_pbprepare.setProgress(m_task.getPageToPrepare());
		// Elapsed times are measured from start stamps kept in PrintTask; MoveNextPrtPage restarts
		// the send time at each page advance.
		tv_prepare_time.setText(sec2S(m_PrepareTerminated,(tnow-m_task.getTimePrepare())));	//用时
		
		int totalPage=m_task.getTotalPrintPageNum();
		m_pbsend.setMax(totalPage);
		m_pbsend.setProgress(m_task.getPageNoToSend());

		tv_print_time.setText(sec2S(m_UserTerminate,(tnow-m_task.getTimePrint())));
		
		m_pbprinted.setMax(totalPage);
		m_pbprinted.setProgress(m_task.getPagePrinted());

		tv_printed_time.setText(sec2S(false,(tnow-m_task.getTimePrinted())));
		tv_printer.setText(IMJEditorPrintHelper.getPrintProc().getPrinter().getName());
		tv_numpage.setText(MessageFormat.format(m_context.getString(R.string.dayinye),m_task.getTotalPreparePageNum()));
		tv_numcopy.setText(MessageFormat.format(m_context.getString(R.string.gongfen),m_task.getCopyNum()));
		tv_totalpage.setText(MessageFormat.format(m_context.getString(R.string.totlaPager),totalPage));

		String msg2 = MessageFormat.format(m_context.getString(R.string.totlaPager),m_task.getTotalPreparePageNum());
		// The text shows the buffer window as m_homeidx+1 and the buffer size, then the page being
		// drawn or drawing finished, then the page being sent or sending finished.
		if(this.m_listPage!=null) {
			msg2 += MessageFormat.format(m_context.getString(R.string.strprintqueue),(m_homeidx+1),m_listPage.size());
		}
		if(m_task.getPageToPrepare()<m_task.getTotalPreparePageNum()){
			msg2 += MessageFormat.format(m_context.getString(R.string.jiangHuiZhi),m_task.getPageToPrepare());
		}else{
			msg2+=m_context.getString(R.string.drawFinish);
		}
		if(m_task.getPageNoToSend()<=m_task.getTotalPrintPageNum()) {
			msg2 += MessageFormat.format(m_context.getString(R.string.SendingPage),m_task.getPageNoToSend());
		}else{
			msg2+=m_context.getString(R.string.sendFinish);
		}
		int printedPageNo= getSuccessPage();
		// The remainder is added only while pages are unconfirmed. Example: with 12 print pages, 5
		// confirmed and 2 copies left, it reads printed 5, then remain, 2 copies, 7 pages.
		if(printedPageNo <m_task.getTotalPrintPageNum()){
			if (printedPageNo<=0){
				msg2+=m_context.getString(R.string.weiShou);
			}else{
				msg2+=MessageFormat.format(m_context.getString(R.string.yiDayin),printedPageNo);
			}
			msg2+="("+m_context.getString(R.string.remain);
			int leftpagecopy=m_task.getRemainCopy();
			if (leftpagecopy>0) msg2+=(leftpagecopy+m_context.getString(R.string.copies));
			msg2+=(m_task.getTotalPrintPageNum()-printedPageNo)+m_context.getString(R.string.pager)+ ")";
		}
		tv_progressmsg.setText(msg2);
		//打印机工作状态
		IMJEditorPrintHelper imjhelper = IMJEditorPrintHelper.getInstance();
		SyncPrinter printer = imjhelper.getPrinter();
		// Outside test mode a missing printer puts the job in trouble on every refresh, while a
		// disconnect does so only while printing. Otherwise the printer status is read again
		// before the buttons are redrawn.
		if(!OnTest){
			if(printer==null){
				if(m_workStatus == PrintWorkStatus.P_PRINTING ){
					setPrinterStatus(PrinterStatus.ERR_NOPRINTER.getStatusText());
				}
				setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.sysreport);;
			}else{
				if(imjhelper.isConnected()==false&& m_workStatus==PrintWorkStatus.P_PRINTING){
					setPrinterStatus(PrinterStatus.Disconnected.getStatusText());
					setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.sysreport);;
				}else{
					printer.getPrinterStatus();	//刷新一下状态
					showWorkStatus();
				}
				int battery=printer.getBattery();
				tv_battery.setText(String.valueOf(battery));
			}
		}
	}
	/**
	 * Formats an elapsed time: the finish string when finished, otherwise whole seconds, or the
	 * timeout string at 100 s or more. Example: 45300 ms gives 45 plus the seconds suffix; 100000
	 * ms gives the timeout string.
	 */
	private String sec2S(Boolean finished,long mssec) {
		if(finished) return  m_context.getString(R.string.finish);
		long sec=mssec/1000;
		if(sec>=100){	//超过100秒，认为异常
			return m_context.getString(R.string.timeout);
		}else
			return sec+m_context.getString(R.string.second);
	}
	
	/**
	 * On connect, a job that is not printing drops to pause, so the resume button appears. On
	 * disconnect the status is shown and a printing job goes to trouble.
	 */
	private void onSetConnStatus( PrinterDevice pPrinterDev, PrinterConnStatus connStatus ) {
		if(connStatus == PrinterConnStatus.Connected ) {
			setPrinterStatus(PrinterStatus.Connected.getStatusText());
			if(m_workStatus != PrintWorkStatus.P_PRINTING ){
				setPrinterWorkStatus(PrintWorkStatus.P_PAUSE,R.string.sysreport);;
			}
		}else if(connStatus == PrinterConnStatus.Disconnected) {
			String messag = m_context.getString(R.string.sysreport);
			onSetPrinterStatus(PrinterStatus.Disconnected,messag );
			if( m_workStatus == PrintWorkStatus.P_PRINTING ){
				setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.sysreport);;
			}
		}
	}

	private void onSetPrinterStatus(PrinterStatus pprinterStatus, Object messag) {   //打印机状态
		if( pprinterStatus == null ){ return;	}
		setPrinterStatus(pprinterStatus.getStatusText());
		setReason(R.string.report);
		// A printing or initial job goes to trouble on any status except ready or Fail. A job in
		// trouble drops back to pause, not printing, when the printer turns ready, so the user
		// must resume. All other cases only redraw the buttons.
		if( (m_workStatus == PrintWorkStatus.P_PRINTING||m_workStatus==PrintWorkStatus.P_INIT)&& (pprinterStatus != PrinterStatus.P_IsReady && pprinterStatus != PrinterStatus.Fail)){
			setPrinterWorkStatus(PrintWorkStatus.P_TROUBLE,R.string.report);;
		}else if(m_workStatus == PrintWorkStatus.P_TROUBLE && (pprinterStatus == PrinterStatus.P_IsReady || pprinterStatus == PrinterStatus.Fail )){
			setPrinterStatus(pprinterStatus.getStatusText());
			setPrinterWorkStatus(PrintWorkStatus.P_PAUSE,R.string.report);
		}else{
			showWorkStatus();
		}
	}
	
	/**
	 * Shows battery, total-byte and data-size replies as text; other replies are ignored.
	 */
	private void onSetRespond(PrinterRespond respond, Object messag) {  // 打印返回信息
		if( respond == null )return;
		switch(respond) {
		case BATTERY:
			tv_battery.setText(String.valueOf(messag));
			break;
		case TOTALBYTE:
			tv_needsize.setText(String.valueOf(messag));
			break;
		case DATASIZE:
			tv_datasize.setText(String.valueOf(messag));
			break;
		default:
			break;}
	}
	
	private void onSetProgress(PrintProgress printProgress, Object messag) {   // 打印进展
		if( printProgress == null )return;
		switch(printProgress) {
		case PrintPageSuccess:
			// PrintPageSuccess carries the confirmed page number as text, or 1 when it is absent;
			// a non-numeric value makes Integer.parseInt throw NumberFormatException.
			int pageno = 1;
			if(messag != null) {
				pageno = Integer.parseInt(String.valueOf(messag));
			}
			int copies=m_task.getRemainCopy();
			IMJEditorPrintHelper.getInstance().setNumCopy(copies);
			IMJEditorPrintHelper.sendBroadcastProgress();
			// Uses the same end test as setSuccessPage. Here it only marks the job finished and
			// terminated, fills the bar and hides the dialog two seconds later.
			if(pageno>=m_task.getTotalPrintPageNum()|| 	//打印进度>=总页数
			   m_UserTerminate&&pageno>=m_task.getPageNoToSend()){ //或者用户取消后已经发完了
				Clog.v("打印完成");
				tv_progressmsg.setText("打印完成");
				m_pbprinted.setProgress(m_task.getPageNoToSend());
				setPrinterWorkStatus(PrintWorkStatus.P_FINISH,R.string.sysreport);;
				m_UserTerminate = (true);
				m_handler.sendEmptyMessageDelayed(MSG_HIDEDIALOG, 2000);
			}
			break;
		case PrintPageFail:
			// A failure message is shown in square brackets in the reason view.
			if(tv_reason!=null)	tv_reason.setText('['+messag.toString()+']');
			break;
		default:break;
		}
	}
	
	Timer m_timer;
	TimerTask m_timerTask;
	/**
	 * Runs on the looper of the thread that created the instance; every view update in this class
	 * goes through it.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HIDEDIALOG:
				HideDlg();
				break;
			case MSG_REFRESH:
				//执行打印进度刷新操作
				redrawInfow();
				break;
			case MSG_ONEPAGEPREPARED:
				break;
			case MSG_ALLPAGEPREPARED:
				Clog.v("##########################################页准备完成了");
				break;
			// Sent by the print thread when it pauses with the dialog hidden. The visibility check
			// avoids restarting the timer on a dialog that is already open.
			case MSG_SHOWDIALOG:
				if(!DialogPrintProgress.DlgProgressIsVisible()){
					ShowDlg();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 注册广播 */
	private void registerBroadcastReceiver(){
		final String TAG = Tag;
		// Listens for the helper's connection, status, respond and progress broadcasts and passes
		// each to its handler. A receiver registered without a handler runs on the main thread.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.status");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");
		printerBroadcastReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent){
				String action = intent.getAction();
				Clog.V( TAG,"接收广播:"+action);

				if( "com.selrabex.imjlib.imjhelper.printer.connection".equals(action) ) {
					PrinterDevice pDev = intent.getParcelableExtra( "dev" );
					// The "value" extra is an enum ordinal, defaulting to 0. An ordinal outside
					// the enum gives null; the same holds for the branches below.
					PrinterConnStatus connStatus = DialogPrinterSetting.enumAt(PrinterConnStatus.values(), intent);
					onSetConnStatus(pDev, connStatus);

				} else if( "com.selrabex.imjlib.imjhelper.printer.status".equals(action) ) {
					PrinterStatus status = DialogPrinterSetting.enumAt(PrinterStatus.values(), intent);
					String messag = intent.getStringExtra("obj");
					onSetPrinterStatus(status,messag);

				} else if( "com.selrabex.imjlib.imjhelper.printer.respond".equals(action) ) {
					PrinterRespond respond = DialogPrinterSetting.enumAt(PrinterRespond.values(), intent);
					String messag = intent.getStringExtra("obj");
					onSetRespond(respond,messag);

				} else if( "com.selrabex.imjlib.imjhelper.printer.progress".equals(action) ) {
					PrintProgress pprint_progress = DialogPrinterSetting.enumAt(PrintProgress.values(), intent);
					String messag = intent.getStringExtra("obj");
					onSetProgress(pprint_progress,messag);
				}
			}
		};
		unregisterBroadcastReceiver();
		// Exceptions from registering are logged and swallowed, so Init carries on without a
		// receiver.
		try{
			Clog.v("#### register "+m_context.toString());
			m_context.registerReceiver( printerBroadcastReceiver, filter );
		}catch(Exception exp){
			Clog.v("####-"+exp.getMessage());
		}
	}
	/** 取消广播 */
	private void unregisterBroadcastReceiver(){
		// unregisterReceiver throws for a receiver that is not registered; that exception is
		// logged and ignored.
		Clog.v("#### unregister "+m_context.toString());
		try {
			m_context.unregisterReceiver(printerBroadcastReceiver);
		}catch(Exception exp){
			Clog.v("####-"+exp.getMessage());
		}
	}

	/**
	 * The work status changes on the handler thread, so a caller on the print thread sees the new
	 * value only after the posted task runs; for that reason pausePrint also sets m_workStatus
	 * directly.
	 */
	private void setPrinterWorkStatus(PrintWorkStatus workstatus,final int reason_id) {
		m_handler.post(()->{
			m_workStatus = workstatus;
			if(tv_reason!=null)	tv_reason.setText(reason_id);
			showWorkStatus();
		});
	}
	private void setReason(int reason_id) {
		if(tv_reason!=null)	tv_reason.setText(reason_id);
	}
	/** The print thread calls this too: the text is set on the dialog's thread. */
	private void setPrinterStatus(String mStatus) {
		m_handler.post(()->{
			if(tv_printerstatus!=null)tv_printerstatus.setText(mStatus);
		});
	}
	/**
	 * Drives both the buttons and the print thread: any value other than P_PRINTING makes the
	 * print thread idle.
	 */
	private PrintWorkStatus m_workStatus=PrintWorkStatus.P_INIT;
	private void showWorkStatus() {
		if(m_dlgProg==null)return;
		tv_workstatus.setText(m_workStatus.toDisplayString(m_context));
		boolean connected=false;
		boolean canprint=false;
		IMJPrintProcSync prtProc = IMJEditorPrintHelper.getPrintProc();
	  	if (prtProc != null&&prtProc.isConnected()){
          connected=true;
        }
        // canprint needs a connection and, except for the T10 type, a ready status. It enables
        // start and resume in the pause and trouble states.
        canprint=connected;
        if(IMJEditorPrintHelper.getPrintProc().getPrinterType()!= PrinterType.T10){
            if(! (connected&& IMJEditorPrintHelper.getPrintProc().getPrinterStatus() == PrinterStatus.P_IsReady))
                canprint=false;
        }

		// P_INIT offers start, close and connect, and P_PRINTING offers only pause. Pause and
		// trouble offer resume and close, or only close once every page is confirmed, and P_FINISH
		// offers close.
		switch (m_workStatus) {
		case P_INIT:
			pnl_start.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.VISIBLE);
			btn_connect.setVisibility(connected?View.GONE:View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
			btn_resume.setVisibility(View.GONE);;
			break;
		case P_PRINTING:
			btn_pause.setVisibility(View.VISIBLE);
			pnl_start.setVisibility(View.GONE);
			btn_resume.setVisibility(View.GONE);
			btn_close.setVisibility(View.GONE);
			break;
		case P_PAUSE:
		case P_TROUBLE:
			btn_connect.setVisibility(connected?View.GONE:View.VISIBLE);
			
			if(m_task.getPagePrinted()>=m_task.getTotalPrintPageNum()) {
				btn_close.setVisibility(View.VISIBLE);
				pnl_start.setVisibility(View.GONE);
				btn_resume.setVisibility(View.GONE);
				btn_pause.setVisibility(View.GONE);
			}else{
				btn_close.setVisibility(View.VISIBLE);
				btn_resume.setVisibility(View.VISIBLE);
				btn_resume.setEnabled(canprint);
				pnl_start.setVisibility(View.GONE);
				btn_start.setEnabled(canprint);
				btn_pause.setVisibility(View.GONE);
			}
			break;
		case P_FINISH:
			btn_close.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
			pnl_start.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void changeNextPageNo(int tobesent) {
		int nowsend=m_task.getPageNoToSend();
		// Moving the send position cancels the printer's current job first; setting the same
		// position only logs.
		if(nowsend!=tobesent){
			IMJEditorPrintHelper.getPrintProc().m_printer.CancelPrint();
			m_task.setPageToSend(tobesent);
			Clog.V(Tag, "改变当前页="+tobesent);
		}else{
			Clog.V(Tag, "保持当前页="+m_task.getPageNoToSend());
		}
	}
	
	//根据RecordIdx与打印页的映射表
	Map<Integer,Integer> MapPageRecord=new HashMap<Integer,Integer>();
	private void InitRecordIdx(){
		MapPageRecord.clear();
	}
	/***
	 * 记录打印页对应的原页码
	 * @param pageno
	 */
	public void SetRecordIdx(int pageno,int recordIdx) {
		Clog.v("SET:"+pageno+"->"+recordIdx);
		// The first source index recorded for a print position is kept; later ones are ignored.
		if (!MapPageRecord.containsKey(pageno))
			MapPageRecord.put(pageno,recordIdx);
	}
	/**
	 * Returns the source index recorded for a print position, or pageno - 1 when none was
	 * recorded. Example: position 0 gives -1.
	 */
	int GetRecordIdx(int pageno) {
		if (MapPageRecord.containsKey(pageno)) {
			int res=MapPageRecord.get(pageno);
			Clog.v("GET:"+pageno+"->"+res);
			return res;
		}
		Clog.v("GET:"+pageno);
		return pageno-1;
	}
	
	/*** 某作品打印
	 * @param parallel 是否平行打印模式(按页打印为平行模式)
	 * @param printSeq 打印顺序(按页/按份)
	 * @param pageNum 页数(作品页数)
	 * @param copyNum 份数
	 * @param gencallback 生产PrtPage相关的参数 */
	public void startPrintProcess(boolean parallel,int printSeq,int pageNum,int copyNum,GeneratePageCallBack gencallback) {
		// Starts a job by resetting the flags, page map, task and buffer and creating both
		// threads. In parallel mode both threads start now. In sequential mode only the prepare
		// thread starts, and it starts the print thread after the last page is made.
		m_UserTerminate = false;
		m_PrepareTerminated = false;
		m_PrintTerminated = false;
		m_genCallback = gencallback;
		InitRecordIdx();
		m_task=new PrintTask(printSeq,pageNum,copyNum,parallel);
		this.m_listPage =new ArrayList<PrtPage>();
		this.m_homeidx=0;
		Clog.v("##: 开始构造, 共"+m_task.getCopyNum()+"份，每份"+ m_task.getTotalPreparePageNum()+"页，总"+m_task.getTotalPrintPageNum()+"页");

		threadPrepare = new Thread(()->{
			m_task.incPageToPrepare(0);	//首页开始
			if (m_genCallback != null)
				m_genCallback.initGenerate();
			PrtPage prtpage=null;
			// The loop ends when m_UserTerminate turns true, all pages are made, the callback
			// returns null, or generatePage throws.
			while (!m_UserTerminate) {
				try{
					if (m_task.getPageToPrepare() >= m_task.getTotalPreparePageNum()) {
						m_handler.sendEmptyMessage(MSG_ALLPAGEPREPARED);
						break;
					}
					// In parallel mode the buffer is capped at m_keepnum pages, and the thread
					// waits a second at a time until setSuccessPage trims the front.
					if (m_task.isParallel()&& m_listPage.size() >= m_keepnum) {
						IMJTask.Sleep(1000);
						continue;
					}
					// Without a callback no page is made, but the index still advances, so the
					// loop ends when it reaches the total.
					if (m_genCallback!=null) {
						int prepareIdx= m_task.getPageToPrepare();
						prtpage = this.m_genCallback.generatePage(prepareIdx);
						if( prtpage==null){
							m_handler.sendEmptyMessage(MSG_ALLPAGEPREPARED);
							break;
						}
						AddPrtPage(prtpage);
						m_handler.sendEmptyMessage(MSG_ONEPAGEPREPARED);
					}
				}catch(Exception exp){
					// The exception is printed and preparation ends, as for a null page, so later
					// pages do not shift in the buffer.
					exp.printStackTrace();
					m_handler.sendEmptyMessage(MSG_ALLPAGEPREPARED);
					break;
				}
				m_task.incPageToPrepare(1);	//下一页
			}
			// Set even when the job was stopped early, so redrawInfow shows the prepare time as
			// finished.
			m_PrepareTerminated = true;
			if (!m_task.isParallel()) {
				if (threadPrint != null && !m_UserTerminate)
					startPrintThreadIfNew();
			}
		});
		
		// The print thread is created but not started here; startPrintThreadIfNew or resumePrint
		// start it later.
		makePrintThread(false);
		if (!m_UserTerminate) {
			threadPrepare.start();
			if (m_task.isParallel()) {
				threadPrint.start();	//直接启动
			}
		}
	}

	/**
	 * Each print thread starts at print page 1 in the printing state; bStart starts it at once.
	 */
	private void makePrintThread(boolean bStart){
		threadPrint = new Thread( ()->{
			m_task.setPageToSend(1);
			setPrinterWorkStatus(PrintWorkStatus.P_PRINTING,R.string.usrstart);;
			DoPrintThread();
			m_PrintTerminated = true;
			Clog.v("打印线程已结束");
		});
		if(bStart)threadPrint.start();
	}
	
	/**
	 * Loops until m_UserTerminate is set. It idles while paused or past the last page, looks up
	 * the page for the send position, waits if that page is not prepared yet, and sends it. Only a
	 * successful send advances the position.
	 */
	private void DoPrintThread() {
		m_Sending = false;
		ClearCancel();
		PrtPage prtpage = null;
		int lastpageidx=-1;
		while (!m_UserTerminate) {
			try {
				// While paused, the thread keeps the dialog visible and sends at most one pending
				// cancel to the printer.
				if (OnTest == false && isPausing()) { // resume之后
					if (!DialogPrintProgress.DlgProgressIsVisible()) {
						m_handler.sendEmptyMessage(MSG_SHOWDIALOG);
					}
					if(NeedSendCancel()){
						DoSendCancel();
					}
					IMJTask.Sleep(1000);
					continue;
				}

				int curPageIdx = 0;
				// Past the last page the thread only idles; the job ends through setSuccessPage or
				// a success broadcast, not here.
				if (m_task.getPageNoToSend() > m_task.getTotalPrintPageNum()) {
					IMJTask.Sleep(1000);
					continue;
				}else{
					curPageIdx = getCurrentPageIdx();
				}
				Clog.v("检查发送："+(m_task.getPrintSeq()== 0 ?"按页":"按份")+"打印,"+(curPageIdx+1)+"/"+ m_task.getTotalPreparePageNum()+","
								+m_task.getPageNoToSend()+"/"+ m_task.getTotalPrintPageNum()+","+ m_task.getCopyToSend()+"/"+ m_task.getCopyNum());
				// The page is looked up again only when the source index changes, so in by-page
				// mode one page object serves all its copies. Example: with 2 copies, positions 1
				// and 2 use source 0 and position 3 uses source 1.
				if(null==prtpage||lastpageidx!=curPageIdx){	//刚开始需要发送，或发送页已更新
					prtpage = GetCurrentSendPrtPage();
					if (prtpage == null) {
						if (m_PrepareTerminated) {
							Clog.v("** 已无数据需要发送!!!");
							IMJTask.Sleep(1000);
							continue;
						}else{
							Clog.v("等待构造页"+m_task.getPageNoToSend());
							IMJTask.Sleep(1000);
							continue;
						}
					}	
					lastpageidx=curPageIdx;
				}

				m_Sending = true;
				
				int pageno=m_task.getPageNoToSend();
				int total=m_task.getTotalPrintPageNum();

				Clog.v("送页:"+pageno+"( 源："+curPageIdx+"，份号："+ m_task.getCopyToSend()+")");
				setPrinterStatus(m_context.getString(R.string.print));
				//记录页面用于：finish时通知打印个数
				SetRecordIdx(pageno,prtpage.RecordIdx);
				// Test mode waits a second and counts the page as sent and printed without
				// touching the printer.
				if(OnTest){
					IMJTask.Sleep(1000);
					MoveNextPrtPage();
					setSuccessPage(pageno);
				}else {
					// A failed send leaves the position where it is; doPrintPage has already
					// posted a pause or trouble status.
					if(doPrintPage(prtpage, pageno,total)){
						MoveNextPrtPage();
					}
					Clog.v("送页：完成");
				}
			
			}  catch (Exception exp) {
				// Any exception is shown as an unknown error, and the loop carries on.
				setPrinterStatus(m_context.getString(R.string.unknow_error));
				Clog.v("打印线程：收到Exception:" + exp.getMessage());
			}finally{
				// Cleared in every case, so the waits in stopPrint and pausePrint can end.
				m_Sending = false;
			}
		}
	}
	public void AddPrtPage( PrtPage pp){
		synchronized ("LLLL") {
			this.m_listPage.add(pp);
		}
	}
	/**
	 * Returns the buffered page for the current send position, or null if that page was trimmed or
	 * is not prepared yet.
	 */
	private PrtPage GetCurrentSendPrtPage() {
		PrtPage pp;
		synchronized ("LLLL") {
			if(this.m_listPage!=null) {
				int idx = getCurrentPageIdx() - m_homeidx;
				if(idx >= 0 && idx < m_listPage.size())
					pp = m_listPage.get(idx);
				else {
					pp = null;
				}
			}else
				pp=null;
		}
		return pp;
	}
	/**
	 * Advances the send position and restarts the send time that redrawInfow shows.
	 */
	private void MoveNextPrtPage(){
		synchronized ("LLLL") {
			m_task.incPageToSend(1);	//下一页
		}
		m_task.setTimePrint(System.currentTimeMillis());
	}
	/**
	 * Maps the send position to a source index. By page (seq 0) the copies of one page are
	 * adjacent, (pos-1)/copies: position 5 with 3 copies gives 1. By copy the whole work repeats,
	 * (pos-1)%pages: position 5 with 3 pages gives 1. Returns -1 when the divisor is 0.
	 */
	private int getCurrentPageIdx(){
		if(m_task.getPrintSeq()== 0){
			if(m_task.getCopyNum()==0)return -1;
			return (m_task.getPageNoToSend()-1)/ m_task.getCopyNum();
		}else{
			if(m_task.getTotalPreparePageNum()==0) return -1;
			return (m_task.getPageNoToSend()-1)% m_task.getTotalPreparePageNum();
		}
	}
	private boolean isPausing() {
		return m_workStatus != PrintWorkStatus.P_PRINTING;
	}
	public boolean isWorking() {
		return !m_UserTerminate;
	}

	/**
	 * 取消打印任务
	 */
	public void stopPrint() {
		// Cancels the job: it sets finish, broadcasts cancel, stops both threads, waits for any
		// send in progress, cancels the printer if it reports printing, then recycles and clears
		// the buffer. The wait spins on the calling thread, which is the main thread when the
		// close button calls it.
		Clog.v("stopPrint");
		setPrinterWorkStatus(PrintWorkStatus.P_FINISH,R.string.usrstart);;
		IMJEditorPrintHelper.sendBroadcastProgress(PrintProgress.PrintCancel);
		
		m_UserTerminate = true;
		if(threadPrepare !=null){
			if(threadPrepare.isAlive())	threadPrepare.interrupt();
			threadPrepare  = null;
		}
		if(threadPrint !=null){
			if(threadPrint.isAlive())	threadPrint.interrupt();
			while(m_Sending&&threadPrint.isAlive()){
				IMJTask.Sleep(1);
				Clog.v("要取消：等待发送完毕");
			}
			threadPrint = null;
		}
		
		SyncPrinter mPrinter = IMJEditorPrintHelper.getPrintProc().m_printer;
		if(mPrinter!=null){
			PrinterWorkStatus printerWorkStatus = mPrinter.getPrinterWorkStatus();
			if (printerWorkStatus == PrinterWorkStatus.Printing) {
				clearDirtyBluetoothData();
				mPrinter.CancelPrint();
			}
		}
		// Bitmaps are recycled under the buffer lock, so AddPrtPage cannot change the list during
		// the loop.
		synchronized ("LLLL") {
			for(PrtPage pp:m_listPage){
				if(pp.m_bmp!=null&&!pp.m_bmp.isRecycled()){
					pp.m_bmp.recycle();
				}
			}
			m_listPage.clear();
		}
		IMJEditorPrintHelper.sendBroadcastProgress(PrintProgress.PrintCancel);
	}

	/**
	 * Ends the job like stopPrint, but without waiting for a send, cancelling the printer or
	 * recycling bitmaps; the buffer is only emptied.
	 */
	public void finishPrint() {
		Clog.v("finishPrint");
		setPrinterWorkStatus(PrintWorkStatus.P_FINISH, R.string.usrstart);
		IMJEditorPrintHelper.sendBroadcastProgress(PrintProgress.PrintFinish);
		
		m_UserTerminate = true;
		if(threadPrepare !=null){
			if(threadPrepare.isAlive())	threadPrepare.interrupt();
			threadPrepare  = null;
		}
		if(threadPrint !=null){
			if(threadPrint.isAlive())	threadPrint.interrupt();
			threadPrint = null;
		}
		if(m_listPage!=null) m_listPage.clear();
		Clog.v("准备退出了");
	}
	public void pausePrint() {
		setPrinterWorkStatus(PrintWorkStatus.P_PAUSE,R.string.usrstart);
		IMJEditorPrintHelper.sendBroadcastProgress(PrintProgress.PrintPause);
		Clog.v("用户强制暂停");
		// Set directly as well as through the posted update, so the print thread sees the pause at
		// once.
		m_workStatus = PrintWorkStatus.P_PAUSE;
		if(threadPrint.isAlive()) {
			threadPrint.interrupt();
			while(m_Sending&&threadPrint.isAlive()) {
				IMJTask.Sleep(1);
				Clog.v("要暂停：等待发送完毕");
			}
		}
		// The printer cancel is left to the print thread, which sends it on its next pause pass.
		SetSendCancel();
	}
	private boolean NeedSendCancel() {
		return needSendCancel;
	}
	private void DoSendCancel() {
		// The flag is cleared first, so the cancel is attempted only once per pause, even when
		// there is no printer.
		needSendCancel=false;
		SyncPrinter mPrinter = IMJEditorPrintHelper.getPrintProc().m_printer;
		if (minstance.OnTest || mPrinter == null){
			return ;
		}
		mPrinter.CancelPrint();	// print stop
	}
	private void SetSendCancel() {
		needSendCancel=true;
	}
	private void ClearCancel(){
		needSendCancel=false;
	}
	
	public void resumePrint() {
		// Acts only on an existing print thread. A running thread is interrupted and one that
		// never started is started; a finished thread is left as is, since only a NEW thread can
		// start.
		if(threadPrint==null) return;
		setPrinterWorkStatus(PrintWorkStatus.P_PRINTING,R.string.usrresume);
		if(threadPrint.isAlive()) {
			threadPrint.interrupt();
		}else{
			startPrintThreadIfNew();
		}
	}
	/**
	 * Synchronized and state-checked, so calls from the prepare thread and from resume cannot
	 * start the same thread twice, which Thread.start would reject.
	 */
	private synchronized void startPrintThreadIfNew() {
		Thread t = threadPrint;
		if (t != null && t.getState() == Thread.State.NEW) t.start();
	}
	/**
	 * Returns 1 copy and 0 pages when no task exists yet.
	 */
	public int getRemainCopyNum(){
		if(m_task==null) return 1;
		return m_task.getRemainCopy();
	}
	public int getTotalPage(){
		if(m_task==null) return 0;
		else return m_task.getTotalPrintPageNum();
	}
	private void clearDirtyBluetoothData() {
    }

}
