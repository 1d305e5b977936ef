/*
 * Chooses a printer from the phone's bonded Bluetooth devices whose upper-cased names the given
 * SupportedPrinters accepts. With no match it returns a NOPRINTER device, and with one match it
 * returns that device directly. With several it shows a single-choice dialog and blocks the
 * calling thread in a nested Looper until the user picks or cancels.
 */
package com.selrabex.imjlib.imjprintutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IMJPrinterSelect { 
	
	/**
	 * 当没有打印机时，返回 PrinterType.NOPRINTER 类型的打印机
	 * @param printers 符合条件的打印机名列表
	 */
	public static PrinterDevice getDefaultPrinter(Activity mActivity, 
			final SupportedPrinters printers)
			throws RuntimeException { 
		PrinterDevice printer; 
		
		final List<PrinterDevice> printlist = new ArrayList<>();  
		final PrinterDevice returnPrinter = new PrinterDevice(); 
		try {
			Set<BluetoothDevice> sets = BluetoothUtils.getBondedDevices();
			if (sets != null) {
				for (BluetoothDevice dev : sets) { 
					String addr = dev.getAddress();
					String name = dev.getName();
					if (name == null) continue;
					// Names are upper-cased before matching and are stored that way in the
					// PrinterDevice.
					name = name.toUpperCase(); 
					if (printers.isSupported(name, null)) printlist.add(new PrinterDevice(name, addr));
				}
			}
			if (printlist.size() == 0) { 
				returnPrinter.setType(PrinterType.NOPRINTER);
				return returnPrinter;
			}

			if (printlist.size() == 1) {
				printer = printlist.get(0);
				printer.checkType();
				// This path returns the list entry itself; the dialog path instead copies the
				// choice into returnPrinter.
				return printer;
			}
			
			String[] names = new String[printlist.size()];
			
			for (int i=0; i< printlist.size(); i++) {
				// Each dialog row shows the name and address on two lines, and the index clicked
				// maps straight back to printlist.
				names[i] = printlist.get(i).getName() + "\n" + printlist.get(i).getAddr();
			}
			
			if (Looper.myLooper() == null) {
				// Looper.loop below needs a Looper on the current thread, so one is prepared when
				// the thread has none.
				Looper.prepare();
			}
			
			// the dialog callbacks throw to leave Looper.loop()
			final AlertDialog.Builder selectdlg_builder = new AlertDialog.Builder(mActivity);
			selectdlg_builder.setTitle("选择打印机").setCancelable(true)
			.setOnCancelListener(dialog -> {
                returnPrinter.setType(PrinterType.CANCEL);
                throw new SelectviewException(); 
			})
			.setSingleChoiceItems(names, 0, (dialog, which) -> {
                dialog.dismiss();
                returnPrinter.assign(printlist.get(which));
                returnPrinter.checkType();
                throw new SelectviewException(); 
			})
			.setNegativeButton("取消", (dialog, which) -> {
                returnPrinter.setType(PrinterType.CANCEL);
                dialog.dismiss();
                throw new SelectviewException(); 
			}).show();
			// Blocks here until a callback throws. The catch absorbs that exception, and
			// returnPrinter then holds the chosen printer or the CANCEL type.
			Looper.loop();
		} catch (Exception e) {
			// Any other failure, such as one from the Bluetooth query, is rethrown wrapped in a
			// RuntimeException.
			if (!(e instanceof SelectviewException)) throw new RuntimeException(e);
		}
		return returnPrinter;
	}
	
	/**
	 * Thrown by the dialog callbacks only to unwind Looper.loop; getDefaultPrinter treats it as a
	 * normal exit.
	 */
	public static class SelectviewException extends RuntimeException {
		public static int id;
	}
}
