/*
 * The constructor starts a thread that reads the stream one byte at a time and passes each byte to
 * onReadData. When read returns -1 or throws IOException, the thread calls onReadEnd once and
 * stops. Subclasses share the receive buffer, offset and error-timeout fields.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJLog;

import java.io.IOException;
import java.io.InputStream;

public abstract class SocketReader {
	public static final IMJLog Log = IMJLog.getLog("SocketReader");

	protected static final int MAX_PACKAGE_SIZE = 512;
	protected static final int BUFFER_SIZE = 512;
	public static final int REV_BUFFER_SIZE = 512;
	protected final InputStream mInputStream;
	protected volatile byte[] mRevDataBuffer = null;
	protected volatile int mRevDataBufferOffset = 0;
	
	/**
	 * Starting below any real time reading keeps the first byte out of the error window.
	 */
	protected volatile long mErrorTimeout = -100;
	

	protected abstract void onReadData(byte data);

	protected abstract void onReadEnd();

	public SocketReader(InputStream inputStream) {
		// Without an explicit priority the reader thread runs at priority 8.
		this(inputStream, 8);
	}

	public SocketReader(InputStream inputStream, int priority) {
		mInputStream = inputStream;
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					int n;
					while ((n = mInputStream.read()) >= 0) {
						byte b = (byte) n;
						onReadData(b);
					}

					Clog.v("打印机读取：" + " -1-打印机失联，结束线程");
				} catch (IOException ioe) {
					Clog.v("打印机读取: " + ioe.getMessage() + ",结束线程");
				}
				// Runs on the reader thread after either way of ending, so every subclass learns
				// that the link is gone.
				onReadEnd();
			}
		};

		thread.setPriority(priority);
		thread.start();
	}
}
