/*
 * Encodes a bitmap as one page of T20 print data and can decode such data back into a bitmap for
 * checking. buildPageData packs each row into bytes with one bit per pixel, using
 * pixelToByteArray. It encodes each row either raw (0x16) or run-length compressed (0x18) and
 * merges blank rows into 0x15 runs. It then puts a 0x17 header in front and
 * CommandT20.ORDER_END_CMD at the end. Leading blank rows are not sent; only their count goes into
 * the header. pgdataToBmp reads the same commands through the cursor fields gidx, glen, gbuff and
 * gerr.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjlib.imjprintapi.CommandT20;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TaskDataT20 {
	/**
	 * One run of equal bytes within a row: count copies of value.
	 */
	static class RepeatCount {
		public int count;
		public byte value;
	}

	private Bitmap m_bmp;
	private int mThreshold = 192;

	private final int UNCHANGED = -1;

	private int mBufferidx;
	private int mDevMode;

	/**
	 * @param bmp
	 *            源bitmap图片
	 */
	public TaskDataT20(Bitmap bmp) {
		this.m_bmp = bmp;
		this.mThreshold = UNCHANGED;

		this.mBufferidx = 0;
		this.mDevMode = 0;
	}
	/**
	 * devmode and bufferidx are stored only to end up in the header's MSEL byte.
	 */
	public TaskDataT20(Bitmap bmp,int devmode,int bufferidx) {
		this.m_bmp = bmp;
		this.mThreshold = UNCHANGED;

		this.mBufferidx = bufferidx;
		this.mDevMode = devmode;
	}

	/**
	 * 构建单张图片的数据，每一副图片都是按该图片尺寸对应的命令生成，输入参数中每张图片的尺寸应该是一致的
	 * 
	 * @param printerwidth
	 *            打印机可打印宽度
	 * @param dpi
	 *            打印机dpi
	 * @param iPageTotal
	 *            共打印份数
	 * @param iPageIdx
	 *            第几份
	 * @param bCommpressed
	 *            是否压缩
	 * @return 打印数据，失败时为null
	 */
	public byte[] buildPageData(int printerwidth, float dpi, int iPageTotal, int iPageIdx, boolean bCommpressed) {
		// paperWidth is the bitmap width in whole millimetres, rounded up. For example, 384 px at
		// 203 dpi gives 384 / 203 * 25.4 = 48.05, so 49.
		if (dpi == 0) {
			dpi = 203;
		}
		int paperWidth = (int) Math.ceil(m_bmp.getWidth() / dpi * 25.4f);

		int iResultDataLen = 0;
		List<byte[]> rsArray = new ArrayList<byte[]>();
		int imgHeight = m_bmp.getHeight();

		int iSpaceLineCount = 0;
		int iPendingSpaceLineCount = 0;
		boolean blinehead = true;
		byte[] bLineBytes = null;
		try {
			// 按行处理图像
			for (int i = 0; i < imgHeight; i++) {

				if (bCommpressed) {
					bLineBytes = bitmapRowToBytesArrayCompressed(m_bmp, i);
				} else {
					bLineBytes = bitmapRowToBytesArrayNoCompressed(m_bmp, i);
				}
				
				// 合并空行
				if (bLineBytes.length == 2 && bLineBytes[0] == 0x15) {
					// Blank rows before the first non-blank row are only counted, in
					// iSpaceLineCount. Later blank rows wait in iPendingSpaceLineCount until a
					// non-blank row or the end of the image flushes them.
					if (blinehead) {
						iSpaceLineCount++;
					} else {
						iPendingSpaceLineCount++;
					}
				} else {
					if (iPendingSpaceLineCount > 0) {
						// A 0x15 command has a single count byte, so longer runs are split; 600
						// pending rows become counts 255, 255 and 90.
						while (iPendingSpaceLineCount > 0) {
							int inum = iPendingSpaceLineCount;
							if (iPendingSpaceLineCount > 255) {
								inum = 255;
							}
							byte[] btspace = new byte[] { 0x15, (byte) inum };
							iPendingSpaceLineCount -= inum;
							rsArray.add(btspace);
							iResultDataLen += btspace.length;
						}
					}
					rsArray.add(bLineBytes);
					iResultDataLen += bLineBytes.length;
					blinehead = false;
				}

			}
			// Trailing blank rows are flushed the same way, so they are sent rather than dropped.
			while (iPendingSpaceLineCount > 0) {

				int inum = iPendingSpaceLineCount;
				if (iPendingSpaceLineCount > 255) {
					inum = 255;
				}
				byte[] btspace = new byte[] { 0x15, (byte) inum };
				iPendingSpaceLineCount -= inum;
				rsArray.add(btspace);
				iResultDataLen += btspace.length;
			}
			// Here iResultDataLen covers only the line data, so the header's size field excludes
			// the header and the end command. The line count includes trailing blanks but not
			// leading ones.
			int allLineCount = imgHeight - iSpaceLineCount;
			// 统计图片数据长度，加上头部部分长度
			byte[] header_data = buildPrintHeader(allLineCount, iSpaceLineCount, iPageTotal, iPageIdx, iResultDataLen,
					paperWidth, mDevMode, mBufferidx);
			rsArray.add(0, header_data);
			iResultDataLen += header_data.length;

			// 输出尾部
			rsArray.add(CommandT20.ORDER_END_CMD);
			iResultDataLen += CommandT20.ORDER_END_CMD.length;
			
			Clog.v("总输出="+iSpaceLineCount+",,"+rsArray.size()+","+imgHeight+","+iResultDataLen);
			
			ByteArrayOutputStream ops = new ByteArrayOutputStream();
			for (int i = 0; i < rsArray.size(); i++) {
				ops.write(rsArray.get(i));
			}

			ops.close();
			return ops.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	// 构建打印数据的头部部分
	private byte[] buildPrintHeader(int nline, int nspace, int ipageTotal, int ipageNo, int dataCount, int paperwidth,
			int devmode,int bufferidx) {
		// 生成命令 17 NL1 NL2 NS1 NS2 PPW MSEL PCS PNO SIZE1 SIZE2 SIZE3 SIZE4
		byte[] headerbuffer = { 0x17, // 17
				(byte) (nline % 256), (byte) ((nline / 256)), // NL1 NL2
				(byte) (nspace % 256), (byte) ((nspace / 256)), // NS1 NS2
				(byte) (paperwidth), // PPW
				(byte) (devmode + (bufferidx << 0x04)), // MSEL
				(byte) ipageTotal, // PCS
				(byte) ipageNo, // PNO
				(byte) ((dataCount) & 0xFF), // SIZE1
				(byte) ((dataCount >> 8) & 0xFF), // SIZE2
				(byte) ((dataCount >> 16) & 0xFF), // SIZE3
				(byte) ((dataCount >> 24) & 0xFF), // SIZE4
		};
		// The header is 13 bytes. Line counts take two little-endian bytes each and the size takes
		// four; PPW, PCS and PNO take one byte each. MSEL carries bufferidx in its high nibble:
		// devmode 1 with bufferidx 2 gives 0x21.
		return headerbuffer;
	}

	/**
	 * Writes 0x16, a byte count, then the row bytes up to the last non-zero byte; trailing zero
	 * bytes are dropped. A 384 px row has 48 bytes, and if byte 9 is the last non-zero one the
	 * output is 12 bytes.
	 */
	private byte[] bitmapRowToBytesArrayNoCompressed(Bitmap mBitmap, int row) {
		int useRowWith = mBitmap.getWidth();// 打印宽度

		int datesLen = (useRowWith + 7) / 8;
		byte[] rowBuffer = new byte[datesLen];
		// 填充字节数组
		pixelToByteArray(useRowWith, mBitmap, row, rowBuffer);

		int lastNoEmptyIdx = -1;
		for (int i = rowBuffer.length - 1; i >= 0; i--) {
			if (rowBuffer[i] != (byte) 0) {
				lastNoEmptyIdx = i;
				break;
			}
		}
		int bufidx = 0;
		byte outbuffer[] = null;
		if (lastNoEmptyIdx < 0) {
			// 空行
			return CommandT20.ORDER_ONE_SPACELINE;
		} else {
			outbuffer = new byte[bufidx + lastNoEmptyIdx + 1 + 1 + 1];

			outbuffer[bufidx++] = (byte) 0x16;
			outbuffer[bufidx++] = (byte) (lastNoEmptyIdx + 1);
			int opsi = 0;
			for (int i = opsi; i <= lastNoEmptyIdx; i++, bufidx++) {
				outbuffer[bufidx] = rowBuffer[i];
			}
		}
		return outbuffer;
	}

	/**
	 * Splits the trimmed row into runs of equal bytes, with the leading zero run first. If no run
	 * is longer than 1, it returns the raw 0x16 form instead.
	 */
	private byte[] bitmapRowToBytesArrayCompressed(Bitmap mBitmap, int row) {
		int useRowWith = mBitmap.getWidth();// 打印宽度

		int datesLen = (useRowWith + 7) / 8;
		byte[] rowBuffer = new byte[datesLen];
		// 填充字节数组
		pixelToByteArray(useRowWith, mBitmap, row, rowBuffer);

		int lastNoEmptyIdx = -1;
		for (int i = rowBuffer.length - 1; i >= 0; i--) {
			if (rowBuffer[i] != (byte) 0x00) {
				lastNoEmptyIdx = i;
				break;
			}
		}

		if (lastNoEmptyIdx < 0) {
			// 空行
			return CommandT20.ORDER_ONE_SPACELINE;
		} else {
			// 查找第一个非空字节
			int fpos = 0;
			// Stops at the first non-zero byte. Byte lastNoEmptyIdx is non-zero, so the scan never
			// goes past it.
			if (rowBuffer[fpos] == 0x00) {
				for (int i = fpos; i < lastNoEmptyIdx; i++) {
					if (rowBuffer[fpos] != 0x00) {
						break;
					}
					fpos++;
				}
			} else {
				fpos = 0;
			}

			// 统计连续重复的字节
			int bufidx = 0;
			List<RepeatCount> listrc = new ArrayList<RepeatCount>();

			int curc = 0;
			int maxRepeat = 0;
			if (fpos > 0) {

				// 无意义空字符串重复
				RepeatCount rc = new RepeatCount();
				rc.count = fpos + 0;
				rc.value = 0x00;
				listrc.add(rc);

				if (rc.count > 0) {
					maxRepeat = rc.count;
				} else {
					maxRepeat = 0;
				}
			}

			int pos;
			// Closes a run each time the byte changes, and closes the last run after the loop.
			// maxRepeat also counts the leading zero run.
			for (pos = fpos + 1; pos <= lastNoEmptyIdx; pos++) {
				if (rowBuffer[fpos] != rowBuffer[pos]) {
					curc = pos - fpos;

					RepeatCount rc = new RepeatCount();
					rc.value = rowBuffer[fpos];
					rc.count = curc;
					listrc.add(rc);
					if (rc.count > maxRepeat) {
						maxRepeat = rc.count;
					}
					fpos = pos;
				}
			}
			if (pos > fpos) {
				curc = pos - fpos;

				RepeatCount rc = new RepeatCount();
				rc.value = rowBuffer[fpos];
				rc.count = curc;
				listrc.add(rc);
				if (rc.count > maxRepeat) {
					maxRepeat = rc.count;
				}
			}

			if (maxRepeat <= 1) {
				byte outbuffer[] = new byte[bufidx + lastNoEmptyIdx + 1 + 1 + 1];

				outbuffer[bufidx++] = (byte) 0x16;
				outbuffer[bufidx++] = (byte) (lastNoEmptyIdx + 1);
				for (int i = 0; i <= lastNoEmptyIdx; i++, bufidx++) {
					outbuffer[bufidx] = rowBuffer[i];
				}
				return outbuffer;
			}
			{
				// The output is 0x18, then groups, then a 0x00 terminator. A run longer than 2
				// becomes (0x80 | n) followed by its value, in pieces of at most 127, with 0xFF
				// marking a full piece; a run of 300 gives 0xFF, 0xFF, then 0x80|46. Runs of 1 or
				// 2 are joined into one literal group: a count below 0x80, then the bytes.
				List<Byte> listByte = new ArrayList<Byte>();
				listByte.add((byte) 0x18);
				for (int i = 0; i < listrc.size(); i++) {
					// 压缩
					int currcount = listrc.get(i).count;
					// For example, the bytes 00 00 00 FF FF FF FF 3C 81 form runs 00x3, FFx4, 3Cx1
					// and 81x1, and encode as 18 83 00 84 FF 02 3C 81 00.
					if (currcount > 2) {
						while (currcount > 0) {
							if (currcount > 0x7F) {
								listByte.add((byte) 0xFF);
								listByte.add(listrc.get(i).value);
								currcount -= 0x7F;
							} else {
								listByte.add((byte) (0x80 | currcount));
								listByte.add(listrc.get(i).value);
								currcount = 0;
							}
						}
					} else {
						int j = i + 1;
						while (j < listrc.size()) {
							// A literal group ends before a run longer than 2, or once its count
							// reaches 126, which keeps the count at 127 or below.
							if (currcount >= 0x7E) {
								break;
							}
							if (listrc.get(j).count <= 2) {
								currcount += listrc.get(j).count;
								j++;
							} else {
								break;
							}

						}
						listByte.add((byte) currcount);
						while (i < j) {
							for (int k = 0; k < listrc.get(i).count; k++) {
								listByte.add(listrc.get(i).value);
							}
							i++;
						}
						// Points i at the last run written, so the outer i++ moves on to the next
						// unwritten run.
						i = j - 1;
					}
				}
				listByte.add((byte) 0x00);

				byte[] buffer = new byte[listByte.size()];
				for (int i = 0; i < buffer.length;) {
					buffer[i] = listByte.get(i);
					i++;
				}
				return buffer;
			}
		}
	}

	/**
	 * Packs pixels most significant bit first. A bit is set only when the pixel is not fully
	 * transparent and its gray value is at most Utils.g_threshHold. A partial last byte is still
	 * written, so a 10 px row gives two bytes.
	 */
	private void pixelToByteArray(int useRowWith, Bitmap mBitmap, int row, byte[] rowBuffer) {
		// 填充字节数组
		int byteVal = 0;
		int idx = 0;
		int width = mBitmap.getWidth();
		for (int x = 0; x < useRowWith; x++) {
			if (x < width) {
				int pixel = mBitmap.getPixel(x, row);
				if (Color.alpha(pixel) > 0) {
					int gray = IMJBitmap.toGray(pixel);
					if (gray <= Utils.g_threshHold) {
						byteVal |= 1 << (7 - x % 8);
					}
				}
			}

			if ((x + 1) % 8 == 0 || x == useRowWith - 1) {
				rowBuffer[idx] = (byte) byteVal;
				byteVal = 0;
				idx++;
			}
		}
	}

	/**
	 * Encodes m_bmp with compression and decodes the result back into a bitmap; returns null if
	 * either step fails.
	 */
	public Bitmap printT20LabelTest(Bitmap mbmpPrt, int labelWidth, int labelHeight, float dpi, int ncopies,
			int ncopyidx) {
		compressBitmap(mbmpPrt, labelWidth, labelHeight);

		Bitmap bmp = null;
		try {
			byte[] data = buildPageData(labelWidth, dpi, ncopies, ncopyidx, true);

			bmp = pgdataToBmp(data);
		} catch (Exception e) {

		}
		return bmp;
	}

	/**
	 * Stretches the source to fill labelWidth x labelHeight millimetres at a fixed 8 dots per
	 * millimetre, so 48 x 30 mm gives 384 x 240 px. The aspect ratio is not preserved.
	 */
	public static Bitmap compressBitmap(Bitmap mbmpPrt, int labelWidth, int labelHeight) {
		int dpmm = 8;
		Bitmap bm = Bitmap.createBitmap(labelWidth * dpmm, labelHeight * dpmm, Bitmap.Config.ARGB_8888);
		Canvas mcanvas = new Canvas(bm);
		Rect rcSrc = new Rect(0, 0, mbmpPrt.getWidth(), mbmpPrt.getHeight());

		Rect rcDst = new Rect(0, 0, labelWidth * dpmm, labelHeight * dpmm);
		mcanvas.drawBitmap(mbmpPrt, rcSrc, rcDst, new Paint());
		return bm;
	}

	int gerr;
	int gidx;
	int glen;
	byte[] gbuff;

	// 还原图片的数据，用于打印测试
	private Bitmap pgdataToBmp(byte[] pgdata) {

		// Any command byte other than 0x15, 0x16, 0x17, 0x18 or 0x0C sets gerr, and the result is
		// null. Line commands need the 0x17 header first, because the header allocates pixelArray.
		gidx = 0;
		glen = pgdata.length;
		gerr = 0;
		gbuff = pgdata;

		// 当前行
		int bh = 0;

		int bitmapHeight = 0;
		int bitmapWidth = 0;
		int[] pixelArray = null;
		try {
			while (gidx < glen && gerr == 0) {
				byte bcmd = getByte();
				switch (bcmd) {
				case 0x16: {
					// 0x16 n1 d0 d1 d2 ... d[n1-1], next line
					byte n1 = getByte();
					for (int i = 0; i < n1; i++) {
						int xStart = i * 8;
						doSetX(pixelArray, bitmapWidth, xStart, bh, getByte());
					}
					bh++;
					break;
				}

				case 0x15:
					// 0x15 n1 , n1 line(s)
					bh += (0x00FF & getByte());
					break;

				case 0x18: {
					// 0x18 n1 ......;
					int xStartIdx = 0;
					byte n1 = getByte();
					while (n1 != 0x00) {
						// With the high bit set, n2 copies of the next byte follow, and a zero
						// byte only moves x forward. Otherwise n1 literal bytes follow. Each byte
						// covers 8 pixels.
						if ((n1 & 0x80) != 0) {
							int n2 = (n1 & 0x007F);
							byte b = getByte();
							if (b == 0) {
								xStartIdx = xStartIdx + n2 * 8;
							} else {
								for (int j = 0; j < n2; j++) {
									doSetX(pixelArray, bitmapWidth, xStartIdx, bh, b);
									xStartIdx = xStartIdx + 8;
								}
							}
						} else {
							for (int j = 0; j < n1; j++) {
								doSetX(pixelArray, bitmapWidth, xStartIdx, bh, getByte());
								xStartIdx = xStartIdx + 8;
							}
						}
						n1 = getByte();
					}
					bh++;
					break;
				}

				case 0x17: {
					// 头部：有效行数，头部空行数，宽度
					int lineCount = (0x00FF & getByte()) + ((0x00FF & getByte()) << 8);
					// bh starts at the leading blank count, so the first drawn row lands below
					// those blanks.
					bh = (0x00FF & getByte()) + ((0x00FF & getByte()) << 8);
					bitmapWidth = Math.max(getByte() * 8, m_bmp.getWidth());
					bitmapHeight = lineCount + bh;
					int alen = bitmapWidth * bitmapHeight;

					pixelArray = new int[alen];
					for (int i = 0; i < alen; i++) {

						pixelArray[i] = Color.WHITE;
					}

					// Skips MSEL, PCS, PNO and the four size bytes.
					for (int i = 0; i < 7; i++) {
						getByte();
					}
					break;
				}
				case 0x0C: {
					// 保留命令，不做处理
					break;
				}
				default:
					gerr = 1;

					break;
				}

			}
			if (gerr != 0) {
				return null;
			} else {

				Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

				bmp.setPixels(pixelArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

				return bmp;
			}

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns black each of the 8 pixels from x whose bit is set, most significant bit first. Pixels
	 * with clear bits keep their current colour, which is the white fill from the header.
	 */
	private void doSetX(int[] pixelArray, int width, int x, int y, byte b) {
		for (int i = 0; i < 8; i++) {
			int cc = 1 << (7 - i);
			int bb = cc & b;
			if (bb != 0x00) {
				int curpos = y * width + x + i;
				pixelArray[curpos] = Color.BLACK;
			}
		}
	}

	/**
	 * Past the end of the data it returns 0 instead of throwing. A 0 ends a 0x18 line and makes a
	 * 0x15 skip zero rows.
	 */
	private byte getByte() {
		if (gidx >= glen) {
			return 0;
		} 
		return gbuff[gidx++];
	}

}
