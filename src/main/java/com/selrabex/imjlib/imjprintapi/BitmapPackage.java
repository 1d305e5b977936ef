package com.selrabex.imjlib.imjprintapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;

/**
 * A BitmapPackage used to handle bitmap data into a buffer.
 * Usage : <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;1. Create a new BitmapPackage by printer dpi
 * and width (full size). <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;2. Call {@link #start} to initial the object. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;3. Call {@link #print} to push a bitmap data to
 * buffer. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;4. Call {@link #end} to ending the buffer. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;5. Now you can add buffer to the printer.
 */
public abstract class BitmapPackage {
	/**
	 * A log object. Used for print log.
	 */
	public static final IMJLog Log = IMJLog.getLog("BitmapPackage");
	
	/**
	 * Default binary threshold is 192(0-255).
	 */
	public static final int DEFAULT_THRESHOLD = 192;
	
	/**
	 * Printer dpi.
	 */
	protected int mPrinterDPI;
	
	/**
	 * Printer print width.
	 */
	protected int mPrinterWidth; 
	
	/**
	 * Left margin of a page(dots).
	 */
	protected int mLeftMargin; 
	
	/**
	 * Right margin of a page(dots).
	 */
	protected int mRightMargin; 
	
	/**
	 * Top margin of a page(dots).
	 */
	protected int mTopMargin; 
	
	/**
	 * Bottom margin of a page(dots).
	 */
	protected int mBottomMargin; 
	
	/**
	 * PageParam offset in buffer.
	 */
	protected int mPageParamOffset;
	
	/**
	 * Used to store the head of page buffer.
	 */
	protected PackageListBuffer mHead;
	
	/**
	 * Used to store the tail of page buffer.
	 */
	protected PackageListBuffer mTail;
	
	/**
	 * The total packages per page.
	 */
	protected int mPackageBufferCount;
	
	/**
	 * The total bytes per page.
	 */
	protected int mPackageByteCount;
	
	/**
	 * Stored 1 line buffer.
	 */
	protected byte[] mLineData;
	
	/**
	 * Bytes width of a line.
	 */
	protected int mByteWidth = 48; 
	
	/**
	 * The line number of the page handled next line ,but not print.
	 */	
	protected int mLineCount;

	/**
	 * Line action type.
	 */	
	protected enum LineAction { None, Line, Print };
	
	/**
	 * Next action to be handled.
	 */
	protected LineAction mLineAction;
	
	/**
	 * Image print direction, default is {@link Direction#Normal normal}.
	 */
	protected Direction mDirection = Direction.Normal;
	
	/**
	 * Image line binary threshold, default is {@link #DEFAULT_THRESHOLD 192(0-255)}.  
	 */
	protected int mThreshold = DEFAULT_THRESHOLD; 
	
	/**************** Statistics ****************/

	/**
	 * Max left space start-x (dots)
	 */
	protected int mMaxSfDots = 0;

	/**
	 * Max right space end-x (dots)
	 */
	protected int mMaxLEDots = 0;
	
	/**
	 * Min left space start-x (dots)
	 */
	protected int mMinSfDots = 0;
	
	/**
	 * Left space start-x for current line (dots)
	 */
	protected int[] mLELineDots;

	/**
	 * Count of left space list
	 */
	protected int mLELineDotsCount;

	/**
	 * Index of current line in left space list
	 */
	protected int mLELineDotsIndex;

	/**
	 * Total dots lines
	 */
	protected int mTotalDots = 0;
	
	/**
	 * Max L.E.Lines(dots)
	 */
	protected int mMaxLines = 0;
	
	/**
	 * Total L.E.Lines(dots)
	 */
	protected int mSumLines = 0;
	
	/**
	 * Max print lines(dots)
	 */
	protected int mMaxPrints = 0;

	/**
	 * Total print lines(dots)
	 */
	protected int mSumPrints = 0;
	
	/**
	 * @param printerDPI PrinterDPI to set.
	 * @param printerWidth PrinterWidth to set.
	 */
	public BitmapPackage(int printerDPI, int printerWidth) {
		// This constructor does not build the buffer list; mHead and mTail stay null until a
		// subclass creates them.
		mPrinterDPI = printerDPI;
		mPrinterWidth = printerWidth;
		// Rounds up to whole bytes, replacing the default of 48: 384 dots gives 48 bytes, 385 dots
		// gives 49.
		mByteWidth = (mPrinterWidth + 7) / 8;
		mLineAction = LineAction.None;
	}

	/**
	 * Create a BitmapPackage base on PrinterParam.
	 * @param param to set printerDPI and printerWidth of BitmapPackage.
	 */
	public BitmapPackage(PrinterParam param) {
		mPrinterDPI = param.printerDPI;
		mPrinterWidth = param.printerWidth;
		// Same rounding as the other constructor, using the width from the parameter object.
		mByteWidth = (mPrinterWidth + 7) / 8;
		mLineAction = LineAction.None;
	}

