package com.selrabex.sjusb.driver;

import android.hardware.usb.UsbDevice;

/**
 * One port of a USB serial adapter. getSerial is the device's serial number, or its device name
 * (/dev/bus/usb/...) when the serial cannot be read (no permission or none set).
 */
public class UsbSerialPort {
	private final UsbDevice mDevice;
	private final int mPortNumber;

	UsbSerialPort(UsbDevice device, int portNumber) {
		mDevice = device;
		mPortNumber = portNumber;
	}

	public UsbDevice getDevice() {
		return mDevice;
	}

	public int getPortNumber() {
		return mPortNumber;
	}

	public String getSerial() {
		String serial = null;
		try {
			serial = mDevice.getSerialNumber();
		} catch (SecurityException e) {
			// 无权限时用设备名
		}
		return serial == null || serial.isEmpty() ? mDevice.getDeviceName() : serial;
	}
}
