package com.selrabex.imjlib.imjprintapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;

/**
 * A BitmapPackage for T10 printers, in the page format of the T10 protocol (as imjwifi's
 * T10ProtocolUtils writes it): the job settings (quality, density, speed, gap type) when given,
 * then CMD_PAGE_START, CMD_PAGE_WIDTH (bytes per dot line of the print head), CMD_PAGE_HEIGHT
 * (EBV dot lines), the dot lines and CMD_PAGE_END. A run of blank lines is CMD_PAGE_LINE with
 * EBV(count - 1); a run of equal lines is CMD_PAGE_PRINT with EBV(count - 1), EBV(bytes skipped
 * from the left of the head) and the bytes from the first to the last non-blank one (most
 * significant bit leftmost). An image narrower than the head is placed at its right edge. The
 * printer answers each printed page with command 0x5B and its page count.
 */
public class BitmapPackageT10 extends BitmapPackage {

	public BitmapPackageT10(int printerDPI, int printerWidth) {
		super(printerDPI, printerWidth);
	}

	public BitmapPackageT10(PrinterParam param) {
		super(param);
	}

	/**
	 * Starts a new buffer list for each page, as BitmapPackageT20 does.
	 */
	@Override
	public boolean print(Bitmap bitmap, Bundle printParam, int pageNo, int totalPageNum) {
		mHead = new PackageListBuffer();
		mTail = mHead;
		mPackageBufferCount = 1;
		mPackageByteCount = 0;
		start(printParam);
		return print(bitmap, pageNo, totalPageNum) && end();
	}

	@Override
	public void start(Bundle printParam) {
		if (printParam == null)
			printParam = new Bundle();
		Log.i("Start BitmapPackageT10");
		int m = printParam.getInt("RIGHT_MARGIN_01MM", -1);
		mRightMargin = Math.max(0, (m < 0) ? printParam.getInt("RIGHT_MARGIN_PX", -1) : Math.round((m / 100f * (mPrinterDPI / 25.4f))));
		m = printParam.getInt("TOP_MARGIN_01MM", -1);
		mTopMargin = Math.max(0, (m < 0) ? printParam.getInt("TOP_MARGIN_PX", -1) : Math.round((m / 100f * (mPrinterDPI / 25.4f))));
		m = printParam.getInt("BOTTOM_MARGIN_01MM", -1);
		mBottomMargin = Math.max(0, (m < 0) ? printParam.getInt("BOTTOM_MARGIN_PX", -1) : Math.round((m / 100f * (mPrinterDPI / 25.4f))));
		mLineAction = LineAction.Line;
		mLineCount = mTopMargin;
		mTotalDots = mSumLines = mSumPrints = mMaxLines = mMaxPrints = 0;
		mMaxSfDots = mMaxLEDots = 0;
		mMinSfDots = Integer.MAX_VALUE;
		mPageParamOffset = mHead.mBufLen;

		pushSetting(printParam, "PRINT_QUALITY", CommandT10.CMD_QUALITY);
		pushSetting(printParam, "PRINT_DENSITY", CommandT10.CMD_DENSITY);
		pushSetting(printParam, "PRINT_SPEED", CommandT10.CMD_SPEED);
		pushSetting(printParam, "GAP_TYPE", CommandT10.CMD_GAPTYPE);

		int n = printParam.getInt("PRINT_DIRECTION", -1);
		mDirection = n >= 0 ? Direction.valueOf(n) : Direction.Normal;
		n = printParam.getInt("IMAGE_THRESHOLD", -1);
		mThreshold = (n > 0 && n < 255) ? n : DEFAULT_THRESHOLD;
	}

	private void pushSetting(Bundle printParam, String key, byte cmd) {
		int n = printParam.getInt(key, -1);
		if (n >= 0 && n <= 255)
			pushPackage(cmd, (byte) n);
	}

