package com.selrabex.imjlib.imjprintapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;

/**
 * A BitmapPackage for T10 printers. The page goes out as framed CommandT10 packages:<br>
 * &nbsp;&nbsp;the job settings (quality, density, speed, gap type) when given,<br>
 * &nbsp;&nbsp;CMD_PAGE_START (EBV page number, EBV page count),<br>
 * &nbsp;&nbsp;CMD_PAGE_WIDTH (EBV bytes per dot line), CMD_PAGE_HEIGHT (EBV dot lines),<br>
 * &nbsp;&nbsp;per dot line either CMD_PAGE_LINE (EBV count of blank lines to skip) or
 * CMD_PAGE_PRINT (EBV index of the first non-blank byte, then the bytes up to the last non-blank
 * one, most significant bit leftmost),<br>
 * &nbsp;&nbsp;CMD_PAGE_CONTROL (1: feed to the next gap) and CMD_PAGE_END.<br>
 * The printer answers each printed page with command 0x5B carrying the page number.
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
		int width = Math.min(bitmap.getWidth(), mPrinterWidth - mRightMargin);
		mByteWidth = Math.max(1, (width + 7) / 8);
		int height = bitmap.getHeight();

		byte[] head = new byte[4];
		int len = DataPackage.pushEBV(head, 0, (short) Math.min(pageNo, DataPackage.MAX_EBV_VALUE));
		len = DataPackage.pushEBV(head, len, (short) Math.min(totalPageNum, DataPackage.MAX_EBV_VALUE));
		pushPackage(new DataPackage(CommandT10.CMD_PAGE_START, java.util.Arrays.copyOf(head, len)));
		pushPackage(CommandT10.CMD_PAGE_WIDTH, (short) mByteWidth, true);
		pushPackage(CommandT10.CMD_PAGE_HEIGHT, (short) Math.min(mTopMargin + height + mBottomMargin, DataPackage.MAX_EBV_VALUE), true);

		int blank = mTopMargin;
		int[] pixels = new int[width];
		mLineData = new byte[mByteWidth];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			java.util.Arrays.fill(mLineData, (byte) 0);
			for (int x = 0; x < width; x++) {
				int p = pixels[x];
				if (Color.alpha(p) > 0 && IMJBitmap.toGray(p) <= mThreshold)
					mLineData[x >> 3] |= (byte) (0x80 >> (x & 7));
			}
			int first = 0;
			while (first < mByteWidth && mLineData[first] == 0)
				first++;
			if (first == mByteWidth) {
				blank++;
				continue;
			}
			int last = mByteWidth - 1;
			while (mLineData[last] == 0)
				last--;
			pushBlankLines(blank);
			blank = 0;
			byte[] row = new byte[2 + last - first + 1];
			int off = DataPackage.pushEBV(row, 0, (short) first);
			System.arraycopy(mLineData, first, row, off, last - first + 1);
			pushPackage(new DataPackage(CommandT10.CMD_PAGE_PRINT, java.util.Arrays.copyOf(row, off + last - first + 1)));
			mSumPrints++;
			mMaxSfDots = Math.max(mMaxSfDots, first * 8);
			mMinSfDots = Math.min(mMinSfDots, first * 8);
			mMaxLEDots = Math.max(mMaxLEDots, (last + 1) * 8);
		}
		pushBlankLines(blank + mBottomMargin);
		mTotalDots = mTopMargin + height + mBottomMargin;
		pushPackage(CommandT10.CMD_PAGE_CONTROL, PackageT10.T10DataPackage.PAGE_CONTROL_GO_TO_NEXT_GAP);
		pushPackage(CommandT10.CMD_PAGE_END);
		mLineAction = LineAction.Print;
		return true;
	}

	private void pushBlankLines(int n) {
		mSumLines += n;
		mMaxLines = Math.max(mMaxLines, n);
		while (n > 0) {
			int k = Math.min(n, DataPackage.MAX_EBV_VALUE);
			pushPackage(CommandT10.CMD_PAGE_LINE, (short) k, true);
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
