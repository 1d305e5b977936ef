/*
 * Binds a printer toolbar in a host Activity (printer icon, warning icon, copy count field,
 * density label) to the shared IMJEditorPrintHelper singleton and to printer broadcasts. The
 * constructor finds the views and wires click, long-click and text listeners, and the copy field
 * writes its value back to the helper through a clamping watcher. Connection, status, response and
 * progress events arrive as broadcasts carrying an enum ordinal in the "value" extra; they are
 * decoded and passed to the onSet/doPrinterSet methods that repaint the views, and
 * redrawPrinterStatus replays the helper's current state through those same methods. Behaviour
 * branches on the host type: in LabelEditActivity the printer button opens the preview, and
 * elsewhere it prints. Each registerBroadcastReceiver call is meant to be paired with
 * unregisterBroadcastReceiver.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.ui.IMJEditorPrintPreviewActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.List;

/**
 * One instance per host Activity; it holds the Activity and the receiver it registers, so it lives
 * only as long as that Activity.
 */
public class IMJPrinterControl {

	/**
	 * Log tag; the constructor replaces this default with the Activity's local class name.
	 */
	private String Tag = "控制";

	/**
	 * View references looked up in the constructor; any may be null if the host layout lacks that
	 * id, which is why most uses are null-checked.
	 */
	ImageView iv_printer;
	ImageView iv_warning;
	ImageView iv_battery;

	TextView tv_status;
	EditText tv_ncopy;
	TextView tv_ndensity;
	TextView tv_printer;
	private Activity m_activity;
	private BroadcastReceiver printerBroadcastReceiver;

