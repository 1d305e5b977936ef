/*
 * Renders CPCL or TSPL command lines, collected up to PRINT, onto a white bitmap at 8 dots per mm.
 * A first pass sizes the page from the height in the CPCL "!" header, or from the TSPL SIZE width
 * and height given in mm. A second pass draws each line: TSPL-style comma-separated TEXT, BARCODE,
 * QRCODE, BOX and BAR go through tspl, and CPCL TEXT, BARCODE, LINE and BOX are read from their
 * space-separated fields, with ZXing drawing the barcode and QR symbols. Text is drawn with the
 * Android anti-aliased font and a size taken from the command, not the printer's own fonts.
 */
package com.selrabex.standin.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.List;

/**
 * STAND-IN part of StandInPrinter: draws a CPCL or TSPL text page the way a printer would, for
 * the commands the app sends (TEXT, BARCODE, QRCODE, LINE, BOX, BAR, CENTER/LEFT). Unknown
 * commands are skipped; 8 dots per mm.
 */
final class TextPage {

	private TextPage() {
	}

	static Bitmap render(List<String> lines) {
		int w = 384, h = 240;
		for (String l : lines) {
			String[] t = l.split("[ ,]+");
			if (l.startsWith("!") && t.length > 4)
				h = num(t[4], h);
			else if (l.startsWith("SIZE") && t.length > 3) {
				w = (int) (fnum(t[1], 48) * 8);
				h = (int) (fnum(t[3], 30) * 8);
			}
		}
		Bitmap bmp = Bitmap.createBitmap(Math.max(8, w), Math.max(8, Math.min(h, 4000)), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		boolean center = false;
		for (String l : lines) {
			String[] t = l.trim().split("\\s+");
			// a line of numbers is CPCL TEXT with an empty command word (cpclHelper.TEXT is "")
			boolean bare = l.startsWith(" ") || Character.isDigit(l.charAt(0));
			String cmd = bare ? "TEXT" : t[0];
			int a = bare ? 0 : 1;
			try {
				if (l.contains(",") && (cmd.equals("TEXT") || cmd.equals("BARCODE") || cmd.equals("QRCODE") || cmd.equals("BOX") || cmd.equals("BAR"))
						&& !l.startsWith("!")) {
					tspl(c, p, cmd, l.substring(cmd.length()).trim());
				} else if (cmd.equals("CENTER")) {
					center = true;
				} else if (cmd.equals("LEFT")) {
					center = false;
				} else if (cmd.equals("TEXT") || cmd.equals("T")) {
					int size = 24 + 8 * num(t[a + 1], 0);
					p.setTextSize(size);
					String text = joinFrom(t, a + 4);
					float x = center ? (w - p.measureText(text)) / 2 : num(t[a + 2], 0);
					c.drawText(text, x, num(t[a + 3], 0) + size, p);
				} else if (cmd.equals("BARCODE") || cmd.equals("B") || cmd.equals("VBARCODE")) {
					barcode(c, t[1], num(t[4], 50), num(t[5], 0), num(t[6], 0), joinFrom(t, 7), num(t[2], 2));
				} else if (cmd.equals("LINE") || cmd.equals("L") || cmd.equals("BOX")) {
					p.setStrokeWidth(Math.max(1, num(t[5], 1)));
					p.setStyle(Paint.Style.STROKE);
					int x0 = num(t[1], 0), y0 = num(t[2], 0), x1 = num(t[3], 0), y1 = num(t[4], 0);
					if (cmd.equals("BOX"))
						c.drawRect(x0, y0, x1, y1, p);
					else
						c.drawLine(x0, y0, x1, y1, p);
					p.setStyle(Paint.Style.FILL);
				}
			} catch (RuntimeException e) {
				// malformed command: skipped, as a printer would
			}
		}
		return bmp;
	}

	/** TSPL: TEXT x,y,"font",rot,xm,ym,"text"  BARCODE x,y,"128",h,hr,rot,n,w,"data"  QRCODE x,y,ecc,cell,mode,rot,"data" */
	private static void tspl(Canvas c, Paint p, String cmd, String args) {
		String[] a = args.split(",");
		int x = num(a[0].trim(), 0), y = num(a[1].trim(), 0);
		String data = args.contains("\"") ? args.substring(args.lastIndexOf('"', args.length() - 2) + 1, args.length() - 1) : "";
		switch (cmd) {
			case "TEXT": {
				int size = 24 * Math.max(1, num(a[5].trim(), 1));
				p.setTextSize(size);
				c.drawText(data, x, y + size, p);
				break;
			}
			case "BARCODE":
				barcode(c, a[2].replace("\"", "").trim(), num(a[3].trim(), 50), x, y, data, num(a[6].trim(), 2));
				break;
			case "QRCODE":
				draw(c, BarcodeFormat.QR_CODE, data, x, y, 0, num(a[3].trim(), 4));
				break;
			case "BOX":
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(num(a[4].trim(), 1));
				c.drawRect(x, y, num(a[2].trim(), 0), num(a[3].trim(), 0), p);
				p.setStyle(Paint.Style.FILL);
				break;
			case "BAR":
				c.drawRect(x, y, x + num(a[2].trim(), 0), y + num(a[3].trim(), 0), p);
				break;
			default:
				break;
		}
	}

	private static void barcode(Canvas c, String type, int height, int x, int y, String data, int module) {
		BarcodeFormat f;
		switch (type.toUpperCase()) {
			case "39": f = BarcodeFormat.CODE_39; break;
			case "93": f = BarcodeFormat.CODE_93; break;
			case "UPCA": f = BarcodeFormat.UPC_A; break;
			case "UPCE": f = BarcodeFormat.UPC_E; break;
			case "EAN8": f = BarcodeFormat.EAN_8; break;
			case "EAN13": f = BarcodeFormat.EAN_13; break;
			default: f = BarcodeFormat.CODE_128; break;
		}
		draw(c, f, data, x, y, height, Math.max(1, module));
	}

	/** Draws the symbol with module size m at x,y; a 1D code gets the given height. */
	private static void draw(Canvas c, BarcodeFormat f, String data, int x, int y, int height, int m) {
		try {
			BitMatrix bm = new MultiFormatWriter().encode(data, f, 0, 0);
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			boolean oneD = bm.getHeight() == 1;
			for (int j = 0; j < bm.getHeight(); j++)
				for (int i = 0; i < bm.getWidth(); i++)
					if (bm.get(i, j))
						c.drawRect(x + i * m, y + j * m, x + (i + 1) * m, oneD ? y + height : y + (j + 1) * m, p);
		} catch (Exception e) {
			// data the symbology cannot hold: nothing is printed
		}
	}

	private static String joinFrom(String[] t, int i) {
		StringBuilder sb = new StringBuilder();
		for (; i < t.length; i++)
			sb.append(sb.length() > 0 ? " " : "").append(t[i]);
		return sb.toString();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static float fnum(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
