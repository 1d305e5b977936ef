/*
 * Shows a bundled HTML page in a WebView and links it to the printer API both ways. onCreate sets
 * up the WebView and passes it with imjCallback to IMJAPI.Factory.createInstance under the name
 * "IMJAPI". It also adds a showToast bridge named "AppMain", then loads the page. Printer events
 * reach imjCallback, are posted through the shared mHandler, and go to the page's showMsg function
 * through callWeb, which writes the JS result into tv_msg. Native AlertDialogs answer the page's
 * confirm and prompt calls.
 */
package com.selrabex.imjmisc.html;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjprintapi.IMJAPI;
import com.selrabex.imjlib.imjprintutils.IMJSimpleCallback;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

/**
 * HTML打印处理页面
 *
 */
public class PrintJScriptActivity extends IMJTitleActivity implements View.OnClickListener {

	/**
	 * Static, so all instances share it; the no-argument constructor binds it to the Looper of the
	 * thread that first initialises this class.
	 */
	private static final Handler mHandler = new Handler();

	private WebView myWeb;
	private TextView tv_msg;
	private IMJAPI mPrinter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("IMJ网页JS打印接口");

		((Button) findViewById(R.id.btnHand)).setOnClickListener(this);
		((Button) findViewById(R.id.btnJS)).setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.tv_logmsg);

		myWeb = (WebView) findViewById(R.id.myWeb);
		// 0 is fully transparent ARGB, so the layout behind the WebView shows through.
		myWeb.setBackgroundColor(0); // 设置背景色
		myWeb.getSettings().setJavaScriptEnabled(true); // 设置可以运行JS脚本

		// 设置默认编码方式，防止中文乱码
		myWeb.getSettings().setDefaultTextEncodingName("GBK");
		myWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条覆盖在内容外侧
		myWeb.setWebViewClient(new WebViewClient());
		// WebChromeClient是辅助WebView处理Javascript的对话框
		myWeb.setWebChromeClient(myWebClient);

		// 打印机接口标准
		mPrinter = IMJAPI.Factory.createInstance(myWeb, "IMJAPI", imjCallback);

		// H5网页处理
		myWeb.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showToast(String msg) {
				IMJToast.show(msg);
			}
		}, "AppMain");

		// Loaded last, after both JavaScript interfaces are registered, because added interfaces
		// only appear to pages loaded afterwards.
		myWeb.loadUrl("file:///android_asset/html/testprint.html");
	}

	@Override
	public void onClick(View v) {
		// Only btnJS does something here; it sends a fixed message to the page's showMsg.
		switch (v.getId()) {
			case R.id.btnJS:
				callWeb("showMsg", "这是由Android发送的消息");
				break;
		}
	}

	/**
	 * 调用网页JS方法处理消息
	 * 
	 * @param method
	 * @param msg
	 */
	private void callWeb(String method, String msg) {
		// 转义消息内容, 防止其破坏JS字符串字面量
		String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// The message is escaped first so it cannot close the single-quoted literal; for example
		// "it's" becomes showMsg('it\'s'). A null message becomes the JS string 'null'.
		String executemsg = "javascript:" + method + "('" + safeMsg + "')";

		// The callback receives the JS return value JSON-encoded, so a showMsg that returns
		// nothing shows "null" in tv_msg.
		myWeb.evaluateJavascript(executemsg, s -> {
			tv_msg.setText(s);
		});
	}

	WebChromeClient myWebClient = new WebChromeClient() {

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Returning true means this dialog must settle the JsResult; the page's confirm()
			// waits until confirm or cancel is called.
			AlertDialog.Builder builder = new AlertDialog.Builder(PrintJScriptActivity.this);
			builder.setTitle("原生:响应H5的Confirm");
			builder.setMessage(message);
			builder.setPositiveButton("确定", (di,i)->{
				result.confirm();
			});
			builder.setNegativeButton("取消", (di,i)->{
				result.cancel();
			});
			// Without this, dismissing with back would never answer the page and its confirm()
			// call would stay pending.
			builder.setOnCancelListener(di -> result.cancel());
			builder.show();

			// 由对话框按钮返回本次JS结果
			return true;
		}

		// 输入对话框
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				final JsPromptResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PrintJScriptActivity.this);
			builder.setTitle("原生:响应H5的Prompt方法");
			builder.setMessage(message);
			final EditText editText = new EditText(PrintJScriptActivity.this);
			editText.setText(defaultValue);
			builder.setView(editText);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// 将输入内容通过result返回给网页
					String msg = editText.getText().toString().trim();
					// The input is trimmed before the page gets it as the return value of
					// prompt().
					result.confirm(msg);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			// As with confirm, a dismissed dialog still answers the page, here with cancel, which
			// prompt() sees as null.
			builder.setOnCancelListener(di -> result.cancel());
			builder.show();

			// 由对话框按钮返回本次JS结果
			// Returning true tells the WebView this prompt is handled here, so it shows no prompt
			// of its own.
			return true;
		}

	};

	/**
	 * Each callback posts its work through mHandler rather than touching the WebView directly,
	 * then both sends the text to the page and logs it.
	 */
	private IMJSimpleCallback imjCallback = new IMJSimpleCallback() {

		@Override
		public void onConnStateChange(PrinterDevice pdev, PrinterConnStatus connstatus, Object respdata) {
			mHandler.post(() -> {
				callWeb("showMsg", connstatus.toString());
				Clog.v(connstatus.toString());
			});
		}

		@Override
		public void onPrinterStateChange(PrinterDevice pdev, PrinterStatus status, Object respdata) {
			mHandler.post(() -> {
				callWeb("showMsg", status.getStatusText());
				Clog.v(status.getStatusText());
			});
		}

		@Override
		public void onPrintProgress(PrinterDevice pdev, final Bitmap bitmap, PrintProgress progress,
				Object respdata) {
			mHandler.post(() -> {
				callWeb("showMsg", progress.toString());
				Clog.v(progress.toString());
			});
		}

		@Override
		public void onPrinterRespond(PrinterDevice pdev, PrinterRespond status, Object respdata) {
			mHandler.post(() -> {
				callWeb("showMsg", status.toString());
				Clog.v(status.toString());
			});
		}

	};

	@Override
	protected int getLayoutId() {
		// This layout must contain btnHand, btnJS, tv_logmsg and myWeb, which onCreate looks up by
		// id.
		return R.layout.misc_activity_print_jscript;
	}

}