	@Override
	public boolean print(Bitmap bitmap, int pageNo, int totalPageNum) {
		if (bitmap == null)
			return false;
		bitmap = IMJBitmap.adjustBitmap(bitmap, mDirection.ordinal(), Bitmap.Config.ARGB_8888);
		if (bitmap == null)
			return false;
		int headBytes = Math.max(1, (mPrinterWidth + 7) / 8);
		int width = Math.min(bitmap.getWidth(), headBytes * 8 - mRightMargin);
		mByteWidth = Math.max(1, (width + 7) / 8);
		int leftPad = headBytes - mByteWidth;
		int height = bitmap.getHeight();

		pushPackage(CommandT10.CMD_PAGE_START);
		pushPackage(CommandT10.CMD_PAGE_WIDTH, (byte) headBytes);
		pushPackage(CommandT10.CMD_PAGE_HEIGHT, (short) Math.min(mTopMargin + height + mBottomMargin, DataPackage.MAX_EBV_VALUE), true);

		int blank = mTopMargin;
		byte[] pending = null;
		int repeat = 0;
		int[] pixels = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			mLineData = new byte[mByteWidth];
			for (int x = 0; x < width; x++) {
				int p = pixels[x];
				if (Color.alpha(p) > 0 && IMJBitmap.toGray(p) <= mThreshold)
					mLineData[x >> 3] |= (byte) (0x80 >> (x & 7));
			}
			int first = 0;
			while (first < mByteWidth && mLineData[first] == 0)
				first++;
			if (first == mByteWidth) {
				repeat = pushRows(pending, repeat);
				pending = null;
				blank++;
				continue;
			}
			int last = mByteWidth - 1;
			while (mLineData[last] == 0)
				last--;
			pushBlankLines(blank);
			blank = 0;
			byte[] row = new byte[2 + last - first + 1];
			int off = DataPackage.pushEBV(row, 0, (short) (leftPad + first));
			System.arraycopy(mLineData, first, row, off, last - first + 1);
			row = java.util.Arrays.copyOf(row, off + last - first + 1);
			if (pending != null && java.util.Arrays.equals(pending, row) && repeat < DataPackage.MAX_EBV_VALUE) {
				repeat++;
			} else {
				pushRows(pending, repeat);
				pending = row;
				repeat = 1;
			}
			mSumPrints++;
			mMaxSfDots = Math.max(mMaxSfDots, first * 8);
			mMinSfDots = Math.min(mMinSfDots, first * 8);
			mMaxLEDots = Math.max(mMaxLEDots, (last + 1) * 8);
		}
		pushRows(pending, repeat);
		pushBlankLines(blank + mBottomMargin);
		mTotalDots = mTopMargin + height + mBottomMargin;
		pushPackage(CommandT10.CMD_PAGE_END);
		mLineAction = LineAction.Print;
		return true;
	}

	/** A run of repeat equal dot lines; returns 0. */
	private int pushRows(byte[] row, int repeat) {
		if (row == null || repeat <= 0)
			return 0;
		byte[] data = new byte[2 + row.length];
		int off = DataPackage.pushEBV(data, 0, (short) (repeat - 1));
		System.arraycopy(row, 0, data, off, row.length);
		pushPackage(new DataPackage(CommandT10.CMD_PAGE_PRINT, java.util.Arrays.copyOf(data, off + row.length)));
		return 0;
	}

	private void pushBlankLines(int n) {
		mSumLines += n;
		mMaxLines = Math.max(mMaxLines, n);
		while (n > 0) {
			int k = Math.min(n, DataPackage.MAX_EBV_VALUE + 1);
			pushPackage(CommandT10.CMD_PAGE_LINE, (short) (k - 1), true);
			n -= k;
		}
	}

	@Override
	public boolean end() {
		if (Log.dEnabled()) {
			Log.d("Byte Width   : " + mByteWidth);
			Log.d("Buffer Count : " + mPackageBufferCount);
			Log.d(" TotalDots   : " + mTotalDots);
			Log.d(" SumLines    : " + mSumLines);
			Log.d(" SumPrints   : " + mSumPrints);
		}
		Log.i(" Total Bytes : " + mPackageByteCount);
		Log.i("End   BitmapPackageT10");
		return true;
	}
}
