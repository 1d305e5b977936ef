/*
 * Renders a print label into an off-screen bitmap and hands it to the printer singleton. startjob2
 * must run first: it allocates a white canvas sized from millimetres and dpi, and the draw methods
 * that use that canvas do nothing until it exists, except drawEAN13, which then returns false.
 * Those draw methods scale their integer arguments by a fixed factor of 8 into pixels, whatever
 * the dpi. They then call static helpers that stroke or fill with a fresh Paint, encode barcodes
 * and QR codes with ZXing into cropped black-and-white bitmaps, or lay text out character by
 * character in a separate bitmap before placing it. commitjob then rotates the canvas by the job
 * rotation and sends it, with the label size and dpi, to PrinterInstance.
 */
package com.selrabex.imjlib.imjprintbuild.draw;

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
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one label job at a time: each startjob2 call replaces the canvas, while the alignment
 * fields and the line and text sizes persist across jobs until changed.
 */
public class IMJDraw_T10 {

    /**
     * When true, commitjob still builds the rotated bitmap but reports success without contacting
     * the printer.
     */
    private boolean bTest=false;
    /**
     * Used to size the canvas and passed on to the printer; the draw methods' factor of 8 does not
     * depend on it.
     */
    private float dpi;

    /**
     * Label size in millimetres as given to startjob2; commitjob passes it truncated to int, so
     * 50.9 mm is sent as 50.
     */
    private float mbmpW,mbmpH;
    /**
     * Degrees applied only in getprintbitmap; all drawing coordinates are in the unrotated frame.
     */
    private int mrotation=0;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    /**
     * Text alignment read by getSingleLineData during drawText: 1 centres, 2 right-aligns, 3
     * justifies, and 0 or any other value aligns left; it must be set before the drawText call.
     */
    public int Horizontal;
    /**
     * Vertical anchoring of drawn text relative to startY, read by doDrawText: 1 puts startY at
     * the block's middle, 2 at its bottom, anything else at its top.
     */
    public int Vertical;

    /**
     * Default stroke width in drawing units; the factor of 8 makes 0.2 a 1.6-pixel line.
     */
    private float linesize=(float)0.2;
    /**
     * Default text size in drawing units, 64 pixels once multiplied by 8.
     */
    private float textsize=8;

    public void startjob2(float mmW,float mmH,float dpi) {
        startjob2(mmW,mmH,dpi,0);
    }

    public void startjob2(float mmW,float mmH,float dpi,int rotation) {
        // Converts at dpi/25.4 pixels per millimetre; 50 mm at 203 dpi gives about 399.6, which
        // the int cast below turns into a 399-pixel bitmap.
        float width = mmW * (dpi / 25.4f);
        float height = mmH * (dpi / 25.4f);
        mBitmap = Bitmap.createBitmap((int) width,(int) height,Bitmap.Config.ARGB_8888);
        mCanvas =new Canvas(mBitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is filled white to give the label a
        // white background under later drawing.
        Paint paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        mCanvas.drawRect(new RectF(0, 0, width, height), paint);
        mrotation=rotation;
        mbmpW=mmW;
        mbmpH=mmH;
        this.dpi=dpi;
    }

    public Bitmap getprintbitmap() {
        if (mBitmap==null) return null;

        //图片按 mrotation 旋转
        Matrix m = new Matrix();
        // Rotation happens only on this copy; mBitmap stays in the drawing frame, so further draws
        // are unaffected, and at 90 degrees the returned width and height are swapped.
        m.postRotate(mrotation);
        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
    }

    public boolean commitjob() {
        if (mBitmap==null) return false;
        Bitmap bitmap=getprintbitmap();
        if (bTest) return true;

        PrinterInstance instance=PrinterInstance.getInstance();
        if (instance!=null) {
            // The printer gets the rotated bitmap but the unrotated millimetre size, with
            // fractions dropped by the casts.
            return instance.printT20Label(bitmap, (int)mbmpW, (int)mbmpH, dpi);
        }
        return false;
    }

    // 以下绘制方法的坐标和尺寸均乘以 8 换算为像素
    public void drawimage(Bitmap bitmap,int x,int y,int w,int h) {
        // The whole source bitmap is stretched into the target rectangle regardless of aspect
        // ratio; x=2, y=3, w=10, h=5 gives pixels (16,24) to (96,64).
        if (mCanvas!=null)
            mCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(x * 8, y * 8, (x + w) * 8, (y + h) * 8), new Paint());
    }

