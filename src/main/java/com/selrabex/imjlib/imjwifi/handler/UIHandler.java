/*
 * Turns W_ status codes, received as Message.what, into calls on an IIMJPrinterCallback.
 * Connection codes become onConnStateChange with a PrinterConnStatus and a short text. Print codes
 * become onPrintProgress with a PrintProgress value. The device and other arguments are always
 * passed as null, so the callback learns only the status.
 */
package com.selrabex.imjlib.imjwifi.handler;

import android.os.Handler;
import android.os.Message;

import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

public class UIHandler extends Handler {

	public static final int W_CONNECTING = 0;
	public static final int W_CONNECTED = 1;
	public static final int W_CONNECTFAIL = 2;
	public static final int W_PRINTING = 3;// 打印中
	public static final int W_PRINTSUCCESS = 4;// 打印完成
	public static final int W_PRINTFAIL = 5;// 打印失败
	public static final int W_DISCONNECTING = 6;// 打印机断开中..
	public static final int W_DISCONNECTSUCCESS = 7;// 断开成功
	public static final int W_DISCONNECTFAIL = 8;// 断开失败

	private final IIMJPrinterCallback m_callback;

	/**
	 * The implicit no-argument Handler constructor binds to the creating thread's looper, so it
	 * must be built on a thread that has one, and callbacks run on that thread.
	 */
	public UIHandler(IIMJPrinterCallback callback) {
		this.m_callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {

		// Without a callback, every message is ignored.
		if (null == this.m_callback) {
			return;
		}

		// These are the codes BaseProtocol posts through sendMessageToUi; any other value falls to
		// default and is ignored.
		switch (msg.what) {

		case W_CONNECTING: {
			this.m_callback.onConnStateChange(null,
					PrinterConnStatus.Connecting, "开始联接");
		}
			break;

		case W_CONNECTED: {
			this.m_callback.onConnStateChange(null,
					PrinterConnStatus.Connected, "完成联接");
		}
			break;

		// Connect failure, disconnect success and disconnect failure all report Disconnected; only
		// the text tells them apart.
		case W_CONNECTFAIL: {
			this.m_callback.onConnStateChange(null,
					PrinterConnStatus.Disconnected, "联接失败");
		}
			break;
		case W_PRINTING: {
			// The three print codes differ only in the PrintProgress value; no page data is
			// passed.
			this.m_callback.onPrintProgress(null, null,
					PrintProgress.PrintPageStart, null);
		}
			break;

		case W_PRINTFAIL: {
			this.m_callback.onPrintProgress(null, null,
					PrintProgress.PrintPageFail, null);
		}
			break;

		case W_PRINTSUCCESS: {
			this.m_callback.onPrintProgress(null, null,
					PrintProgress.PrintPageSuccess, null);
		}
			break;

		case W_DISCONNECTING: {
			this.m_callback.onConnStateChange(null,
					PrinterConnStatus.Disconnecting, "开始断开");
		}
			break;

		case W_DISCONNECTSUCCESS: {
			this.m_callback.onConnStateChange(null,
					PrinterConnStatus.Disconnected, "断开成功");
		}
			break;

		case W_DISCONNECTFAIL: {
			this.m_callback.onConnStateChange(null,
					PrinterConnStatus.Disconnected, "断开失败");
		}
			break;

		default:
			break;
		}
	}
}
