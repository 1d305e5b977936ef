/*
 * Drives a printer over Android USB host mode: open checks the device, and connect needs USB
 * permission, picks bulk endpoints on interface 0, opens the device and claims that interface.
 * write and read then use bulk transfers with a 3000 ms timeout on the chosen endpoints. States
 * follow the other ports: 103 when idle, 101 after a successful connect, 102 after a failure, with
 * each change posted to the optional Handler. close releases the interface and the connection but
 * keeps the device, so open can be called again.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.selrabex.imjlib.common.Clog;

/***
 * <h1>Comments</h1>
 * USBport<br>
 */
public class USBPort implements BasePrinterPort {

	private final static String TAG = "USBPort";
	private Handler mHandler;
	private int mState;
	private UsbDevice mUsbDevice;
	private UsbManager mUsbManager;
	/**
	 * Set during connect, and true only for vendor ID 1659 with product ID 8965; it is public so
	 * callers can read it after open.
	 */
	public boolean isOldUSB;
	private UsbInterface usbInterface;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;
	private UsbDeviceConnection connection;

	/**
	 * 
	 * Constructs a new instance.
	 *
	 * @param context
	 * @param device
	 * @param handler
	 */
	public USBPort(Context context, UsbDevice device, Handler handler) {
		super();
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.mUsbDevice = device;
		this.mHandler = handler;
		this.mState = 103;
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
		Clog.d("USBPrinter", "do_connect to: " + mUsbDevice.getDeviceName());

		// Any state other than idle, an earlier failure included, first releases the previous
		// connection before a new attempt.
		if (mState != 103) {
			close();
		}

		boolean rs = false;
		if (isUsbPrinter(mUsbDevice)) {
			rs = connect();
		} else {
			setState(102);
		}
		return rs;
	}

	private boolean connect() {

		boolean flag = false; // has err
		// Permission must already be granted; this method does not request it and only marks the
		// attempt as failed.
		if (!mUsbManager.hasPermission(mUsbDevice)) {
			flag = true;
		} else {
			int vendorId = mUsbDevice.getVendorId();
			isOldUSB = (1659 == vendorId && 8965 == mUsbDevice.getProductId());
			try {
				usbInterface = mUsbDevice.getInterface(0);
				// Scans every endpoint of interface 0 and keeps only bulk ones; when several share
				// a direction, the last one found is used.
				for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
					UsbEndpoint ep = usbInterface.getEndpoint(i);
					if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
							this.outEndpoint = ep;
						} else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
							this.inEndpoint = ep;
						}
					}
				}
				connection = mUsbManager.openDevice(mUsbDevice);
				if (null == connection) {
					flag = true;
				} else if (!connection.claimInterface(usbInterface, true)) {
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = true;
			}
		}
		if (flag) {// err
			// The state is set to 102 before close, and close does not reset 102 to 103, so the
			// failure stays visible.
			setState(102);
			close();
		} else {
			setState(101);
		}
		return !flag;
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
		Clog.I(TAG, "close()");
		try {
			if (null != connection) {
				connection.releaseInterface(usbInterface);
				connection.close();
				connection = null;
			}
			// A failed connect stays reported as 102 until the next successful open, because close
			// never overwrites it.
			if (mState != 102) {
				setState(103);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#write(byte[])
	 */
	@Override
	public int write(byte[] srcData)
	{
		try {
			if (null == connection) {
				return -1;
			}
			// Sends the whole buffer in one transfer and waits up to 3000 ms; a negative result, a
			// missing connection or an exception gives -1, and otherwise the input length is
			// returned.
			int ret = connection.bulkTransfer(outEndpoint, srcData, srcData.length, 3000);
			if (ret < 0) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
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
	 * @see com.selrabex.imjlib.imjcommon.device.BasePrinterPort#read(byte[])
	 */
	@Override
	public int read(byte[] buf)
	{
		int read = -1;
		if (null != connection) {
			// Waits up to 3000 ms for data on the bulk IN endpoint and returns the byte count or a
			// negative value; without a connection it returns -1.
			read = connection.bulkTransfer(inEndpoint, buf, buf.length, 3000);
			Clog.w("USBPrinter", "read length:" + read);
		}
		return read;
	}

	public static boolean isUsbPrinter(UsbDevice device)
	{
		int vid = device.getVendorId();
		int pid = device.getProductId();
		Clog.I("USBPort", "device name: " + device.getDeviceName());
		Clog.I("USBPort", "-----------------------------------vid:" + vid + "---------------------------------- pid:" + pid);
		return true;
	}

	/**
	 * Set the current state of the USB connection
	 * 
	 * @param state
	 *            An integer defining the current connection state
	 */
	private synchronized void setState(int state)
	{
		Clog.I(TAG, "setState() " + mState + " -> " + state);
		// A message is posted only when the state actually changes, so repeated failures notify
		// once.
		if (mState != state) {
			mState = state;
			if (mHandler != null) {
				mHandler.obtainMessage(state).sendToTarget();
			}
		}
	}
	
	@Override
	public boolean connected() {
		return false;
	}

}
