/*
 * Declares the listener through which a printer client reports Bluetooth discovery and pairing,
 * adapter and connection changes, printer status and parameter updates, print progress and printer
 * replies. Each method carries one kind of event, with an untyped param argument for
 * event-specific data. IMJSimpleCallback and IMJTestStatusCallback implement it with empty bodies
 * for the events a subclass may ignore.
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
 * 打印机callback接口，接收打印机的状态
 */
public interface IIMJPrinterCallback {
    void onDeviceDiscovery(IIMJApiMachine.GeneralProgress status, Object param);  //设备被发现时的回调
    void onBondProgress(PrinterDevice device, IIMJApiMachine.GeneralProgress status); //设备配对时的回调
    void onPrinterDiscovery(PrinterDevice device);  //发现打印机时的回调
    void onPrinterStateChange(PrinterDevice device, PrinterStatus status, Object param); //打印机状态变化
    void onConnStateChange(PrinterDevice device, PrinterConnStatus status, Object param); //打印机连接状态变化
    void onAdapterProgress(AdapterStatus status, Object param);  //适配器状态变化

    void onPrinterParamChanged(PrinterDevice device, PrinterParam oldParam, PrinterParam newParam); //当打印机的配置参数有变化时
    void onSetParamProgress(PrinterDevice device, IIMJApiMachine.GeneralProgress progress); //返回配置过程
    void onPrintProgress(PrinterDevice device, Bitmap bitmap, PrintProgress progress, Object param); //打印过程的回调
    void onPrinterRespond(PrinterDevice device, PrinterRespond cmd, Object param); //打印机返回的数据回调
}
