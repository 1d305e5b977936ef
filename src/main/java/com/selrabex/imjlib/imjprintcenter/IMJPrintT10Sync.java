package com.selrabex.imjlib.imjprintcenter;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.imjprintapi.BitmapPackage;
import com.selrabex.imjlib.imjprintapi.BitmapPackageT10;
import com.selrabex.imjlib.imjprintapi.Command;
import com.selrabex.imjlib.imjprintapi.PackageBuffer;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;

import java.util.Arrays;

/**
 * Prints one bitmap as a single T10 page over the open PrinterInstance connection: the page is
 * built by BitmapPackageT10 with the default printer parameters and sent buffer by buffer.
 */
public class IMJPrintT10Sync {

	/**
	 * param may be the print Bundle (PRINT_DENSITY, PRINT_DIRECTION, ...). Returns false without
	 * a bitmap or an open connection, or when a buffer cannot be sent.
	 */
	public boolean doPrint(Bitmap bitmap, Object param) {
		PrinterInstance printer = PrinterInstance.getInstance();
		if (bitmap == null || printer == null)
			return false;
		BitmapPackage pk = new BitmapPackageT10(Command.Default_PrinterParam);
		if (!pk.print(bitmap, param instanceof Bundle ? (Bundle) param : null, 1, 1))
			return false;
		for (PackageBuffer pb = pk.getHead(); pb != null; pb = pk.getNext(pb)) {
			if (printer.sendBytesData(Arrays.copyOf(pb.mBuffer, pb.length())) < 0)
				return false;
		}
		return true;
	}
}
