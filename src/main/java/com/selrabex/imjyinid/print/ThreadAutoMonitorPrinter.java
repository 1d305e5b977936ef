/*
 * Runs one background thread, held in a static field, that keeps the chosen printer connected by
 * polling about once a second. startThread creates and starts it when auto-monitoring is
 * configured, or otherwise resumes the existing one; the other static methods set flags on that
 * instance and interrupt it. Checks run only while keep-auto is set and the app is in the
 * foreground and not paused. A disconnected printer is reopened at most once per offline delay,
 * and a connected one whose last-receive value exceeds 120000 is closed if it no longer reports as
 * active.
 */
package com.selrabex.imjyinid.print;

import android.os.SystemClock;

import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjyinid.IMJConfig;

/**
 * 维持连接, 监视打印机
 */
public class ThreadAutoMonitorPrinter extends Thread {

	/**
	 * Shared by all the static controls; it is null until the first startThread and again after
	 * stopThread.
	 */
	static private ThreadAutoMonitorPrinter thread = null;	
	static private final IMJLog Log = IMJLog.getLog("监视");
	
	private boolean bTerminated = false;
	private boolean bOnPause = false;
	private boolean bOnBackground = false;
	private long LastOnCheck = 0;//上次激活启动
	/**
	 * This is the elapsedRealtime of the last reconnect attempt; resume, foreground and notify
	 * reset it to 0 so the next pass may reconnect at once.
	 */
	private long LastOffCheck = 0;//上次激活启动
	
	public static void startThread() {
		
		if(IMJConfig.imjAutoMonitorPrinter) {
			
			// Starting also turns keep-auto back on, so checks begin even if it had been cleared.
			IMJConfig.imjKeepAuto = true;
			
			String text;
			State st;
			if(thread == null) {
				thread = new ThreadAutoMonitorPrinter();
				st = thread.getState();
				text = "首次：";
			} else {
				st = thread.getState();
				text = "重入:"+st.toString();
			}
			if(st == State.NEW) {
				Log.v( text+"启动");
				try {
					// start throws IllegalThreadStateException on a thread that was already
					// started, and here that is only logged.
					thread.start();
				} catch(IllegalThreadStateException e) {
					Log.v( "意外:" + e.getMessage());
				}
				
			}else {
				resumeThread();
			}
		}
	}
	
	public static void stopThread() {
		if (thread != null) {
			// The loop tests bTerminated at the top of each pass, so the thread ends after its
			// current pass.
			thread.bTerminated = true;
			thread.interrupt();
			// A thread runs only once: the next startThread makes a new one.
			thread = null;
		}
	}
	
	public static void pauseThread() {
		if(thread != null) {
			Log.v( "暂停监视");
			thread.bOnPause = true;
			thread.interrupt();
		}
	}
	
	public static void resumeThread() {
		if(thread != null) {
			Log.v( "激活监视");
			thread.bOnPause = false;
			thread.LastOffCheck = 0;
			thread.LastOnCheck = 0;
			
			thread.interrupt();
		}
	}
	
	public static void goBackground() {
		if(thread != null) {
			Log.v( "转后台，暂停检查");
			thread.bOnBackground = true;
			thread.interrupt();
		}
	}
	public static void goForeground() {
		if(thread != null) {
			Log.v( "回前台，激活监视");
			thread.bOnBackground = false;
			thread.LastOffCheck = 0;
			thread.LastOnCheck = 0;
			
			thread.interrupt();
		}
	}
	/**
	 * Unlike resume and foreground, this also sets keep-auto again, so checks that had been
	 * switched off start again.
	 */
	public static void notifyThread() {
		if(thread != null) {
			Log.v( "激活监视");
			IMJConfig.imjKeepAuto = true;
			thread.LastOffCheck = 0;
			thread.LastOnCheck = 0;
			thread.interrupt();
		}
	}
	@Override
	public void run() {

		Log.v( "线程进入");
		
		int count = 0;
		// The pause flag is reset on entry, so a pause requested before the thread ran is
		// discarded; a stop is kept.
		bOnPause = false;
		
		while(!bTerminated) {
			try {
				// 需要时，才检查
				if (IMJConfig.imjKeepAuto) {
					
					if(!bOnBackground && !bOnPause) {//前台且未暂停
						
						long tk = SystemClock.elapsedRealtime();
						IMJPrintProcSync printProc = IMJEditorPrintHelper.getPrintProc();
						if (!printProc.isConnected()) {//没有连接,重新连接
							
							// For example, if the offline delay were 5000 ms, a printer found
							// disconnected on every one-second pass would be reopened only about
							// every fifth pass.
							if((tk - LastOffCheck) > IMJConfig.keepMonitorDelayOffline) {
								
								LastOffCheck = tk;
								
								if (printProc.getPrinterType() == PrinterType.NOPRINTER) {
									Log.v("【" + count + "】未选打印机");
								} else {
									Log.v("【" + count + "】连接...");
									
									Log.v("【" + count + "】" + printProc.openPrinter().toString());
								}
							}
							// count grows on every disconnected pass, not only on real attempts,
							// and serves only to label log lines.
							count ++;
						} else {//连接
							// When the value exceeds 120000, isActivated decides; closing leaves
							// the printer disconnected, so a later pass reopens it.
							if(printProc.m_printer.getLastRecvTime() > 120000) {
								Log.v("检查是否活跃");
								if(!printProc.m_printer.isActivated()) {
									printProc.closePrinter();//重连
								}
							}
						}
					}
				}
				IMJTask.Sleep(1000);
			} catch (Exception e) {
				// Any exception in a pass is logged and the loop continues, so only bTerminated
				// ends the thread.
				Log.v("中断=" + e.getMessage());
			}
		}
		
    	Log.v( "线程离开");
	}

}
