package com.selrabex.sjusb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached USB devices that are serial adapters: the common USB-serial chips by vendor
 * id (FTDI, Silicon Labs CP210x, WCH CH34x, Prolific PL2303) and any device with a CDC (ACM)
 * or printer-class interface.
 */
public class UsbSerialProber {
	private static final int[] VENDORS = {0x0403, 0x10C4, 0x1A86, 0x067B};
	private static final String[] CHIPS = {"FTDI", "CP21xx", "CH34x", "PL2303"};

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber();
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> drivers = new ArrayList<>();
		if (usbManager == null)
			return drivers;
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			String chip = null;
			for (int i = 0; i < VENDORS.length; i++)
				if (device.getVendorId() == VENDORS[i])
					chip = CHIPS[i];
			if (chip == null)
				for (int i = 0; i < device.getInterfaceCount(); i++) {
					int cls = device.getInterface(i).getInterfaceClass();
					if (cls == UsbConstants.USB_CLASS_CDC_DATA || cls == UsbConstants.USB_CLASS_COMM)
						chip = "CDC";
					else if (cls == UsbConstants.USB_CLASS_PRINTER)
						chip = "Printer";
				}
			if (chip != null)
				drivers.add(new UsbSerialDriver(device, chip));
		}
		return drivers;
	}
}