    /**
     * w serves as both width and height, so the code is scaled into a square of w*8 pixels.
     */
    public void drawqrcode(String content,int x,int y,int w) {
        if (mCanvas!=null)
            qrcode_bmp_draw(mCanvas, content, x * 8, y * 8, w * 8);

    }

    public void drawbarcode(String content,int x,int y,int w,int h,int barcodettpe) {
        drawbarcode(content, x, y, w, h, barcodettpe, 0);
    }

    /**
     * x and y place the barcode's top-left corner; w and h only size the encoding request, and
     * because the result is cropped to its bars the drawn size can differ from w*8 by h*8.
     */
    public void drawbarcode(String content,int x,int y,int w,int h,int barcodettpe,int rotation) {
        if (mCanvas!=null)
            barcode1d_bmp_draw(mCanvas, content, x * 8, y * 8, w * 8, h * 8, barcodettpe, rotation);
    }

    public void drawline(int startX, int startY, int endX, int endY, int linetype) {
        // The dash lengths 24 and 16 are already pixels, not multiplied by 8, and matter only when
        // linetype is 1.
        if (mCanvas!=null)
            line_bmp_draw(mCanvas, startX * 8, startY * 8,
                    endX * 8, endY * 8, linesize * 8, linetype, 24, 16);
    }

    public void drawline(int startX, int startY, int endX, int endY, int linetype, float thickness) {
        if (mCanvas!=null)
            line_bmp_draw(mCanvas,startX*8, startY*8,
                    endX*8, endY*8,thickness*8,linetype,24,16);
    }

    /**
     * This overload always draws dashed (linetype 1), with dash and gap lengths scaled by 8 like
     * the coordinates.
     */
    public void drawline(int startX, int startY, int endX, int endY, int filleddatalength,int blankspacelength) {
        if (mCanvas!=null)
            line_bmp_draw(mCanvas,startX*8, startY*8,
                    endX*8, endY*8,linesize*8,1,filleddatalength*8,blankspacelength*8);
    }

    public void drawline(int startX, int startY, int endX, int endY, float thickness,int filleddatalength,int blankspacelength) {
        if (mCanvas!=null)
            line_bmp_draw(mCanvas,startX*8, startY*8,
                    endX*8, endY*8,thickness*8,1,filleddatalength*8,blankspacelength*8);
    }

    public void drawcircular(int x, int y, int radius,int linetype) {
        // linetype is passed on as the fill flag: 1 gives a filled disc, any other value an
        // outline.
        if (mCanvas!=null)
            shape_bmp_drawcircular(mCanvas,x*8, y*8,
                    radius*8,linesize*8,linetype);
    }

    public void drawcircular(int x, int y, int radius,int linetype,float thickness){
        if (mCanvas!=null)
        shape_bmp_drawcircular(mCanvas,x*8, y*8,
                radius*8,thickness*8,linetype);
    }

    public void drawellipse(int x, int y, int width,int height,int linetype) {
        // Width and height become right and bottom edges before scaling, so x=2 and width=5 span
        // pixels 16 to 56.
        if (mCanvas!=null)
        shape_bmp_drawellipse(mCanvas,x*8, y*8,
                (x+width)*8 , (y+height)*8,linesize*8,linetype);
    }

    public void drawellipse(int x, int y, int width,int height,int linetype,float thickness) {
        if (mCanvas!=null)
        shape_bmp_drawellipse(mCanvas,x*8, y*8,
                (x+width)*8 , (y+height)*8,thickness*8,linetype);
    }

    public void drawrectangle(int x, int y, int width,int height,int radius,int linetype) {
        // radius is passed through unscaled, so the corner radius is in pixels while every other
        // argument is in units of 8 pixels.
        if (mCanvas!=null)
            shape_bmp_drawrectangle(mCanvas,x*8 , y*8 ,
                    (x+width)*8 , (y+height)*8,radius,linesize*8,linetype);
    }

    public void drawrectangle(int x, int y, int width,int height,int radius,int linetype, float thickness) {
        if (mCanvas!=null)
            shape_bmp_drawrectangle(mCanvas,x*8 , y*8 ,
                    (x+width)*8 , (y+height)*8,radius,thickness*8,linetype);
    }

