package com.selrabex.imjlib.imjprintbuild.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.selrabex.imjlib.imjcommon.helper.EBarcodeType;
import com.selrabex.imjlib.imjcommon.helper.EMinSizeType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * description: 编码帮助类，encode() encodeAsBitmap()可用于编码成Bitmap 
 */
public class EncodeHelper {

	private static final String TAG = "EncodeHelper";

	/**
	 * 条形码相关内容
	 */
	public static final String CODEBAR_CHARSET = "0123456789-$:/.+ABCD";
	public static final String NUM_CHARSET = "0123456789";
	public static final String CODE_39_CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
	public static final String CODE_93_CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%abcd";

	public interface EncodeConstans {
		public static final String ENCODING_AUTO = "AUTO";
		public static final String ENCODING_UTF8 = "UTF-8";
		public static final String ENCODING_GBK = "GBK";
		public static final String ENCODING_ISO8859 = "ISO-8859-1";
	}

	/**
	 * Both colors are static, so setBackgroundColor on any instance changes the output of every
	 * later getBitmapByBitMatrix call.
	 */
	private static int mBackgroundColor = Color.WHITE;
	private static int mPaintColor = Color.BLACK;

	private String mContent ;
	// identify which encode charset is used .which isn't used when encode
	// pictures
	private String mEncoding = EncodeConstans.ENCODING_UTF8;
	// encode margin ,applicable to QRcode/PDF417
	private int mMargin = 0;

	// Error Correction Level. only useful for QR Codes
	private ErrorCorrectionLevel mQRcodeErrorLevel = ErrorCorrectionLevel.M;

	// Error Correction Level. only useful for PDF417 Codes ,Value should be set
	// between 0 and 8.Larger values include more redundant data.
	private int mPDF417ErrorLevel;
	// only useful for PDF417 Codes
	private Compaction mPDF471Compaction;

	/*
	 * only to be set for force minimum size used to ensure that generated
	 * barcode is a certain size. This is a recommended value (defaults when
	 * this field is not set, is treated as "false"). If this option is set to
	 * "true" then specified minimum dimension is the minimum size generated
	 * which will be at least MIN SIZE x MIN SIZE and could be larger.
	 */
	private EMinSizeType mMinSizeType = EMinSizeType.TYPE_MIN;

	/* symbol shape hint field settings for Data Matrix */
	private SymbolShapeHint mSymbolShapeHint = SymbolShapeHint.FORCE_NONE;

	private BarcodeFormat mBarcodeFormat = BarcodeFormat.QR_CODE;

	private MultiFormatWriter mWriter;

	/**
	 * 
	 * @param content
	 *            编码内容
	 */
	public EncodeHelper(String content) {
		this.mContent = content;
	}

	/**
	 * set content to encode in this helper 设置编码字符
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		// A null content is ignored and the previous content is kept.
		if (content != null) {
			if (mContent == null) {
				mContent = content;
			} else {
				if (!mContent.equals(content)) {
					mContent = content;
				}
			}
		}
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * set encoding type 设置编码类型
	 * 
	 * @param encoding
	 *            which encoding will be used
	 */
	public void setEncoding(String encoding) {
		// AUTO guesses from the content held now, so set the content first. Later content changes
		// do not re-guess.
		checkEncoding(encoding);
		if (!mEncoding.equals(encoding)) {
			if (encoding.equals(EncodeConstans.ENCODING_AUTO)) {
				mEncoding = guessEncodingByText(mContent);
			} else {
				mEncoding = encoding;
			}
			Log.i(TAG, "Func : setEncoding() ------ mEncoding = " + mEncoding);
		}

	}
	
	//检查编码类型
	private String checkEncoding(String encoding){
		String ret = encoding;
    	if (!ret.equals(EncodeConstans.ENCODING_GBK)
				&& !ret.equals(EncodeConstans.ENCODING_GBK)
				&& !ret.equals(EncodeConstans.ENCODING_ISO8859)
				&& !ret.equals(EncodeConstans.ENCODING_UTF8)) {
    		ret=EncodeConstans.ENCODING_UTF8;
    	}
		return ret ;
	}

