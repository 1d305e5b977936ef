/*
 * Base for printer protocols that runs requests one at a time on its own looper thread, started in
 * the constructor, and reports progress as UIHandler W_ codes to mUIHandler. Callers post
 * HANDLER_CONNECT, HANDLER_PRINT or HANDLER_DISCONNECT through sendMessage. Connecting runs on a
 * separate ConnectThread, while printing and disconnecting wait on PRINTLOCK for it to signal. The
 * mState bits decide each step and are only read in this class; subclasses supply print,
 * checkPrinterState and byteToString.
 */
package com.selrabex.imjlib.imjwifi.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjwifi.communication.BaseCommunication;
import com.selrabex.imjlib.imjwifi.communication.BlueToothCommunication;
import com.selrabex.imjlib.imjwifi.communication.WifiCommunication;
import com.selrabex.imjlib.imjwifi.handler.UIHandler;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;

public abstract class BaseProtocol implements IProtocol, Runnable {
	protected Context mContext;
	protected Handler mThreadHandler;
	protected PrinterDevice mDevice;
	protected IProtocol.ConnectType mConnectType;
	protected Bundle mPrinterParam;
	protected UIHandler mUIHandler;
	/**
	 * Set when a connect request is taken and cleared by connectCallBack; while set, printBitmap
	 * does not start a second ConnectThread, and disconnect waits first.
	 */
	protected boolean isCallConnect;
	protected BaseCommunication mBaseCommunication;
	// 当前是否处于非连接状态，默认不连接
	public int mState = STATE_DISCONNECT;

    public BaseProtocol(Context context, ConnectType connectType,
						PrinterDevice pdev) {
		// NORM_PRIORITY is 5, so the request thread runs at priority 8, as ConnectThread does.
		Thread mThread = new Thread(this);
		mThread.setPriority(Thread.NORM_PRIORITY + 3);
		mThread.start();
		this.mContext = context;
		this.mDevice = pdev;
        mConnectType = connectType;
		// WIFI selects WifiCommunication; every other value, null included, selects the Bluetooth
		// one.
		this.mBaseCommunication = connectType == ConnectType.WIFI ? new WifiCommunication(this)
				: new BlueToothCommunication(this);
	}

	@Override
    public void sendMessage(int what, Object obj) {
		// Blocks the caller until run has created mThreadHandler; the second check under the lock
		// covers a handler created between the two checks.
		if (mThreadHandler == null) {
			synchronized (PRINTLOCK) {
				if (mThreadHandler == null) {
					PRINTLOCK.waitEvent();
				}
			}
		}
		Message.obtain(mThreadHandler, what, obj).sendToTarget();
	}

    @Override
	public void abortConnect() {
		mBaseCommunication.disconnect();
	}

	public void setPrinterParam(Bundle param) {
		this.mPrinterParam = param;
	}

    @Override
	public void quit() {
		if (mBaseCommunication != null) {
			mBaseCommunication.disconnect();
		}
		// Clearing mBaseCommunication under PRINTLOCK makes later connect, print and disconnect
		// steps skip their writes, and notifyAll wakes every thread waiting on the lock.
		synchronized (PRINTLOCK) {
			mBaseCommunication = null;
			PRINTLOCK.notifyAll();
		}
		if (mThreadHandler != null) {
			// Ends Looper.loop in run; requests still queued are discarded.
			mThreadHandler.getLooper().quit();
		}
	}

    public void setMessageHandler(UIHandler messageHandler) {
		this.mUIHandler = messageHandler;
	}

    @Override
	public void run() {
		// Looper.prepare must precede new ThreadHandler, because the no-argument Handler
		// constructor binds to the current thread's looper; handlerMessage therefore runs on this
		// thread, one message at a time.
		Looper.prepare();
		synchronized (PRINTLOCK) {
			mThreadHandler = new ThreadHandler();
			PRINTLOCK.notify();
		}
		Looper.loop();
	}

	private void connect() {
		new ConnectThread().start();
	}

	/**
	 * 断开连接
	 */
	private void disconnect() {
		synchronized (PRINTLOCK) {
			// A disconnect arriving while a connect is pending waits for ConnectThread's signal,
			// so it acts on the outcome of that attempt.
			if (checkIncludeState(STATE_DISCONNECT) && isCallConnect) {
				PRINTLOCK.waitEvent();
			}
			if (checkIncludeState(STATE_CONNECT) && mBaseCommunication != null) {
				sendMessageToUi(UIHandler.W_DISCONNECTING);
				mBaseCommunication.disconnect();
			}
		}
	}

	// 打印处理
	private void printBitmap(Bitmap bitmap) {
		synchronized (PRINTLOCK) {
			// When not connected, this starts a connection unless one is already pending, then
			// waits for ConnectThread to signal.
			if (checkIncludeState(STATE_DISCONNECT)) {
				if (!isCallConnect) {
					connect();
				}
				PRINTLOCK.waitEvent();
			}
			if (checkIncludeState(STATE_CONNECT) && mBaseCommunication != null && checkPrinterState()) {

                // PRINT_COPIES defaults to 1; a count of 0 or below prints nothing and posts no
                // message.
                int copies;
				if(null != this.mPrinterParam){
					copies = this.mPrinterParam.getInt("PRINT_COPIES", 1);
				}
				else{
					copies = 1;
				}

				for(int i = 0; i < copies; i++){
					this.sendMessageToUi(UIHandler.W_PRINTING);
					print(bitmap);
					// A failed write has disconnected and posted W_PRINTFAIL.
					if (!checkIncludeState(STATE_CONNECT)) {
						break;
					}
					this.sendMessageToUi(UIHandler.W_PRINTSUCCESS);
				}
			} else {
				sendMessageToUi(UIHandler.W_PRINTFAIL);
			}
			// The bitmap is recycled on success and failure alike, so callers must not use it
			// after posting HANDLER_PRINT.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** 请求处理*/
	private void handlerMessage(Message msg) {
		if (msg.what == HANDLER_CONNECT) {
			isCallConnect = true;
			connect();
		} else if (msg.what == HANDLER_DISCONNECT) {
			disconnect();
		} else if (msg.what == HANDLER_PRINT) {
			printBitmap((Bitmap) msg.obj);
		}
	}

    public void sendMessageToUi(int what) {
		sendMessageToUi(what, null);
	}

	public void sendMessageToUi(int what, Object object) {
		// Messages are dropped while no UI handler is set.
		if (mUIHandler != null) {
			Message.obtain(mUIHandler, what, object).sendToTarget();
		}
	}

    // 检测当前状态是否包含指定状态位
    @Override
    public boolean checkIncludeState(int checkState) {
		// Bit test: with mState = STATE_DISCONNECT (4), checking STATE_CONNECT (1) gives 1 & 4 =
		// 0, so the result is false.
		return (checkState & mState) != 0;
	}

	public void connectCallBack() {
		isCallConnect = false;
	}

	// 请求处理Handler
	private class ThreadHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	}

	// 连接打印机线程
	private class ConnectThread extends Thread {

		public ConnectThread() {
			setPriority(Thread.NORM_PRIORITY + 3);
		}

		@Override
		public void run() {
			synchronized (PRINTLOCK) {
                // Connects only when still disconnected and quit has not cleared the
                // communication; notifyEvent then wakes a print or disconnect request waiting on
                // PRINTLOCK.
                if (checkIncludeState(STATE_DISCONNECT) && mBaseCommunication != null) {
					sendMessageToUi(UIHandler.W_CONNECTING);
					mBaseCommunication.connect(mDevice);
					PRINTLOCK.notifyEvent();
				}
			}
		}
	}

}
