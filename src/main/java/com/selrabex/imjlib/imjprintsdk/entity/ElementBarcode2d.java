/*
 * Models a two-dimensional barcode element. buildBitmap renders data, or content when data is
 * empty, through DrawsBarcode2d with the type, encoding, version, error correction, margin and
 * optional logo, then rotates the result. drawPrint rebuilds the image when a resize is pending or
 * no rotated bitmap exists, draws it and resizes the element to match, and incSize keeps the
 * aspect ratio for every type except 2.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsBarcode2d;

/**
 * pojo
 */

public class ElementBarcode2d  extends ElementBase{
 
	private static final long serialVersionUID = -4408832763855531282L; 
	/**
	 * 条码类型
	 */
	@LabelAnnotation(type = "Integer",name="barcodeType",def="0")
	public int    barcodeType 		= 0; 
	
	@LabelAnnotation(type = "Integer",name="encoding",def="1")
	public int    encoding 			= 1;
	
	
	@LabelAnnotation(type = "Integer",name="errorCorrectionLevel",def="1")
	public int    errorCorrectionLevel = 1;
	
	@LabelAnnotation(type = "Integer",name="version",def="0")
	public int    version 			= 0;
	
	
	@LabelAnnotation(type = "Integer",name="margin",def="0")
	public int    margin 			= 0;
	
	@LabelAnnotation(type = "Integer",name="autoexpand",def="0")
	public int    autoexpand 		= 0;
	
	@LabelAnnotation(type = "IMAGE",name="logo")
	public Bitmap logo;
	
	public ElementBarcode2d(LabelModel owner) {
		// Starts with content "123" and, unlike the other constructor, draws no bitmap yet.
		super(owner,ELEMENTTYPE.BARCODE2D,"123",0.0f, 0.0f, 1.0f, 1.0f,1.0f);		
	}
	
	public ElementBarcode2d(LabelModel owner,final String text,
			Float  left,
			Float  top,
			float width,
			final float height,
			float dim) { 
		super(owner,ELEMENTTYPE.BARCODE2D,text,left, top, width, height,dim);
		
		// Built at once so the element has normalBmp and a rotated image right after construction.
		buildBitmap();
	}

	/**
	 * 生成图像
	 */
	@Override
	public boolean buildBitmap() {
		super.buildBitmap();
		String text =content;
		if ( !IMJString.isEmpty(data) )	
			text =data;
		// 类型0和3保持正方形
		if( barcodeType==0 ||barcodeType==3){
			ElementWidth=Math.min(ElementWidth,ElementHeight);
			ElementHeight=ElementWidth;			
		}
		float width=ElementWidth;
		float height=ElementHeight;
		// Only width is tested: a 250 by 100 element renders at 200 by 200, while ElementWidth and
		// ElementHeight keep their own values.
		if(ElementWidth>200){
			width =200;
			height=200;
		}
		DrawsBarcode2d dbmp =new DrawsBarcode2d(width,
				height,  BkgColor,  m_owner.PageDpi, text,  barcodeType,  encoding, version,
				 errorCorrectionLevel, margin, autoexpand,logo);
	 	dbmp.buildBitmap();
		normalBmp =dbmp.originBmp;
		RotateBMP();
		return true;
	}
	
	/**
	 * 自动调整大小
	 */
	@Override
	public void drawInLabel(Canvas canvas ){
		super.drawInLabel(canvas);
		float ww = UnitConvert.PrintPX2mm(normalBmp.getWidth());
		float hh = UnitConvert.PrintPX2mm(normalBmp.getHeight());
		if (ElementWidth < ww)
			ElementWidth = ww;
		if (ElementHeight < hh)
			ElementHeight = hh;
		
	}
	/**
	 * 二维码缩放是和其他条码不一样的
	 */ 		
	@Override
	public void drawPrint(Canvas canvas ){
		// isresize above zero or a missing rotated bitmap forces a rebuild first; if one is still
		// missing, nothing is drawn.
		if (isresize > 0 || rotatedBmp == null) {
			buildBitmap();			
		} 
		if (rotatedBmp == null)
			return;
		// Measured after any rebuild; the size set below can shrink the element, unlike the
		// grow-only fit in drawInLabel.
		int mw =rotatedBmp.getWidth(); 
		int mh =rotatedBmp.getHeight();
		
		canvas.drawBitmap(rotatedBmp, RectLeft(), RectTop(), null); 
		// Element size is set to the bitmap's pixel dimensions converted to mm.
		ElementWidth =UnitConvert.PrintPX2mm(mw);
		ElementHeight=UnitConvert.PrintPX2mm(mh);
		
	}
	

	@Override
	public void incSize(float vinc, float hinc) {
		float vincr= ViewPx2MM( vinc);
		float hincr= ViewPx2MM( hinc);
		// k is taken before either side changes; for types other than 2 height follows width, e.g.
		// 20 by 10 gives k 2, and vincr 4 makes it 24 by 12 while hinc is ignored.
		float k=ElementWidth/ElementHeight;
		incWidth(vincr);
		if(barcodeType==2) incHeight(hincr);
		else    		  incHeight(vincr/k);
	}

	/**
	 * 检查大小,防止过小
	 */
	@Override
	public void checkSize() {
		if (ElementWidth < CONFIG.CFG_MINBARCODE2D_WIDTH)
			ElementWidth = CONFIG.CFG_MINBARCODE2D_WIDTH;
		if (ElementHeight < CONFIG.CFG_MINBARCODE2D_MINHEIGHT)
			ElementHeight = CONFIG.CFG_MINBARCODE2D_MINHEIGHT;
	}
	
	public static	ElementBarcode2d newBarcode2d(LabelModel m_lb,final String text,int pagedir) {
		 IMJIni  ini =IMJIni.getInstance();
		 // Square default of 20 mm unless IMJIni holds another width.
		 final float	 w=	ini.getFloat("ELEMENBARCODE2D_WIDTH", 20);
		 float dim 		=m_lb.scale;
		 PointF lt =m_lb.findAvailablePlace(w, w, pagedir);

		 ElementBarcode2d  dtbmp =new ElementBarcode2d(m_lb,
				 text,            
				 lt.x,
				 lt.y,
				 w,
				 w,
				 dim  );
		 return dtbmp;			   					
	}
	

	/**
	 * 使用CPCL语言生成二维码
	 */
	@Override
	public void buildCPCL(cpclHelper cpcl,String printname){
		int x=UnitConvert.mm2PrintPX(ElementLeft);
		int y=UnitConvert.mm2PrintPX(ElementTop);
		// 二维码无需根据镜像转..二维码本身就包含了方向的信息
		try{ 
			// Prints data, or content when data is empty; rotation is not applied.
			cpcl.PrintQR(cpcl.BARCODE, x+"", y+"", "1", "6", IMJString.isEmpty(data) ? content : data);
		}catch(Exception ex){
			
		}
	}	
}
