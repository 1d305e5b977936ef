/*
 * Renders a one-dimensional barcode, with an optional line of its data as text, into originBmp.
 * buildBitmap maps the numeric type code to a ZXing format and calls create1DImage. EAN-13 goes
 * through the EAN13 helper, and other formats go through MultiFormatWriter, setMargin and
 * toBufferedImage. A failed encode yields a placeholder bitmap showing the data as text. drawtext
 * then composes the stored barbmp and the text band onto originBmp, so buildBitmap must run first.
 * The static tables translate between type codes, display names and ZXing formats.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.EAN13;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class DrawsBarcode1d extends DrawsFont {
	
	/**
	 * Parallel to vals: names[k] is the display name of code vals[k]. The first entry is the
	 * automatic option, code 0, which Int2BarcodeFormat treats as Code 128. Codes 12 and 13 are
	 * accepted by Int2BarcodeFormat but are not listed here.
	 */
	private static String[] names = new String[] { "自动", "CodaBar", "Code 39", "Code_93", "Code128", "EAN8", "EAN13", "ITF", "UPC_A", "UPC_E" };
	private static int[] vals = new int[] { 0, 1, 2, 3, 4, 6, 7, 8, 14, 15 };
	
    private int m_barcodeType;
    /**
     * 1 puts the text above the bars, 2 below, and any other value draws the barcode alone.
     */
    private int m_textPlace;
    /**
     * 1 aligns the text with the barcode's left edge, 2 with its right edge, and any other value
     * centers it.
     */
    private int m_textAlign;
    /**
     * Height in print pixels of the text band; buildBitmap raises it above the font's pixel
     * height.
     */
    private int m_textHeight;
    /**
     * Gap in print pixels between the text band and the bars.
     */
    private int m_textOffset;
    /**
     * 0 scales bars by a whole number of pixels per module and crops the image to the bars; any
     * other value stretches them fractionally across the full width.
     */
    private int m_autoexpand;
    
    /**
     * Number of blank modules setMargin keeps on every side of the cropped bars; 0 crops to the
     * bars exactly.
     */
    public int margin = 0;
	
	/**
	 * Barcode image produced by buildBitmap and consumed by drawtext.
	 */
	private Bitmap barbmp;
	
	public DrawsBarcode1d(float width, float height, int bkgColor, float dpi, String data, 
            int barcodeType, int textPlace, int textAlign, float textHeight, float textOffset, int autoexpand) {
	    // The super constructor sets the print dpi before the millimetre values below are
	    // converted with it.
	    super(width, height, bkgColor, dpi);
	    m_data = data;
	    m_barcodeType = barcodeType;
	    m_textPlace = textPlace;
	    m_textAlign = textAlign;
	    m_textHeight = UnitConvert.mm2PrintPX(textHeight);
	    m_textOffset = UnitConvert.mm2PrintPX(textOffset);
	    m_autoexpand = autoexpand;
	}
	
	@Override
	public Bitmap buildBitmap(){
        BarcodeFormat format = Int2BarcodeFormat(m_barcodeType);
        // Empty data is replaced by a sample value, which is also what the text line then shows.
        if(IMJString.isEmpty(m_data)) m_data = "1234567890";
	    
        // fontSize is in millimetres, and the text band must be taller than its pixel height, so
        // fontPx 40 with a band of 30 raises the band to 41.
        int fontPx = UnitConvert.mm2PrintPX(fontSize);
        if(m_textHeight <= fontPx) m_textHeight = fontPx + 1;
        originBmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_4444);
        // The result can be wider than requested when the code has more modules than the width has
        // pixels.
        barbmp = create1DImage( format, m_data, (int)width, (int)height, m_textHeight, fontPx);
        // drawtext centers with (width - barcode width) / 2, so raising width keeps that offset at
        // zero or above.
        if(barbmp != null && width < barbmp.getWidth()) width = barbmp.getWidth();
        
	    if(barbmp != null) drawtext(m_textHeight, m_textOffset);
	    return originBmp;
	}
	
	/**
	 * 根据字符创建条形码图片
	 */
	private Bitmap create1DImage(BarcodeFormat type, String data, int w, int h, int textHeight, int fontSize){
		// Requests below 100 by 50 pixels are enlarged to that minimum.
		if(w < 100) w = 100;
		if(h < 50) h = 50;
		      
	    if(type == BarcodeFormat.EAN_13){         //ean13
	        EAN13 ean = new EAN13();
	        
	        // With two or more parts split on ';' or newline, the first part goes to the helper as
	        // its second argument and the second part as its first, and further parts are ignored.
	        // Otherwise the whole string is used, so "123;" stays "123;" because split drops
	        // trailing empty parts.
	        String[] ss = data.split("[;\n]");
	        String c1 = "";
	        String c2 = "";
	        if(ss.length > 1){
	            c1 = ss[0];
	            c2 = ss[1];
	        }else{
	            c2 = data;
	        }
	        // A text height of 0 is passed on as 3.
	        ean.setData(c2, c1, textHeight == 0 ? 3:textHeight, fontSize);
	        return ean.getBitmap(w, h);
	    }else{
    		try{
        		Hashtable hints = new Hashtable();
        		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 字符编码
        		//生成条码
        		BitMatrix matrix = new MultiFormatWriter().encode(data, type, w, h, hints);
        		// Replaces the encoder's own quiet zone with margin modules before rasterizing.
        		matrix = setMargin(matrix, margin);
        		return toBufferedImage(matrix, w, h);
    		}catch(Exception ex){
    			// Any encode error, such as characters the chosen format cannot carry, is logged
    			// and answered with a w by h bitmap showing the data as centered text, so the
    			// caller still receives an image.
    			Clog.v("报错："+ex.getMessage());
    			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                Paint paint = mkTextPaint();
                String s = "条码:" + data;
                canvas.drawText(s, (w-paint.measureText(s))/2, h/2, paint);
    			return bmp;
    		}
	    }
	}
	
	/** 根据条形码选项生成条形码*/        
	private Bitmap toBufferedImage(BitMatrix matrix, int w, int h) {        
	    // Background code 0 means white and 1 transparent; any other value is used as an ARGB
	    // color, which is why 0, itself the transparent color value, needs its own case.
	    int bc = 0;
	    if(bkgColor == 0){
	        bc = Color.WHITE;
	    }else if(bkgColor == 1){
	        bc = Color.TRANSPARENT;
	    }else{
	        bc = bkgColor;
	    }
	    int ec = Color.BLACK;
	    
	    int[] pixels = new int[w * h];
	    for(int i=0; i<pixels.length; i++) pixels[i] = bc;
	    
		// Only row 0 of the matrix is read, because every row of a one-dimensional code is the
		// same. Each dark module fills a column span from the top down to the lower of the matrix
		// and bitmap heights.
		int sw = matrix.getWidth();
		int sh = matrix.getHeight();
		int ml = 0;
		// rw is pixels per module. With autoexpand 0 it is truncated to at least 1 and ml centers
		// the bars, so width 300 and 95 modules give rw 3 and ml 7, with bars in columns 7 to 291.
		// Otherwise ml stays 0 and module boundaries are floored fractions, giving modules 3 or 4
		// pixels wide.
		float rw = w / (float)sw;
		if(m_autoexpand == 0){
            rw = (int)rw;
            rw = rw < 1 ? 1 : rw;
            ml = (int)(w - sw * rw) / 2;
            ml = ml < 0 ? 0 : ml;
		}
		for(int x = 0; x < sw; x++) {
			if(matrix.get(x, 0)) {
				int end = (int)((x + 1) * rw) + ml;
				int s = (int)(x * rw) + ml;
				for(int i=s; i<end; i++){
					// Columns past the right edge are dropped, which happens when modules
					// outnumber pixels, e.g. 150 modules in 100 pixels at rw 1.
					if(i >= w) continue;
					for(int j=0; j<sh && j<h; j++){
						pixels[j * w + i] = ec;
					}
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);       
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		// Crops to the bar area, e.g. 285 columns starting at column 7 in the example above. When
		// the bars are at least w wide, nothing is cropped.
		if(m_autoexpand == 0){
            //收缩
            int iw = (int)(sw * rw);
            if(iw < w){
                ml = (w - iw) / 2;
                Bitmap b = Bitmap.createBitmap(bitmap, ml, 0, iw, h);
                bitmap.recycle();
                bitmap = b;
            }
		}
		return bitmap;        
	}
	
	/**设置 条形码 边框宽度*/
	private BitMatrix setMargin(BitMatrix matrix, int margin){
	    // getEnclosingRectangle gives the left, top, width and height of the dark modules, and
	    // that content is copied into a matrix grown by margin on each side. For example, {10, 0,
	    // 95, 50} with margin 2 gives 99 by 54 with the first module at (2, 2). A matrix with no
	    // dark module is returned unchanged.
	    BitMatrix bb;
	    int m2 = margin * 2;
	    int[] ret = matrix.getEnclosingRectangle();
	    if(ret != null){
            bb = new BitMatrix(ret[2] + m2, ret[3] + m2);
            bb.clear();
            for(int i=margin; i<bb.getWidth()-margin; i++){
                for(int j=margin; j<bb.getHeight()-margin; j++){
                    if(matrix.get(ret[0] + i-margin, ret[1] + j-margin)) bb.set(i, j);
                }
            }
	    }else{
	        bb = matrix;
	    }
	    return bb;
	}
	
	/**
	 * 按文字位置将条码图片和文字绘制到图片上
	 */
	public void drawtext(int textHeight, int textOffset){
	    // The text band is baseline pixels tall, the larger of textHeight and the font's full
	    // height, and lies textOffset pixels from the bars. This requires buildBitmap to have set
	    // barbmp and originBmp.
	    Paint p = mkTextPaint();
	    
	    Paint.FontMetrics fontMetrics = p.getFontMetrics();
	    float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
	    float textWidth = p.measureText(m_data);
	    int baseline = textHeight < fontTotalHeight ? (int)fontTotalHeight : textHeight;
        // ascent is negative, so subtracting it moves the text baseline below the band's top: band
        // 50, font height 40 and ascent -30 give y0 = 5 + 30 = 35.
        float top = p.ascent();
        
	    Canvas canvas = new Canvas(originBmp);
	    float bw = barbmp.getWidth();
	    float bh = barbmp.getHeight();
	    // Left edge of the barcode, truncated to whole pixels; the text alignment below starts
	    // from it.
	    float w2 = (width - bw) / 2;
	    w2 = (int)w2;
	    if(m_textPlace == 1){            //文字在上方
	        // Above: bars run from y to the bottom, and the source rectangle matches the
	        // destination size, so the bars are cropped, not scaled.
	        int y = textOffset + baseline;
            float y0 = (baseline - fontTotalHeight)/2 - top;
            RectF destRect = new RectF(w2, y, w2+bw, height);
            canvas.drawBitmap(barbmp, new Rect(0, 0, (int)bw, (int)(height - y)), destRect, null);
            switch(m_textAlign){
                case 1:                     //居左
                    break;
                case 2:                     //居右
                    // Right alignment ends the text at the bars' right edge, so text wider than
                    // the bars starts left of them.
                    w2 = w2 + (bw  - textWidth);
                    break;
                default:                    //居中
                    w2 = w2 + (bw - textWidth)/2;
                    break;
            }
            canvas.drawText(m_data, w2, y0, p);
	    }else if(m_textPlace == 2){      //文字在下方
	        // Below: height 200, band 50 and offset 10 put the bars in rows 0 to 139 and start the
	        // band at 150, with the text baseline at 150 + 5 + 30 = 185 for the font above.
	        int y = (int)(height - baseline - textOffset);
	        float y0 = y + textOffset + (baseline - fontTotalHeight)/2 - top;
	        RectF destRect = new RectF(w2, 0, w2 + bw, y);
	        canvas.drawBitmap(barbmp, new Rect(0, 0, (int)bw, y), destRect, null);
	        switch(m_textAlign){
	            case 1:                     //居左
	                break;
	            case 2:                     //居右
	                w2 = w2 + (bw  - textWidth);
	                break;
	            default:                    //居中
	                w2 = w2 + (bw  - textWidth)/2;
	                break;
	        }
            canvas.drawText(m_data, w2, y0, p);
	    }else{
	        // No text: the whole barcode is stretched or squeezed vertically to the full height.
	        RectF destRect = new RectF(w2, 0, w2+bw, height);
	        canvas.drawBitmap(barbmp, new Rect(0, 0, (int)bw, (int)bh), destRect, null);
	    }
	}
	
	private Paint mkTextPaint() {
		// Uses the inherited font setup with antialiasing off and fontSize converted from
		// millimetres to print pixels; drawtext and the failed-encode placeholder both draw and
		// measure with it.
		TextPaint p = new TextPaint();
		setFont(p);
		p.setAntiAlias(false);
		p.setTextSize(UnitConvert.mm2PrintPX(fontSize));
		return p;
	}
	
	public static String barcodeTypeName(int barcodeType){
	    // Linear search of the parallel tables; codes missing from vals, including 12 and 13, get
	    // the fallback name.
	    int c = vals.length;
	    for(int k=0; k<c; k++){
	        if(vals[k] == barcodeType) return names[k];
	    }
	    return "未知";
	}
	
	public static String[] barcodetypenames(){
	    // Returns the shared static array, so a caller writing into it changes later lookups.
	    return names;
	}
	
	public static int[] barcodetypes(){
	    return vals;
	}
	
	public static BarcodeFormat Int2BarcodeFormat(int type){
		// Codes 0 and 4 both give Code 128, and any code without a case, such as 5 or 9, keeps the
		// Code 128 default.
		BarcodeFormat format = BarcodeFormat.CODE_128;
		switch(type){
		case 0:		//自动
			format = BarcodeFormat.CODE_128;
			break;
		case 1:
			format = BarcodeFormat.CODABAR;
			break;
		case 2:
			format = BarcodeFormat.CODE_39;
			break;
		case 3:
			format = BarcodeFormat.CODE_93;
			break;
		case 4:
			format = BarcodeFormat.CODE_128;
			break;
		case 6:
			format = BarcodeFormat.EAN_8;
			break;
		case 7:
			format = BarcodeFormat.EAN_13;
			break;
		case 8:
			format = BarcodeFormat.ITF;
			break;
		case 12:
			format = BarcodeFormat.RSS_14;
			break;
		case 13:
			format = BarcodeFormat.RSS_EXPANDED;
			break;
		case 14:
			format = BarcodeFormat.UPC_A;
			break;
		case 15:
			format = BarcodeFormat.UPC_E;
			break;
				
		}
		return format;
	}
	
	static int BarcodeFormat2Int(BarcodeFormat format){
        // Near-inverse of Int2BarcodeFormat: Code 128 maps to 4, not 0, and a format without a
        // case, such as QR_CODE, gives 0, which Int2BarcodeFormat turns back into Code 128. A null
        // format throws when the switch reads it.
        int i = 0;
        switch(format){
        case CODABAR:
            i = 1;break;
        case CODE_39:
            i = 2;break;
        case CODE_93:
            i = 3;break;
        case CODE_128:
            i = 4;break;
        case EAN_8:
            i = 6;break;
        case EAN_13:
            i = 7;break;
        case ITF:
            i = 8;break;
        case RSS_14:
            i = 12;break;
        case RSS_EXPANDED:
            i = 13;break;
        case UPC_A:
            i = 14;break;
        case UPC_E:
            i = 15;break;
        }
        return i;
    }
	
	static class BarcodeFormatBean{
		public BarcodeFormat format;
		public int type;
		public String name;
		public BarcodeFormatBean(BarcodeFormat format, int type, String name){
			this.format = format;
			this.type = type;
			this.name = name;
		}
	}
}
