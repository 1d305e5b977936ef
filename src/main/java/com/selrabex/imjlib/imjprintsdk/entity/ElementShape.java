/*
 * A label element for a shape with corner rounding, border stroke, dash pattern and fill settings
 * held in annotated fields that are read and written by name. newShape builds one from ini
 * defaults at a free place on the label. buildBitmap passes every setting and a fixed path string
 * to DrawsShape, keeps the drawn bitmap as normalBmp and then rotates it. Dragging resizes the
 * shape in millimetres with a 2 mm floor on each side.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsShape;

public class ElementShape extends ElementBase {

	@LabelAnnotation(def = "0", name = "shapeType", type="Integer")
	public int shapeType = 0;

	/**
	 * The one-argument constructor sets this to 0; newShape takes it from ELEMENTSHAPE_ROUND,
	 * which defaults to 1.
	 */
	@LabelAnnotation(def = "0", name = "roundRadius", name2 = "rectRound", type="Float")
	public float roundRadius;

	@LabelAnnotation(def = "1.0", name = "lineStrokeWidth", type="Float")
	public float lineStrokeWidth = 1;

	@LabelAnnotation(def = "0", name = "lineFormat", type="Integer")
	public int lineFormat = 0;

	@LabelAnnotation(name = "dashFormat", name2= "lineStyle", def = "0.5,0.5")
	public String dashFormat = "0.5,0.5";

	@LabelAnnotation(def = "0", name = "fillStyle", type="Integer")
	public int fillStyle = 0;

	@LabelAnnotation(name = "fillImage", type="IMAGE")
	public Bitmap fillImage;

	public ElementShape(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.SHAPE, "", 0, 0, 1, 1, 1);

		roundRadius = 0;

	}

	/**
	 * The stroke argument comes before the corner radius, and _rope is passed through to the base
	 * constructor.
	 */
	public ElementShape(LabelModel lb, float _x, float _y, float _width,
			float _height, float _stroke, float _round, float _rope) {
		super(lb, ElementBase.ELEMENTTYPE.SHAPE, "", _x, _y, _width, _height,
				_rope);
		this.roundRadius = _round;
		this.lineStrokeWidth = _stroke;
	}

	/**
	 * Fixed path data that buildBitmap hands to each DrawsShape as its zGraph before drawing.
	 */
	private static final String zGraph = "M318,251C325,288,328,315,328,331C328,347,326,357,321,359C316,361,310,345,301,309C293,273,287,247,284,231C281,216,275,203,268,192C261,181,259,174,261,172C264,169,278,171,302,177C306,190,311,215,318,251zM406,325L429,325C432,280,434,230,434,175L403,175C406,217,407,267,406,325zM340,248C424,234,473,227,485,227C498,227,504,230,504,237C504,244,481,251,434,257C387,263,361,266,357,264C354,263,348,257,340,248zM526,149C530,146,534,145,539,145C544,145,557,151,579,163C601,176,612,185,612,189C612,194,608,198,599,201C590,204,575,230,553,278C531,327,518,351,515,351C511,351,507,349,504,345C501,341,502,332,507,318C513,304,521,279,531,243C541,207,544,187,539,182C534,177,523,175,504,175C485,175,409,181,277,194L277,175C309,174,338,172,362,169C386,167,419,164,459,160C500,156,522,152,526,149zM321,351C384,343,425,338,444,337C464,335,488,334,516,332L516,313C466,313,424,316,391,320C359,325,335,328,321,330zM575,436C570,440,565,455,560,480C556,505,548,534,538,567C528,599,516,620,502,630C488,639,479,644,475,644C471,644,469,638,469,627C469,617,461,605,445,592C430,580,422,572,423,569C424,566,434,567,452,572C471,578,482,580,485,579C488,579,492,574,497,565C502,557,508,534,516,496C524,459,526,438,524,433C522,428,513,425,498,424C483,422,443,428,376,440C310,453,275,459,271,459C267,459,261,456,252,449C244,443,239,439,239,436C239,434,247,433,261,432C276,431,293,429,312,427C331,425,353,422,380,418C406,414,434,410,463,406C492,402,508,398,512,393C516,388,520,387,525,387C530,388,541,394,558,404C575,414,584,421,584,425C584,429,581,433,575,436zM250,614C211,631,192,637,191,632C190,627,199,621,216,612C233,604,254,590,279,571C304,552,326,531,343,507C361,483,375,454,386,420C396,387,399,367,395,360C391,354,391,350,395,347C399,345,407,347,420,354C432,361,438,367,438,372C438,377,431,399,417,439C403,479,381,514,352,544C322,575,288,598,250,614z";

	/**
	 * Unlike ElementLine and ElementRing, this method does not call super.buildBitmap before
	 * drawing; the shape is drawn directly from the fields.
	 */
	@Override
	public boolean buildBitmap() {
		
		DrawsShape bd = new DrawsShape(
				this.ElementWidth, this.ElementHeight,
				this.BkgColor, this.m_owner.PageDpi,
				this.shapeType, this.roundRadius,
				this.fillStyle, this.fillImage,
				this.lineStrokeWidth, this.lineFormat,
				this.dashFormat);
		bd.zGraph = zGraph;
		
		bd.buildBitmap();
		
		this.normalBmp = bd.originBmp;
		this.RotateBMP();

		return true;
	}

	/**
	 * View-pixel offsets become millimetres and are added through incWidth and incHeight, then
	 * each side is floored at 2. A 3 mm wide shape dragged 2 mm narrower ends at 2 mm.
	 */
	public void incSize(float x_offset, float y_offset) {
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
	 * With no ini overrides a new shape is 30 by 20 mm, with corner radius 1 and stroke 1. The
	 * label model picks a position for that size, and its scale is passed as the rope value.
	 */
	public static ElementBase newShape(LabelModel m_lb, int mode) {
		IMJIni ini = IMJIni.getInstance();
		float mm_w = ini.getFloat("ELEMENTSHAPE_WIDTH", 30);
		float mm_h = ini.getFloat("ELEMENTSHAPE_HEIGHT", 20);
		float mm_round = ini.getFloat("ELEMENTSHAPE_ROUND", 1);
		float mm_stroke = ini.getFloat("ELEMENTSHAPE_STROKEWIDTH", 1);

		PointF place = m_lb.findAvailablePlace(mm_w, mm_h, mode);
		ElementShape er = new ElementShape(m_lb, place.x, place.y, mm_w,
				mm_h, mm_stroke, mm_round, m_lb.scale);
		return er;
	}

}
