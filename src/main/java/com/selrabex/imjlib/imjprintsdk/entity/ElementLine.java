/*
 * A label element that draws a straight line; its size and stroke are in millimetres, and its look
 * is set by the annotated fields, which are read and written by name. newLine builds one from ini
 * sizes and asks the label model for a free place. buildBitmap passes the settings to DrawsLine,
 * keeps the drawn bitmap as normalBmp and then rotates it. buildCPCL writes one horizontal printer
 * line from the same position, width and stroke.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsLine;

import java.util.List;

public class ElementLine extends ElementBase {

	@LabelAnnotation(def = "0", name = "lineType", type="Integer")
	public int lineType = 0;

	@LabelAnnotation(def = "0", name = "lineFormat", type="Integer")
	public int lineFormat = 0;
	
	@LabelAnnotation(name = "dashFormat", name2= "lineFormatDesp", def = "0.5,0.5")
	public String dashFormat = "0.5,0.5"; 

	@LabelAnnotation(name = "lineStrokeWidth", def = "1", type="Float")
	public float lineStrokeWidth = 1;

	@LabelAnnotation(name = "lineWaveSize", def = "2", type="Float")
	public float lineWaveSize = 2;

	@LabelAnnotation(name = "points", type="ListPoint")
	public List<PointF> points;

	@LabelAnnotation(name = "fillStyle", def = "0", type="Integer")
	public int fillStyle;

	@LabelAnnotation(name = "fillImage", type="IMAGE")
	public Bitmap fillImage;

	public ElementLine(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.LINE, "", 0, 0, 1, 1, 1);
	}

	public ElementLine(LabelModel lb, float _x, float _y, float _width,
			float _height, float _stroke, float _rope) {
		super(lb, ElementBase.ELEMENTTYPE.LINE, "", _x, _y, _width, _height,
				_rope);

		this.lineStrokeWidth = _stroke;
	}

	/**
	 * With no ini overrides a new line is 20 by 1 mm with stroke 1. The label model picks a
	 * position that fits that size, and its scale is passed as the rope value.
	 */
	public static ElementBase newLine(LabelModel m_lb, int mode) {
		IMJIni ini = IMJIni.getInstance();
		float L_width = ini.getFloat("ELEMENTLINE_WIDTH", 20);
		float L_height = ini.getFloat("ELEMENTLINE_HEIGHT", 1);

		PointF place = m_lb.findAvailablePlace(L_width, L_height, mode);

		ElementLine er = new ElementLine(m_lb, place.x, place.y, L_width,
				L_height, 1, m_lb.scale);

		return er;
	}

	/**
	 * super.setSize runs first, then the width and height are overwritten with clamped copies, so
	 * setSize(0.5, 0.05) leaves a 1 by 0.1 mm line. These floors are lower than the 2 mm width
	 * floor in incSize.
	 */
	public void setSize(float row_n, float row_m) {

		super.setSize(row_n, row_m);

		if (row_m < 0.1) {
			row_m = 0.1f;
		}

		if (row_n < 1) {
			row_n = 1;
		}

		this.ElementWidth = row_n;
		this.ElementHeight = row_m;

	}
	
	public boolean buildBitmap() {
		super.buildBitmap();
		
		DrawsLine bd = new DrawsLine(
				this.ElementWidth, this.ElementHeight,
				this.BkgColor, this.m_owner.PageDpi,
				this.lineStrokeWidth, this.lineType,
				this.lineFormat, this.dashFormat, this.lineWaveSize);
		
		bd.buildBitmap();
		
		this.normalBmp = bd.originBmp;
		this.RotateBMP();
		
		return true;
	}

	
	@Override
	public void incSize(float x_offset, float y_offset) {

		// Drag offsets arrive in view pixels and are turned into millimetres before incWidth and
		// incHeight add them. A 3 mm line dragged 2 mm shorter ends at 2 mm, not 1.
		x_offset = ViewPx2MM(x_offset);
		y_offset = ViewPx2MM(y_offset);

		this.incWidth(x_offset);
		this.incHeight(y_offset);

		if (this.ElementWidth < 2) {
			this.ElementWidth = 2;
		}

		if (this.ElementHeight < 0.1) {
			this.ElementHeight = (float) 0.1;
		}

	}

	@Override
	public void buildCPCL(cpclHelper cpcl, String model) {
		// Left, top, width and stroke are converted from millimetres to printer pixels, and the
		// segment runs from (mL, mT) to (mL + mR, mT). Only a horizontal line is emitted;
		// ElementHeight, lineType and rotation are not used here.
		int mL = UnitConvert.mm2PrintPX(this.ElementLeft);
		int mT = UnitConvert.mm2PrintPX(this.ElementTop);

		float right = this.ElementWidth;

		int mR = UnitConvert.mm2PrintPX(right);
		int mTH = UnitConvert.mm2PrintPX(this.lineStrokeWidth);
 
		try {
			cpcl.Line(String.valueOf(mL),
          		String.valueOf(mT),
          		String.valueOf(mL + mR),
          		String.valueOf(mT),
          		String.valueOf(mTH)		);

		} catch (Exception dd) {

		}


	}

}
