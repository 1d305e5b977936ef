package com.selrabex.sjusb.driver;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A USB serial adapter: the device, its chip family and its ports (these adapters have one).
 * toString names it as "chip(vendor:product)".
 */
public class UsbSerialDriver {
	private final UsbDevice mDevice;
	private final String mChip;
	private final List<UsbSerialPort> mPorts = new ArrayList<>();

	UsbSerialDriver(UsbDevice device, String chip) {
		mDevice = device;
		mChip = chip;
		mPorts.add(new UsbSerialPort(device, 0));
	}

	public UsbDevice getDevice() {
		return mDevice;
	}

	public List<UsbSerialPort> getPorts() {
		return mPorts;
	}

	@Override
	public String toString() {
		return String.format("%s(%04X:%04X)", mChip, mDevice.getVendorId(), mDevice.getProductId());
	}
}
