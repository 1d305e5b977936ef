package com.selrabex.imjlib.imjprintapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.bluetooth.TaskDataT20;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;

/**
 * A BitmapPackage used to handle bitmap data into a buffer.
 * Usage : <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;1. Create a new BitmapPackage by printer dpi 
 * and printer width (full size).  <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;2. Call {@link #start} to initial the object. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;3. Call {@link #print} to push a bitmap data to buffer. <br>		
 * &nbsp;&nbsp;&nbsp;&nbsp;4. Call {@link #end} to ending the buffer. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;5. Now you can add buffer to the printer. <br>
 * <br>
 * Source to get a true color Bitmap : <br>
 * <br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;int WIDTH = 384; <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;int HEIGHT = 384; <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Config.ARGB_8888);
 */
public class BitmapPackageT20 extends BitmapPackage {
	/**
	 * Create a BitmapPackage base on printerDPI and printerWidth.
	 * @param printerDPI to set printer dot for per inch.
	 * @param printerWidth to set printer width(dot).
	 */
	public BitmapPackageT20(int printerDPI, int printerWidth) {
		super(printerDPI, printerWidth);
	}
	
	/**
	 * Create a BitmapPackage base on PrinterParam.
	 * @param param to set printerDPI and printerWidth of BitmapPackage.
	 */
	public BitmapPackageT20(PrinterParam param) {
		super(param);
	}
	
	/**
	 * Each call starts a fresh one-node list and zeroes the counters before start, because start
	 * reads mHead.mBufLen and its setters push into mTail. Buffers from an earlier call are no
	 * longer reachable from this object.
	 */
	@Override
	public boolean print(Bitmap bitmap, Bundle printParam, int pageNo, int totalPageNum) {
			// create a new head buffer list
			mHead = new PackageListBuffer();
			mTail = mHead;
			
			// Starts at 1 because the head node is counted.
			mPackageBufferCount = 1;
			mPackageByteCount = 0;

			start(printParam);
			return !print(bitmap, pageNo, totalPageNum) ? false : end();
	}

	/**
	 * Called after {@link #start}, Print the mono-color bitmap data to a page 
	 * of buffer.
	 * @param bitmap Gray Bitmap to print. 
	 * @return true when success.
	 * @see BitmapPackageT20#start(Bundle) 
	 * @see BitmapPackageT20#end() 
	 */
	@Override
	public boolean print(Bitmap bitmap, int pageNo, int totalPageNum) {
		if (bitmap == null) {
			return false;
		}

		// mDirection, set in start, is passed as its ordinal 0-3. A null result returns false
		// before anything is pushed.
		bitmap = IMJBitmap.adjustBitmap(bitmap, mDirection.ordinal(), Bitmap.Config.ARGB_8888);
		if (bitmap == null)
			return false;
		
		// Only narrows, never widens, and is not reset by start: on a 384-dot printer (48 bytes),
		// a 300-pixel-wide bitmap sets it to 38 for later pages too.
		if ((bitmap.getWidth() + 7) / 8 <= mByteWidth)
			mByteWidth = (bitmap.getWidth() + 7) / 8;
		
		// Any exception from building or pushing makes print return false.
		// Packages pushed before the exception stay in the list.
		try {
			TaskDataT20 td = new TaskDataT20(bitmap);
			byte[] bytesdata = td.buildPageData(mPrinterWidth, 203.0F, totalPageNum, pageNo, false);
			this.sendBytesData2(bytesdata);
		}
		catch (Exception e) {
			return false;
		}
		
		return true;
	}

