/*
 * Decides from a product name whether a device is a supported printer and which PrinterType it is,
 * by matching substrings against printer model strings. Each instance holds a list read from the
 * imjconfig.ini asset and falls back to a built-in list; the static helpers match fixed names
 * only.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.content.Context;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjprintsdk.utils.AssetsReader;

import java.util.List;

/***
 * <p>
 * 支持的打印機 <br>
 * </p>
 */
public class SupportedPrinters {
	private String[] printerList;

	/**
	 * 
	 * Constructs a new instance.
	 *
	 * @param context
	 */
	public SupportedPrinters(Context context) {
		String printers = AssetsReader.getConfig(context, "imjconfig.ini", "SupportedPrinters", "");
		if (printers.isEmpty()) {
			printers = AssetsReader.getConfig(context, "imjconfig.ini", "SupportedPrinters", "");
		}
		// The configured value is split on commas with no trimming, so entries must not contain
		// spaces; an empty value gives an empty list.
		printerList = printers.isEmpty() ? new String[0] : printers.split(",");
	}

	/**
	 * 
	 * <code>isPrinter.</code><br>
	 * 
	 *
	 * @param type
	 *            打印機類型
	 * @return true 打印機 false 不是打印機
	 */
	public static boolean isPrinter(PrinterType type)
	{
		// Depends on enum declaration order: every PrinterType declared before NOPRINTER counts as
		// a printer, and null does not.
		return null != type && type.ordinal() < PrinterType.NOPRINTER.ordinal();
	}

	/**
	 * 提供supportList用於有特殊的打印機, 一般傳null即可<br>
	 * 
	 * @param productName
	 * @param supportList
	 * @return
	 */
	public boolean isSupported(String productName, List<String> supportList)
	{
		if (IMJString.isEmpty(productName)) {
			return false;
		}
		// Only the product name is uppercased; entries in supportList and printerList are used as
		// given, so they must be uppercase to match, as in "kp50-x" becoming "KP50-X" and
		// containing "KP50".
		productName = productName.toUpperCase();
		if (null != supportList) {
			for (String printer : supportList) {
				if (productName.contains(printer)) {
					return true;
				}
			}
		}
		// An empty list is replaced once by the built-in list and kept, so later calls reuse it.
		if (null == printerList || printerList.length == 0) {
			printerList = "T10,KP50,D10,D20,D30,D60,T20,600C,700C,800C,900C,600B".split(",");
		}
		for (String printer : printerList) {
			if (productName.contains(printer)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <code>isT10Printer.</code><br>
	 * 是否T10/D20打印機
	 *
	 * @param productName
	 * @param mac
	 * @return
	 */
	public static boolean isT10Printer(String productName, String mac) {
		return productName.contains("T10") || productName.contains("D20");
	}

	/**
	 * <code>getPrinterType.</code><br>
	 * 
	 *
	 * @param productName
	 * @param mac
	 * @return
	 */
	public static PrinterType getPrinterType(String productName, String mac)
	{
		if (IMJString.isEmpty(productName)) {
			return PrinterType.NOPRINTER;
		}
		// The checks run in order, so "D20" maps to T10 before any T20 check; "D30 PRO" gives T20,
		// a name starting with lowercase "i5" gives T20, and anything else gives UNKNOWN.
		if (productName.contains("T10") || productName.contains("D20")) {
			return PrinterType.T10;
		}
		if (productName.contains("T20") || productName.contains("600C") || productName.contains("800C") || productName.contains("D30")) {
			return PrinterType.T20;
		}
		if (productName.startsWith("i5")) {
			return PrinterType.T20;
		}
		return PrinterType.UNKNOWN;
	}

	/**
	 * <code>isBLEPrinter.</code><br>
	 * 
	 *
	 * @param productName
	 *            產品名稱
	 * @return true 名稱以 ID0 開頭
	 */
	public static boolean isBLEPrinter(String productName)
	{
		// Prefix test, case-sensitive.
		return productName.startsWith("ID0");
	}

}
