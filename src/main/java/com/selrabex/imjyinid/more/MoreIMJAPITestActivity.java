/*
 * Hosts a test screen for a label printer API. Buttons open, close and query the printer, a list
 * picks one of seven samples, and two more buttons either show the chosen sample as a preview
 * image or commit it for printing with the typed paper type, density and speed. chkIMJApi creates
 * the IMJAPI instance on the first button press that needs it, and that instance is then reused.
 * Its callback reports connection, printer state, progress and printer replies. Each handler posts
 * its work to mHandler, and every message ends up as a new line in tvMsg.
 */
package com.selrabex.imjyinid.more;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjprintapi.IMJAPI;
import com.selrabex.imjlib.imjprintutils.IMJSimpleCallback;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself through initLayout as the click listener of all five buttons, so onClick
 * dispatches on the view id.
 */
public class MoreIMJAPITestActivity extends AppCompatActivity implements View.OnClickListener {
	TextView tvMsg;
	/**
	 * Null until the first button press that calls chkIMJApi; every use in onClick and
	 * testPrintTestAsync passes that check first.
	 */
	IMJAPI kmapi;

	Dialog dialog;
	/**
	 * Last page bitmap handed over by a PrintPageStart event, kept so showTestBmp can put it in
	 * ivImg.
	 */
	Bitmap g_bmp;
	ImageView ivImg;

