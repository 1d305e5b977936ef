/*
 * Renders a two-dimensional code (QR, Data Matrix, PDF417 or a Micro QR variant) centered in
 * originBmp. buildBitmap turns the numeric settings into a ZXing format, charset and error
 * correction level, and create2DImage encodes with the matching writer. bitmapFromBitMatrix paints
 * the modules and, when autoexpand is set, stretches them to the requested size. For type 0 an
 * optional logo is drawn over the middle, sized by the error correction level. Empty data or an
 * encode error leaves an empty bitmap of the requested size.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.selrabex.imjlib.imjzxing.microqr.MicroQRCodeWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class DrawsBarcode2d extends DrawsBase {
	
	/**
	 * Charset choices parallel to vals; buildBitmap treats 0 and 1 alike as UTF-8, 2 as GBK and 3
	 * as ISO-8859-1.
	 */
	private static String[] names = new String[] { "自动", "UTF-8", "GBK","ISO-8859-1" };
    private static int[] vals = new int[] { 0, 1, 2, 3 };

    /**
     * 0 is QR with an optional logo, 1 Data Matrix, 2 PDF417 and 3 Micro QR; any other value
     * encodes as plain QR without a logo.
     */
    private int barcodeType;
	private int encoding;           //编码格式
	private int version;            //版本			0为自动，
	/**
	 * 0 to 2 pick L, M and Q, and any other value picks H; the value also sets the logo size.
	 */
	private int errorCorrectionLevel;   //容错等级
	/**
	 * Converted to print pixels; passed to the QR writer as its margin hint and used as the inset
	 * when stretching.
	 */
	private int margin;         //页边距
	/**
	 * Nonzero stretches the encoded code to the requested width and height.
	 */
	private int autoexpand;
	private Bitmap logoBmp;
	
	public DrawsBarcode2d(float width, float height, int bkgColor, float dip, String data, 
	        int barcodeType, int encoding, int version, int errorCorrectionLevel, int margin, int autoexpand, Bitmap logoBmp){
		super(width, height, bkgColor, dip);
		this.barcodeType = barcodeType;
		m_data = data;
		this.encoding = encoding;
		this.version = version;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.margin = UnitConvert.mm2PrintPX(margin);
		this.autoexpand = autoexpand;
		this.logoBmp = logoBmp;
	}
	
	public static String[] encodenames() {
        return names;
    }

    public static int[] encodevals() {
        return vals;
    }
	
	@Override
	public Bitmap buildBitmap(){
	    BarcodeFormat barformat = BarcodeFormat.QR_CODE;
	    switch(barcodeType){
	        case 1:barformat = BarcodeFormat.DATA_MATRIX;break;
	        case 2:barformat = BarcodeFormat.PDF_417;break;
	        case 3:barformat = BarcodeFormat.QR_CODE;break;     // Micro QR: zxing has no format of its own
            default:barformat = BarcodeFormat.QR_CODE;
	    }
	    
        String charset = "utf-8";
        switch(encoding){
        case 2:charset = "gbk";break;
        case 3:charset = "iso-8859-1";break;
        default:break;
        }
        
        ErrorCorrectionLevel elevel = ErrorCorrectionLevel.H;
        switch(errorCorrectionLevel){
        case 0:elevel = ErrorCorrectionLevel.L;break;
        case 1:elevel = ErrorCorrectionLevel.M;break;
        case 2:elevel = ErrorCorrectionLevel.Q;break;
        default:elevel = ErrorCorrectionLevel.H;break;
        }
        Bitmap bmp = create2DImage(m_data, (int)width, (int)height, barformat, charset, margin, autoexpand, version, elevel);
        if(bmp != null){
            int wc = bmp.getWidth();
            int hc = bmp.getHeight();
            // The logo is scaled into a centered square whose side grows with the error correction
            // level: 16% of the code width for 1, 26% for 2, 30% for 3, and 8% for 0 or any other
            // value. For example, a 400-pixel code at level 2 covers 148 to 252. The code width is
            // used for both axes.
            if(barcodeType == 0){		//QR码中间绘制logo
	            if(logoBmp != null){
	                Rect srcr = new Rect(0, 0, logoBmp.getWidth(), logoBmp.getHeight());
	                Rect desr;
	                switch(errorCorrectionLevel){
	                    case 1:
	                        desr = new Rect((int)(wc * 0.42), (int)(wc * 0.42), (int)(wc * 0.58), (int)(wc * 0.58));
	                        break;
	                    case 2:
	                        desr = new Rect((int)(wc * 0.37), (int)(wc * 0.37), (int)(wc * 0.63), (int)(wc * 0.63));
	                        break;
	                    case 3:
	                        desr = new Rect((int)(wc * 0.35), (int)(wc * 0.35), (int)(wc * 0.65), (int)(wc * 0.65));
	                        break;
	                    default:
	                        desr = new Rect((int)(wc * 0.46), (int)(wc * 0.46), (int)(wc * 0.54), (int)(wc * 0.54));
	                }
	                Canvas canv = new Canvas(bmp);
	                canv.drawBitmap(logoBmp, srcr, desr, null);
	            }
	        }
    		// The canvas grows to fit the code, which is centered at whole-pixel offsets, e.g.
    		// width 300 and a 250-pixel code give x 25.
    		if(width < wc) width = wc;
    		if(height < hc) height = hc;
    		originBmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(originBmp);
    		float x = (width-wc)/2;
            float y = (height-hc)/2;
            x = (int)x;
            y = (int)y;
    		canvas.drawBitmap(bmp, (int)x, (int)y, null);
        }else{
            // A null result from create2DImage leaves an empty bitmap of the requested size.
            originBmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        }
        return originBmp;
	}
	
    private Bitmap create2DImage(String data, int w, int h, BarcodeFormat type, String charset, int margin, int autoexpand, int version, ErrorCorrectionLevel elevel){
        // buildBitmap always passes one of these three formats.
        if(type == BarcodeFormat.QR_CODE || type == BarcodeFormat.DATA_MATRIX || type == BarcodeFormat.PDF_417){
    		try{
    		    // Null or empty data yields null, and buildBitmap then returns an empty bitmap.
    		    if(data == null || "".equals(data) || data.length() < 1) return null;
        		Hashtable hints = new Hashtable();
        		//生成条码
        		BitMatrix matrix = null;
        		// Data Matrix and PDF417 get no hints, so charset, error level, version and margin
        		// affect QR only.
        		switch(type){
                    case DATA_MATRIX:
                        DataMatrixWriter mw = new DataMatrixWriter();
                        matrix = mw.encode(data, type, w, h, hints);
                        break;
                    case PDF_417:
                        PDF417Writer pw = new PDF417Writer();
                        matrix = pw.encode(data, type, w, h, hints);
                        break;
                    default :
                        // Micro QR is chosen by the barcodeType field, not the format, and
                        // receives only the fixed QR_VERSION hint.
                        if(barcodeType == 3){
                            hints.put(EncodeHintType.QR_VERSION, 3);
                            MicroQRCodeWriter mqcw = new MicroQRCodeWriter();
                            matrix = mqcw.encode(data, type, w, h, hints);
                            break;
                        }
                        hints.put(EncodeHintType.ERROR_CORRECTION, elevel);                                       //容错等级
                        hints.put(EncodeHintType.CHARACTER_SET, charset);                                       // 字符编码
                        hints.put(EncodeHintType.MARGIN, margin);
                        // Version 0 or below lets the writer choose the smallest version that fits
                        // the data.
                        if(version > 0){
                            hints.put(EncodeHintType.QR_VERSION, version);                                            //版本设定
                        }
                        QRCodeWriter qcw = new QRCodeWriter();
                        matrix = qcw.encode(data, type, w, h, hints);
        		}
        		return bitmapFromBitMatrix(matrix, w, h, margin);
    		}catch(Exception ex){
    		    // Any encode error, such as data too long for a forced version, is shown to the
    		    // user as a toast and returns null.
    		    IMJToast.show("数据有误："+ex.getMessage());
    			return null;
    		}
        }
        return null;
    }
      
    private Bitmap bitmapFromBitMatrix(BitMatrix matrix, int w, int h, int margin) {  
        // Paints each module as one pixel and records in x1, y1 the leftmost dark pixel of the
        // topmost row that has one.
        int sw = matrix.getWidth();
        int sh = matrix.getHeight();
        int[] pixels = new int[sw * sh]; 
        int x1=0,y1=0,x2=0,y2=0;
        boolean bl = false;
        
        // Same background rule as the one-dimensional drawer: 0 white, 1 transparent, and any
        // other value used as ARGB.
        int bc = 0;
        if(bkgColor == 0){
            bc = Color.WHITE;
        }else if(bkgColor == 1){
            bc = Color.TRANSPARENT;
        }else{
            bc = bkgColor;
        }
        
        for(int y = 0; y < sh; y++) {
            for(int x = 0; x < sw; x++){
                if(matrix.get(x, y)) {
                    pixels[y * sw + x] = Color.BLACK;
                    if(!bl){
                        bl = true;
                        x1 = x;
                        y1 = y;
                    }
                }else{
                    pixels[y * sw + x] = bc;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);    
        bitmap.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        Bitmap b = bitmap;
        // With autoexpand 0 the bitmap keeps the matrix size, including the writer's quiet zone.
        if(autoexpand != 0){
            //拉伸
            if(sw < w || sh < h || x1 > 0){
                x2 = sw - x1;
                y2 = sh - y1;
                b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                Rect srcr = new Rect(x1, y1, x2, y2);
                Rect desr = new Rect(margin, margin, w-margin, h-margin);
                canvas.drawBitmap(bitmap, srcr, desr, null);
                // The unscaled bitmap is recycled once drawn; only the stretched copy is returned.
                bitmap.recycle();
            }
        }
        return b;
    }

}
