package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsMetaDraw;

public class ElementObject extends ElementBase {

	public ElementObject(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.OBJECT, "", 0, 0, 1, 1, 1);

	}
	
	public ElementObject(LabelModel lb, float _x, float _y, float _width,
			float _height, float _rope) {
		super(lb, ElementBase.ELEMENTTYPE.OBJECT, "", _x, _y, _width, _height,
				_rope);
	}
	
	/**
	 * The drawing size comes from the rotated view size converted to mm, not from ElementWidth or
	 * ElementHeight. The content drawn is data.
	 */
	public boolean buildBitmap() {
		super.buildBitmap();

		float l = this.ViewPx2MM(this.RWidth());
		float t = this.ViewPx2MM(this.RHeight());
		
        DrawsMetaDraw bd = new DrawsMetaDraw(
        		l, t, this.BkgColor, this.m_owner.PageDpi, this.data);
        bd.buildBitmap();
		
		this.normalBmp = bd.originBmp;
		this.RotateBMP();
		return true;
	}
	
	
	/**
	 * Offsets come in view pixels and are applied in millimetres. When vertical, the x and y
	 * offsets are swapped. Both sides are floored at 10.
	 */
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
	
	/**
	 * Defaults are 20 by 5 mm from the ini file.
	 */
	public static ElementBase newElement(LabelModel m_lb, int mode) {
		IMJIni ini = IMJIni.getInstance();

		// the configured size is in mm, as the element's size and place are
		float mm_w = ini.getFloat("ELEMENTOBJECT_WIDTH", 20);
		float mm_h = ini.getFloat("ELEMENTOBJECT_HEIGHT", 5);

		PointF place = m_lb.findAvailablePlace(mm_w, mm_h, mode);
		ElementObject er = new ElementObject(m_lb, place.x, place.y,
				mm_w, mm_h, m_lb.scale);

		return er;
	}

}
