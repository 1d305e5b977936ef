/*
 * Background scheduler that runs each registered sync worker once its gap has passed. startThread
 * builds the node list and starts one thread. run waits 2 s, then calls doSyncTask every 30 s
 * while the network is up and sync is not paused, and polls every 2 s otherwise. The static
 * methods find nodes by name to clear check times or rebuild or reset them; notifySync,
 * stopThread, Pause and Resume interrupt the thread, the last three after setting its flags.
 */
package com.selrabex.imjyinid.syncdata;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.net.IMJNetUtil;

import java.util.ArrayList;

public class ThreadSyncData extends Thread{
	static final IMJLog Log = IMJLog.getLog("同步");
    public static boolean bSyncServiceHalt=false;
	private static ThreadSyncData thread;
	private boolean bTerminatedByStop;
	private boolean bOnPause;
	private static ArrayList<Sync_Node> m_synclst;

	public static void startThread(){
		Log.v("创建服务");
		m_synclst=new ArrayList<Sync_Node>();
		AppIMJEditor myapp = AppIMJEditor.getInst();
		Sync_Node msync;
		// Gaps are in seconds: label and report run hourly, version daily and assets every 12
		// hours, and version and assets are download-only. These names replace the workers' own,
		// so notifySync, RebuildSync and ResetSync must be called with them.
		msync=new Sync_Node(new Sync_Label(myapp), 3600, 100, "标签", false);
		m_synclst.add(msync);
		msync=new Sync_Node(new Sync_Version(myapp),86400,100,"版本",true);
		m_synclst.add(msync);
		msync=new Sync_Node(new Sync_Asset(myapp),43200,100,"资源",true);
		m_synclst.add(msync);
		msync=new Sync_Node(new Sync_Report(myapp), 3600, 100, "留言信息", false);
		m_synclst.add(msync);
		thread = new ThreadSyncData();
		thread.start();
	}
	public static void stopThread(){
		Log.v("服务结束");
		if(thread != null){
			thread.bTerminatedByStop=true;
			thread.interrupt();
		}
	}

	private static final int FIRST_EVENT_TIMEOUT = 2000;
	private static final int PERIODIC_CHECK_TIMEOUT = 1000*30;
	private static final int PERIODIC_NOCHECK_TIMEOUT = 2000;
	@Override
	public void run() {
		Log.v("进入");
		IMJTask.Sleep(FIRST_EVENT_TIMEOUT);
		// Any exception is logged and the loop goes on; only bTerminatedByStop ends it.
		while (!bTerminatedByStop) {
			try {
				IMJApplication context = IMJApplication.getInstance();
				if (!bOnPause && IMJNetUtil.isNetAvailable(context)) {// 如果有网络；每30秒调度一次；
					doSyncTask();
					IMJTask.Sleep(PERIODIC_CHECK_TIMEOUT);
				} else { // 无网络或暂停时，短间隔等待
					IMJTask.Sleep(PERIODIC_NOCHECK_TIMEOUT);
				}
			} catch (Exception e) {
				Log.v("中断=" + e.getMessage());
			}
		}
		Log.v("退出");
	}
	/**
	 * Pass counter, used only in the log line.
	 */
	private int COUNT = 0;
	private void doSyncTask(){
		StringBuilder sb = new StringBuilder();
		sb.append("【" + (++COUNT) + "】");
		try {
			for (Sync_Node item : m_synclst) {
				// If the network drops or a stop is requested, the pass ends at that node and the
				// remaining nodes wait for the next pass.
				if (!bTerminatedByStop && IMJNetUtil.isNetAvailable(IMJApplication.getInstance())) {
					long tnow=0;
					long tdiff=0;
					int tlCheck=0;
					String sTime = IMJString.getLongTime();
					String tCheck = IMJString.timestr2timestamp(sTime);
					tnow = Integer.parseInt(tCheck);
					// A node already marked running is skipped; finally clears the flag even when
					// a step throws.
					if (!item.isRunning()) {
						item.setRunning(true);
						try {
						String ltime = item.msync.getlastChecktime();
						tlCheck = Integer.parseInt(IMJString.timestr2timestamp(ltime));
						tdiff = tnow - tlCheck;
						// Example: with tgap 3600 and a last check 1000 s ago, x is 2600 and is
						// only logged; once 3600 s have passed, x is 0 or less and the node runs.
						long x = item.tgap - tdiff;
						if (x <= 0L) {
							sb.append(item.getName() + "(同步),");
							// Fixed order: prepare, upload (unless download-only), download cloud
							// data, download own data, finish.
							item.msync.SyncPrepare();   //同步准备
							// 开始数据比较逻辑
							if (!item.bDnldOnly) {
								item.msync.UpldData();          //上传操作及更新
							}
							item.msync.DnldQuery();     //下载同步云端数据
							item.msync.DnldQuerySelf(); //下载同步自身数据
							item.msync.SyncFinish();
						} else {
							sb.append(item.getName() + "(" + x + "),");
						}
						} finally {
							item.setRunning(false);
						}
					}
				} else {
					break;
				}
			}
		}catch(Exception e){
			// An exception here also skips the remaining nodes of this pass.
			Log.v(e.getMessage());
		}
		Log.w(sb.toString());
	}

	/**
	 * Unknown names are ignored; otherwise the node's last check time is cleared and the thread is
	 * interrupted.
	 */
	public static void notifySync(final String syncname) {
		Sync_Node item=getSyncNode(syncname);
		if(item==null){
			return;
		}
		Log.v("触发"+syncname);
		item.msync.clearlastChecktime();
		thread.interrupt();
	}

	public static void RebuildSync(String syncname){    //执行某个重同步
		Sync_Node item=getSyncNode(syncname);
		if(item!=null){
			item.msync.Rebuild();
		}
	}

	public static void ResetSync(String syncname){    //重置某个同步
		Sync_Node item=getSyncNode(syncname);
		if(item!=null){
			item.msync.Reset();
		}
	}

	public static void Pause(){
		if(thread!=null){
			thread.bOnPause=true;
			thread.interrupt();
		}
	}
	public static void Resume(){
		if(thread!=null){
			thread.bOnPause=false;
			// Only the first node registered in startThread, the label sync, has its check time
			// cleared.
			m_synclst.get(0).msync.clearlastChecktime();
			thread.interrupt();
		}
	}
	
	/**
	 * Linear search by the names Sync_Node assigned; returns the first match, or null before
	 * startThread has run.
	 */
	private static Sync_Node getSyncNode(String syncname){
		if(m_synclst==null){
			return null;
		}
		Sync_Node item;
		int nItem=m_synclst.size();
		for(int i=0;i<nItem;i++){
			item=m_synclst.get(i);
			if(item.msync.msyncname.equals(syncname)){
				return item;
			}
		}
		return null;
	}
}
