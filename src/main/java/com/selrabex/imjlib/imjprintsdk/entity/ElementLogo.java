/*
 * A label element that holds a bitmap image, keeps the same image reference in both img and
 * tempBitmap, and can be resized by dragging with a 10 mm minimum on each side.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;

public class ElementLogo extends ElementBase {
	private static final long serialVersionUID = -8982600397734844199L;
	public Bitmap img = null;

	public Bitmap tempBitmap;
	public String imageUrl;

	public ElementLogo(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.LOGO, "", 0, 0, 1, 1, 1);
	}

	/**
	 * With a bitmap, the size is taken from its pixel width and height, and setRect gets the
	 * position cut to whole numbers. With null the element stays 1 by 1 and setRect is not called.
	 */
	public ElementLogo(LabelModel lb, Bitmap img, float _x, float _y, float _rope) {
		super(lb, ElementBase.ELEMENTTYPE.LOGO, "", _x, _y, 1, 1, _rope);

		this.img = img;

		this.tempBitmap = img;
		if (img != null) {
			this.ElementHeight = img.getHeight();
			this.ElementWidth = img.getWidth();

			this.setRect((int) _x, (int) _y);
		}
	}

	/**
	 * Offsets come in view pixels and are applied in millimetres. When vertical, x grows height
	 * and y grows width. Both sides are floored at 10.
	 */
	@Override
	public void incSize(float x_offset, float y_offset) {
		x_offset = ViewPx2MM(x_offset);
		y_offset = ViewPx2MM(y_offset);

		if (!this.isVertical()) {
			this.ElementWidth = this.ElementWidth + x_offset;
			this.ElementHeight = this.ElementHeight + y_offset;
		} else {
			this.ElementWidth = this.ElementWidth + y_offset;
			this.ElementHeight = this.ElementHeight + x_offset;
		}

		if (this.ElementWidth < 10) {
			this.ElementWidth = 10;
		}

		if (this.ElementHeight < 10) {
			this.ElementHeight = 10;
		}

	}
}
