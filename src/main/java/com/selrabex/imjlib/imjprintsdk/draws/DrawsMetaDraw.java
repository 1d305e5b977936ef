package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.draws.HzGraph.HzGraph;

/**
 * Draws an object element: its data is vector path data (SVG path syntax, as HzGraph reads it,
 * with 800 units across the width) filled in black on the background colour. Without data a
 * dashed frame marks the object's box.
 */
public class DrawsMetaDraw extends DrawsBase {

	public DrawsMetaDraw(float width, float height, int bkgColor, int dpi, String data) {
		super(width, height, bkgColor, dpi);
		m_data = data;
	}

	@Override
	public Bitmap buildBitmap() {
		int w = Math.max(1, (int) width);
		int h = Math.max(1, (int) height);
		originBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(originBmp);
		// 0 means white and 1 transparent, as for the other elements
		if (bkgColor == 0)
			canvas.drawColor(Color.WHITE);
		else if (bkgColor != 1)
			canvas.drawColor(bkgColor);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		if (IMJString.isEmpty(m_data)) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
			canvas.drawRect(1, 1, w - 1, h - 1, paint);
		} else {
			Path path = new HzGraph().makePathHz(m_data, w, h);
			path.setFillType(Path.FillType.EVEN_ODD);
			canvas.drawPath(path, paint);
		}
		return originBmp;
	}
}
