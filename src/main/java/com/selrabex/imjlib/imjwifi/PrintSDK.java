/*
 * Drives label printing through one shared instance. initPrinter builds a T10 or common protocol
 * object for a device address and port, and openPrinter, commitJob and closePrinter send it
 * connect, print and disconnect messages. Between startJob and commitJob, each draw call turns
 * millimetre arguments into pixels at 8 per mm. It then renders content into a temporary bitmap
 * through PrintUtils and pastes it onto one white job canvas. initPrinter must come before the
 * protocol calls, and startJob must come before any drawing.
 */
package com.selrabex.imjlib.imjwifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;
import com.selrabex.imjlib.imjwifi.handler.UIHandler;
import com.selrabex.imjlib.imjwifi.iprint.IPrintSDK;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;
import com.selrabex.imjlib.imjwifi.protocol.BaseProtocol;
import com.selrabex.imjlib.imjwifi.protocol.CommonProtocol;
import com.selrabex.imjlib.imjwifi.protocol.T10Protocol;
import com.selrabex.imjlib.imjwifi.utils.PrintUtils;
import com.google.zxing.BarcodeFormat;

public class PrintSDK implements IPrintSDK {
	
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way in, so every
	 * caller shares protocol, canvas and rotation state.
	 */
	private static PrintSDK mPrintSDK = new PrintSDK();
	private BaseProtocol mProtocol;
	private Context mContext;
	private Bitmap mDrawBitmap;
	private Canvas mCanvas;
	/**
	 * Set by startJob and applied only when commitJob rotates the finished bitmap.
	 */
	private int mRotate;
	

	public static PrintSDK getInstance() {
		return mPrintSDK;
	}

	private PrintSDK() {
	}

	/**
	 * Call only after initPrinter, since mProtocol is used here without a null check.
	 */
	public void setMessageHandler(IIMJPrinterCallback callback){
		UIHandler handler = new UIHandler(callback);
		mProtocol.setMessageHandler(handler);
	}
	
	@Override
	public void initPrinter(Context cContext, String cIPAddress, int iPort,
			IProtocol.ProtocolType cProtocolType, IProtocol.ConnectType cConnectType) {

		// A null or empty address is rejected before any field changes.
		if (cIPAddress == null || cIPAddress.equals("")) {
			throw new RuntimeException("地址不能为空");
		}

		mContext = cContext;

		// Any earlier protocol is quit and dropped before the new one is built, so a repeated
		// initPrinter replaces the connection target.
		clearProtocol();
		// Any type other than T10, including null, gets a CommonProtocol.
		if (cProtocolType == IProtocol.ProtocolType.T10) {
			mProtocol = new T10Protocol(mContext, cConnectType,	new PrinterDevice(cIPAddress, iPort));
		} else {
			mProtocol = new CommonProtocol(mContext, cConnectType,new PrinterDevice(cIPAddress, iPort));
		}

	}

	@Override
	public void openPrinter() {
		
		// Opening does not connect inline; it posts HANDLER_CONNECT for the protocol to handle.
		if (mProtocol == null) {
			
			throw new RuntimeException("请先执行PrintSDK.initPrinter()");
			
		} else if (mProtocol.checkIncludeState(IProtocol.STATE_DISCONNECT)) {

			// connect only when currently disconnected
			mProtocol.sendMessage(IProtocol.HANDLER_CONNECT, null);
		}
		
	}

	

	@Override
	public void startJob(double width, double height,int rotate) {
		
		// The previous job's bitmap is recycled here, and mCanvas is replaced just after, so later
		// drawing never targets the old bitmap.
		if(mDrawBitmap != null){
			if (!mDrawBitmap.isRecycled()) {
				mDrawBitmap.recycle();
			}
			mDrawBitmap = null;
		}
		
		// For example, a 50 by 30 mm label gives a 400 by 240 pixel bitmap; RGB_565 has no alpha
		// channel.
		mDrawBitmap = Bitmap.createBitmap(mm2px(width), mm2px(height), Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mDrawBitmap);
		// The white fill is the label background, since draw calls only paint content.
		mCanvas.drawColor(Color.WHITE);
		
		mRotate = rotate;
	}