	public IMJPrinterControl(Activity act) {
		m_activity = act;
		// Log lines from this instance are tagged with the owning Activity's class name.
		Tag = act.getLocalClassName();

		iv_printer = (ImageView) act.findViewById(R.id.iv_printer);
		iv_warning = (ImageView) act.findViewById(R.id.iv_printerstatus);
		tv_status = (TextView) act.findViewById(R.id.tv_status);
		tv_ncopy = (EditText) act.findViewById(R.id.tv_ncopy);
		tv_ndensity = (TextView) act.findViewById(R.id.tv_ndensity);
		tv_printer = (TextView) act.findViewById(R.id.tv_printer);
		if (tv_printer != null)
			IMJView.setTextViewMarquee(tv_printer, -1);

		// 默认数量
		tv_ncopy.setText(String.valueOf(IMJEditorPrintHelper.getInstance()
				.getNumCopy()));

		IMJView.setOnclicker(act, R.id.iv_printer, onClicker);
		IMJView.ViewSetOnLongclicker(act, R.id.iv_printer, onLongClicker);
		IMJView.setOnclicker(act, R.id.iv_copydec, onClicker);
		IMJView.setOnclicker(act, R.id.iv_copyinc, onClicker);
		IMJView.setOnclicker(act, R.id.iv_densitydec, onClicker);
		IMJView.setOnclicker(act, R.id.iv_densityinc, onClicker);

		// Only afterTextChanged does work; the other two callbacks are required by the interface.
		tv_ncopy.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int ncopy;
				// An empty field counts as one copy, so clearing the field leaves the helper at 1
				// while the box stays empty.
				if (s.toString().equals(""))
					ncopy = 1;
				else
					ncopy = Integer.parseInt(s.toString());
				// Clamps to 1..99 and rewrites the text, which fires this watcher again with the
				// clamped value. That value is in range, so the second pass only calls setCopy,
				// and the recursion stops. Example: typing "150" is rewritten to "99"; typing "0"
				// is rewritten to "1".
				if (ncopy > 99) {
					ncopy = 99;
					tv_ncopy.setText(String.valueOf(ncopy));
				} else if (ncopy < 1) {
					ncopy = 1;
					tv_ncopy.setText(String.valueOf(ncopy));
				}
				IMJEditorPrintHelper.getInstance().setCopy(ncopy);
			}
		});
	}

	/***
	 * 长按事件
	 */
	View.OnLongClickListener onLongClicker = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the printer button's click action does
			// not also run.
			switch (v.getId()) {
			case R.id.iv_printer:
				DialogPrinterSetting.show(m_activity);
				return true;
			default:
				break;
			}
			return false;
		}
	};

	/***
	 * 点击事件
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_printer:// 打印数据
				// In the editor, the printer button stores the current label globally and opens
				// the preview for a result (IMJLibConfig.VV_PRINTPREVIEW). In any other host, such
				// as the preview, it prints after PrintDpiChecker approves and hands over the
				// label to print.
				if (m_activity instanceof LabelEditActivity) {
					Clog.v("Click-->Preview");
					IMJEditorGlobal
							.setLabel(((LabelEditActivity) m_activity).m_labelview.m_lb);
					Intent intent = new Intent();
					intent.setClass(m_activity,
							IMJEditorPrintPreviewActivity.class);
					m_activity.startActivityForResult(intent, IMJLibConfig.VV_PRINTPREVIEW);
				} else {
					Clog.v("Click-->Print");
					PrintDpiChecker.checkAndPrint(m_activity, new PrintDpiChecker.PrintCallback() {
						@Override
						public void onPrint(LabelModel label) {
							executePrint(label);
						}
					});
				}
				break;
			case R.id.iv_copydec:
				// Copy and density buttons do nothing while DialogPrintProgress.WorkingOn()
				// reports true.
				if (DialogPrintProgress.WorkingOn())
					break;
				IMJEditorPrintHelper.getInstance().decCopy();
				tv_ncopy.setText(String.valueOf(IMJEditorPrintHelper
						.getInstance().getNumCopy()));
				break;
			case R.id.iv_copyinc:
				if (DialogPrintProgress.WorkingOn())
					break;
				IMJEditorPrintHelper.getInstance().incCopy();
				tv_ncopy.setText(String.valueOf(IMJEditorPrintHelper
						.getInstance().getNumCopy()));
				break;
			case R.id.iv_densitydec:
				if (DialogPrintProgress.WorkingOn())
					break;
				IMJEditorPrintHelper.getInstance().decDensity();
				// After a density change, the status area is redrawn so the density label shows
				// the new name, and the value is pushed into the label.
				redrawPrinterStatus();
				update_Label_Attr();
				break;
			case R.id.iv_densityinc:
				if (DialogPrintProgress.WorkingOn())
					break;
				IMJEditorPrintHelper.getInstance().incDensity();
				redrawPrinterStatus();
				update_Label_Attr();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 执行打印
	 */
	private void executePrint(LabelModel label) {
		Clog.v("执行打印");
		// If WorkingOn reports true right after the progress dialog is shown, the press pauses
		// that work and returns without starting a new job.
		DialogPrintProgress.show(m_activity, true);
		if (DialogPrintProgress.WorkingOn()) {
			DialogPrintProgress.getInstance().pausePrint();
			return;
		}

		IMJToast.show(m_activity.getString(R.string.startPrint));

		// The page list and sequence number come from the preview activity only; other hosts pass
		// null and 0.
		List<Integer> pagelist = null;
		int seq = 0;
		if (m_activity instanceof IMJEditorPrintPreviewActivity) {
			IMJEditorPrintPreviewActivity ac = (IMJEditorPrintPreviewActivity) m_activity;
			pagelist = ac.pagelist;
			seq = ac.m_printSeq;
		}
		IMJModelLabelDBExt.doPrintLabelsWithThread(m_activity, null, label,
				seq, IMJEditorPrintHelper.getInstance().getNumCopy(), pagelist);
	}

	/**
	 * 更新标签的作用属性
	 */
	private void update_Label_Attr() {
		// The editor refreshes its own label attributes. Any other host writes the helper's
		// density straight into the global label, if one is set.
		if (m_activity instanceof LabelEditActivity)
			((LabelEditActivity) m_activity).refreshLabelAttr_Printer();
		else {
			LabelModel lbm = IMJEditorGlobal.getLabel();
			if (lbm != null)
				lbm.xPrintDensity = IMJEditorPrintHelper.getInstance().getDensity();
		}
	}

	/**
	 * 打印机回调-> 连接状态
	 * 
	 * @param pdev
	 * @param conn
	 */
	public void onSetConnStatus(PrinterDevice pdev, PrinterConnStatus conn) {
		// Returns without doing anything when the host layout has neither the printer icon nor the
		// printer name.
		if (iv_printer == null && tv_printer == null)
			return;
		String devName = IMJEditorPrintHelper.getPrintProc().getPrinterName();
		if (m_activity instanceof IMJEditorPrintPreviewActivity) {
			IMJEditorPrintPreviewActivity pa = (IMJEditorPrintPreviewActivity) m_activity;
			pa.refreshPrinter();
		}
		// The "no printer" look is used only when no printer name is known and the state is
		// Disconnected. A named printer keeps its name shown, with the off icon for every state
		// except Connected.
		if (IMJString.isEmpty(devName)
				&& conn == PrinterConnStatus.Disconnected) {
			if (tv_printer != null)
				tv_printer.setText(R.string.noprinter);
			if (iv_printer != null)
				iv_printer.setImageResource(R.drawable.n_printer_no);
		} else {
			if (tv_printer != null)
				tv_printer.setText(devName);
			if (iv_printer != null)
				if (conn == PrinterConnStatus.Connected) {
					// While WorkingOn reports true, a Connected event leaves the icon as it is
					// rather than switching it to the on image.
					if (!DialogPrintProgress.WorkingOn())
						iv_printer.setImageResource(R.drawable.n_printer_on);
				} else
					iv_printer.setImageResource(R.drawable.n_printer_off);
		}
	}

	/**
	 * 打印机回调->打印进度
	 * 
	 * @param printProgress
	 * @param obj
	 */
	public void onSetProgress(PrintProgress printProgress, Object obj) {
		Clog.V(Tag, "CTRL-进度"+printProgress.toString());
		int ncopy;
		switch (printProgress) {
		// Cancel and finish both reset the copy count to 1. Setting the field text also runs the
		// copy watcher, which stores the same value again. The icon then becomes on if connected,
		// off if a printer name is known, or no-printer otherwise.
		case PrintCancel:
		case PrintFinish:
			IMJEditorPrintHelper.getInstance().setNumCopy(1);
			tv_ncopy.setText(String.valueOf(IMJEditorPrintHelper.getInstance()
					.getNumCopy()));
			if (!IMJEditorPrintHelper.getInstance().isConnected()) {
				String pname = IMJEditorPrintHelper.getPrintProc()
						.getPrinterName();
				if (IMJString.isEmpty(pname))
					iv_printer.setImageResource(R.drawable.n_printer_no); // noconnect
				else
					iv_printer.setImageResource(R.drawable.n_printer_off);
			} else {
				iv_printer.setImageResource(R.drawable.n_printer_on);
			}
			break;
		case PrintPageSuccess:
			// After each printed page, the field shows the copy count the helper now reports as
			// remaining.
			ncopy = IMJEditorPrintHelper.getInstance().getNumCopy();
			tv_ncopy.setText(String.valueOf(ncopy)); // 设置待打印份数
			Clog.V(Tag,"待打印份数="+ncopy);
			break;
		case PrintProgressRefresh:
			if (tv_ncopy != null)
				tv_ncopy.setText(String
						.valueOf(IMJEditorPrintHelper.getInstance()
								.getNumCopy()));
			break;
		default:
			break;
		}
	}

	/**
	 * 打印机回调->状态
	 * 
	 * @param ps
	 * @param obj
	 */
	public void doPrinterSetStatus(PrinterStatus ps, Object obj) {
		if (ps == null)
			return;
		if (tv_status != null)
			tv_status.setText(ps.getStatusText());
		// The warning icon is hidden only for the ready and printing states and shown for every
		// other status.
		if (ps == PrinterStatus.P_IsReady
				|| ps == PrinterStatus.P_IsPrinting)
			iv_warning.setVisibility(View.GONE);
		else
			iv_warning.setVisibility(View.VISIBLE);
	}

	/** 
	 * 打印机回调->应答
	 * 
	 * @param pr
	 * @param obj
	 */
	public void doPrinterSetRespond(PrinterRespond pr, String obj) {
		if (pr == null)
			return;
		switch (pr) {
		case BATTERY:
			int nbt;
			// A non-numeric battery value is ignored. Levels 1-2, 3-4, 5 and 6-7 map to the four
			// battery images; 0 or any other number leaves the icon unchanged.
			try {
				nbt = Integer.parseInt(obj);
			} catch (NumberFormatException e) {
				break;
			}
			switch (nbt) {
			case 0:
				break;
			case 1:
			case 2:
				if (iv_battery != null)
					iv_battery.setImageResource(R.drawable.n_battery_lower);
				break;
			case 3:
			case 4:
				if (iv_battery != null)
					iv_battery.setImageResource(R.drawable.n_battery_middle);
				break;
			case 5:
				if (iv_battery != null)
					iv_battery.setImageResource(R.drawable.n_battery_high);
				break;
			case 6:
			case 7:
				if (iv_battery != null)
					iv_battery.setImageResource(R.drawable.n_battery_max);
				break;
			}
			break;
		case NAME:
			// The name is re-read from the print processor rather than taken from the broadcast.
			// If it is empty, the "no printer" string is shown.
			String name = IMJEditorPrintHelper.getPrintProc().getPrinterName();
			if (tv_printer != null) {
				if (IMJString.isEmpty(name))
					name = IMJResource.getString(R.string.noprinter);
				tv_printer.setText(name);
			}
			// A name response also makes the editor reset its print direction with 0 or the
			// preview refresh its printer.
			if(m_activity instanceof LabelEditActivity){
				((LabelEditActivity) m_activity).changePrintDirection(0);
			} else if(m_activity instanceof IMJEditorPrintPreviewActivity)
				((IMJEditorPrintPreviewActivity) m_activity).refreshPrinter();
			break;
		default:
			break;
		}
	}

	/**
	 * Counts successful registrations. Register returns early unless this is 0, so it only moves
	 * between 0 and 1.
	 */
	private int ccReg; // 引用次数

	public void registerBroadcastReceiver() {
		if (ccReg != 0)
			return;
		Clog.v("注册广播消息!!");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.status");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
		filter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");
		filter.addAction("com.selrabex.imjyinid.importstring");
		filter.addAction("com.selrabex.imjyinid.importimage");
		printerBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				Clog.V(Tag, "接收广播:" + act.toString());
				// The import actions are handled only when the host is the editor; other hosts
				// ignore them.
				if ("com.selrabex.imjyinid.importimage".equals(act)) {
					Bundle bundle = intent.getExtras();
					if (m_activity instanceof LabelEditActivity)
						((LabelEditActivity) m_activity)
								.doImportImageResult(bundle);
				} else if ("com.selrabex.imjyinid.importstring".equals(act)) {
					Bundle bundle = intent.getExtras();
					if (m_activity instanceof LabelEditActivity)
						((LabelEditActivity) m_activity)
								.doImportExcelResult(bundle);
				} else if ("com.selrabex.imjlib.imjhelper.printer.connection".equals(act)) {
					PrinterDevice pdev = (PrinterDevice) intent.getParcelableExtra("dev");
					// "value" carries an enum ordinal and defaults to 0. Values outside the enum's
					// range drop the broadcast instead of indexing past the array; the same check
					// is repeated for each printer action.
					int wx = intent.getIntExtra("value", 0);
					if (wx < 0 || wx >= PrinterConnStatus.values().length)
						return;
					PrinterConnStatus pcs = PrinterConnStatus
							.values()[wx];
					onSetConnStatus(pdev, pcs);
				} else if ("com.selrabex.imjlib.imjhelper.printer.status".equals(act)) {
					PrinterDevice pdev = (PrinterDevice) intent.getParcelableExtra("dev");
					int wx = intent.getIntExtra("value", 0);
					if (wx < 0 || wx >= PrinterStatus.values().length)
						return;
					PrinterStatus ps = PrinterStatus.values()[wx];
					String obj = intent.getStringExtra("obj");
					doPrinterSetStatus(ps, obj);
				} else if ("com.selrabex.imjlib.imjhelper.printer.respond".equals(act)) {
					PrinterDevice pdev = (PrinterDevice) intent.getParcelableExtra("dev");
					int wx = intent.getIntExtra("value",0);
					if (wx < 0 || wx >= PrinterRespond.values().length)
						return;
					PrinterRespond pr = PrinterRespond.values()[wx];
					String obj = intent.getStringExtra("obj");
					doPrinterSetRespond(pr, obj);
				} else if ("com.selrabex.imjlib.imjhelper.printer.progress".equals(act)) {
					int wx = intent.getIntExtra("value", 0);
					if (wx < 0 || wx >= PrintProgress.values().length)
						return;
					PrintProgress ppg = PrintProgress.values()[wx];
					PrinterDevice pdev = (PrinterDevice) intent.getParcelableExtra("dev");
					String obj = intent.getStringExtra("obj");
					onSetProgress(ppg, obj);
				}
			}
		};
		try {
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				m_activity.registerReceiver(printerBroadcastReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			else
				m_activity.registerReceiver(printerBroadcastReceiver, filter);
			// Incremented only after registration succeeds, so a failed register leaves the
			// counter at 0 and unregister does nothing.
			ccReg++;
		} catch (Exception e) {
			Clog.v("编辑：注册打印机服务->" + e.getMessage());
		}
	}

	public void unregisterBroadcastReceiver() {
		if (ccReg > 0) {
			try {
				// A receiver that is already gone throws IllegalArgumentException, which is
				// logged. The counter is decremented either way, so a later register can run
				// again.
				m_activity.unregisterReceiver(printerBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				Clog.v("注销服务：" + e.getMessage());
			}
			ccReg--;
		}
	}

	/**
	 * 设置打印机状态
	 */
	public void redrawPrinterStatus() {
		// Reads the current connection state from the print processor and feeds it through the
		// same handlers the broadcasts use, so the views match the live state without waiting for
		// an event.
		PrinterConnStatus pcs = IMJEditorPrintHelper.getPrintProc()
				.getPrinterConnStatus();
		onSetConnStatus(IMJEditorPrintHelper.getPrintProc().getPrinter(), pcs);
		if (pcs == PrinterConnStatus.Connected) {
			PrinterStatus printerStatus = IMJEditorPrintHelper.getPrintProc()
					.getPrinterStatus();
			// Status is shown only while connected. Otherwise the warning is hidden, whatever the
			// last status was.
			doPrinterSetStatus(printerStatus, "");
		} else
			iv_warning.setVisibility(View.GONE);

		IMJEditorPrintHelper pHelper = IMJEditorPrintHelper.getInstance();
		// Density name and copy count are refreshed from the helper, so this also updates those
		// fields after density or copy changes.
		if (tv_ndensity != null)
			tv_ndensity.setText(pHelper.getDensityName());
		if (tv_ncopy != null)
			tv_ncopy.setText(String.valueOf(pHelper.getNumCopy()));
	}

}