    public float getTextsize() {
        return textsize;
    }

    public float getLinesize() {
        return linesize;
    }

    public void setLinesize(float size) {
        linesize=size;
    }

    public void setTextsize(float textsize) {
        this.textsize = textsize;
    }

    /**
     *
     * @param canvas  画布
     * @param startX  开始x坐标
     * @param startY  开始y坐标
     * @param endX    结束X坐标
     * @param endY    结束Y坐标
     * @param thickness  线条粗细
     * @param linetype   线条类型：1虚线，其他实线
     * @param filleddatalength 线段长度(虚线有效)
     * @param blankspacelength 空白区域的长度(虚线有效)
     */
    public static void line_bmp_draw(Canvas canvas, int startX, int startY, int endX, int endY, float thickness,int linetype,int filleddatalength,int blankspacelength){
        // drawLine ignores the Paint style, so only stroke width and the optional dash effect
        // shape the line.
        Paint paint=new Paint();
        paint.setStrokeWidth(thickness);
        if (linetype==1) {
            // The interval array alternates drawn and skipped lengths, e.g. 24 pixels on then 16
            // off, and the phase of 1 starts the pattern one pixel into the first dash.
            PathEffect effects = new DashPathEffect(new float[]{filleddatalength,blankspacelength},1);
            paint.setPathEffect(effects);
        }
        canvas.drawLine(startX, startY, endX, endY, paint);

    }

    /**
     *
     * @param canvas  画布
     * @param x       圆心x
     * @param y       圆心y
     * @param radius  半径
     * @param thickness  线条粗细
     * @param fillflag   1实心，其他空心
     */
    public static void shape_bmp_drawcircular(Canvas canvas, int x, int y, int radius,float thickness,int fillflag){
        Paint paint=new Paint();
        paint.setStrokeWidth(thickness);
        // In fill mode the stroke width has no effect; in stroke mode the outline is centred on
        // the radius, so half the thickness lies outside it.
        if (fillflag == 1) {
            paint.setStyle(Paint.Style.FILL);
        }else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawCircle(x,y,radius,paint);

    }

    /**
     *
     * @param canvas  画布
     * @param startX  开始x坐标
     * @param startY  开始y坐标
     * @param endX    结束X坐标(椭圆外接矩形的右边框)
     * @param endY    结束Y坐标(椭圆外接矩形的下边框)
     * @param thickness  线条粗细
     * @param fillflag   1实心，其他空心
     */
    public static void shape_bmp_drawellipse(Canvas canvas,int startX, int startY, int endX, int endY,float thickness,int fillflag) {
        Paint paint=new Paint();
        paint.setStrokeWidth(thickness);
        if (fillflag==1) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawOval(new RectF(startX, startY,endX,endY), paint);

    }

    public static void shape_bmp_drawrectangle(Canvas canvas,int leftTopX, int leftTopY, int rightBottomX, int rightBottomY, int radius,float thickness,int fillflag) {
        Paint paint=new Paint();
        paint.setStrokeWidth(thickness);
        if (fillflag==1) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        RectF rect=new RectF(leftTopX, leftTopY, rightBottomX, rightBottomY);

        // Equal x and y corner radii give circular corners; a radius of 0 draws square corners.
        canvas.drawRoundRect(rect, radius, radius, paint);

    }

    /**
     * 构建条形码或者二维码的图片
     * @param canvas
     * @param contents 内容
     * @param startX   开始x坐标
     * @param startY   开始y坐标
     * @param dimensionX 水平尺寸
     * @param dimensionY 垂直尺寸
     * @param barcodettpe 条码类型在 BarcodeFormat.values() 中的序号
     * @param rotation 旋转角度
     */
    public static boolean barcode1d_bmp_draw(Canvas canvas,String contents, int startX, int startY,int dimensionX, int dimensionY, int barcodettpe, int rotation) {
        Bitmap bitmap = bmp_createbarcode1d(contents, dimensionX, dimensionY, barcodettpe);
        if (bitmap == null) return false;

        // The rotated copy is still drawn with its top-left at startX,startY, so a 90-degree
        // rotation swaps the area it covers around that corner.
        if (rotation!=0) {
            //图片旋转角度
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (bitmap == null) return false;
        }

        // Drawn at its generated pixel size with no scaling; it is recycled right after because
        // the canvas has already taken its pixels.
        canvas.drawBitmap(bitmap, startX, startY, new Paint());
        if (!bitmap.isRecycled()) bitmap.recycle();

        return true;
    }