	@Override
	public void commitJob() {
		if (mProtocol == null) {
			throw new RuntimeException("请先执行PrintSDK.initPrinter()");
		}		
		// Needs startJob first, since mDrawBitmap is handed to PrintUtils.rotateBitmap with the
		// stored mRotate.
		mProtocol.sendMessage(IProtocol.HANDLER_PRINT, PrintUtils.rotateBitmap(mDrawBitmap, mRotate));
	}

	@Override
	public void closePrinter() {
		// Does nothing before initPrinter; otherwise disconnecting is queued as a message, unlike
		// abortPrinter, which calls abortConnect directly.
		if (mProtocol != null) {
			mProtocol.sendMessage(IProtocol.HANDLER_DISCONNECT, null);
		}
	}

	@Override
	public void abortPrinter() {
		if (mProtocol != null) {
			mProtocol.abortConnect();
		}
	}

	@Override
	public void setPrintParam(Bundle data) {
		
		// Like setMessageHandler, this needs initPrinter first.
		mProtocol.setPrinterParam(data);
	}

	@Override
	public void draw1DBarCode(String barcode, BarcodeFormat qrformat, double x,
			double y, double width, double height, double baseline) {

		// A null barcode draws nothing. The temporary bitmap can be recycled right after
		// drawBitmap, because the canvas copies its pixels into the job bitmap.
		if (barcode != null) {
			
			Bitmap bitmap = PrintUtils.draw1DBarCode(barcode, qrformat,
					mm2px(width), mm2px(height), mm2px(baseline));
			drawBitmap(bitmap, x, y);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void draw2DQRCode(String qrcode, double x, double y, double width,
			double height) {

		if (qrcode != null) {
			Bitmap bitmap = PrintUtils.draw2DQRCode(qrcode, mm2px(width),
					mm2px(height));
			drawBitmap(bitmap, x, y);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

	}

	@Override
	public void drawBitmap(Bitmap bitmap, double x, double y) {
		// The bitmap is drawn at its own pixel size, with only the offset converted from mm.
		mCanvas.drawBitmap(bitmap, mm2px(x), mm2px(y), new Paint());
	}

	@Override
	public void drawBitmap(Bitmap bitmap, double x, double y, double width,
			double height) {
		
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Both corners are converted separately, so x 1.1 and width 2 give left 9 and right
		// ceil(24.8) 25, a 16 pixel wide target into which the whole source is scaled.
		Rect dst = new Rect(mm2px(x), mm2px(y), mm2px(x + width), mm2px(y + height));
		mCanvas.drawBitmap(bitmap,src,dst,new Paint());
	}

	@Override
	public void drawText(String text, double x, double y, double width,
			double height, double fontSize, int align) {
		if (text != null) {
			int drawheight = mm2px(height);
			// A height of 0 stretches the text area to the bitmap bottom: on a 240 pixel job at y
			// 10 mm, that is 240 minus 80, 160 pixels.
			if(height == 0){
				drawheight = mDrawBitmap.getHeight() - mm2px(y);
			}
			Bitmap bitmap = PrintUtils.drawText(text, mm2px(width), drawheight, mm2px(fontSize), align);
			drawBitmap(bitmap, x, y);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
	}

	@Override
	public void drawLine(double x, double y, double width, double height,int linetype) {
		
		// The line is rendered at the given size and pasted at x, y like any other element.
		Bitmap bitmap = PrintUtils.drawLine(mm2px(width),mm2px(height),linetype);
		drawBitmap(bitmap, x, y);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
	}
	
	@Override
	public void rotate(float iRotate) {
		// Rotates the canvas about its centre for later draw calls only, adding to any earlier
		// rotate call; this is separate from the job rotation applied at commit.
		mCanvas.rotate(iRotate,mCanvas.getWidth()/2,mCanvas.getHeight()/2);
	}
	
	/**
	 * Uses 8 pixels per mm, rounded up: 10 mm gives 80, and 0.1 mm gives 1 rather than 0.
	 */
	private int mm2px(double mm){
		return (int) Math.ceil((mm * 8));
	}
	
	private void clearProtocol() {

		// Quits the current protocol, if any, and always leaves the field null.
		if (mProtocol != null) {
			mProtocol.quit();
		}
		mProtocol = null;
	}
	

}
