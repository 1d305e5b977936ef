package com.selrabex.imjlib.imjcommon.utils;

import com.selrabex.imjlib.imjprintutils.PrinterConstants;

import java.nio.charset.StandardCharsets;

/**
 * A 1D or QR barcode as the ESC/POS bytes tsplHelper.printBarCode writes: module width (GS w),
 * height (GS h) and human readable text below (GS H 2), then the symbol (GS k m n data). QR uses
 * the GS ( k model 2 sequence with the module size as its cell size.
 */
public class Barcode {
	private final PrinterConstants.PBarcodeType type;
	private final int moduleWidth;
	private final int height;
	private final String content;

	public Barcode(PrinterConstants.PBarcodeType type, int moduleWidth, int height, String content) {
		this.type = type;
		this.moduleWidth = moduleWidth;
		this.height = height;
		this.content = content == null ? "" : content;
	}

	public byte[] getBarcodeData() {
		byte[] data = content.getBytes(StandardCharsets.UTF_8);
		if (type == PrinterConstants.PBarcodeType.QR) {
			int len = data.length + 3;
			byte[] head = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) moduleWidth,
					0x1D, 0x28, 0x6B, (byte) (len & 0xFF), (byte) (len >> 8), 0x31, 0x50, 0x30};
			byte[] tail = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
			return concat(head, data, tail);
		}
		int m;
		switch (type) {
			case UPC_A: m = 65; break;
			case UPC_E: m = 66; break;
			case JAN3_EAN13: m = 67; break;
			case JAN8_EAN8: m = 68; break;
			case CODE39: m = 69; break;
			case ITF: m = 70; break;
			case CODABAR: m = 71; break;
			case CODE93: m = 72; break;
			default: m = 73; break;
		}
		if (m == 73 && !(content.startsWith("{A") || content.startsWith("{B") || content.startsWith("{C"))) {
			data = concat("{B".getBytes(StandardCharsets.US_ASCII), data, new byte[0]);
		}
		byte[] head = {0x1D, 0x77, (byte) moduleWidth, 0x1D, 0x68, (byte) height, 0x1D, 0x48, 0x02,
				0x1D, 0x6B, (byte) m, (byte) data.length};
		return concat(head, data, new byte[0]);
	}

	private static byte[] concat(byte[] a, byte[] b, byte[] c) {
		byte[] r = new byte[a.length + b.length + c.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		System.arraycopy(c, 0, r, a.length + b.length, c.length);
		return r;
	}
}