	/**
	 * Ending the BitmapPackage's page buffer. Prepare the final page 
	 * buffer data.
	 * @return true when success. 
	 */
	@Override
	public boolean end() {
		// reset the head buffer index
		PackageListBuffer cur = mTail;
		mTail = mHead;
		int n = mPageParamOffset;
		int n0 = mHead.mBufLen;
		mHead.mBufLen = n;
		mHead.mBufLen = n0;
		mTail = cur;

		if (Log.dEnabled()) {
			Log.d("Byte TWidth   : " + mByteWidth);
			Log.d("Buffer Count : " + mPackageBufferCount);
			Log.d(" MaxSfDots   : " + mMaxSfDots);
			Log.d(" MaxLEDots   : " + mMaxLEDots);
			Log.d(" MinSfDots   : " + mMinSfDots);
			Log.d(" TotalDots   : " + mTotalDots);
			Log.d(" MaxLine     : " + mMaxLines);
			Log.d(" SumLines    : " + mSumLines);
			Log.d(" MaxPrint    : " + mMaxPrints);
			Log.d(" SumPrints   : " + mSumPrints);
		}
		// Logged at info level whether or not debug logging is on.
		Log.i(" Total Bytes : " + mPackageByteCount);
		Log.i("End   BitmapPackage");
		return true;
	}
	
	/**
	 * Push the page data to the buffer in packages of at most 512 bytes.
	 * @param bytesdata page data.
	 * @return length of the page data, 0 when empty.
	 */
	private int sendBytesData2(byte[] bytesdata) {

		// Null or empty data pushes nothing.
		if (bytesdata == null || bytesdata.length == 0) {
			return 0;
		}

		int index = 0;
		int length = bytesdata.length;
		byte[] tempData = null;
		// Splits the data into 512-byte packages, each copied into its own array: 1300 bytes
		// become 512, 512 and 276. Exactly 512 bytes makes a single package.
		while (length > 0) {
			if (length > 512) {
				tempData = new byte[512];
				System.arraycopy(bytesdata, index, tempData, 0, 512);
				index += 512;
				length -= 512;
				this.pushPackage(new DataPackage((byte) 0x00, tempData));
			} else {
				tempData = new byte[length];
				System.arraycopy(bytesdata, index, tempData, 0, length);
				index += length;
				length -= length;
				this.pushPackage(new DataPackage((byte) 0x00, tempData));
			}
		}

		// Always the full input length; print ignores this value.
		return bytesdata.length;
	}

