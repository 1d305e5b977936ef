/*
 * Opens a serial device through the native serial_port library and presents it as a
 * BasePrinterPort, with byte streams over the file descriptor the native open returns. The
 * constructor only checks access, running su to chown and chmod the device node when it cannot
 * read or write it; open must then succeed before write or read do anything. Every state change is
 * logged and posted to the optional Handler: 103 at start and after close, 101 after a successful
 * open, 102 after a failure.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.os.Handler;
import android.util.Log;

import com.selrabex.imjlib.common.Clog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * <h1>Comments</h1>
 * 串口<br>
 */
public class SerialPort implements BasePrinterPort {

	private static String TAG = "SerialPort";

	private File comDevice;
	private int comBaudrate;
	private int comFlags;

	private int mState;
	private Handler mHandler;

	// Loads the native 'serial_port' library when the class is loaded.
	static {
		System.loadLibrary("serial_port");
	}

	private FileOutputStream mFileOutputStream;
	private FileInputStream mFileInputStream;

	/**
	 * 
	 * Constructs a new instance.
	 * 
	 * @param device
	 * @param baudrate
	 * @param flags
	 * @param handler
	 */
	public SerialPort(File device, int baudrate, int flags, Handler handler)
	{
		this.comDevice = device;
		this.comBaudrate = baudrate;
		this.comFlags = flags;
		this.mHandler = handler;
		// Starts in 103, the same value close sets.
		mState = 103;

		/*
		 * Check access permission
		 */
		if (!device.canRead() || !device.canWrite()) {
			try {
				/*
				 * Missing read/write permission, trying to chmod the file
				 */
				Process su;
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chown " + android.os.Process.myUid() + " " + device.getAbsolutePath() + "\n"
						+ "chmod 660 " + device.getAbsolutePath() + "\n" + "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				// Success needs su to exit with 0 and the device to be readable and writable
				// afterwards; any other outcome is turned into an exception, so the catch below
				// handles every failure the same way.
				if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
					throw new SecurityException();
				}
			} catch (Exception e) {
				// With comDevice cleared, every later open returns false at once without calling
				// the native method.
				this.comDevice = null;
				setState(102);
			}
		}
	}

	// JNI
	private static native FileDescriptor open(String path, int baudrate, int flags);

	public native void close1();

	@Override
	public boolean open()
	{
		Log.i(TAG, "open....");
		FileDescriptor mFd = null;
		try {
			if (null == comDevice) {
				return false;
			}
			// Calls the static native overload with path, baud rate and flags; an exception here
			// is logged and leaves mFd null, which the check below treats as a failure.
			mFd = open(comDevice.getAbsolutePath(), comBaudrate, comFlags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mFd == null) {
			Clog.e(TAG, "native open returns null");
			setState(102);
			return false;
		}
		// Both streams wrap the same descriptor, so reads and writes go to one open device.
		mFileInputStream = new FileInputStream(mFd);
		mFileOutputStream = new FileOutputStream(mFd);

		setState(101);
		return true;
	}

	@Override
	public void close()
	{
		Clog.I(TAG, "close()");
		close1();
		// Because comDevice is cleared here, calling open again on this object returns false; a
		// failure state 102 is kept so listeners still see it, and any other state goes back to
		// 103.
		comDevice = null;
		mFileInputStream = null;
		mFileOutputStream = null;
		if (mState != 102) {
			setState(103);
		}
	}

	@Override
	public boolean connected() {
		return true;
	}

	/**
	 * 
	 * <code>open.</code><br>
	 * 
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#open(java.lang.String, int)
	 */
	@Override
	public boolean open(String deviceIP, int devicePort) {
		return false;
	}

	/**
	 * 
	 * <code>write.</code><br>
	 * 
	 * @param srcData
	 * @return
	 */
	@Override
	public int write(byte[] srcData)
	{
		try {
			if (null == mFileOutputStream) {
				// Returns -3 when open has not succeeded, -1 on an IOException, -2 on any other
				// exception, and otherwise the input length; flush pushes the bytes out before
				// returning.
				return -3;
			}
			mFileOutputStream.write(srcData);
			mFileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		return srcData.length;
	}

	@Override
	public int read(byte[] buffer, int timeout) {
		return 0;
	}

	/**
	 * 
	 * <code>read.</code><br>
	 * 
	 * @param buffer
	 *            .
	 * @return
	 */
	@Override
	public int read(byte[] buffer)
	{
		Objects.requireNonNull(buffer, "buffer is null!");
		try {
			int length = -1;
			if (null != mFileInputStream) {
				// available() is checked first so the call does not block: it returns 0 when no
				// bytes are pending, -1 when there is no stream, and otherwise the number of bytes
				// read.
				length = mFileInputStream.available();
				if (length > 0) {
					length = mFileInputStream.read(buffer);
				}
			}
			Log.w(TAG, "read length:" + length);
			return length;
		} catch (IOException e) {
			Clog.I(TAG, "read error");
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Sets the current connection state and notifies the handler.
	 *
	 * @param state
	 */
	private synchronized void setState(int state)
	{
		Clog.I(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		// Unlike USBPort and WiFiPort, a message is posted even when the state does not change.
		if (mHandler != null) {
			mHandler.obtainMessage(mState).sendToTarget();
		}
	}

}