	/**
	 * setting backgroud color ,alpha .applicable for PNG 设置背景色是否透明的
	 * 
	 * @param isTransparent
	 *            true means transparent ,else not transparent
	 */
	public void setBackgroundColor(boolean isTransparent) {
		if (isTransparent) {
			// This is white with zero alpha, so background pixels of the ARGB_8888 bitmap come out
			// fully transparent.
			mBackgroundColor = 0x00ffffff;
		} else {
			mBackgroundColor = Color.WHITE;
		}
	}

	/**
	 * @return Error Correction Level. only useful for QR Codes
	 */
	public ErrorCorrectionLevel getmQRcodeErrorLevel() {
		return mQRcodeErrorLevel;
	}

	/**
	 * Set Error Correction Level. only useful for QR Codes
	 * 
	 * @param mQRcodeErrorLevel
	 */
	public void setmQRcodeErrorLevel(ErrorCorrectionLevel mQRcodeErrorLevel) {
		this.mQRcodeErrorLevel = mQRcodeErrorLevel;
	}

	/**
	 * @return only useful for PDF417 Codes
	 */
	public Compaction getmPDF471Compaction() {
		return mPDF471Compaction;
	}

	/**
	 * only useful for PDF417 Codes
	 * 
	 * @param mPDF471Compaction
	 */
	public void setmPDF471Compaction(Compaction mPDF471Compaction) {
		this.mPDF471Compaction = mPDF471Compaction;
	}

	/**
	 * @return Error Correction Level. only useful for PDF417 Codes ,Value
	 *         should be set between 0 to 8.Larger values include more redundant
	 *         data.
	 */
	public int getmPDF417ErrorLevel() {
		return mPDF417ErrorLevel;

	}

	/**
	 * Set Error Correction Level. only useful for PDF417 Codes ,Value should be
	 * set between 0 to 8.
	 * 
	 * @param mPDF417ErrorLevel
	 */
	public void setmPDF417ErrorLevel(int mPDF417ErrorLevel) {
		this.mPDF417ErrorLevel = mPDF417ErrorLevel;
	}

	/**
	 * @return margin . margin is deluded from edgle 边距
	 */
	public int getMargin() {
		return mMargin;
	}

	/**
	 * @param mQRcodeMargin
	 *            .margin is deluded from edgle
	 */
	public void setMargin(int mQRcodeMargin) {
		this.mMargin = mQRcodeMargin;
	}

	/**
	 * setting symbol shape hint for DataMatrix
	 * 
	 * @param symbolShapeHint
	 */
	public void setSymbolShapeHint(SymbolShapeHint symbolShapeHint) {
		this.mSymbolShapeHint = symbolShapeHint;
	}

	/**
	 * setting min dimesion(width or height) ,as each other 设置图形尺寸大小类型
	 * 
	 * @param minSizeType
	 */
	public void setMinSizeType(EMinSizeType minSizeType) {
		this.mMinSizeType = minSizeType;
	}

	/**
	 * 以最小尺寸得到条码矩阵
	 * @return
	 */
	@SuppressWarnings("unused")
	public BitMatrix getMinDataMatrix() {
		return getDataMatrix(0, 0);
	}

