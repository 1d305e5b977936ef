package com.selrabex.imjlib.imjcommon.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.oned.EAN13Writer;

/**
 * Draws an EAN-13 symbol with its digits in the usual layout: the first digit left of the start
 * guard and two groups of six under the halves, guard bars reaching into the digit band. An extra
 * text, when given, is drawn above the bars. setData takes the code (12 digits, the check digit is
 * added, or 13), the extra text, the digit band height and the font size, both in pixels.
 */
public class EAN13 {
	private String code = "";
	private String text = "";
	private int textHeight;
	private int fontSize;

	public void setData(String code, String text, int textHeight, int fontSize) {
		this.code = code == null ? "" : code.trim();
		this.text = text == null ? "" : text.trim();
		this.textHeight = Math.max(textHeight, 0);
		this.fontSize = Math.max(fontSize, 1);
	}

	/**
	 * Returns a w x h bitmap, or null when the code is not a valid EAN-13 number.
	 */
	public Bitmap getBitmap(int w, int h) {
		boolean[] modules;
		try {
			modules = new EAN13Writer().encode(code);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (code.length() == 12)
			code = code + checkDigit(code);
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);

		// 7 modules of quiet zone on the left hold the first digit, 95 modules of symbol follow
		float mw = w / 104f;
		float left = 7 * mw;
		float top = text.isEmpty() ? 0 : Math.min(h / 2f, textHeight);
		float bottom = h - textHeight;
		if (bottom <= top)
			bottom = h;
		for (int i = 0; i < modules.length; i++) {
			if (!modules[i])
				continue;
			boolean guard = i < 3 || (i >= 45 && i < 50) || i >= 92;
			float b = guard ? Math.min(h, bottom + textHeight / 2f) : bottom;
			canvas.drawRect(left + i * mw, top, left + (i + 1) * mw, b, paint);
		}
		float base = h - (textHeight - fontSize) / 2f - paint.descent();
		if (textHeight > 0 && code.length() == 13) {
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(code.substring(0, 1), left / 2, base, paint);
			canvas.drawText(code.substring(1, 7), left + 24 * mw, base, paint);
			canvas.drawText(code.substring(7), left + 71 * mw, base, paint);
		}
		if (!text.isEmpty()) {
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, w / 2f, top - paint.descent(), paint);
		}
		return bmp;
	}

	private static int checkDigit(String digits12) {
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			int d = digits12.charAt(i) - '0';
			sum += (i % 2 == 0) ? d : d * 3;
		}
		return (10 - sum % 10) % 10;
	}
}