	TextView tv_status;
	TextView tv_curpos;
	EditText et_papertype;
	EditText et_density;
	EditText et_speed;
	ListView lv_label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misc_kmapitest);
		lv_label = (ListView) findViewById(R.id.lv_label);
		ivImg = (ImageView) findViewById(R.id.imageView);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_curpos = (TextView) findViewById(R.id.tv_curpos);
		et_papertype = (EditText) findViewById(R.id.et_papertype);
		et_density = (EditText) findViewById(R.id.et_density);
		et_speed = (EditText) findViewById(R.id.et_speed);

		// Starting job settings, read back by testPrintTestAsync only when a print is committed,
		// not for previews.
		et_papertype.setText("2");
		et_density.setText("5");
		et_speed.setText("2");

		tvMsg = (TextView) findViewById(R.id.tvMsg);
		initLayout();

		listlabel = new ArrayList<String>();
		listlabel.add("label sample 1");
		listlabel.add("label sample 2");
		listlabel.add("label sample 3");
		listlabel.add("label sample 4");
		listlabel.add("label sample 5");
		listlabel.add("label sample 6");
		listlabel.add("model print");
		ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, listlabel.toArray(new String[listlabel.size()]));
		lv_label.setAdapter(list_adapter);
		lv_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Only the index is stored; the sample is drawn when a print or preview button is
				// pressed.
				currsample = pos;
				tv_curpos.setText(listlabel.get(pos));
			}
		});
		// Matches the list position and label text to currsample, whose field default is 0, the
		// first sample.
		this.lv_label.setSelection(0);
		tv_curpos.setText(listlabel.get(0));
	}

	List<String> listlabel;
	/**
	 * Index into listlabel: 0 to 5 select the statement sample, 6 the model sample.
	 */
	int currsample;

	/**
	 * Called from onCreate after tv_status has been found, since it clears that view.
	 */
	public void initLayout() {
		((Button) findViewById(R.id.btnOpen)).setOnClickListener(this);
		((Button) findViewById(R.id.btnClose)).setOnClickListener(this);
		((Button) findViewById(R.id.printAsync)).setOnClickListener(this);
		((Button) findViewById(R.id.btndrawlabel)).setOnClickListener(this);
		((Button) findViewById(R.id.btngetstatus)).setOnClickListener(this);
		tv_status.setText("");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.printAsync:
			testPrintTestAsync(false);
			break;
		case R.id.btndrawlabel:
			testPrintTestAsync(true);
			break;
		case R.id.btngetstatus:
			chkIMJApi();
			// Concatenating with an empty string turns the returned status into text, so a null
			// result is shown as null.
			showMsg("" + kmapi.getPrinterStatus());
			break;

		case R.id.btnOpen:
			chkIMJApi();
			showMsg(R.string.t_wantconnectx);
			// Only a failed open is reported here; the connected message and status text come from
			// onConnStateChange.
			if (!kmapi.openPrinter())
				showMsg(R.string.t_printnotfound);
			break;
		case R.id.btnClose:
			chkIMJApi();
			kmapi.closePrinter();
			break;

		}
	}

	private void chkIMJApi() {
		if (this.kmapi == null)
			this.kmapi = new IMJAPI(this, this.mCallback);
	}

	private void showMsg(int rid) {
		showMsg(IMJString.format(rid));
	}

	private void showMsg(String ss) {
		// Appends rather than replaces, so each message becomes one new line below the earlier
		// ones.
		this.tvMsg.setText(this.tvMsg.getText().toString() + ss + "\n");
	}

	private void testPrintTestAsync(boolean doPreview) {
		// Once created, the instance is kept, and chkIMJApi always attaches mCallback so connection,
		// status and progress events are received.
		chkIMJApi();

		// An index outside 0 to 6 draws nothing, yet the preview or commit below still runs.
		switch (this.currsample) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			doStatementSample(this.currsample);
			break;
		case 6:
			doModelSample();
			break;
		}

		if (doPreview) {
			// first page preview as a base64-encoded image
			String previewBase64 = this.kmapi.getJobFirstPagePreview();
			// A null or empty preview leaves ivImg unchanged.
			if ((previewBase64 == null) || (previewBase64.length() <= 0))
				return;
			Bitmap bmp = IMJBitmap.base64ToBitmap(previewBase64);
			// If base64ToBitmap yields null, the previous image stays.
			if (bmp != null) {
				ivImg.setImageBitmap(bmp);
			}
		} else {
			// parseInt throws NumberFormatException on empty or non-numeric text; that is shown in
			// the log and the job is not committed.
			int papertype;
			int printdensity;
			int printspeed;
			try {
				papertype = Integer.parseInt(et_papertype.getText().toString());
				printdensity = Integer.parseInt(et_density.getText().toString());
				printspeed = Integer.parseInt(et_speed.getText().toString());
			} catch (NumberFormatException e) {
				showMsg(e.toString());
				return;
			}
			// The settings go in before commitJob so the job uses the values just parsed, for
			// example 2, 5 and 2 with the defaults.
			kmapi.setPaperType(papertype);
			kmapi.setPrintDensity(printdensity);
			kmapi.setPrintSpeed(printspeed);
			kmapi.commitJob();
		}
	}

	private void doStatementSample(int idx) {
		// startJob opens the job and finishJob closes it; each draw call in between adds one item:
		// a QR code, two text fields and a 1D barcode.
		kmapi.startJob(99.00, 32.00, 90);
		kmapi.draw2DQRCode("SZ1381693", 26.00, 2.00, 14.00);
		this.kmapi.setItemVerticalAlignment(1);
		this.kmapi.drawText("SZ1381693", 3.00, 3.00, 20.00, 10.00, 3.00, 0);
		this.kmapi.drawText(" ONU001 / 0-1-2", 40.00, 3.00, 22.00, 10.00, 3.00, 0);
		kmapi.draw1DBarcode("ADS52509444", 60, 10.00, 18.00, 44.00, 8.00, 4.00);

		kmapi.finishJob();
	}

	private void doModelSample() {
		// The model prints by itself; the sample drawn before must not go again with the commit.
		kmapi.abortJob();
		String entityXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><EntityTypeId>1001</EntityTypeId><Text>Sample 3ml</Text><Code>12345678</Code></Print></Data>";
		// Describes the sample as one XML document with an entity type id, a text and a code,
		// instead of drawing it item by item.
		kmapi.drawLabelWithXML(entityXML, 1);
	}

	private void mui_onPrintStart(Bitmap bmp, Object addinfo) {
		showMsg(IMJString.format(R.string.t_startprintpage, addinfo.toString()));

		this.g_bmp = bmp;
		showTestBmp();
	}

	private void showTestBmp() {
		this.ivImg.setImageBitmap(this.g_bmp);
	}

	private void mui_onPrinterConnected(PrinterDevice pdev) {
		showMsg(IMJString.format(R.string.t_printxxhasconnected, pdev.getName()));
		this.tv_status.setText(R.string.t_connected);
	}

	private void mui_onPrinterDisconnected(PrinterDevice pdev) {
		showMsg(IMJString.format(R.string.t_printxxhasdisconnected, pdev.getName()));
		this.tv_status.setText(R.string.t_disconnected);
	}

	/**
	 * Library callbacks do no view work themselves. Each branch wraps its UI update in a Runnable
	 * posted to mHandler, which was built on the thread that created the activity.
	 */
	private final IMJSimpleCallback mCallback = new IMJSimpleCallback() {

		public void onConnStateChange(final PrinterDevice pdev, PrinterConnStatus connstatus, Object task) {
			switch (connstatus) {
			case Connected: // 连接成功
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.mui_onPrinterConnected(pdev);
				});
				break;
			case Connected2:
				// Formatted on the callback thread and captured as a final local for the posted
				// lambda.
				final String sCurpx = IMJString.format(R.string.t_alreadyconnected, pdev.getName());
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg(sCurpx);
				});
				break;
			case Disconnected: // 取消连接
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.mui_onPrinterDisconnected(pdev);
				});
				break;
			default:
				// Any other connection state is logged with the device name, or an empty name when
				// pdev is null, followed by the state's own text.
				final String sx = IMJString.format(R.string.t_connect, ":");
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this
							.showMsg(sx + ":" + ((pdev == null) ? "" : pdev.getName()) + ":" + connstatus);
				});
				break;
			}
		}

		public void onPrinterStateChange(final PrinterDevice pdev, PrinterStatus status, Object task) {
			switch (status) {
			case P_IsReady:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("状态：就绪");
				});
				break;
			// These four states are grouped and logged as a pause, with the state name appended.
			case P_NOPAPER:
			case P_TPHOPENED:
			case P_COVEROPENED:
			case P_TPHTOOHOT:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("状态(打印暂停）：" + status);
				});
				break;
			default:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("状态(其他）：" + status);
				});
				break;
			}
		}

		public void onPrintProgress(final PrinterDevice pdev, Bitmap bmp, PrintProgress progress, Object addiInfo) {
			switch (progress) {
			case PrintPrepare:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("准备打印，总页数：" + addiInfo);
				});
				break;
			case PrintPageStart:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.mui_onPrintStart(bmp, addiInfo);
				});
				break;
			case PrintCopyStart:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("开始份号，份号：" + addiInfo);
				});
				break;
			case PrintPageFinish:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("发送完毕，页号：" + addiInfo);
				});

				break;
			case PrintPageSuccess:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("完成打印，页号：" + addiInfo);
				});
				break;

			// Page failures are reported with source 1 and the event's extra info as the reason.
			case PrintPageFail:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.mui_onPrintFailed(1, addiInfo);
				});
				break;
			// Only PrintFinish counts as overall success; the per-page events above just log.
			case PrintFinish:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.mui_onPrintSuccess(addiInfo);
				});
				break;
			default:
				MoreIMJAPITestActivity.this.mHandler.post(() -> {
					MoreIMJAPITestActivity.this.showMsg("进度：" + progress.toString());
				});
				break;
			}
		}

		/**
		 * 如果在打印机返回的数据
		 * 
		 * @param pdev
		 *            打印机
		 * @param respond
		 *            打印机返回的数据
		 * @param addiInfo
		 *            额外信息
		 */
		public void onPrinterRespond(final PrinterDevice pdev, final PrinterRespond respond, Object addiInfo) {
			MoreIMJAPITestActivity.this.mHandler.post(() -> {
				MoreIMJAPITestActivity.this.showMsg("onPrinterRespond:" + respond.toString());
			});
		}

	};

	/**
	 * Initialized after mCallback in field order. No callback can run before chkIMJApi hands
	 * mCallback to IMJAPI on a button press, and by then mHandler is set.
	 */
	private final Handler mHandler = new Handler();

	private void onPrintStart() {
		showMsg("打印开始");
	}

	private void mui_onPrintSuccess(Object addiInfo) {
		showMsg("打印成功:" + addiInfo.toString());
	}

	/**
	 * from tells where the failure was raised; the only caller passes 1 for a page failure.
	 */
	private void mui_onPrintFailed(int from, Object reasonInfo) {
		showMsg("打印失败:" + from + "--" + reasonInfo);
	}

}
