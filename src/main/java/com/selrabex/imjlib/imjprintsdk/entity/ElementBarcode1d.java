/*
 * Models a one-dimensional barcode element on a label. buildBitmap renders data, or content when
 * data is empty, through DrawsBarcode1d into normalBmp and then rotates it. On screen, atZoomRect
 * finds the resize handle under a touch, incSize grows one side per call and checkSize holds the
 * CONFIG minimums, while drawInLabel widens the element to fit the rendered bitmap. buildCPCL
 * writes the same text as a printer command instead.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsBarcode1d;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;

/**
 * <p>	ElementBarcode1d类的pojo类</p>
 */
public class ElementBarcode1d extends ElementFont{
	
	/**
	 * 字体大小
	 */
	static  final  int   DEFFONTSIZE 	 = 9;
	/**
	 * Defaults set by the full constructor; buildBitmap uses them only when textHeight is not
	 * positive, and buildCPCL always sizes its text from them.
	 */
	static  final  int   DEFFONTIDX 	 = 17; 
	 
	@LabelAnnotation(type = "Float",name="textHeight",def="3.0f")
	public float  textHeight		 = 3.0f;  	
	/**
	 * 条码底部字符串偏移
	 */
	@LabelAnnotation(type = "Float",name="textOffset",def="0.5f")
	public float  textOffset		 = 0.5f; ;  
	
	
	@LabelAnnotation(type = "Integer",name="autoexpand",def="0")
	public int    autoexpand 		 = 0;
	
	@LabelAnnotation(type = "Integer",name="barcodeType",def="0")
	public int    barcodeType;  
	
	@LabelAnnotation(type = "Integer",name="textAlign",def="0")
	public int    textAlign;  
	
	@LabelAnnotation(type = "Integer",name="textPlace",def="0")
	public int    textPlace			 = 0;

	public ElementBarcode1d(LabelModel owner) {
		super(owner, ELEMENTTYPE.BARCODE1D, "", 0.0f, 0.0f, 1.0f, 1.0f,1.0f);		
	}
	
	public ElementBarcode1d(LabelModel owner,final String text, final int inType,final float left, final float top, final float width,final float height,float scale) {
		super(owner, ELEMENTTYPE.BARCODE1D, text, left, top, width, height,scale);
		barcodeType=inType;
		fontIndex  =DEFFONTIDX;
		fontSize   =DEFFONTSIZE;	
	}
	
	

	// 这里不需要把字转转过来..需要把内容生成的IMG进行转动
	@Override
	public boolean buildBitmap() {
		String text ="";
		if (IMJString.isEmpty(data))
			text =content;
		else 
			text =data;
		float fontSize=textHeight;
		// The negated test also catches NaN, so 0, -1 or NaN all fall back to the size
		// DrawsFont.findSize picks from useSize, fontSize and fontIndex.
		if(!(fontSize>0))
		  fontSize = DrawsFont.findSize(useSize, this.fontSize,this.fontIndex);
		DrawsBarcode1d dtb = new DrawsBarcode1d(
				      ElementWidth,
				      ElementHeight,
				      BkgColor,
				      m_owner.PageDpi,
				      text,
				      barcodeType,
				      textPlace,
				      textAlign,
				      fontSize,
				      textOffset,
				      autoexpand
				      );
		// 临时给点默认值 
		dtb.setFontProperty(this);
		// Assigned after setFontProperty so the size chosen above is the one in effect when the
		// bitmap is drawn.
		dtb.fontSize=fontSize;
		dtb.buildBitmap();
		this.normalBmp=dtb.originBmp;
		this.RotateBMP();		
		return true;
	}
	
	

