/*
 * Adapter for IIMJPrinterCallback that leaves only onPrinterStateChange abstract and gives the
 * other nine events empty bodies. A subclass receives printer status changes and nothing else
 * unless it overrides more. This differs from IMJSimpleCallback, which also requires connection,
 * print progress and reply handlers.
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

public abstract class IMJTestStatusCallback implements IIMJPrinterCallback {
	@Override
	public void onDeviceDiscovery(IIMJApiMachine.GeneralProgress status, Object param) {}

	@Override
	public void onBondProgress(PrinterDevice device, IIMJApiMachine.GeneralProgress status) {}

	@Override
	public void onPrinterDiscovery(PrinterDevice device) {}

	/**
	 * As the only abstract method, this is the one body an anonymous subclass must supply.
	 */
	@Override
	public abstract void onPrinterStateChange(PrinterDevice device, PrinterStatus status, Object param);

	/**
	 * Connection changes are dropped here, whereas IMJSimpleCallback makes them mandatory.
	 */
	@Override
	public void onConnStateChange(PrinterDevice device, PrinterConnStatus status, Object param) {}

	@Override
	public void onAdapterProgress(AdapterStatus status, Object param) {}

	@Override
	public void onPrinterParamChanged(PrinterDevice device, PrinterParam oldParam, PrinterParam newParam) {}

	@Override
	public void onSetParamProgress(PrinterDevice device, IIMJApiMachine.GeneralProgress progress) {}

	@Override
	public void onPrintProgress(PrinterDevice device, Bitmap bitmap, PrintProgress progress, Object param) {}

	@Override
	public void onPrinterRespond(PrinterDevice device, PrinterRespond cmd, Object param) {}
}
