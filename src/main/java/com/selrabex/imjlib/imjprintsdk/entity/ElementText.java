/*
 * Represents a text element on a label. Its public fields hold the layout options, and buildBitmap
 * hands every one of them to a DrawsText renderer, keeping the resulting bitmap along with the
 * measured font size and extent. drawInLabel may then resize the element box to that bitmap. The
 * static factories read default box sizes from IMJIni, place the element and preprocess its data
 * with eval_edit. buildCPCL instead emits printer text commands that use a magnified font 24.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsText;

public class ElementText extends ElementFont {
	private static final long serialVersionUID = -6414581828298411241L;

	@LabelAnnotation(name = "autoWidth", type = "Boolean",def ="false")
	public boolean autoWidth;


	/**
	 * Passed to DrawsText.setData as the content limit in buildBitmap.
	 */
	@LabelAnnotation(name = "maxCharNum", type = "Integer",def="0")
	public int maxContentSize;

	// 分段功能
	@LabelAnnotation(name="sectionLineNum", type = "Integer",def="0",name2 = "newSectionFromLine")
	public int sectionLine;


	@LabelAnnotation(name = "sectionIndent", type = "Float",def="0")
	public float sectionIndent;


	@LabelAnnotation(name = "maxLineNum", type = "Integer",def="0")
	public int maxLineNum;

	@LabelAnnotation(name = "sectionSpace", type = "Float",def="0")
	public float sectionSpace;


	@LabelAnnotation(name = "sectionIndentWord", type = "Integer",def="0")
	public int sectionIndentWord;


	@LabelAnnotation(name = "vertAlignMode", type = "Integer",def="0")
	public int	vertAlignMode;


	@LabelAnnotation(name = "vertical", type = "Boolean",def="false")
	public boolean vertical;

	@LabelAnnotation(name = "textMode", type = "Integer",def="1")
	public int textMode=1;     //文字模式

	/**
	 * Only read here in drawInLabel, where it lets the element height follow the rendered bitmap;
	 * all four factories override it as they need.
	 */
	@LabelAnnotation(name = "autoHeight", type = "Boolean",def="true")
	public boolean autoHeight=false;       //自动高度

	// 标尺显示用
	public float fontSizeJustified = 0;      //调整后的文字尺寸
	/**
	 * ffWsize, ffWW and ffWH are overwritten on each buildBitmap with the renderer's measured font
	 * size, width and height; fontSizeJustified is ffWsize converted from printer pixels to mm.
	 */
	public int   ffWsize;					//调整后的文字大小
	public float ffWW;						//实际宽度
	public float ffWH;						//实际高度

	// 这个是调整模式 1全局调整 2按第一行 3按最长行 4按行数。
	@LabelAnnotation(name = "chkAdjust", type = "Integer",def="0")
	public int  chkAdjust;
	// 是否手工更改字体尺寸。
	@LabelAnnotation(name = "chkManual", type = "Boolean",def = "false")
	public boolean chkManual; //是否禁止自动调参 如果为false 则有内容修改，参数修改的时候，再自动调整参数到最适合。

	@LabelAnnotation(name = "lineSpaceMode", type = "Integer",def = "0")
	public int lineSpaceMode;                 //行距模式- 0 倍数， 1 固定大小
	@LabelAnnotation(name = "lineSpace", type = "Float",def = "0")
	public float lineSpace;                   //条码行距- 与打印相关


	/**
	 * Blank text element with empty content at the origin; the three trailing 1s go to ElementFont
	 * unchanged.
	 */
	public ElementText(LabelModel label) {
		super(label, ELEMENTTYPE.TEXT, "", 0, 0, 1, 1, 1);
	}


	/**
	 * 构造文字对象
	 * @param parent 所属标签
	 * @param sContent 文字
	 * @param x 坐标
	 * @param y 坐标
	 * @param w 宽度
	 * @param h 高度
	 * @param cs 字距
	 * @param ls 行距
	 * @param labelscale 放大系数
	 */
	public ElementText(LabelModel parent,String sContent, float x, float y, float w,
			float h, float cs, float ls, float labelscale) {
		super(parent, ELEMENTTYPE.TEXT, sContent, x, y, w, h,labelscale);
		this.lineSpaceMode = 0;  //这个无法实现竖列，字间距为负。
		this.lineSpace = ls;
		this.cellSpace = cs;
	}

	@Override
	public  boolean buildBitmap(){
		// The base class must succeed first; if it returns false, nothing is recycled and the old
		// bitmaps stay in place.
		if(!super.buildBitmap()) return false;
		String data = this.data;

		// Old bitmaps are recycled before the replacement is built, so normalBmp must not be drawn
		// until it is reassigned from the renderer below.
		if (this.normalBmp != null && !this.normalBmp.isRecycled())
			this.normalBmp.recycle();
		if (this.rotatedBmp != null && !this.rotatedBmp.isRecycled())
			this.rotatedBmp.recycle();
		float w = this.ElementWidth;
		float h = this.ElementHeight;
		// Every layout field is copied onto the renderer before its buildBitmap runs; a field
		// changed after that call does not reach this bitmap.
		DrawsText theBmp = new DrawsText(w, h, this.BkgColor,m_owner.PageDpi);
		theBmp.setData(data,this.maxContentSize,true);
		theBmp.setFontProperty(this);
		theBmp.m_textMode = this.textMode;
		theBmp.m_vertical = this.vertical;
		theBmp.m_vertAlignMode = this.vertAlignMode;
		theBmp.m_lineSpace = this.lineSpace;
		theBmp.m_lineSpaceMode = this.lineSpaceMode;
		theBmp.m_sectionSpace = this.sectionSpace;
		theBmp.m_sectionIndentWord = this.sectionIndentWord;
		theBmp.m_sectionIndent = this.sectionIndent;
		theBmp.m_sectionLine = this.sectionLine;
		theBmp.m_adjust = this.chkAdjust;
		theBmp.m_maxLineNum = this.maxLineNum;
		theBmp.m_autoHeight = autoHeight;
		theBmp.m_autoWidth = autoWidth;

		theBmp.buildBitmap();

		// These values exist only after theBmp.buildBitmap has run, so they must be read after it.
		this.ffWsize = theBmp.m_realFSize;
		this.ffWW    = theBmp.m_wzWidth;
		this.ffWH    = theBmp.m_wzHeight;
		this.fontSizeJustified = UnitConvert.PrintPX2mm(this.ffWsize);

		this.normalBmp = theBmp.originBmp;

		RotateBMP();
		return true;
	}

	@Override
	public void drawInLabel(Canvas canvas) {
		super.drawInLabel(canvas);
		// Auto-sizing is skipped when there is no bitmap, when any adjust mode is set or when
		// chkManual is on, so in those cases the element box keeps its set size.
		if(this.normalBmp==null|| chkAdjust!=0 || chkManual ) return;
		if(autoWidth)
			ElementWidth = UnitConvert.PrintPX2mm(this.normalBmp.getWidth());
		if(autoHeight)
			ElementHeight = UnitConvert.PrintPX2mm(this.normalBmp.getHeight());
	}

	@Override
	public void incSize(float sx, float sy) {
		// View-pixel deltas are turned into mm before growing; the result is then kept at no less
		// than 10 wide and 2 high, so dragging cannot collapse the box.
		incWidth(this.ViewPx2MM(sx));
		incHeight(this.ViewPx2MM(sy));
		if(ElementWidth < 10) ElementWidth  = 10;
		if(ElementHeight < 2) ElementHeight  = 2;
	}

	/**
	 * 新建文字
	 */
	public static ElementBase newText(LabelModel lb, String initval, int selectedindex) {
		// 文字缺省值要加载一下。
		IMJIni pf = IMJIni.getInstance();
		// Sizes come from the settings store; without saved values this variant uses a 30 by 5
		// box, while the other factories use 20 by 5.
		float _et_width=pf.getFloat("_ET_WIDTH", 30);
		float _et_height=pf.getFloat("_ET_HEIGHT", 5);

		// findAvailablePlace picks the position from the wanted size and the selected index.
		PointF pt = lb.findAvailablePlace(_et_width, _et_height, selectedindex);
		ElementText el = new ElementText(lb, initval, pt.x, pt.y, _et_width, _et_height, 0, 1,lb.scale);
		el.autoWidth = false;
		el.autoHeight = true;
		el.dataType = DATATYPE.CONSTANT;
		el.eval_edit(null,0); // 进行数据预处理。
		return el;
	}

	public static ElementText newText(LabelModel lb, String initval, float x, float y) {
		// 文字缺省值要加载一下。
		IMJIni pf = IMJIni.getInstance();
		float _et_width=pf.getFloat("_ET_WIDTH", 20);
		float _et_height=pf.getFloat("_ET_HEIGHT", 5);

		ElementText el = new ElementText(lb, initval, x, y, _et_width, _et_height, 0, 1,lb.scale);
		el.autoWidth = false;  //文字元素不可以自动宽度，提供的范围高度和宽度只是大概值
		el.autoHeight = true;
		el.dataType = DATATYPE.CONSTANT;
		el.eval_edit(null,0); // 进行数据预处理。
		// Stores 1 or 0 from the _E_DOT setting; useSize 2 is later handed to DrawsFont.findSize
		// when CPCL output is built.
		el.useDot = pf.getBool("_E_DOT",false)?1:0;   //是否用点
		el.useSize = 2;
		return el;
	}

	// 构造序列元素
	public static ElementBase newTextSerial(LabelModel lb, String initval,
			int selectedindex) {
		IMJIni pf = IMJIni.getInstance();
		float _et_width=pf.getFloat("_ET_WIDTH", 20);
		float _et_height=pf.getFloat("_ET_HEIGHT", 5);

		PointF pt = lb.findAvailablePlace(_et_width, _et_height, selectedindex);
		ElementText el = new ElementText(lb, initval, pt.x, pt.y, _et_width, _et_height, 0, 1,lb.scale);
		// eval_edit runs last, after the serial text and the plain text mode are in place.
		el.genSerial();
		el.textMode = 0;  //序列号采用单纯的文字模式，这样方便生成和打印。
		el.autoWidth = true;
		el.chkAdjust = 0;
		el.useDot = pf.getBool("_E_DOT",false)?1:0;   //是否用点
		el.useSize = 2;
		el.eval_edit(null,0); // 进行数据预处理。
		return el;
	}

	// 构造日期文字等
	public static ElementBase newTextDatetime(LabelModel lb, String initval, int selectedindex) {
		IMJIni pf = IMJIni.getInstance();
		float _et_width=pf.getFloat("_ET_WIDTH", 20);
		float _et_height=pf.getFloat("_ET_HEIGHT", 5);

		PointF pt = lb.findAvailablePlace(_et_width, _et_height, selectedindex);
		ElementText el = new ElementText(lb, initval, pt.x, pt.y, _et_width, _et_height, 0, 1,lb.scale);
		el.dataType = DATATYPE.DATETIME;
		// For DATETIME elements the passed initval is used as the date pattern, and dateOffset
		// starts empty.
		el.dateFormat = initval;
		el.dateOffset = "";
		el.autoWidth = true;
		el.useDot = pf.getBool("_E_DOT",false)?1:0;   //是否用点
		el.useSize = 2;
		el.textMode = 0;
		el.eval_edit(null,0); // 进行数据预处理。
		return el;
	}


	@Override
	public void buildCPCL(cpclHelper cpcl,String pt){
		int cx = UnitConvert.mm2PrintPX(ElementLeft);
		int cy = UnitConvert.mm2PrintPX(ElementTop);


		// Every text is sent in CPCL font 24; larger sizes are reached only through the
		// magnification set below.
		int fontafter = 24;                              //CPCL打印字体只有固定的几个字体尺寸，
		// 135 就用SetMag(3,3) 然后选择24来打印
		int fsize = UnitConvert.mm2PrintPX(DrawsFont.findSize(this.useSize,this.fontSize , this.fontIndex));
		// Integer ceiling of the pixel size divided by 24. For example, a 60-pixel font gives (60
		// + 23) / 24 = 3 and prints as font 24 magnified 3 by 3, while anything up to 24 pixels
		// gives 1 and no magnification.
		fsize = (fsize + 24 - 1) / 24;

		String CMD = cpcl.TEXT;

		// Quarter-turn steps map to the rotated commands: 1 to TEXT270, 2 to TEXT180 and 3 to
		// TEXT90; any other value keeps plain TEXT.
		switch(normalizeRotation(Rotation)){
		case 0:  //没有角度，
			break;
		case 1:
			CMD = cpcl.TEXT270;
			break;
		case 2:
			CMD = cpcl.TEXT180;
			break;
		case 3:
			CMD = cpcl.TEXT90;
			// For the 90 command, the start point moves down by the element width in printer
			// pixels.
			cy += UnitConvert.mm2PrintPX(ElementWidth);
			break;

		}

		try{
			// Magnification is set only when it is above 1 and is reset to 1 by 1 right after the
			// text, so later commands print unscaled; any exception ends the method without
			// rethrowing.
			if(fsize>1)cpcl.SetMag(String.valueOf(fsize), String.valueOf(fsize));
			cpcl.Text(CMD, String.valueOf(fontafter), String.valueOf(0), String.valueOf(cx),
					String.valueOf(cy), this.data);
			if(fsize>1)cpcl.SetMag("1", "1");
		} catch(Exception eio){
			return ;
		}
	}

	/**
	 * 更改字体尺寸，请注意，这里是mm 单位的，
	 * @param fontsize
	 */
	public void changeFontSizemm(float fontsize){
		// The size is clamped to the range 1.757 to 25.305 mm, so 30 becomes 25.305. useSize then
		// switches to 1, which is the value handed to DrawsFont.findSize together with fontSize.
		if(fontsize<1.757F) fontsize = 1.757F;
		if(fontsize>25.305F) fontsize = 25.305F;
		this.fontSize = fontsize;
		this.useSize = 1;
	}
}
