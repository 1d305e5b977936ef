/*
 * Adapter for IIMJPrinterCallback that gives empty bodies to the discovery, pairing, adapter and
 * parameter events. It leaves four methods abstract: printer state, connection state, print
 * progress and printer replies. A subclass therefore handles only status and printing, and the
 * other six events are silently dropped.
 */
package com.selrabex.imjlib.imjprintutils;

import android.graphics.Bitmap;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;

/**
 * 实现 IIMJPrinterCallback接口的简单实现，
 * 仅判断打印机的状态，和执行打印过程的回调
 *
 */
public abstract class IMJSimpleCallback implements IIMJPrinterCallback {
	/**
	 * Events with an empty body are received and ignored; override one to react to it.
	 */
	@Override
	public void onDeviceDiscovery(IIMJApiMachine.GeneralProgress status, Object param) {}

	@Override
	public void onBondProgress(PrinterDevice device, IIMJApiMachine.GeneralProgress status) {}

	@Override
	public void onPrinterDiscovery(PrinterDevice device) {}

	/**
	 * Redeclared abstract so the compiler forces every concrete subclass to handle these four
	 * events.
	 */
	@Override
	public abstract void onPrinterStateChange(PrinterDevice device, PrinterStatus status, Object param);

	@Override
	public abstract void onConnStateChange(PrinterDevice device, PrinterConnStatus status, Object param);

	@Override
	public void onAdapterProgress(AdapterStatus status, Object param) {}

	@Override
	public void onPrinterParamChanged(PrinterDevice device, PrinterParam oldParam, PrinterParam newParam) {}

	@Override
	public void onSetParamProgress(PrinterDevice device, IIMJApiMachine.GeneralProgress progress) {}

	@Override
	public abstract void onPrintProgress(PrinterDevice device, Bitmap bitmap, PrintProgress progress, Object param);

	@Override
	public abstract void onPrinterRespond(PrinterDevice device, PrinterRespond cmd, Object param);
}
