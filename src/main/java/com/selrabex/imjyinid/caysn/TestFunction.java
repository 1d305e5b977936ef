/*
 * Prints one of two sample ticket images from the app's assets to a printer reached through a JNA
 * handle, then shows the printer's result as a UI message. Each sample method loads its image,
 * scales it to a fixed 560-dot width, and sends a three-byte command, the raster image and a
 * second three-byte command, in that order. It then calls Test_Pos_QueryPrintResult. The ctx field
 * must be set before any method runs, because asset loading and the messages both use it.
 */
package com.selrabex.imjyinid.caysn;

import android.app.Activity;
import android.graphics.Bitmap;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

public class TestFunction {
	public Activity ctx = null;

	void Test_Label_SampleTicket_58MM_1(  Pointer handle) {

		Bitmap image = TestUtils.getImageFromAssetsFile(ctx, "RasterImage/1.jpg");
		// A missing or zero-sized bitmap ends the test with no message; the width check also keeps
		// the ratio below from becoming infinite or NaN.
		if(image == null || image.getWidth() == 0 || image.getHeight() == 0) return ;
		int nPrintWidth = 560;//An integer multiple of 8
		// Keeps the aspect ratio and truncates toward zero: a 1000x1500 image gives 560*1.5 = 840,
		// and a 1000x333 image gives 186.48, so 186.
		int nPrintHeight = (int) ((double)nPrintWidth * ((double)image.getHeight() / image.getWidth()));

		byte[] cmd_feed2line = { 0x1A, 0x0C, (byte) 0xFF };
		byte[] cmd_cutpaper = { 0x1A, 0x0C, 0x00 };
		AutoReplyPrint.INSTANCE.CP_Port_Write(handle, cmd_feed2line, cmd_feed2line.length, 10000);
		AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(handle, nPrintWidth, nPrintHeight, image, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Port_Write(handle, cmd_cutpaper, cmd_cutpaper.length, 10000);
		this.Test_Pos_QueryPrintResult(handle);
	}

	void Test_Label_SampleTicket_58MM_2(  Pointer handle) {

		Bitmap image = TestUtils.getImageFromAssetsFile(ctx, "RasterImage/2.jpg");
		if(image == null || image.getWidth() == 0 || image.getHeight() == 0) return ;
		int nPrintWidth = 560;//An integer multiple of 8
		int nPrintHeight = (int) ((double)nPrintWidth * ((double)image.getHeight() / image.getWidth()));

		byte[] cmd_feed2line = { 0x1A, 0x0C, (byte) 0xFF };
		byte[] cmd_cutpaper = { 0x1A, 0x0C, 0x00 };
		AutoReplyPrint.INSTANCE.CP_Port_Write(handle, cmd_feed2line, cmd_feed2line.length, 10000);
		// Differs from the first sample only in the asset and in the argument after the bitmap,
		// which is 2 here instead of 1.
		AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(handle, nPrintWidth, nPrintHeight, image, 2, 0);
		AutoReplyPrint.INSTANCE.CP_Port_Write(handle, cmd_cutpaper, cmd_cutpaper.length, 10000);
		this.Test_Pos_QueryPrintResult(handle);
	}

	void Test_Pos_QueryPrintResult(   Pointer handle) {		
		// The query runs after the last write, so its result covers the whole ticket; a false
		// return is shown as a failure.
		boolean bRet = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(handle, 30000);
		if(!bRet) {
			TestUtils.showMessageOnUiThread(ctx, "Print failed");
		}else {
			TestUtils.showMessageOnUiThread(ctx, "Print Success");
		}
	}

	private static int  nPageID = 1;
	
	/**
	 * Each entry spells the name of one of the two sample methods exactly.
	 */
	public static  String [] testFunctionOrderedList =
	{		
		"Test_Label_SampleTicket_58MM_1",
		"Test_Label_SampleTicket_58MM_2",
	};	
}
