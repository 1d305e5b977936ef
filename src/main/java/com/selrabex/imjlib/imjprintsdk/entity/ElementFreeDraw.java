/*
 * Element that renders a stored bitmap, such as a freehand drawing, scaled into its own box and
 * rotated. buildBitmap stretches the image to the element's pixel size, swapping width and height
 * for vertical elements. incSize applies pixel drag deltas in millimetres with the same axis swap.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;

public class ElementFreeDraw extends ElementBase {

	@LabelAnnotation(name="image", 	type = "IMAGE") public Bitmap image;
	@LabelAnnotation(name="drawtrace") public String drawtrace="";

	@SuppressWarnings("serial")
	public ElementFreeDraw(LabelModel owner) {
		super(owner, ELEMENTTYPE.FREEDRAW, "", (float) 0, (float) 0, (float) 1,	(float) 1, 1f);
	}

	public ElementFreeDraw(LabelModel owner, float x, float y, float width,
						   float height, float scaling) {
		super(owner, ELEMENTTYPE.FREEDRAW, "", x, y, width, height, scaling);
	}

	@Override
	public boolean buildBitmap() {
		// Without an image nothing is built, and the previous bitmaps are kept.
		if (this.image == null) {
			return false;
		}

		float w =  this.RWidth();
		float h =  this.RHeight();
		// Vertical elements swap axes, so the unrotated bitmap has the pre-rotation orientation;
		// each side is clamped to at least 1 pixel.
		if(isVertical()){ float tmp=h; h=w;w=tmp;}
		w = w < 1 ? 1 : w;
		h = h < 1 ? 1 : h;
		this.normalBmp = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_4444);
		Rect dst = new Rect(0, 0, this.image.getWidth(), this.image.getHeight());
		Rect src = new Rect(0, 0, this.normalBmp.getWidth(), this.normalBmp.getHeight());

		Canvas canvas = new Canvas(this.normalBmp);
		// Draws the whole image into the whole target bitmap, stretching it to fit.
		canvas.drawBitmap(this.image, dst, src, null);

		rotatedBmp = IMJBitmap.bmpRotate(normalBmp, Rotation);
		super.buildBitmap();

		return true;
	}

	@Override
	public void incSize(float x, float y) {
		x = ViewPx2MM(x); y = ViewPx2MM(y); // 输入的单位是象素，转化成毫米
		if(!isVertical()){ ElementWidth += x; ElementHeight += y; }
		else		 	 { ElementWidth += y; ElementHeight += x; } //竖向打印，宽度高度对换计算 
	}
}
