/*
 * Wires a label editor's print and save buttons to their actions and reflects printer broadcasts
 * in that screen. The constructor finds the views and attaches the click and long-click listeners.
 * registerBroadcastReceiver installs a receiver that turns connection, status, respond and
 * progress intents into enum values and passes them to the matching handlers, and hands
 * import-result bundles back to the activity. ccReg records whether the receiver is registered, so
 * registerBroadcastReceiver and unregisterBroadcastReceiver should be called in pairs.
 * redrawPrinterStatus reads the current state from the print helper and sends it through the same
 * handlers.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.IMJEditorPrintPreviewActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class IMJPrinterControl2 {

	/**
	 * Set by casting the constructor's Activity, so the constructor throws ClassCastException for
	 * any other activity type.
	 */
	private LabelEditActivity m_activity;
	ImageView iv_battery;
	/**
	 * Count of successful registrations. registerBroadcastReceiver returns while it is nonzero, so
	 * it stays at 0 or 1.
	 */
	private int ccReg;
	/**
	 * Replaced in the constructor by the activity's local class name and used as the log tag.
	 */
	private String Tag = "控制";
	private BroadcastReceiver printerBroadcastReceiver;
	/**
	 * Returning true consumes the long press, so the click handler does not also open the preview.
	 */
	View.OnLongClickListener onLongClicker = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if (v.getId()==R.id.iv_printer) {
				DialogPrinterSetting.show(m_activity);
				return true;
			}
			return false;
		}
	};
	
	View.OnClickListener onClicker = new View.OnClickListener(){

		// Request code the preview activity is started with.
		private static final int RQPrintPreview = 62;

		@Override
		public void onClick(View v) {			
			DialogPrintProgress.getInstance();
			switch(v.getId()){
			case R.id.iv_printer:
				if (m_activity != null){
					Clog.v("Click-->Preview");
					m_activity.unCheckSeries();
					// Stores the editor's current label in IMJEditorGlobal before the preview
					// activity is started.
					IMJEditorGlobal.setLabel(m_activity.m_labelview.m_lb);
					Intent intent = new Intent();
					intent.setClass(m_activity, IMJEditorPrintPreviewActivity.class);
					m_activity.startActivityForResult(intent, RQPrintPreview);
				}
				break;
			case R.id.iv_save:
				m_activity.unCheckSeries();
				m_activity.saveLabel();
				break;
			}
		}
	};

	TextView iv_printer;
	TextView tv_status;
	TextView iv_save;
	
	public IMJPrinterControl2(Activity act){
		m_activity = (LabelEditActivity)act;
		Tag = m_activity.getLocalClassName();
		iv_printer = (TextView) act.findViewById(R.id.iv_printer);
		tv_status = (TextView) act.findViewById(R.id.tv_status);
		iv_save = (TextView) act.findViewById(R.id.iv_save);
		IMJView.setOnclicker(act, R.id.iv_printer, onClicker);
		IMJView.setOnclicker(act, R.id.iv_save, onClicker);
		IMJView.ViewSetOnLongclicker(act, R.id.iv_printer, onLongClicker);
	}
	

	/**
	 * m_activity is declared as LabelEditActivity, so the instanceof test fails only when it is
	 * null. In that case the global label, if there is one, takes the helper's current density.
	 */
	private void update_Label_Attr() {
		//刷新属性设置
		if (m_activity instanceof LabelEditActivity)
		{
			m_activity.refreshLabelAttr_Printer();
		}
		else
		{
			LabelModel lb = IMJEditorGlobal.getLabel();
			if (lb!=null)
			{
				lb.xPrintDensity = IMJEditorPrintHelper.getInstance().getDensity();
			}
		}
	}

        /////////打印相关的操作//////////
	public void onSetConnStatus(PrinterDevice d, PrinterConnStatus status) {
		// Returns early when the layout has no printer view.
		if (iv_printer==null) {
			return;
		}
		
		IMJEditorPrintHelper.getPrintProc().getPrinterName();
	}
	

	public void onSetProgress(PrintProgress pp, Object obj) {
		Clog.V(Tag, "CTRL-进度"+pp.toString());
		switch(pp){
		case PrintFinish:
			// Once a job finishes, the copy count goes back to 1 so the next print starts at one
			// copy.
			IMJEditorPrintHelper.getInstance().setNumCopy(1);
			break;
		default:
			break;
		}
	}
	

	public void doPrinterSetStatus(PrinterStatus status, Object obj) {
		// Null arrives when the broadcast's value index was out of range for PrinterStatus.
		if (status == null) {
			return;
		}
		if (tv_status!=null) {
			tv_status.setText(status.getStatusText());
		}
	
	}


	public void doPrinterSetRespond(PrinterRespond r, String obj) {
		if (r == null){
			return;
		}
		switch (r) {
		case BATTERY:
			// obj must be a decimal integer, or parseInt throws NumberFormatException. Levels 1 to
			// 7 all set the same drawable; any other level leaves the icon unchanged.
			int gr = Integer.parseInt(obj);
			switch(gr){
			case 1:
			case 2:
				if (iv_battery==null) return;
				iv_battery.setImageResource(R.drawable.n_battery_max);			
				break;
			case 3:
			case 4:
				if (iv_battery==null) return;
				iv_battery.setImageResource(R.drawable.n_battery_max);
				
				break;
			case 5:
				if (iv_battery==null) return;
				iv_battery.setImageResource(R.drawable.n_battery_max);
				break;
			case 6:
			case 7:
				if (iv_battery==null) return;
				iv_battery.setImageResource(R.drawable.n_battery_max);
				break;
			}
			
			break;
		case NAME:
				if( m_activity != null){
					// A NAME response resets the editor's print direction to 0.
					m_activity.changePrintDirection(0);
				}
			break;
		}
	}
	
	
	public void registerBroadcastReceiver(){
		// Already registered, so a second receiver is not added.
		if (ccReg != 0){
			return;
		}	
		Clog.v("注册广播消息!!");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.status");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");
		filter.addAction("com.selrabex.imjyinid.importstring");
		filter.addAction("com.selrabex.imjyinid.importimage");
		// Each printer intent carries its enum as an ordinal in "value"; a missing extra reads as
		// 0, the first constant. Connection and progress intents with an out-of-range ordinal are
		// dropped here. For status and respond intents, the null is passed on and the handler
		// returns.
		printerBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgAction = intent.getAction();
				Clog.V(Tag, "接收广播:"+msgAction.toString());
				if ("com.selrabex.imjyinid.importimage".equals(msgAction)){
					Bundle mBundle = intent.getExtras();
					if (m_activity instanceof LabelEditActivity)
					{
						m_activity.doImportImageResult(mBundle);
					}
				}else if ("com.selrabex.imjyinid.importstring".equals(msgAction)){
					Bundle mBundle = intent.getExtras();
					if (m_activity instanceof LabelEditActivity)
					{
						m_activity.doImportExcelResult(mBundle);
					}
				}else if ("com.selrabex.imjlib.imjhelper.printer.connection".equals(msgAction)){
					PrinterDevice d = (PrinterDevice)intent.getParcelableExtra("dev");
					PrinterConnStatus status = enumAt(PrinterConnStatus.values(), intent.getIntExtra("value", 0));
					if (status == null) {
						return;
					}
					onSetConnStatus(d,status);
				}else if ("com.selrabex.imjlib.imjhelper.printer.status".equals(msgAction)){
					PrinterDevice d = (PrinterDevice)intent.getParcelableExtra("dev");
					PrinterStatus status = enumAt(PrinterStatus.values(), intent.getIntExtra("value", 0));
					String obj = intent.getStringExtra("obj");
					doPrinterSetStatus(status,obj);
				}else if ("com.selrabex.imjlib.imjhelper.printer.respond".equals(msgAction)){
					PrinterDevice d = (PrinterDevice)intent.getParcelableExtra("dev");
					PrinterRespond status = enumAt(PrinterRespond.values(), intent.getIntExtra("value", 0));
					String obj = intent.getStringExtra("obj");

					doPrinterSetRespond(status,obj);
				}else if ("com.selrabex.imjlib.imjhelper.printer.progress".equals(msgAction)) {
					PrintProgress pp = enumAt(PrintProgress.values(), intent.getIntExtra("value",0));
					if (pp == null) {
						return;
					}
					PrinterDevice d = (PrinterDevice)intent.getParcelableExtra("dev");
					String obj = intent.getStringExtra("obj");
					onSetProgress(pp,obj);
				}
			}
		};
		try{
			// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts
			// from other apps out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				m_activity.registerReceiver(printerBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				m_activity.registerReceiver(printerBroadcastReceiver, filter);
			}
			// Counted only when registration succeeds, so after a failure a later call tries
			// again.
			ccReg++;
		}catch(Exception ex){
			Clog.v("编辑：注册打印机服务->"+ex.getMessage());
		}
	}
	
	/**
	 * Maps an ordinal to its constant, or to null when it falls outside the array. With four
	 * values, index 3 gives values[3], while 4 or -1 gives null.
	 */
	private static <T> T enumAt(T[] values, int index) {
		return (index >= 0 && index < values.length) ? values[index] : null;
	}

	public void unregisterBroadcastReceiver(){
		if (ccReg > 0){
			try{
				// Throws IllegalArgumentException if the receiver is not registered. The exception
				// is logged and ccReg is still decremented, so the counter returns to 0.
				m_activity.unregisterReceiver(printerBroadcastReceiver);
			}catch(IllegalArgumentException e){
				Clog.v("注销服务："+e.getMessage());
			}
			ccReg--;
		}
	}

	public void redrawPrinterStatus() {
		PrinterConnStatus st = IMJEditorPrintHelper.getPrintProc().getPrinterConnStatus();
		PrinterDevice d = IMJEditorPrintHelper.getPrintProc().getPrinter();
		onSetConnStatus(d, st);
		// The printer status is only read and shown while a printer is connected.
		if (st == PrinterConnStatus.Connected) {
			PrinterStatus pss = IMJEditorPrintHelper.getPrintProc().getPrinterStatus();
			doPrinterSetStatus(pss,"");
		}
		
		IMJEditorPrintHelper.getInstance();
	}
	

	
}
