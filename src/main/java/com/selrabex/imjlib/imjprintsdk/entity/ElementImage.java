/*
 * Picture element whose bitmap comes from an embedded image, a file path in data, or imageUrl, in
 * that order of preference. buildBitmap applies the filter setting, fits the result to the
 * element's size in print pixels and rotates it. drawInLabel rebuilds when resized, optionally
 * dithers, and draws at the element's print-pixel position. incSize, setSize and chkMinSize keep
 * the size tied to the source picture's proportions or pixel size and enforce a 3 mm minimum. The
 * static helpers create an element from a bitmap shrunk to suit the label.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJBitmapProcess;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;

import java.util.List;

public class ElementImage extends ElementBase   {
	private static final long serialVersionUID = -8982600397734844199L;

	@LabelAnnotation(name="image", 	type = "IMAGE")		public Bitmap image = null;
	@LabelAnnotation(name="imageUrl")					public String imageUrl;
	@LabelAnnotation(name="useDither",type = "Boolean") 	        public boolean UseDither;    //是否点阵图处理
	@LabelAnnotation(name="imageFilter",type = "String")	public String imageFilter="0";  //当前的图片效果
	@LabelAnnotation(name="imageType",	type = "Integer")	public int imageType;  	     // 当前的图片类别

	@LabelAnnotation(name="threshHold", def="192",type="Integer") 		public int threshHold=192;  			//黑白反转阀值
	/**
	 * Upper bound on the width handed to dithering; the bitmap constructor sets it to the bitmap's
	 * width.
	 */
	@LabelAnnotation(name="ditherWidth", def="576",type="Integer") 	    public int ditherWidth=576;  	        //点阵化图处理打印宽度
	@LabelAnnotation(name="keepproporation", def="true",type="Boolean") 	public boolean keepproporation=false;	//保持宽高比例

	@LabelAnnotation(name="keepsize",type = "Boolean") 						public boolean keepsize; 		// 是否保留图片尺寸   如果是true，则w,hg根据所选图片的高宽确定。
	/**
	 * Source bitmap chosen by the last build (or by the constructor); incSize and chkMinSize read
	 * its dimensions, and incSize does nothing while it is null.
	 */
	private Bitmap workImg;

	@SuppressWarnings("serial")
	public ElementImage( LabelModel owner) {
		super(owner, ELEMENTTYPE.IMAGE, "{{photo}}", (float) 0, (float) 0,(float) 2, (float) 2, (float) 1);
		dataType=DATATYPE.DATASOURCE;
	}

	public ElementImage(LabelModel owner,Bitmap bmp, float x, float y, float wd, float h,
			float scaling) {
		super(owner, ELEMENTTYPE.IMAGE,   "{{photo}}", x, y, wd, h, scaling);
		dataType=DATATYPE.DATASOURCE;	   
		image=bmp;
		// ditherWidth is only reset when a bitmap is given; otherwise it keeps 576.
		if(image!=null)ditherWidth=bmp.getWidth();
		workImg = image;
	}

	@Override
	public boolean buildBitmap() {
		super.buildBitmap();
		// Cleared first so that a failed load falls through to the blank bitmap instead of keeping
		// an old source.
		workImg = null;
		if (image != null) { workImg=image; }
		else { 
			if(!IMJString.isEmpty(data)){ 
				workImg= IMJBitmap.loadBmpFromFile(data);
			}else if(!IMJString.isEmpty(imageUrl)) {
				workImg= IMJBitmap.loadBmpFromFile(imageUrl);
			}
		}
		if(workImg==null){
			workImg=IMJBitmap.createBlankBitmap();
			}
		Bitmap showbmp=mkShowBmp(workImg,imageFilter);
		
		int w=showbmp.getWidth(),h=showbmp.getHeight();
		Rect src = new Rect(0, 0, w,h);
		// Runs before the pixel size is computed, so the bitmap is never smaller than the 3 mm
		// minimum.
		chkMinSize();
		float wmm =UnitConvert.mm2PrintPX(ElementWidth),
			  hmm=UnitConvert.mm2PrintPX(ElementHeight);
		int wpx=(int)wmm,      hpx=(int)hmm;
		try{
		normalBmp=Bitmap.createBitmap(wpx, hpx, Bitmap.Config.ARGB_8888);
		}catch(Exception ee){
			Clog.V(this.getClass().getName(), "图片溢出："+wmm+","+hmm);
			// If creation throws, the size is logged and a 10 × 10 placeholder is used so drawing
			// can continue.
			normalBmp=Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(normalBmp);
		Rect dst = new Rect(0, 0, wpx,hpx);
		// With keepsize, the filtered bitmap becomes normalBmp at its own pixel size. Otherwise it
		// is stretched from src onto the element-sized dst.
		if (keepsize) {	normalBmp=showbmp;	canvas.drawBitmap(showbmp, dst, dst, null);}
		else canvas.drawBitmap(showbmp, src, dst, null);//根据输入的伸缩自动设置目标w，h

		this.RotateBMP();
		return true;
	}
	
	
	
	
	@Override
	public void	drawInLabel(Canvas canvas){
		// Rebuilds when a resize is pending or nothing has been built yet.
		if(this.isresize>0||this.rotatedBmp==null){ buildBitmap(); }
		if(this.rotatedBmp!=null){
			Bitmap bmp2use=this.rotatedBmp;
			if (UseDither) {
				// Dithering acts on rotatedBmp itself (which is also bmp2use), limited to the
				// smaller of its width and ditherWidth, and it runs on every draw.
				int dw=Math.min(rotatedBmp.getWidth(), ditherWidth);
				IMJBitmapProcess.toDither(rotatedBmp,dw);//静态处理直接处理旋转后的作种
				}
			int w,h; w= bmp2use.getWidth(); h = bmp2use.getHeight();
			Rect src = new Rect(0, 0, w, h);
			int left = UnitConvert.mm2PrintPX(this.ElementLeft), top=UnitConvert.mm2PrintPX(ElementTop);
			// The destination matches the bitmap's size, so there is no scaling; only the position
			// is converted from millimetres to print pixels.
			RectF Rect = new RectF(left, top, left + w, top + h);
			canvas.drawBitmap(bmp2use, src, Rect, null);//输出矩形到相应的区间
			}
		}

	public static int ImageFilter2Idx(String filter){
		// Each index is reached by either of two names; any unknown name gives 0, the unfiltered
		// picture.
		switch (filter) {		
		case "\u9ed1\u767d": case "BW": 	return 2;
		case "\u7070\u8272": case "Gray": 	return 1;
		case "\u9713\u8679": case "Neon": 	return 3;
		case "\u53cd\u8f6c": case "Reverse": 	return 4;
		default:	return 0;//0:"原图"		
		}
	} 
	private Bitmap mkShowBmp(Bitmap imgsrc,String imageFilter) {
		Bitmap dstbmp=null; //从输入的参数中提前组合
		List<String> filters = IMJString.StrToStrList(imageFilter);
		// Each filter is applied to imgsrc rather than to the previous result, so the last entry
		// decides the output; for a list [Gray, BW] the result is the black-and-white picture.
		for (int i = 0; i < filters.size(); i++) {
			switch (ImageFilter2Idx(filters.get(i))) { //逐步叠加效果。
			case 0: dstbmp=IMJBitmap.copy(imgsrc); break;
			case 1: dstbmp=IMJBitmap.toGrayBmp(imgsrc);  break;
			case 2: dstbmp=IMJBitmap.toBlackWhiteBmp(imgsrc, threshHold); break;  
			case 3: dstbmp=IMJBitmap.toNeonBmp(imgsrc);  break;
			case 4: dstbmp=IMJBitmap.toReverseBmp(imgsrc);  break;
			default:
				dstbmp=IMJBitmap.copy(imgsrc);
				break;
			}
			
		}
		// An empty filter list leaves dstbmp null, so a plain copy is returned.
		if(dstbmp==null)dstbmp=IMJBitmap.copy(imgsrc); //如果没有任何参数，就拷贝自己。

		return dstbmp;
	}
	
	@Override
	public void incSize(float w,float h){
		float wi=ViewPx2MM(w), hi=ViewPx2MM(h);
		if(workImg==null){ return; }
		// keepsize ignores the drag and sets the size from the source's print-pixel dimensions.
		if(keepsize){
			ElementWidth=UnitConvert.PrintPX2mm(workImg.getWidth());
			ElementHeight=UnitConvert.PrintPX2mm(workImg.getHeight()); }
		else if(keepproporation){
			// Falls back to the current box ratio when the source reports a zero dimension; for
			// vertical elements the picture's ratio is inverted.
			float bmpbilie=this.RWidth()/this.RHeight(); //保持现有的尺寸宽度比例
			float bmpx=workImg.getWidth(), bmpy=workImg.getHeight();
			if(bmpx!=0 && bmpy!=0) {
				bmpbilie=bmpx/bmpy;
				if(this.isVertical()) bmpbilie=1/bmpbilie;
			}
			// The width delta takes priority. For example, a 400 × 200 source (ratio 2) with wi =
			// 4 mm grows width by 4 and height by 2.
			if(wi!=0){ incWidth(wi); incHeight(wi/bmpbilie);}
			else { incWidth(hi*bmpbilie); incHeight(hi);}//优先设定宽度，然后取高度
		} else { incWidth(wi);incHeight(hi); }
		chkMinSize(); //最小宽度 3mm
	}

	@Override
	public void setSize(float w, float h) {
		// Converts the millimetre difference to view pixels because incSize expects pixels,
		// swapping axes for vertical elements.
		float xx=this.MM2ViewPx(w-ElementWidth), yy=this.MM2ViewPx(h-ElementHeight);//汗留意，如果是竖向打印，必须高宽对换
		if(this.isVertical()) incSize(yy, xx);
		else incSize(xx, yy); 
		}

	public static Bitmap scaleMatchLabel(LabelModel lb,Bitmap bmp){
		float wx=bmp.getWidth(),wy=bmp.getHeight();
		// wb is the larger ratio of the bitmap to the label's print-pixel size on either axis.
		float wb=Math.max(wx/UnitConvert.mm2PrintPX(lb.Width), wy/UnitConvert.mm2PrintPX(lb.Height));
		Clog.v("你导入的图片："+wx+","+wy+","+wb);

		if(wb< 0 )wb=1;
		// Only pictures more than 1.2 times the label are shrunk, down to exactly 1.2 on their
		// larger axis. For example, wb = 3 scales by 0.4.
		if(wb>1.2)bmp=IMJBitmap.toScale(bmp, 1.2f/wb);
		Clog.v("缩放为："+bmp.getWidth()+","+bmp.getHeight());

		return bmp; 
	}

	private void chkMinSize(){
		if(keepproporation){
			float ratio=1.0f;
			if(workImg!=null){
				int w=workImg.getWidth();
				int h=workImg.getHeight();
				if(w!=0 && h!=0){ ratio=(float)w/h; }
			}
			// The shorter side is clamped to at least 3 mm and the other side is derived from the
			// source ratio. For example, a 200 × 100 source with height 2 becomes 3 high and 6
			// wide. The derived side is always overwritten, even when both sides are already above
			// 3.
			if(ratio<1){
				if(ElementWidth <3)ElementWidth=3;
				ElementHeight=ElementWidth/ratio;
			}else{
				if(ElementHeight<3)ElementHeight=3;
				ElementWidth=ElementHeight*ratio;
			}
		} else {
			if(ElementWidth <3)ElementWidth=3; if(ElementHeight<3)ElementHeight=3;
		}

	}

	/**
	 * Maps indexes back to the English names that ImageFilter2Idx accepts; "Raw" and any other
	 * index go back to 0 through its default.
	 */
	public static String Idx2ImageFilter(int Idx){
		switch (Idx) {
		case 1: return "Gray";
		case 2: return "BW";
		case 3: return "Neon";
		case 4: return "Reverse";
		default:return "Raw";
		}
	}

	public static ElementImage newImage(LabelModel lb,Bitmap bmp,int mode){
		bmp=scaleMatchLabel(lb,bmp);
		// The element's size in millimetres comes from the scaled bitmap's print-pixel size,
		// before a free spot of that size is searched for.
		float w=UnitConvert.PrintPX2mm(bmp.getWidth());
		float h=UnitConvert.PrintPX2mm(bmp.getHeight());
		PointF pt=lb.findAvailablePlace(w, h,mode);
		return new ElementImage(lb,bmp, pt.x,pt.y,w,h,lb.scale);
	}


}
