package com.selrabex.imjlib.imjcommon.device;

/**
 * A printer connection (Bluetooth, WiFi, USB or serial) as PrinterInstance uses it. open() and
 * open(name, port) return true once connected; write returns the bytes written or a negative
 * error; read returns the bytes read or -1.
 */
public interface BasePrinterPort {
	boolean open();

	boolean open(String deviceName, int port);

	void close();

	int write(byte[] buffer);

	int read(byte[] buffer);

	int read(byte[] buffer, int timeout);

	boolean connected();
}