	/**
	 * Called before {@link #print}. Create and initial the object. 
	 */
	@Override
	public void start(Bundle printParam) {
		// A null Bundle is treated as empty, so every key below takes its fallback.
		if (printParam == null)
			printParam = new Bundle();
		Log.i("Start BitmapPackage");
		if (Log.dEnabled()) {
			Log.d(printParam.toString());
			Log.d("PrinterDPI   : " + mPrinterDPI);
			Log.d("PrinterWidth : " + mPrinterWidth);
		}

		// init for page parameters
		int m = printParam.getInt("RIGHT_MARGIN_01MM", -1);
		// The value is in 0.01 mm, converted to dots: 500 (5 mm) at 203 dpi gives 5 * 7.99 =
		// 39.96, rounded to 40. When the _01MM key is missing, the _PX value is used. If both are
		// missing, -1 is clamped to 0. The left margin is not read here.
		mRightMargin = Math.max(0, (m < 0) ? printParam.getInt("RIGHT_MARGIN_PX", -1) : Math.round((m / 100f * (mPrinterDPI / 25.4f))));
		m = printParam.getInt("TOP_MARGIN_01MM", -1);
		mTopMargin = Math.max(0, (m < 0) ? printParam.getInt("TOP_MARGIN_PX", -1) : Math.round((m / 100f * (mPrinterDPI / 25.4f))));
		m = printParam.getInt("BOTTOM_MARGIN_01MM", -1);
		mBottomMargin = Math.max(0, (m < 0) ? printParam.getInt("BOTTOM_MARGIN_PX", -1) : Math.round((m / 100f * (mPrinterDPI / 25.4f))));

		mLineAction = LineAction.Line;
		// Line counting begins below the top margin.
		mLineCount = 0 + mTopMargin;
		// Sized to 3 mm of dots, rounded: 3 * 203 / 25.4 = 23.98, giving 24 at 203 dpi.
		mLELineDots = new int[(int) ((3 * mPrinterDPI / 25.4) + 0.5)];
		mLELineDotsCount = 0;
		mLELineDotsIndex = 0;

		// init for statistics dots, lines, prints
		mMaxSfDots = 0;
		mMaxLEDots = 0;
		mMinSfDots = 0;
		mTotalDots = 0;
		mMaxLines = 0;
		mSumLines = 0;
		mMaxPrints = 0;
		mSumPrints = 0;

		// Taken before the setter commands below push into the list.
		mPageParamOffset = mHead.mBufLen;

		// set page parameters
		int n = printParam.getInt("PRINT_QUALITY", -1);
		// A setting is pushed only when its key is present and fits one byte (0-255); otherwise no
		// command is sent for it. Commands are pushed in this order: quality, density, speed, gap
		// type.
		if (n >= 0 && n <= 255)
			setPrintQulity(n);
		n = printParam.getInt("PRINT_DENSITY", -1);
		if (n >= 0 && n <= 255)
			setPrintDesity(n);
		n = printParam.getInt("PRINT_SPEED", -1);
		if (n >= 0 && n <= 255)
			setPrintSpeed(n);
		n = printParam.getInt("GAP_TYPE", -1);
		if (n >= 0 && n <= 255)
			setPageType(n);

		n = printParam.getInt("PRINT_DIRECTION", -1);
		// Any non-negative value goes through Direction.valueOf, so both 1-3 and 90/180/270 work.
		// A missing or negative value means Normal.
		if (n >= 0)
			mDirection = Direction.valueOf(n);
		else
			mDirection = Direction.Normal;
		Log.d("Direction    : " + mDirection.toString());
		
		// Get threshold set default DEFAULT_THRESHOLD
		n = printParam.getInt("IMAGE_THRESHOLD", -1);
		// Only 1-254 is accepted. A value of 0 or 255, or a missing key, resets the threshold to
		// 192 so an earlier page's value does not carry over.
		if (n > 0 && n < 255)
			mThreshold = n;
		else
			mThreshold = DEFAULT_THRESHOLD;
		Log.d("Threshold    : " + mThreshold);
	}

	/**
	 * 设置打印浓度
	 * 
	 * @param desity 打印浓度
	 */
	public void setPrintDesity(int desity) {
		// Only the low 8 bits are sent, so 256 becomes 0. The four setters' byte arrays differ
		// only at index 5, and the last byte carries the value. All of them push into mTail, which
		// must already exist.
		byte m = (byte) desity;
		byte[] b = new byte[] { 0x1D, 0x28, 0x4B, 0x03, 0x00, 0x30, 0x30, m };
		DataPackage pkg = new DataPackage((byte) 0x00, b);
		pushPackage(pkg);
	}

	/**
	 * 设置打印速度
	 * 
	 * @param speed 打印速度
	 */
	public void setPrintSpeed(int speed) {
		byte m = (byte) speed;
		byte[] b = new byte[] { 0x1D, 0x28, 0x4B, 0x03, 0x00, 0x31, 0x30, m };
		DataPackage pkg = new DataPackage((byte) 0x00, b);
		pushPackage(pkg);
	}

	/**
	 * 设置打印质量
	 * 
	 * @param qulity 打印质量
	 */
	public void setPrintQulity(int qulity) {
		byte m = (byte) qulity;
		byte[] b = new byte[] { 0x1D, 0x28, 0x4B, 0x03, 0x00, 0x32, 0x30, m };
		DataPackage pkg = new DataPackage((byte) 0x00, b);
		pushPackage(pkg);
	}

	/**
	 * Set gap type, 0 continuous paper, 1 hole paper, 2 gap paper, 3 black mark paper.
	 *
	 * @param type Gap type.
	 */
	public void setPageType(int type) {
		byte m = (byte) type;
		byte[] b = new byte[] { 0x1D, 0x28, 0x4B, 0x03, 0x00, 0x33, 0x30, m };
		DataPackage pkg = new DataPackage((byte) 0x00, b);
		pushPackage(pkg);
	}

}