	/**
	 * 自动调整大小
	 */
	@Override
	public void drawInLabel(Canvas canvas) {
		super.drawInLabel(canvas);
		// Grow-only fit: a bitmap 12 mm wide on an element 8 mm wide raises ElementWidth to 12,
		// while a smaller bitmap leaves the size alone.
		float ww = UnitConvert.PrintPX2mm(normalBmp.getWidth());
		float hh = UnitConvert.PrintPX2mm(normalBmp.getHeight());
		if (ElementWidth < ww)
			ElementWidth = ww;
		if (ElementHeight < hh)
			ElementHeight = hh;
	}
	/**
	 * 返回当前命中的元素[1=底部, 2=右侧, 0=未命中]
	 * 
	 * @param pF
	 */
	@Override
	public int atZoomRect(PointF pF) {
		// Handles are 2 mm in view pixels; the right zone runs from per inside the right edge to
		// 2*per outside it and is tested first, so the bottom-right corner, where both zones
		// overlap, reports 2.
		float per = 2;
		per = MM2ViewPx(per);
		float w = per * 2;
		
		RectF rightRct =new RectF(RectRight()-per, RectTop()-per, RectRight()+w, RectBottom()+per);
		if (rightRct.contains(pF.x, pF.y))
			return 2;
		
		RectF bottomRct =new RectF(RectLeft()-per, RectBottom()-per, RectRight()+per, RectBottom()+w); 
		if (bottomRct.contains(pF.x, pF.y))
			return 1;
		return 0;  
	}
	
	
	
	@Override
	public void incSize(float vinc, float hinc) {
		float vincr= ViewPx2MM( vinc);
		float hincr= ViewPx2MM( hinc);
		// Only the increment with the larger magnitude is applied: vinc 10 and hinc 3 change width
		// only, and a tie changes height only; checkSize then clamps.
		if (Math.abs(vincr) > Math.abs(hincr))
			incWidth(vincr);
		else
			incHeight(hincr);
		checkSize();
	}

	/**
	 * 检查大小,防止过小
	 */
	@Override
	public void checkSize() {
		if (ElementWidth < CONFIG.CFG_BARCODE1D_MIN_WIDTH)
			ElementWidth = CONFIG.CFG_BARCODE1D_MIN_WIDTH;
		if (ElementHeight < CONFIG.CFG_BARCODE1D_MIN_HEIGHT)
			ElementHeight = CONFIG.CFG_BARCODE1D_MIN_HEIGHT;
	}
	
	
	public static	ElementBarcode1d newBarcode1d(LabelModel lb,final String text,int pagediretion) {
		 // Default size comes from IMJIni, 36 by 15 when unset; findAvailablePlace gives the
		 // top-left corner and the element starts as barcode type 4 at the label's scale.
		 IMJIni  ini =IMJIni.getInstance();
		 float	owidth=	ini.getFloat("ELEMENBARCODE1D_WIDTH", 36),	
		 oheight=ini.getFloat("ELEMENBARCODE1D_HEIGHT",15),
		 dm 	=lb.scale;
		 PointF lt =lb.findAvailablePlace(owidth, oheight,pagediretion);
		 // 初始化的值类似标签纸上的状态
		 ElementBarcode1d dtb =new ElementBarcode1d(lb,text,4,
				lt.x,lt.y,owidth,oheight,dm);
		 return dtb;			   					
	}
	
	/**
	 * 使用CPCL语言生成条码
	 * @param cpcl
	 * @param printname
	 */
	@Override
	public void buildCPCL(cpclHelper cpcl,String printname){
		int x=UnitConvert.mm2PrintPX(ElementLeft);
		int y=UnitConvert.mm2PrintPX(ElementTop);
		float fsize = DrawsFont.findSize(useSize, this.fontSize,this.fontIndex);
		int textDensity=UnitConvert.mm2PrintPX(fsize);
		String rotation =cpcl.TEXT;
		// Rotation 1, 2 and 3 select the 90, 180 and 270 commands; any other value keeps unrotated
		// TEXT.
		switch(Rotation){
		case 1:rotation=cpcl.TEXT90;break;
		case 2:rotation=cpcl.TEXT180;break;
		case 3:rotation=cpcl.TEXT270;break;
		}
		try {
			// Data, or content when data is empty, is printed as Code 128 with fixed module and
			// height arguments; x and y are the top-left corner in print pixels.
			String text = IMJString.isEmpty(data) ? content : data;
			cpcl.Barcode(rotation, cpcl.code128, "2", "1", "50", x+"", y+"", true, "7", "0", "5", text);
		} catch (Exception e) {
		}
	}

}
