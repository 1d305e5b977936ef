/*
 * Renders a printable label into an off-screen bitmap. Callers give positions and sizes in
 * millimetres, and m2p turns them into pixels at the dpi stored by startjob. startjob must run
 * first: it creates the white canvas, and every public draw method silently does nothing while
 * mCanvas is null. Barcodes and QR codes are encoded with ZXing, cropped to their dark modules and
 * copied onto the canvas. Text is laid out one character at a time by getSingleLineData into its
 * own bitmap, then rotated and placed. commitjob or getprintbitmap returns a copy turned by the
 * rotation chosen at startjob.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.selrabex.imjlib.imjcommon.utils.EAN13;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class DrawLabel {

    /**
     * Both are null until startjob runs; a later startjob replaces them and starts a blank label.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Degrees, applied only when the finished bitmap is produced, so draw calls always use
     * unrotated label coordinates.
     */
    private int mrotation = 0;//输出图片旋转角度
    private float mdpi = 0;//打印头dpi
    /**
     * Default stroke width and text size, in millimetres; the overloads without an explicit size
     * use these.
     */
    private float linesize=0.2f;
    private float textsize=8f;

    public void startjob(float W, float H, float dpi)
    {
        startjob(W,H,0,dpi);
    }

    /**
     * Bitmap size is W×H millimetres rounded up to whole pixels, so a fractional edge still gets a
     * row or column.
     */
    public void startjob(float W, float H,int rt, float dpi)
    {
        mdpi = dpi;
        int pxw =  (int)Math.ceil(UnitConvert.MM2Px(W,dpi));
        int pxh = (int)Math.ceil(UnitConvert.MM2Px(H,dpi));

        mBitmap = Bitmap.createBitmap(pxw, pxh, Bitmap.Config.ARGB_8888); //选择使用ARGB8888
        mCanvas = new Canvas(mBitmap);

        // A new ARGB_8888 bitmap starts transparent, so it is painted white to serve as the paper.
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(0, 0, pxw, pxh);
        mCanvas.drawRect(rect, mPaint);

        mrotation = rt;
    }

    /**
     * Uses the dpi stored by startjob; before startjob mdpi is 0 and the result would not be a
     * real size.
     */
    private int m2p(float M)
    {
        return Math.round( UnitConvert.MM2Px(M,mdpi));
    }

    /**
     * The working bitmap stays in place, so more drawing after this call still works, and a later
     * call returns a new rotated copy.
     */
    public Bitmap commitjob()
    {
        if(mBitmap==null) return null;
        return getprintbitmap();
    }

    public Bitmap getprintbitmap()
    {
        if(mBitmap==null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(mrotation);

        // With a rotation of 90 or 270 the width and height of the result are swapped relative to
        // the label.
        Bitmap tmpBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                matrix, true);

        return tmpBitmap;

    }

    /**
     * The whole source image is scaled to fill the W×H millimetre box at (X, Y), ignoring its
     * aspect ratio.
     */
    public void drawimage(Bitmap bmp,int X,int Y,int W,int H)
    {
        if(mCanvas!=null)
            mCanvas.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()),new RectF(m2p(X),m2p(Y),m2p(X+W),m2p(Y+H)),new Paint());
    }

    /**
     * size is both width and height of the square, in millimetres.
     */
    public void drawqrcode(String str,int X,int Y,int size)
    {
        if(mCanvas!=null)
            qrcode_bmp_draw(mCanvas,str,m2p(X),m2p(Y),m2p(size));
    }

    public void drawbarcode(String str,int X,int Y,int W,int H,int barcode1dsymbology)
    {
        if(mCanvas!=null)
            barcode1d_bmp_draw(mCanvas, str, m2p(X),m2p(Y), m2p(W),m2p(H),barcode1dsymbology,0);
    }

    public void drawbarcode(String str,int X,int Y,int W,int H,int barcode1dsymbology,int rotation)
    {
        if(mCanvas!=null)
            barcode1d_bmp_draw(mCanvas, str, m2p(X),m2p(Y), m2p(W),m2p(H),barcode1dsymbology,rotation);
    }

    /**
     * linetype 1 draws a dashed line with 3 mm dashes and 2 mm gaps; any other value draws a solid
     * line.
     */
    public void drawline(int startX, int startY, int endX, int endY,int linetype)
    {
        if(mCanvas!=null)
            line_bmp_draw(mCanvas, m2p(startX),m2p(startY), m2p(endX),m2p(endY),m2p(linesize),linetype,m2p(3),m2p(2));
    }

    public void drawline(int startX, int startY, int endX, int endY,int linetype,float linesize)
    {
        if(mCanvas!=null)
            line_bmp_draw(mCanvas, m2p(startX),m2p(startY), m2p(endX),m2p(endY),m2p(linesize),linetype,m2p(3),m2p(2));
    }

    /**
     * These two overloads always dash, with the dash and gap lengths given in millimetres.
     */
    public void drawline(int startX, int startY, int endX, int endY,int xlinelen,int xspacelen)
    {
        if(mCanvas!=null)
            line_bmp_draw(mCanvas, m2p(startX),m2p(startY), m2p(endX),m2p(endY),m2p(linesize),1,m2p(xlinelen),m2p(xspacelen));
    }

    public void drawline(int startX, int startY, int endX, int endY,float linesize,int xlinelen,int xspacelen)
    {
        if(mCanvas!=null)
            line_bmp_draw(mCanvas, m2p(startX),m2p(startY), m2p(endX),m2p(endY),m2p(linesize),1,m2p(xlinelen),m2p(xspacelen));
    }


    /**
     * W is passed on as the radius in millimetres around the centre (X, Y); fill 1 fills, any
     * other value draws only the outline.
     */
    public void drawcircular(int X,int Y,int W,int fill)
    {
        if(mCanvas!=null)
            shape_bmp_drawcircular(mCanvas,m2p(X),m2p(Y),m2p(W),m2p(linesize),fill);
    }

    public void drawcircular(int X,int Y,int W,int fill,float linesize)
    {
        if(mCanvas!=null)
            shape_bmp_drawcircular(mCanvas,m2p(X),m2p(Y),m2p(W),m2p(linesize),fill);
    }

    /**
     * The ellipse fills the box from (left, top) to (left+W, top+H) in millimetres.
     */
    public void drawellipse(int left,int top,int W,int H,int fill)
    {
        if(mCanvas!=null)
            shape_bmp_drawellipse(mCanvas,m2p(left),m2p(top),m2p(left+W),m2p(top+H),m2p(linesize),fill);
    }

    public void drawellipse(int left,int top,int W,int H,int fill,float linesize)
    {
        if(mCanvas!=null)
            shape_bmp_drawellipse(mCanvas,m2p(left),m2p(top),m2p(left+W),m2p(top+H),m2p(linesize),fill);
    }

    /**
     * radius goes to the canvas unconverted, so it is in pixels while the other values are
     * millimetres.
     */
    public void drawrectangle(int left,int top,int W,int H,int radius,int fill)
    {
        if(mCanvas!=null)
            shape_bmp_drawrectangle(mCanvas,m2p(left),m2p(top),m2p(left+W),m2p(top+H),radius,m2p(linesize),fill);
    }

    public void drawrectangle(int left,int top,int W,int H,int radius,int fill,float linesize)
    {
        if(mCanvas!=null)
            shape_bmp_drawrectangle(mCanvas,m2p(left),m2p(top),m2p(left+W),m2p(top+H),radius,m2p(linesize),fill);
    }

    public float getTextsize() {
        return textsize;
    }

    public float getLinesize() {
        return linesize;
    }

    public void setLinesize(float linesize) {
        this.linesize = linesize;
    }

    public void setTextsize(float textsize) {
        this.textsize = textsize;
    }

    /**
     * @param canvas Bitmap画布
     * @param X 起点X位置 px
     * @param Y 起点Y位置 px
     * @param endX 终点X位置 px
     * @param endY 终点Y位置 px
     */
    public static void line_bmp_draw(Canvas canvas, int X, int Y, int endX, int endY,float linesize,int linetype,int bl,int wl)
    {
        // The Paint's default colour is black; bl and wl are dash and gap lengths in pixels, and
        // the dash pattern starts 1 px in.
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(linesize);
        if(linetype == 1)
        {
            PathEffect effects = new DashPathEffect(new float[]{bl,wl}, 1);
            mPaint.setPathEffect(effects);
        }
        canvas.drawLine(X,Y,endX,endY,mPaint);
    }




    public static void shape_bmp_drawcircular(Canvas canvas, int centerX, int centerY, int radius,float linesize,int fill)
    {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(linesize);

        // Only 1 fills; any other value strokes the outline at linesize pixels, and the same rule
        // holds for the ellipse and rectangle below.
        if(fill == 1)
            mPaint.setStyle(Paint.Style.FILL);
        else
            mPaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(centerX,centerY,radius,mPaint);
    }



    public static void shape_bmp_drawellipse(Canvas canvas, int left, int top, int right, int bottom,float linesize,int fill)
    {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(linesize);
        if(fill == 1)
            mPaint.setStyle(Paint.Style.FILL);
        else
            mPaint.setStyle(Paint.Style.STROKE);

        canvas.drawOval(new RectF(left,top,right,bottom),mPaint);

    }


    public static void shape_bmp_drawrectangle(Canvas canvas, int left, int top, int right, int bottom,int radius, float linesize, int fill) {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(linesize);
        if(fill == 1)
            mPaint.setStyle(Paint.Style.FILL);
        else
            mPaint.setStyle(Paint.Style.STROKE);

        // The same radius is used for x and y, so corners are circular arcs; 0 gives square
        // corners.
        canvas.drawRoundRect(new RectF(left,top,right,bottom),radius,radius,mPaint);
    }




    /**
     * @param canvas Bitmap画布
     * @param mstr 生成数据
     * @param left 左上角X位置 px
     * @param top 左上角Y位置 px
     * @param w 象素宽度 px
     * @param h 象素高度 px
     * @param type 数据类型
     * @param rotation 旋转角度
     * @return
     */
    public static boolean barcode1d_bmp_draw(Canvas canvas,String mstr,int left, int top, int w, int h, int type,int rotation)
    {

        // Returns false when encoding fails, for an unknown type index or content the format
        // rejects. The bitmap is drawn at its own pixel size with no scaling.
        Bitmap bmp=null;
        bmp = bmp_createbarcode1d(mstr, w, h,type);
        if(bmp==null)return false;//创建条码失败
        // Rotation happens about the barcode's own bitmap and the result is its bounding box, so
        // after 90 degrees it is h wide and w tall, still drawn with its top-left at (left, top).
        if (rotation!=0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap tmpBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),matrix, true);
            bmp=tmpBitmap;
            if(bmp==null)return false;//创建条码失败;

        }
        canvas.drawBitmap(bmp,left,top,new Paint());
        if(!bmp.isRecycled()) bmp.recycle();
        return true;
    }

    /**
     * Unlike the other draw methods, x, y, width and height are passed on without millimetre
     * conversion, so they are in pixels. If startjob has not run, the null canvas throws, and the
     * catch below turns that into false.
     */
    public boolean drawEAN13(String text,String textext,int x,int y,int width,int height,int textHeight)
    {
        try{

            EAN13 ean13Tool = new EAN13();
            ean13Tool.setData(text,textext,textHeight,textHeight);
            // This local bitmap hides the label field of the same name; only it is recycled below.
            Bitmap mBitmap =  ean13Tool.getBitmap(width,height);

            if(mBitmap!=null)
            {
                mCanvas.drawBitmap(mBitmap,x,y,new Paint());
                if(!mBitmap.isRecycled()) mBitmap.recycle();
                return true;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;//创建条码失败
    }

    /**
     * The encoded bitmap may be smaller than size after cropping, so it is stretched back to fill
     * exactly size×size pixels at (left, top).
     */
    public static boolean qrcode_bmp_draw(Canvas canvas,String mstr, int left, int top, int size)
    {

        Bitmap bmp=null;
        bmp = bmp_create2(mstr,size);
        if(bmp==null)return false;//创建条码失败

        canvas.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()),new Rect(left,top,left+size,top+size),new Paint());
        return true;
    }

    private static Bitmap bmp_create2(String content, int size){
        Map<EncodeHintType, Object> hashMap = new HashMap<EncodeHintType, Object>();
        hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H is the highest QR error correction, giving more modules for the same content.
        hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        MultiFormatWriter write = new MultiFormatWriter();
        BitMatrix bitMatrix = null;
        try {
            // Exceptions from the encoder are printed and leave bitMatrix null, which becomes a
            // null result and a false return from the caller.
            bitMatrix = write.encode(content, BarcodeFormat.QR_CODE, size, size,
                    hashMap);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (bitMatrix == null)
            return null;

        return bitMatrix2Bitmap2(bitMatrix);

    }

    private static Bitmap bitMatrix2Bitmap2(BitMatrix bitMatrix)
    {

        // Cropping with margin 0 removes the quiet zone the encoder adds, so the bitmap holds only
        // the symbol's own modules.
        bitMatrix = updateBit2(bitMatrix, 0);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();


        int[] rawData = new int[w * h];

        // Pixels are stored row by row, index j*w + i, matching setPixels with a stride of w.
        for (int i = 0; i < w; i++)
        {
            for (int j = 0; j < h; j++)
                rawData[j*w + i] = (bitMatrix.get(i, j))?Color.BLACK:Color.WHITE;
        }

        // RGB_565 has no alpha, so white modules cover whatever is under the code.
        Bitmap mbitmap = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);

        mbitmap.setPixels(rawData,0,w, 0, 0, w, h);
        return mbitmap;
    }


    /**
     * Copies the region holding set bits into a new matrix with margin empty cells on each side.
     * For example, margin 2 and a rectangle of {10, 10, 50, 50} give a 54×54 result, where source
     * (10, 10) lands at (2, 2).
     */
    private static BitMatrix updateBit2(BitMatrix matrix, int margin) {
        // The margin is added once per side, so twice per dimension.
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle(); // 获取二维码图案的属性
        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        // The loop only sets bits; clear() leaves every cell outside the copied area white.
        for (int i = margin; i < resWidth - margin; i++) { // 循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    /**
     * barcodetype is an index into BarcodeFormat.values(), so its meaning follows that enum's
     * declaration order.
     */
    private static Bitmap bmp_createbarcode1d(String content, int width, int height,int barcodetype)
    {

        Map<EncodeHintType, Object> hashMap = new HashMap<EncodeHintType, Object>();
        hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Error correction level H is added only when the index selects QR_CODE, so drawbarcode
        // can also produce a QR code.
        if (barcodetype >= 0 && barcodetype < BarcodeFormat.values().length
                && BarcodeFormat.values()[barcodetype] == BarcodeFormat.QR_CODE)
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        if(barcodetype < 0) return null;

        MultiFormatWriter write = new MultiFormatWriter();
        BitMatrix bitMatrix = null;

        try {
            // An index past the end of the enum returns null before values() is indexed.
            if(barcodetype> BarcodeFormat.values().length-1) return null;
            bitMatrix = write.encode(content, BarcodeFormat.values()[barcodetype], width, height, hashMap);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (RuntimeException e){
            e.printStackTrace();
            return null;
        }
        if (bitMatrix == null)
            return null;

        // Cropping may leave the barcode narrower or shorter than requested, because the encoder's
        // padding is removed.
        return bitMatrix2Bitmap(bitMatrix);


    }

    private static Bitmap bitMatrix2Bitmap(BitMatrix bitMatrix)
    {

        // Same crop as updateBit2 with margin 0, so the bars start at pixel 0 of the bitmap.
        bitMatrix = updateBit(bitMatrix, 0);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();

        int[] rawData = new int[w * h];


        int iColor;
        for (int i = 0; i < w; i++)
        {
            for (int j = 0; j < h; j++)
            {
                if(bitMatrix.get(i, j)) iColor=Color.BLACK;
                else iColor=Color.WHITE;
                rawData[j*w + i] = iColor;
            }
        }

        Bitmap mbitmap = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);

        mbitmap.setPixels(rawData,0,w, 0, 0, w, h);

        return mbitmap;
    }


    private static BitMatrix updateBit(BitMatrix matrix, int margin) {
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle(); // 获取二维码图案的属性
        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) { // 循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    /**
     * Returns {start offset, per-character spacing, character count} for the line beginning at
     * paragraphIndex; callers advance paragraphIndex by the count, which is at least 1, so a
     * character wider than width is placed alone on its line.
     */
    public static float [] getSingleLineData(int lineSpace,int paragraphIndex, char [] dataTemp ,int width,Paint mPaint1) {
        // Example with lineSpace 0, width 100 and each character 30 px wide: after three
        // characters langthCheck is 90, and the fourth gives 120 > 100, so count is 3. Centred
        // alignment would start at (100-90)/2 = 5.
        float backData[] =new float[3]; //0：起始偏移  1：字间距  2：本行字数
        float space = lineSpace;
        float needZoom;
        float oneTextWidth;
        int count = 0;
        int isEnd = 0;
        int i = paragraphIndex;
        float langthCheck =0 ;
        // count is set only at a newline or an overflow, so bmpcreateText appends '\n' to make
        // every line end with one of them and keep count above 0.
        while (i < dataTemp.length) {
            oneTextWidth = mPaint1.measureText(String.valueOf(dataTemp[i]));

            // The newline is counted in the line so the caller skips past it, but its width is
            // never added to langthCheck.
            if (dataTemp[i] == '\n') {
                count = i - paragraphIndex + 1;
                isEnd = 1;
                break;
            } else if ((langthCheck + oneTextWidth) > width) {
                count = Math.max(1, i - paragraphIndex);
                break;
            }
            // langthCheck includes lineSpace after every character, including the last one in the
            // line.
            langthCheck = langthCheck + oneTextWidth + lineSpace;
            i++;
        }
        // Horizontal is private, starts at 0 and nothing in this class assigns it, so case 0
        // (left, no offset) is the one taken.
        if (langthCheck < width ) {
            switch (Horizontal){
                case 0:
                    needZoom = 0;
                    break;
                case 1:
                    needZoom = (width - langthCheck)/2;
                    break;
                case 2:
                    needZoom = (width - langthCheck);
                    break;
                case 3:
                    // Justify spreads the leftover width over the gaps between visible characters.
                    // count includes the newline when isEnd is 1, so 3 letters plus '\n' give
                    // count 4 and 2 gaps.
                    space = lineSpace + (width - langthCheck) / (count - 1 - isEnd);
                    needZoom=0;
                    break;
                default:
                    needZoom = 0;
                    break;
            }
        } else {
            // 此时不能对齐 需要打印上间距和 字
            needZoom=0;
        }
        backData[0]=needZoom;
        backData[1]=space;
        backData[2]=count;
        return backData;
    }


    /**
     * Horizontal chooses alignment in getSingleLineData; Vertical chooses placement in doDrawText
     * relative to top.
     */
    private static int  Horizontal = 0;
    private static int Vertical = 0;

    /**
     * X, Y, w and h are millimetres; a w or h of 0 lets bmpcreateText size that dimension from the
     * text. Text size is rounded to whole pixels by m2p.
     */
    public void drawText(String str,int X,int Y,int w,int h)
    {
        if(mCanvas!=null)
            doDrawText(mCanvas, str, m2p(X), m2p(Y), m2p(w), m2p(h), m2p(textsize), 0);
    }

    public void drawText(String str,int X,int Y,int w,int h,float fontsize)
    {
        if(mCanvas!=null)
            doDrawText(mCanvas, str, m2p(X), m2p(Y), m2p(w), m2p(h), m2p(fontsize), 0);
    }

    public void drawText(String str,int X,int Y,int w,int h,int rotation)
    {
        if(mCanvas!=null)
            doDrawText(mCanvas, str, m2p(X), m2p(Y), m2p(w), m2p(h), m2p(textsize), rotation);
    }

    public void drawText(String str,int X,int Y,int w,int h,float fontsize,int rotation)
    {
        if(mCanvas!=null)
            doDrawText(mCanvas, str, m2p(X), m2p(Y), m2p(w), m2p(h), m2p(fontsize), rotation);
    }

    /**
     * @param canvas Bitmap画布
     * @param mstr 生成数据
     * @param left 左上角X位置 px
     * @param top 左上角Y位置 px
     * @param w 象素宽度 px
     * @param h 象素高度 px
     * @param textsize 字体高度 px
     * @param rotation 旋转角度
     * @return
     */
    public static boolean doDrawText(Canvas canvas,String mstr,int left, int top, int w, int h, float textsize,int rotation)
    {

        // The text bitmap is always passed through the rotation matrix, even at 0 degrees, and the
        // rotated bounding box is what gets placed.
        Bitmap bmp=null;
        bmp = bmpcreateText(mstr,w,h,textsize);
        if(bmp==null) return false;//创建文本图片失败


        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap tmpbitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),matrix, true);


        // Vertical is private, starts at 0 and is never assigned in this class, so the bitmap's
        // top edge goes at top. Case 1 would centre it on top, and case 2 would put its bottom
        // edge there.
        switch (Vertical){
            case 0:
                canvas.drawBitmap(tmpbitmap,left,top,new Paint());
                break;
            case 1:
                canvas.drawBitmap(tmpbitmap,left,(top - tmpbitmap.getHeight()/2),new Paint());
                break;
            case 2:
                canvas.drawBitmap(tmpbitmap,left,(top - tmpbitmap.getHeight()),new Paint());
                break;
            default:
                canvas.drawBitmap(tmpbitmap,left,top,new Paint());
                break;
        }

        return true;
    }



    private static Bitmap bmpcreateText(String mstr,int w,int h,float textsize)
    {
        String tempStr = mstr;

        // Removing '\r' makes "\r\n" a single break; the added '\n' ends the last line for
        // getSingleLineData.
        tempStr = tempStr.replaceAll("\r", "");
        tempStr = tempStr+"\n";
        char dataTemp[] = tempStr.toCharArray();

        int mWidth=0;
        int mHeight=0;

        // 不传宽：取整段文字的宽度
        if (w==0){
            // With no width, the bitmap is as wide as the whole text measured on one line, so
            // lines break only at newlines.
            Paint mPaint1 = new Paint();
            mPaint1.setTextSize(textsize);
            mWidth=(int) mPaint1.measureText(tempStr);
        }else {
            mWidth=w;
        }
        // 不传高：按行数计算
        if (h==0){

            // With no height, a dry layout counts the lines at the bitmap width, and each line is
            // given the full font height from top to bottom.
            Paint mPaint1 = new Paint();
            int paragraphIndex = 0;
            int lineCount = 0;
            while (paragraphIndex < dataTemp.length) {
                mPaint1.setTextSize(textsize);
                // 算出多空格和 单个坐标    去保存对应横坐标 0 每行最多字数
                float singleLineData[] = getSingleLineData(0,paragraphIndex ,dataTemp , mWidth, mPaint1);
                // Advancing by the returned count, which includes the newline when there is one,
                // starts the next line after the break.
                paragraphIndex += (int) singleLineData[2];
                lineCount++;
            }
            Paint.FontMetrics fm = mPaint1.getFontMetrics();
            // bottom minus top is at least descent minus ascent, so the counted height fits the
            // lines drawn below with the same count.
            mHeight = (int) ((fm.bottom - fm.top) * lineCount);
        }else {
            mHeight=h;
        }

        // The ARGB_8888 bitmap starts transparent, so only the glyphs cover the label where it is
        // drawn.
        Bitmap mbitmap = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
        Canvas canvasbitmap = new Canvas(mbitmap);
        TextPaint mTextPaint = new TextPaint();// 预处理，补充TextPaint功能
        mTextPaint.setAntiAlias(true);      // 抗锯齿
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(textsize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics(); // 获取字体属性
        // ascent is negative, so this is the full glyph height, and it is also the step between
        // lines.
        float lineHeight = fm.descent - fm.ascent;
        float lineTop = 0;
        int paragraphIndex = 0;

        // This pass uses the same width and lineSpace 0 as the counting pass, so it produces the
        // same line breaks.
        while (paragraphIndex < dataTemp.length) {

            // 算出多空格和 单个坐标    去保存对应横坐标 0 每行最多字数
            float singleLineData[] = getSingleLineData(0,paragraphIndex ,dataTemp , mWidth, mTextPaint);
            // 表示  多出几个像素 多加 在每个字后面 间隔
            float currentX = singleLineData[0];
            int i = 0 ;
            while (i < (int)singleLineData[2]) {
                // The baseline sits one lineHeight below the line's top, so ascenders of the first
                // line start at y = 0.
                canvasbitmap.drawText(String.valueOf(dataTemp[paragraphIndex + i]), currentX, lineTop + lineHeight,mTextPaint);
                float oneTextWidth = mTextPaint.measureText(String.valueOf(dataTemp[paragraphIndex + i]));
                // Each character advances by its own width plus the spacing from
                // getSingleLineData, so a justified line ends at the right edge.
                currentX = currentX + oneTextWidth + singleLineData[1];
                i++;
            }
            // Lines taller than the bitmap when h was given are still laid out; anything past the
            // bottom edge is clipped by the canvas.
            paragraphIndex += (int) singleLineData[2];
            lineTop += lineHeight;
        }

        return  mbitmap;
    }




}
