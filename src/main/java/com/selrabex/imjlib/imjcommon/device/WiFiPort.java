/*
 * Connects to a printer over a TCP socket to a given host and port, and offers write and
 * non-blocking read on its streams. open first closes any earlier connection, connects with a 3000
 * ms timeout, then moves the state to 101 on success or 102 on failure and posts each change to
 * the optional Handler. close shuts the streams and the socket and returns the state to 103 unless
 * a failure is being reported.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.os.Handler;
import android.util.Log;

import com.selrabex.imjlib.common.Clog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Objects;

/**
 * <h1>Comments</h1>
 * WiFi port<br>
 */
public class WiFiPort implements BasePrinterPort {
	private static String TAG = "WifiPrinter";
	private String address;
	private int port;
	private Handler mHandler;
	private int mState;
	private Socket mSocket;
	private OutputStream outputStream;
	private InputStream inputStream;

	public WiFiPort(String address, int port, Handler handler) {
		this.address = address;
		this.port = port;
		mHandler = handler;
		mState = 103;
	}

	/**
	 * 
	 * <code>open.</code><br>
	 * 
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#open()
	 */
	@Override
	public boolean open()
	{
		Clog.I(TAG, "open do_connect to: " + address);

		if (mState != 103) {
			close();
		}

		// Building an InetSocketAddress from a host name tries to resolve it here; an unresolved
		// address makes connect throw an IOException, which the catches below handle.
		InetSocketAddress remoteAddr = new InetSocketAddress(address, port);
		boolean flag = false;
		try {
			mSocket = new Socket();
			// The 3000 ms read timeout bounds how long a blocking read on inputStream waits;
			// connect has its own 3000 ms limit.
			mSocket.setSoTimeout(3000);
			mSocket.connect(remoteAddr, 3000);
			outputStream = mSocket.getOutputStream();
			inputStream = mSocket.getInputStream();
			// flag becomes true only after the connection and both streams succeed; any exception
			// leaves it false.
			flag = true;
		} catch (SocketException e) {
			Log.i(TAG, "SocketException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i(TAG, "IOException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			e.printStackTrace();
		}
		// 102 is set before close, so close keeps it rather than resetting to 103.
		if (!flag) {
			setState(102);
			close();
		} else {
			setState(101);
		}
		return flag;
	}

	/**
	 * 
	 * <code>close.</code><br>
	 * 
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#close()
	 */
	@Override
	public void close()
	{
		try {
			// Each resource is closed in turn inside one try, and the fields are cleared
			// afterwards whether or not a close threw.
			if (null != outputStream) {
				outputStream.close();
			}
			if (null != inputStream) {
				inputStream.close();
			}
			if (null != mSocket) {
				mSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		outputStream = null;
		inputStream = null;
		mSocket = null;
		if (mState != 102) {
			setState(103);
		}
	}

	/**
	 * 
	 * <code>open.</code><br>
	 * 
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#open(java.lang.String,
	 *      int)
	 */
	@Override
	public boolean open(String deviceIP, int devicePort) {
		return false;
	}

	/**
	 * 
	 * <code>write.</code><br>
	 * 
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#write(byte[])
	 */
	@Override
	public int write(byte[] srcData)
	{
		try {
			if (null == outputStream) {
				// Returns -3 before open succeeds, -1 on an IOException, -2 on any other
				// exception, and otherwise the number of bytes passed in.
				return -3;
			}
			outputStream.write(srcData);
			outputStream.flush();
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
	public int read(byte[] bytes, int timeout) {
		return 0;
	}

	/**
	 * 
	 * <code>read.</code><br>
	 * 
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#read(byte[])
	 */
	@Override
	public int read(byte[] buffer)
	{
		Objects.requireNonNull(buffer, "buffer is null!");
		try {
			int length = -1;
			if (null != inputStream) {
				// available() is checked first so the read does not wait: it returns 0 when
				// nothing is pending, -1 without a stream or on error, and otherwise the bytes
				// read.
				length = inputStream.available();
				if (length > 0) {
					length = inputStream.read(buffer);
				}
			}
			return length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Set the current state of the socket connection
	 * 
	 * @param state
	 *            An integer defining the current connection state
	 */
	private synchronized void setState(int state)
	{
		Clog.I(TAG, "setState() " + mState + " -> " + state);
		if (mState != state) {
			mState = state;
			if (mHandler != null) {
				mHandler.obtainMessage(state).sendToTarget();
			}
		}
	}

	/**
	 * Sends urgent data to probe the peer; returns true if that fails.
	 */
	public boolean isServerClose() {
		try {
			// One byte of urgent data probes the link; with no socket, the NullPointerException is
			// caught as well, so a port that was never opened reports true.
			mSocket.sendUrgentData(0xFF);
			return false;
		} catch (Exception e) {
			return true;
		}
	}


	@Override
	public boolean connected() {
		// After close the field is null, so a closed port counts as not connected.
		return (null != mSocket && mSocket.isConnected());
	}

}
