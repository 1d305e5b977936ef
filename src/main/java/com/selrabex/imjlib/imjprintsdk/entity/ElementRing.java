/*
 * A text element built on ElementFont whose text is drawn by DrawsRing with start and end angles
 * and spacing settings. newRing builds one from ini sizes at a free place on the label and marks
 * its data constant. buildBitmap copies the font settings and every ring field into the drawer,
 * keeps the drawn bitmap as normalBmp and then rotates it. Dragging resizes it in millimetres with
 * a 2 mm floor on each side.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsRing;

public class ElementRing extends ElementFont {
	private static final long serialVersionUID = -6414581828298411241L;

	@LabelAnnotation(name = "chkAdjust", type="Integer", def = "0")
	public int chkAdjust;
	
	@LabelAnnotation(name = "textMode", type="Integer", def = "1")
	public int textMode = 1;

	@LabelAnnotation(name = "vertical", type="Boolean", def="false")
	public boolean vertical = false;
	
	@LabelAnnotation(name = "chkManual", type="Boolean", def="false")
	public boolean chkManual = false;

	@LabelAnnotation(name = "lineSpaceMode", type="Integer", def="0")
	public int lineSpaceMode = 0;

	@LabelAnnotation(name = "lineSpace", type="Float", def="0")
	public float lineSpace = 0;

	@LabelAnnotation(name = "sectionSpace", type="Float", def="0")
	public float sectionSpace = 0;
	
	@LabelAnnotation(name = "angleStart", type="Integer", def="0")
	public int angleStart = 0;
	
	@LabelAnnotation(name = "angleEnd", type="Integer", def="360")
	public int angleEnd = 360;
	
	
	public ElementRing(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.RING, "", 0, 0, 1, 1, 1);
	}

	/**
	 * _xspace becomes the inherited cellSpace and _yspace becomes lineSpace, and lineSpaceMode is
	 * reset to 0.
	 */
	public ElementRing(LabelModel lb, String _data, float _x, float _y,
			float _width, float _height, float _xspace, float _yspace, float _rope) {
		super(lb, ElementBase.ELEMENTTYPE.RING, _data, _x, _y, _width, _height,
				_rope);

		this.lineSpaceMode = 0;
		this.lineSpace = _yspace;
		this.cellSpace = _xspace;
	}
	
	/**
	 * The drawer gets the size in millimetres plus the page DPI. setFontProperty runs before the
	 * ring fields are assigned, and all of them are set before bd.buildBitmap is called.
	 */
	public boolean buildBitmap() {
		super.buildBitmap();
		
		DrawsRing bd = new DrawsRing(
				this.ElementWidth, this.ElementHeight,
				this.BkgColor, this.m_owner.PageDpi,
				this.data);
		bd.setFontProperty(this);
		bd.textMode = this.textMode;
		bd.lineSpaceMode = this.lineSpaceMode;
		bd.lineSpace = this.lineSpace;
		bd.sectionSpace = this.sectionSpace;
		bd.vertical = this.vertical;
		bd.chkAdjust = this.chkAdjust;
		
		bd.startangle = this.angleStart;
		bd.endangle = this.angleEnd;
		
		bd.buildBitmap();
		
		this.normalBmp = bd.originBmp;
		this.RotateBMP();
		
		return true;
	}
	
	@Override
	public void incSize(float x_offset, float y_offset) {

		// View-pixel offsets become millimetres before they are added. A 3 mm wide ring dragged 2
		// mm narrower ends at 2 mm, not 1.
		x_offset = ViewPx2MM(x_offset);
		y_offset = ViewPx2MM(y_offset);

		this.incWidth(x_offset);
		this.incHeight(y_offset);

		if (this.ElementWidth < 2) {
			this.ElementWidth = 2;
		}

		if (this.ElementHeight < 2) {
			this.ElementHeight = 2;
		}

	}

	/**
	 * Size defaults to 30 by 30 mm unless the ini file sets it. The new ring gets cell spacing 0,
	 * line spacing 1, the full 0 to 360 range, horizontal alignment mode 3 and constant data
	 * before eval_edit runs.
	 */
	public static ElementBase newRing(LabelModel m_lb, String _data, int mode) {
		IMJIni ini = IMJIni.getInstance();
		float mm_w = ini.getFloat("ELEMENTRINT_WIDTH", 30);
		float mm_h = ini.getFloat("ELEMENTRINT_HEIGHT", 30);

		PointF place = m_lb.findAvailablePlace(mm_w, mm_h, mode);
		ElementRing er = new ElementRing(m_lb, _data, place.x, place.y,
				mm_w, mm_h, 0, 1, m_lb.scale);

		er.chkAdjust = 0;
		er.angleStart = 0;
		er.angleEnd = 360;
		er.horzAlignMode = 3;
		
		er.dataType = DATATYPE.CONSTANT;
		er.eval_edit(null, 0);

		return er;

	}

}