    /**
     * Unlike the other instance draw methods, positions and sizes here are raw pixels with no
     * factor of 8, and mCanvas is not checked: before startjob2 the resulting NullPointerException
     * is caught and false is returned.
     */
    public boolean drawEAN13(String code,String texttext,int startX, int startY,int dimensionX, int dimensionY,int textheight) {
        try {
            EAN13 zxing=new EAN13();
            zxing.setData(code,texttext,textheight,textheight);
            Bitmap bitmap=zxing.getBitmap(dimensionX,dimensionY);
            if (bitmap!=null) {
                mCanvas.drawBitmap(bitmap, startX, startY, new Paint());
                if (!bitmap.isRecycled()) bitmap.recycle();
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean qrcode_bmp_draw(Canvas canvas,String contents, int startX, int startY,int dimension) {

        // The bitmap is cropped to the code's modules, so drawing it into the dimension-sized
        // square stretches the modules to fill it with no quiet zone.
        Bitmap bitmap = bmp_create2(contents,dimension);
        if (bitmap == null) return false;
        canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect(startX, startY,startX+ dimension,startY+dimension), new Paint());
        return true;
    }


    /**
     * 根据条码类型生成条码图片
     *
     * @param content
     *            要生成条码的内容
     * @param width
     *            宽度
     * @param height
     *            高度
     * @param barcodetype
     *            条码类型在 BarcodeFormat.values() 中的序号
     * @return 生成条码的图片，失败时为 null
     */
    public static Bitmap bmp_create(String content, int width, int height, int barcodetype) {

        // UTF-8 lets non-ASCII content be encoded; the highest error correction level is added
        // only when the ordinal selects QR_CODE, with its own bounds check because this lookup
        // comes before the try.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        if (barcodetype >= 0 && barcodetype < BarcodeFormat.values().length
                && BarcodeFormat.values()[barcodetype] == BarcodeFormat.QR_CODE)
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        BitMatrix result = null;
        try {
            // Ordinals outside BarcodeFormat.values() give null instead of an index exception.
            if (barcodetype < 0) return null;
            if (barcodetype > BarcodeFormat.values().length - 1) return null;

            // Content a format rejects, or a format MultiFormatWriter cannot write, ends in the
            // catch below and gives null.
            result = new MultiFormatWriter().encode(content, BarcodeFormat.values()[barcodetype], width, height, hints);
            if (result == null) return null;

        } catch (WriterException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }

        return bitMatrix2Bitmap(result);
    }

    private static Bitmap bmp_createbarcode1d(String contents,int dimensionX,int dimensionY,int barcodettpe) {

        return bmp_create(contents,dimensionX,dimensionY, barcodettpe);
    }


    /*
     * 生成二维码
     */
    private static Bitmap bmp_create2(String content,int dimension) {

        // Always QR_CODE at the highest error correction level, encoded as a
        // dimension-by-dimension square before cropping.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        BitMatrix result=null;
        try {
            // Encoding failures are caught here; a null result gives null.
            result = new MultiFormatWriter().encode(content,BarcodeFormat.QR_CODE,dimension,dimension,hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (result==null) return null;

        return bitMatrix2Bitmap2(result);
    }

    /**
     * Same conversion as bitMatrix2Bitmap: the matrix is first cropped with zero margin, then
     * turned into black and white pixels.
     */
    private static Bitmap bitMatrix2Bitmap2(BitMatrix matrix) {
        int margintb = 0;
        matrix = updateBit2(matrix, margintb);

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        // Pixels are stored row-major at index i + j*w for column i and row j, as setPixels with
        // stride w expects; set modules become black, all others white.
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }

        // 生成一系列点阵集合
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // 为点阵图加上色彩(像素)
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);

        return bitmap;
    }

    private static BitMatrix updateBit2(BitMatrix matrix, int margin) {
        // getEnclosingRectangle gives left, top, width and height of the set modules; the new
        // matrix is that size plus margin on each side, and source (rec[0]+k, rec[1]+l) is copied
        // to (margin+k, margin+l). With margin 0 and rec {10,10,180,180}, a 200-wide matrix
        // becomes 180 by 180.
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle(); // 获取二维码图案的属性

        int xWidth = rec[2] + tempM;
        int yHeight = rec[3] + tempM;
        // 创建新的二维码
        BitMatrix resultMatrix = new BitMatrix(xWidth, yHeight);
        // 循环，将二维码图案绘制到新的bitMatrix中
        resultMatrix.clear();
        for (int i = margin; i < xWidth - margin; i++) { // 循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < yHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resultMatrix.set(i, j);
                }
            }
        }
        return resultMatrix;
    }

    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int margintb = 0;
        matrix = updateBit(matrix, margintb);

        // RGB_565 stores no alpha, which is enough for pure black and white.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }

        // 生成一系列点阵集合
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // 为点阵图加上色彩(像素)
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * Identical cropping to updateBit2, used for the general barcode path.
     */
    private static BitMatrix updateBit(BitMatrix matrix, int margin) {
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle(); // 获取二维码图案的属性

        int xWidth = rec[2] + tempM;
        int yHeight = rec[3] + tempM;
        // 创建新的二维码
        BitMatrix resultMatrix = new BitMatrix(xWidth, yHeight);
        // 循环，将二维码图案绘制到新的bitMatrix中
        resultMatrix.clear();
        for (int i = margin; i < xWidth - margin; i++) { // 循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < yHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resultMatrix.set(i, j);
                }
            }
        }
        return resultMatrix;
    }

    public void drawText(String content, int startX, int startY, int width, int height) {
        if (mCanvas!=null) {
            // Uses the current textsize field and no rotation; positions and sizes are scaled by 8
            // like the other draw calls.
            doDrawText(mCanvas, content, startX * 8, startY * 8,
                    width * 8, height * 8, textsize * 8, 0);
        }
    }

    public void drawText(String content, int startX, int startY, int width, int height,float textsize) {
        if (mCanvas!=null) {
            doDrawText(mCanvas, content, startX * 8, startY * 8,
                    width * 8, height * 8, textsize * 8, 0);
        }
    }

    public void drawText(String content, int startX, int startY, int width, int height, int rotation) {

        // Rotation is in degrees and is not scaled; only positions, sizes and text size are
        // multiplied by 8.
        if (mCanvas!=null)
            doDrawText(mCanvas,content,startX*8 ,startY*8,
                width*8 ,height*8 ,textsize*8,rotation);
    }

    public void drawText(String content, int startX, int startY, int width, int height,float textsize, int rotation) {

        if (mCanvas!=null)
            doDrawText(mCanvas,content,startX*8 ,startY*8,
                    width*8 ,height*8 ,textsize*8,rotation);
    }

    /**
     * canvas drawText 自动换行
     * @param startX
     * @param startY
     * @param width
     * @param height
     * @param rotation
     */
    public boolean doDrawText(Canvas canvas, String content,int startX , int startY, int width,int height,float textsize,int rotation) {

        // A width or height of 0 lets bmpcreateText size that dimension from the text itself.
        Bitmap bitmap = bmpcreateText(content, width, height, textsize);
        if (bitmap == null) return false;

        Matrix m = new Matrix();
        m.postRotate(rotation); /*翻转角度*/
        // The text bitmap is always copied through the matrix, even at 0 degrees; at 90 or 270 its
        // width and height swap before the anchoring below reads the height.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        Paint paint = new Paint();
          // Only vertical anchoring happens here; horizontal alignment was already applied line by
          // line inside the text bitmap. For a 120-pixel block at startY 400, Vertical 1 draws
          // from 340 and Vertical 2 from 280.
          switch (Vertical) {
              case 1: //center
                  canvas.drawBitmap(bitmap, startX, startY - bitmap.getHeight() / 2, paint);
                  break;
              case 2: //bottom
                  canvas.drawBitmap(bitmap, startX, startY - bitmap.getHeight(), paint);
                  break;
              case 0: //top
              default:
                  canvas.drawBitmap(bitmap, startX, startY, paint);
                  break;
          }

        return true;
    }

    /**
     *
     * @param content 文字内容
     * @param width 每行最大宽度，0 时按整段文字宽度
     * @param height 图片高度，0 时按行数计算
     * @param textsize size
     */
    private Bitmap bmpcreateText(String content, int width, int height,float textsize) {
        // Carriage returns are removed so CRLF breaks become single newlines. The appended newline
        // closes the last line: getSingleLineData returns a count of zero when it reaches the end
        // of data with no newline and no overflow, and the loops below would then never advance.
        String text = content.replaceAll("\r","");
        text=text+"\n";
        char[] data = text.toCharArray();

        if (width==0) {
            Paint paint = new Paint();
            paint.setTextSize(textsize);
            // With width 0 the whole string is measured as one run, so lines usually break only at
            // newlines.
            width = (int) (paint.measureText(text));
        }
        if (height==0) {
            Paint paint = new Paint();
            int datalen = data.length;
            float[] txtdata;
            int char_count;
            int charflag=0;
            int htcount=0;
            // Runs the same layout as the drawing loop just to count lines; "AB\nC" becomes
            // "AB\nC\n" and counts two, while content ending in a newline gains an empty extra
            // line.
            while (charflag < datalen) {
                paint.setTextSize(textsize);
                txtdata = getSingleLineData(0, charflag, data, width, paint);
                char_count = (int)txtdata[2];
                charflag += char_count;
                htcount++;
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Each counted line gets the font's bottom-minus-top height, while drawing advances by
            // descent minus ascent per line.
            height = (int) ((fontMetrics.bottom - fontMetrics.top)*htcount);
        }

        Bitmap mbitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mbitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textsize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        int datalen = data.length;
        int charflag = 0;
        float startx;
        int i, char_count;
        float[] txtdata;
        float y = 0;
        while (charflag < datalen) {
            txtdata = getSingleLineData(0, charflag, data, width, textPaint);
            startx = txtdata[0];
            char_count = (int)txtdata[2];

            for (i = 0; i < char_count; i++) {
                // Characters are drawn one at a time so the line's start x and the extra spacing
                // from getSingleLineData can be applied; each baseline sits lineHeight below the
                // top of its line.
                canvas.drawText(String.valueOf(data[charflag + i]), startx, y + lineHeight, textPaint);
                startx += textPaint.measureText(String.valueOf(data[charflag + i])) + txtdata[1];
            }
            charflag += char_count;
            y += lineHeight;
        }

        return mbitmap;
    }

    /**
     * 计算一行文字的排版
     * @return {起始x, 字符间距, 本行字符数}
     */
    public float[] getSingleLineData(int start_pos, int char_pos, char[] data,
                                     int width, Paint paint) {
        // Walks characters from char_pos, adding each measured width plus start_pos as spacing,
        // until a newline or until the next character would exceed width.
        int charflag = char_pos;

        int char_count = 0;
        int lineflag = 0;
        float size = 0;
        float tempsize;

        float txt_x=0;
        float txt_d;
        float txt_oder_d=start_pos;

        int datalen=data.length;

        while (charflag < datalen) {
            tempsize = paint.measureText(String.valueOf(data[charflag]));
            // A newline ends the line and is counted in it so the caller skips past it; its width
            // is not added to size, and lineflag records it for justification.
            if (data[charflag] == '\n') {
                // 换行符计入本行
                char_count = charflag - char_pos + 1;
                lineflag = 1;
                break;
            }
            if ((size + tempsize) <= width) { // in line_width
                size += tempsize;
                size += txt_oder_d;
                charflag++;
                continue;
            }
            // Overflow ends the line before the character that did not fit, but at least one
            // character is taken so a glyph wider than width still advances. Width 100 with
            // 30-pixel characters in "ABCD\n" gives A, B, C (size 90) and moves D to the next
            // line.
            char_count = Math.max(charflag - char_pos, 1);
            break;
        }

        txt_d=txt_oder_d;

        // Horizontal: 1居中 2右对齐 3两端对齐
        if (size<width) switch (Horizontal) {
            case 1:
                txt_x = (width - size) / 2;
                break;
            case 2:
                txt_x = width - size;
                break;
            case 3:
                // Justification spreads the slack over the gaps between visible characters, with
                // lineflag excluding the newline; "ABC\n" at size 90 of width 100 adds 10/2 = 5
                // pixels after each character.
                txt_d = txt_oder_d + (width - size) / (char_count - 1 - lineflag);
                break;
        }

        // The character count travels as a float in the same array and callers cast it back to
        // int.
        return new float[]{txt_x, txt_d, char_count};
    }
}