	/**
	 * 得到具体类型的条码矩阵
	 * @param width
	 * @param height
	 * @return
	 */
	public BitMatrix getDataMatrix(int width, int height) {
		// Zero sizes are let through so getMinDataMatrix can ask the writer for its smallest
		// output.
		if (width < 0 || height < 0) {
			return null;
		}
		BitMatrix result = null;
		if (mBarcodeFormat == null) {
			return null;
		}

		HashMap<EncodeHintType, Object> hint = setEncodeParam(width, height);

		// The writer is created on first use and reused by later calls on this instance.
		if (mWriter == null) {
			mWriter = new MultiFormatWriter();
		}
		try {
			Log.i("123", "mContent:" + mContent);
			result = mWriter.encode(mContent, mBarcodeFormat, width,
					height, hint);

			// Only the rows from the topmost to the bottommost set bit are kept; the full width is
			// kept, so any side margin stays. For example, set bits in rows 4..20 give a 17-row
			// matrix.
			int[] br = result.getBottomRightOnBit();
			int[] tl = result.getTopLeftOnBit();
			Log.i(TAG, String.format(
					"result br[0]: %s ,br[1]: %s,tl[0]: %s,tl[1]: %s",
					br[0], br[1], tl[0], tl[1]));

			// 去掉上下空白行
			BitMatrix tmp = new BitMatrix(result.getWidth(), br[1]
					- tl[1] + 1);
			tmp.clear();

			for (int j = 0; j < tmp.getHeight(); j++) {
				for (int i = 0; i < tmp.getWidth(); i++) {
					if (result.get(i, tl[1] + j)) {
						tmp.set(i, j);
					}
				}
			}

			result = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private HashMap<EncodeHintType, Object> setEncodeParam(int width, int height) {
		HashMap<EncodeHintType, Object> hint = new HashMap<EncodeHintType, Object>();

		hint.put(EncodeHintType.CHARACTER_SET, mEncoding);

		hint.put(EncodeHintType.MARGIN, mMargin);

		if (mBarcodeFormat == BarcodeFormat.QR_CODE) {
			hint.put(EncodeHintType.ERROR_CORRECTION, mQRcodeErrorLevel);
		} else if (mBarcodeFormat == BarcodeFormat.PDF_417) {
			// The int level goes under the same ERROR_CORRECTION key that QR uses for its enum
			// value.
			hint.put(EncodeHintType.ERROR_CORRECTION, mPDF417ErrorLevel);
			hint.put(EncodeHintType.PDF417_COMPACTION, mPDF471Compaction);
		} else if (mBarcodeFormat == BarcodeFormat.DATA_MATRIX) {
			// 设置DataMatrix 编码类型
			hint.put(EncodeHintType.DATA_MATRIX_SHAPE, mSymbolShapeHint);
			// 设置DataMatrix最小尺寸，取宽高较小值，最大144
			if (mMinSizeType == EMinSizeType.TYPE_AUTO) {
				// The DataMatrix minimum is the smaller of width and height, capped at 144. For
				// example, 200x100 gives 100x100 and 300x300 gives 144x144. It is only set for
				// TYPE_AUTO.
				int size = width >= height ? height : width;
				size = size > 144 ? 144 : size;
				hint.put(EncodeHintType.MIN_SIZE, new Dimension(size, size));
			}

		}

		return hint;

	}

	/**
	 * 编码成位图 二维码和DataMatrix
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap encode(int width, int height) {
		BitMatrix bitMatrix = getDataMatrix(width, height);
		if (bitMatrix != null) {
			return getBitmapByBitMatrix(bitMatrix);
		}

		return null;
	}

	/**
	 * 编码成位图 二维码和DataMatrix
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap encodeAsBitmap(int width, int height) {
		BitMatrix bitMatrix = getDataMatrix(width, height);
		if (bitMatrix == null) {
			return null;
		}

		if (mBarcodeFormat == BarcodeFormat.DATA_MATRIX) {
			// Integer division gives the whole-pixel scale per axis. For example, width 100 over a
			// 22-wide matrix gives 4. The smaller step is used for both axes so modules stay
			// square.
			int stepX = width / bitMatrix.getWidth();
			int stepY = height / bitMatrix.getHeight();
			// The matrix is enlarged only when both steps exceed 1. A matrix wider than the
			// request gives step 0 and is left as is.
			if (stepX > 1 && stepY > 1) {
				int step = stepX >= stepY ? stepY : stepX;

				bitMatrix = enLargeBitmatrix(bitMatrix, step, step,
						mBarcodeFormat);
			}

		}

		return getBitmapByBitMatrix(bitMatrix);
	}

	/**
	 * 得到位图
	 * 
	 * @param bit
	 *            BitMatrix
	 * @return
	 */
	public static Bitmap getBitmapByBitMatrix(BitMatrix bit) {
		int w = bit.getWidth(), h = bit.getHeight();
		int[] rawData = new int[w * h];
		int left = 0, right = 0, top = 0, bottom = 0;
		boolean hasData = false;

		for (int y = 0; y < h; y++) {
			int offest = y * w;
			for (int x = 0; x < w; x++) {
				int index = offest + x;
				rawData[index] = bit.get(x, y) ? mPaintColor : mBackgroundColor;

				// Top is the first painted row, and left is the x of the first painted pixel in
				// scan order. Right and bottom track the largest painted x and y.
				if (rawData[index] == mPaintColor) {
					if (!hasData) {
						hasData = true;
						left = x;
						top = y;
					}
					if (x > right) {
						right = x;
					}
					if (y > bottom) {
						bottom = y;
					}
				}
			}
		}

		// A matrix with no set bit gives null instead of an empty bitmap.
		if (!hasData) {
			return null;
		}
		Bitmap temp = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
			// The bitmap is cropped to the painted box. Any exception is swallowed, and the method
			// then returns null.
			temp = Bitmap.createBitmap(bitmap, left, top, right - left + 1,
					bottom - top + 1);
		} catch (Exception e) {
		}
		return temp;
	}

	/**
	 * Func:enLargeBitmatrix
	 * 
	 * @Description: enlarge the line width
	 * @param matrix
	 *            :the original bitmatrix which from the result of generating
	 *            barcode
	 * @param sizeW
	 *            :row reduplicate items quantity
	 * @param sizeH
	 *            :column reduplicate items quantity
	 * 
	 * @param format
	 * @return
	 */
	public static BitMatrix enLargeBitmatrix(BitMatrix matrix, int sizeW,
			int sizeH, BarcodeFormat format) {
		// Only negative factors are reset to 1. A factor of 1 on both axes returns the same matrix
		// object.
		if (sizeW < 0) {
			sizeW = 1;
		}
		if (sizeH < 0) {
			sizeH = 1;
		}

		if (sizeW == 1 && sizeH == 1) {
			return matrix;
		}

		if (format == BarcodeFormat.QR_CODE) {
			// QR output keeps square modules, so both factors become the smaller one.
			sizeW = Math.min(sizeW, sizeH);
			sizeH = sizeW;
		}

		int size_w = matrix.getWidth() * sizeW;
		int size_h = matrix.getHeight() * sizeH;

		BitMatrix result = new BitMatrix(size_w, size_h);
		result.clear();

		// Get row that we want to enlarge
		for (int h = 0; h < matrix.getHeight(); h++) {
			for (int w = 0; w < matrix.getWidth(); w++) {
				boolean value = matrix.get(w, h);
				if (value) {
					// Each set module becomes a sizeW x sizeH block. For example, a 21x21 matrix
					// scaled by 3 gives 63x63.
					result.setRegion(w * sizeW, h * sizeH, sizeW, sizeH);
				}
			}
		}
		return result;
	}

	/**
	 * Func:shrinkBitMatrix
	 * 
	 * @Description: shrink the line width
	 * @param matrix
	 *            :the original bitmatrix which from the result of generating
	 *            barcode
	 * @param sizeW
	 *            :row reduplicate items quantity
	 * @param sizeH
	 *            :column reduplicate items quantity
	 * @return
	 */
	@SuppressWarnings("unused")
	public static BitMatrix shrinkBitMatrix(BitMatrix matrix, int sizeW,
			int sizeH) {
		if (sizeW < 0) {
			sizeW = 1;
		}
		if (sizeH < 0) {
			sizeH = 1;
		}

		if (sizeW == 1 && sizeH == 1) {
			return matrix;
		}

		// The remainder is dropped: a width of 65 shrunk by 3 gives 21. Only the top-left bit of
		// each block is sampled.
		int size_w = matrix.getWidth() / sizeW;
		int size_h = matrix.getHeight() / sizeH;

		BitMatrix result = new BitMatrix(size_w, size_h);
		result.clear();

		// Sample one point from each sizeW x sizeH block
		for (int h = 0; h < result.getHeight(); h++) {
			for (int w = 0; w < result.getWidth(); w++) {
				boolean value = matrix.get(w * sizeW, h * sizeH);
				if (value) {
					result.set(w, h);
				}
			}
		}
		return result;
	}

	/**
	 * Codes 20..30 select 1D types and 41..43 select 2D types. Any other code falls back to
	 * BARCODE_1D_AUTO.
	 */
	public String setBarcodeFormat(int iType) {
		EBarcodeType ebType = EBarcodeType.BARCODE_1D_AUTO;

		switch (iType) {
		case 20:
			ebType = EBarcodeType.UPC_A;
			break;
		case 21:
			ebType = EBarcodeType.UPC_E;
			break;
		case 22:
			ebType = EBarcodeType.EAN_13;
			break;
		case 23:
			ebType = EBarcodeType.EAN_8;
			break;
		case 24:
			ebType = EBarcodeType.CODE_39;
			break;
		case 25:
			ebType = EBarcodeType.ITF;
			break;
		case 26:
			ebType = EBarcodeType.CODEBAR;
			break;
		case 27:
			ebType = EBarcodeType.CODE_93;
			break;
		case 28:
			ebType = EBarcodeType.CODE_128;
			break;
		case 29:
			ebType = EBarcodeType.ISBN;
			break;
		case 30:
			ebType = EBarcodeType.ECODE39;
			break;
		case 41:
			ebType = EBarcodeType.QR_CODE;
			return setBarcodeFormat(ebType);
		case 42:
			ebType = EBarcodeType.DATA_MATRIX;
			return setBarcodeFormat(ebType);
		case 43:
			ebType = EBarcodeType.PDF_417;
			return setBarcodeFormat(ebType);
		default:
			break;
		}

		return setBarcodeFormat(ebType);
	}

	/**
	 * 根据类型处理
	 * 
	 * @param type
	 * @return
	 */
	public String setBarcodeFormat(EBarcodeType type) {
		// len holds the length before any padding and is what the EAN, ITF and ISBN branches test.
		// A null content throws here.
		int len = mContent.length();
		switch (type) {
		case UPC_A:
			mBarcodeFormat = BarcodeFormat.UPC_A;
			//进行str长度判断 前填零对准
			if (mContent.length() >= 12) {
				mContent = mContent.substring(0, 12);
			} else {
				if (mContent.length() < 12) {
					String tmp = "000000000000";
					mContent = tmp.substring(0, 11 - mContent.length()) + mContent;
				}
			}

			break;
		case UPC_E:
			mBarcodeFormat = BarcodeFormat.UPC_E;

			if (mContent.length() >= 8) {
				mContent = mContent.substring(0, 8);
			} else {
				if (mContent.length() == 7) {
					char cValueFlag = mContent.charAt(0);
					// A UPC-E number system digit must be 0 or 1. Any other first digit is
					// replaced by 0, so "5123456" becomes "0123456".
					if (cValueFlag == '0' || cValueFlag == '1') {
						// 首位已是有效的数字系统位，保持不变
					} else {
						mContent = "0" + mContent.substring(1);
					}
				} else if (mContent.length() == 6) {
					// Six digits get a leading 0 as number system digit.
					mContent = "0" + mContent;
				} else if (mContent.length() < 6) {
					String tmp = "000000";
					mContent = tmp.substring(0, 7 - mContent.length()) + mContent;
				}
			}

			break;
		case EAN_13:
		case EAN_8:
			// Content with any non-digit leaves mContent and the format from an earlier call
			// unchanged.
			if (isPureDigit(mContent)) {
				if (len >= 13) {
					mBarcodeFormat = BarcodeFormat.EAN_13;
				} else if (len <= 12 && len > 8) {
					mBarcodeFormat = BarcodeFormat.EAN_13;

					String tmp = "000000000000";
					// The content is left-padded with zeros to 12 digits, then the check digit is
					// appended. For example, 10 digits get two leading zeros.
					mContent = tmp.substring(0, 12 - len) + mContent;
					mContent = modifyEAN_13CheckCode(mContent);
				} else if (len <= 5) {// 编码长度<=5
					mBarcodeFormat = BarcodeFormat.EAN_13;
					String tmp = "000000000000";
					mContent = tmp.substring(0, 12 - len) + mContent;
					mContent = modifyEAN_13CheckCode(mContent);
				} else { // 其余的就是8位码
					if (type == EBarcodeType.EAN_13) {
						mBarcodeFormat = BarcodeFormat.EAN_13;
						String tmp = "000000000000";
						mContent = tmp.substring(0, 12 - len) + mContent;
						mContent = modifyEAN_13CheckCode(mContent);
					} else {
						mBarcodeFormat = BarcodeFormat.EAN_8;

						if (len == 8) {

						} else if (len == 7) {
							mContent = modifyEAN_8CheckCode(mContent);
						} else if (len == 6) {
							mContent = "0" + mContent;
							mContent = modifyEAN_8CheckCode(mContent);
						}
					}
				}
			}
			break;
		case CODE_39:
		case ECODE39:
			// This uses the default locale's upper-casing before the Code 39 character test.
			mContent = mContent.toUpperCase(Locale.getDefault());
			if (mContent.matches("[0-9A-Z-.$/+%]+")) {
				mBarcodeFormat = BarcodeFormat.CODE_39;
			} else {
				mBarcodeFormat = BarcodeFormat.CODE_128;
			}
			break;
		case ITF:
			if (mContent.matches("[0-9]+")) {
				mBarcodeFormat = BarcodeFormat.ITF;
				// ITF encodes digits in pairs, so an odd length gets a leading zero. For example,
				// "12345" becomes "012345".
				if ((len & 0x01) == 1) {
					mContent = "0" + mContent;
				}
			} else {
				mBarcodeFormat = BarcodeFormat.CODE_128;
			}
			break;
		case CODEBAR:
			if (mContent.matches("[0-9-$:/.+ABCD]+")) {
				mBarcodeFormat = BarcodeFormat.CODABAR;
				char a = mContent.charAt(0);
				char b = mContent.charAt(mContent.length() - 1);

				// Without a start character in A..D, "A" is prepended. Without a stop character in
				// A..D, T, N, * or E, "A" is appended, since a start in A..D needs a stop in A..D.
				if (a != 'A' && a != 'B' && a != 'C' && a != 'D') {
					mContent = "A" + mContent;
				}
				if (b != 'T' && b != 'N' && b != '*' && b != 'E'
						&& b != 'A' && b != 'B' && b != 'C' && b != 'D') {
					mContent = mContent + "A";
				}

			} else {
				mBarcodeFormat = BarcodeFormat.CODE_128;
			}
			break;
		case CODE_93:
			mBarcodeFormat = BarcodeFormat.CODE_39;
			break;

		case CODE_128:
			mBarcodeFormat = BarcodeFormat.CODE_128;
			break;
		case ISBN:
			if (mContent.matches("[0-9]+")) {

				// Only a 13-digit number with prefix 978 or 979 is set to EAN_13. Other lengths
				// above 10 keep the previous format.
				if (len == 13) {// 国际标准
					String bookFlag = mContent.substring(0, 3);
					if (bookFlag.equals("978") || bookFlag.equals("979")) {
						mBarcodeFormat = BarcodeFormat.EAN_13;
					}
				} else if (len <= 10) {// 国内标准
					// The number is padded to 10 digits and prefixed with 978, giving 13 digits.
					// The ISBN-10 check digit is replaced by the EAN-13 check digit.
					String tmp = "0000000000";
					mContent = tmp.substring(0, 10 - len) + mContent;
					mContent = "978" + mContent;
					mContent = modifyEAN_13CheckCode(mContent.substring(0, 12));
					mBarcodeFormat = BarcodeFormat.EAN_13;
				}
			} else {
				mBarcodeFormat = BarcodeFormat.CODE_128;
			}
			break;
		case QR_CODE:
			mBarcodeFormat = BarcodeFormat.QR_CODE;
			break;
		case DATA_MATRIX:
			mBarcodeFormat = BarcodeFormat.DATA_MATRIX;

			break;

		case PDF_417:
			mBarcodeFormat = BarcodeFormat.PDF_417;
			break;
		case BARCODE_1D_AUTO:
			// Digit-only content picks by length: 8 gives EAN_8 and 13 gives EAN_13. Up to 80
			// gives ITF if even and CODE_39 if odd, and above 80 gives CODE_128. Empty content
			// passes checkCharset and lands on ITF.
			if (checkCharset(mContent, NUM_CHARSET)) {
				if (mContent.length() == 8) {
					mBarcodeFormat = BarcodeFormat.EAN_8;
				} else if (mContent.length() == 13) {
					mBarcodeFormat = BarcodeFormat.EAN_13;
				} else if (mContent.length() <= 80) {

					if ((mContent.length() % 2) == 0) {
						mBarcodeFormat = BarcodeFormat.ITF;
					} else {
						mBarcodeFormat = BarcodeFormat.CODE_39;
					}
				} else if (mContent.length() > 80) {
					mBarcodeFormat = BarcodeFormat.CODE_128;
				}
			} else if (checkCharset(mContent, CODEBAR_CHARSET)) {
				if (mContent.length() >= 2
						&& checkCharset(mContent.substring(1, mContent.length() - 1),
						NUM_CHARSET)
						&& (mContent.startsWith("A")
								|| mContent.startsWith("B")
								|| mContent.startsWith("C") || mContent
									.startsWith("D"))
						&& (mContent.endsWith("T") || mContent.endsWith("N")
								|| mContent.endsWith("*") || mContent
								.endsWith("E")
								|| mContent.endsWith("A") || mContent.endsWith("B")
								|| mContent.endsWith("C") || mContent.endsWith("D"))) {
					mBarcodeFormat = BarcodeFormat.CODABAR;
				} else if (checkCharset(mContent, CODE_39_CHARSET)) {
					mBarcodeFormat = BarcodeFormat.CODE_39;
				} else {
					mBarcodeFormat = BarcodeFormat.CODE_128;
				}
			} else if (checkCharset(mContent, CODE_39_CHARSET)) {
				mBarcodeFormat = BarcodeFormat.CODE_39;
			} else {
				mBarcodeFormat = BarcodeFormat.CODE_128;
			}
			break;
		default:
			break;
		}

		return mContent;
	}

	public BarcodeFormat getmBarcodeFormat() {
		return mBarcodeFormat;
	}

	/**
	 * 根据内容猜测编码
	 * 
	 * @param contents
	 * @return
	 */
	public static String guessEncodingByText(CharSequence contents) {
		// Any char above 0xFF selects UTF-8. Otherwise ISO-8859-1 can hold every char.
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return EncodeConstans.ENCODING_UTF8;
			}
		}
		return EncodeConstans.ENCODING_ISO8859;

	}

	/**
	 * Null or empty gives false. Only the ASCII digits '0'..'9' count.
	 */
	private static boolean isPureDigit(String content) {
		if (content == null || content.equals(""))
			return false;
		int count = 0;
		for (int i = 0; i < content.length(); i++) {
			char ch = content.charAt(i);
			if (ch >= '0' && ch <= '9')
				count++;
			else
				break;
		}
		if (count == content.length()) {
			return true;
		}
		return false;
	}

	/**
	 * Content of 13 or more digits is returned untouched. Otherwise at least 12 digits are needed,
	 * or substring throws. Digits at even indexes weigh 1 and those at odd indexes weigh 3. For
	 * example, "400638133393" sums to 20 + 69 = 89, so the check digit is 1 and the result is
	 * "4006381333931".
	 */
	private static String modifyEAN_13CheckCode(String content) {
		int len = content.length();
		if (len >= 13)
			return content;
		int iEven = 0;
		int iOdd = 0;
		int charAt;

		for (int i = 0; i < 12; i += 2) {
			charAt = content.charAt(i) - '0';
			iEven += charAt;
		}
		for (int i = 1; i < 12; i += 2) {
			charAt = content.charAt(i) - '0';
			iOdd += charAt;
		}

		iEven += iOdd * 3;

		iEven %= 10;
		if (iEven != 0) {
			iEven = 10 - iEven;
		}

		content = content.substring(0, 12) + String.valueOf(iEven);

		return content;
	}

	/**
	 * Only 7-digit input is changed. Digits at even indexes weigh 3 and those at odd indexes weigh
	 * 1. For example, "7351353" gives 54 + 9 = 63, so the check digit is 7 and the result is
	 * "73513537".
	 */
	private static String modifyEAN_8CheckCode(String content) {
		if (content.length() != 7) {
			return content;
		}

		int iEven = 0;
		int iOdd = 0;

		for (int i = 0; i < 7; i += 2) {
			iEven += content.charAt(i) - '0';
		}

		for (int i = 1; i < 7; i += 2) {
			iOdd += content.charAt(i) - '0';
		}

		iEven = (iEven * 3 + iOdd) % 10;

		if (iEven != 0) {
			iEven = 10 - iEven;
		}

		iEven = iEven % 10;
		content += iEven;

		return content;
	}

	/**
	 * Null gives false. An empty dest gives true, since no char is missing from ref.
	 */
	public static boolean checkCharset(String dest, String ref) {
		if (dest == null) {
			return false;
		}

		for (int i = 0; i < dest.length(); i++) {
			if (ref.indexOf(dest.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}

}