	/**
	 * Print a bitmap data to page package buffer.
	 * This method is call {@link #start}, {@link #print(Bitmap, int, int)} and {@link #end}.
	 * @param bitmap to print.
	 * @param printParam the print parameters.
	 * @param pageNo the page number.
	 * @param totalPageNum the total page.
	 * @return false when error occur, otherwise is true;
	 */
	public boolean print(Bitmap bitmap, Bundle printParam, int pageNo, int totalPageNum) {
		// This version leaves mHead and mTail as they are, so the list must already exist before
		// start pushes packages.
		start(printParam);
		// end runs only when print succeeds; a failed print returns false and skips end.
		return !print(bitmap, pageNo, totalPageNum) ? false : end();
	}
	
	/**
	 * Start the BitmapPackage's page buffer.
	 * Create and initial the object. 
	 */
	public abstract void start(Bundle printParam);
	

	/**
	 * Print the mono-color bitmap data to a page of buffer.
	 * @param bitmap Gray Bitmap to print. 
	 * @return true when success.
	 * @see BitmapPackage#start(Bundle) 
	 * @see BitmapPackage#end() 
	 */
	public abstract boolean print(Bitmap bitmap, int pageNo, int totalPageNum);
	
	/**
	 * Ending the BitmapPackage's page buffer.
	 * Prepare the final page buffer data.
	 * @return true when success. 
	 */
	public abstract boolean end();

	/**
	 * @return head buffer. 
	 */
	public PackageBuffer getHead() {
		return mHead;
	}
	
	/**
	 * Get the next buffer.
	 * @param pkg Buffer
	 * @return next buffer.
	 */
	public PackageBuffer getNext(PackageBuffer pkg) {
		// Any buffer that is not a list node, including null, ends the chain with null; walk from
		// getHead until null.
		if (pkg instanceof PackageListBuffer)
			return ((PackageListBuffer)pkg).mNext;
		return null;
	}
	
	/**
	 * To String method. 
	 * @return Buffer info. 
	 */
	@Override
	public String toString() {
		return "Buffer Count : " + mPackageBufferCount +
				", Total Bytes : " + mPackageByteCount;
	}
	
	/**
	 * Push one DataPackage to buffer.
	 * @param bd BuffData to push. 
	 */
	protected void pushPackage(DataPackage bd) {
		// push returns false when the tail node will not take the package. A new node is then
		// appended and the package goes there. mPackageBufferCount counts nodes, so it grows only
		// here.
		if (!mTail.push(bd)) {
			mTail.mNext = new PackageListBuffer();
			mTail =  mTail.mNext;			
			mPackageBufferCount += 1;
			mTail.push(bd);
		}
		// Counted once per package, whichever node ends up holding it.
		mPackageByteCount += bd.getPackageLen();
	}

	/**
	 * Push one byte cmd to buffer.
	 * @param cmd Command want to push. 
	 */	
	protected void pushPackage(byte cmd) {
		pushPackage(new DataPackage(cmd));
	}

	/**
	 * Push one byte cmd and byte data to buffer.
	 * @param cmd Command want to push. 
	 */	
	protected void pushPackage(byte cmd, byte data) {
		pushPackage(new DataPackage(cmd, data));
	}

	/**
	 * Push one byte cmd and short data to buffer.
	 * @param cmd Command want to push. 
	 */	
	protected void pushPackage(byte cmd, short data, boolean isEBV) {
		pushPackage(new DataPackage(cmd, data, isEBV));
	}

	/**
	 * Linked list for BuffList Buffer elements
	 */
	protected class PackageListBuffer extends PackageBuffer {
		/**
		 * Null marks the last node of the chain.
		 */
		PackageListBuffer mNext = null;
	}

	/**
	 * Defined four direction for normal, rotate-right-90, rotate
	 * 180 degree and rotate-left-90.
	 */
	public enum Direction {
		Normal, Right90, Rotate180, Left90;
		
		/**
		 * Get direction by angle(degree) or by direction index (1-3).
		 * @param angle to set(degree).
		 * @return Printing direction.
		 */
		public static Direction valueOf(int angle) {
			// Negative angles are folded into 0-359: -90 gives 270 (Left90), and 450 gives 90
			// (Right90). The values 1-3 are also taken as direction indices matching the enum
			// order. Anything else, such as 45, falls back to Normal.
			int a = ((angle < 0) ? (360 - (-angle) % 360) : angle) % 360;
			switch (a) {
			case 1: case 90: return Right90;
			case 2: case 180: return Rotate180;
			case 3: case 270: return Left90;
			}
			return Normal;
		}
	}
}
