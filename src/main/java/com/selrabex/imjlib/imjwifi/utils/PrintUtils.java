/*
 * Renders printable content into ARGB bitmaps: 1D barcodes and QR codes through ZXing writers,
 * straight lines rotated by an angle, and wrapped text with bold, italic and underline flags.
 * Barcode pixels are opaque black where the encoded matrix is set and transparent white elsewhere.
 * getText stores the width of the text it drew in the static useWidth. draw1DBarCode reads that
 * value right after calling getText to centre the caption, so the two steps must stay in that
 * order.
 */
package com.selrabex.imjlib.imjwifi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class PrintUtils {

    /**
     * Width in pixels of the text last drawn by getText, shared by every call.
     */
    private static int useWidth;
    /**
     * The style constants are bit flags combined with |; for example, FONT_BOLD | FONT_UNDER = 5,
     * and FONT_NORMAL sets no bit.
     */
    public static int FONT_NORMAL = 0;
    public static int FONT_BOLD = 1;
    public static int FONT_ITALIC = 2;
    public static int FONT_UNDER = 4;


    /**
     * 绘制一维码
     *
     * @param content
     * @param barcodeType
     * @param w
     * @param h
     * @param txtSize
     * @return
     */
    public static Bitmap draw1DBarCode(String content, BarcodeFormat barcodeType, int w, int h, int txtSize) {
        // The bitmap is h + txtSize tall: the barcode fills the top h rows and the caption strip
        // sits below it.
        Bitmap mBitamp = Bitmap.createBitmap(w, h + txtSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitamp);
        int[] pixels = getPixels(content, w, h, barcodeType);
        mBitamp.setPixels(pixels, 0, w, 0, 0, w, h);
        if (txtSize != 0) {
            Bitmap textBitmap = getText(content, w, txtSize, txtSize);
            // The caption glyphs start at x = 0 inside a strip w wide, so shifting by half the
            // unused width centres them: w = 200 and useWidth = 120 give textX = 40.
            int textX = (textBitmap.getWidth() - useWidth) / 2;
            canvas.drawBitmap(textBitmap, textX, h, new Paint());
        }
        return mBitamp;
    }

    /**
     * 绘制二维码
     *
     * @param content
     * @param w
     * @param h
     * @return
     */
    public static Bitmap draw2DQRCode(String content, int w, int h) {
        // The QR bitmap is always square, with a side of max(w, h).
        if (w <= h) {
            w = h;
        }
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);
            // MARGIN 0 asks ZXing for no quiet zone around the code.
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, w, w, hints);

            // 二维矩阵转为一维像素数组（一直横着排）
            int[] pixels = new int[w * w];
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y))
                        pixels[y * w + x] = 0xff000000;
                    else
                        pixels[y * w + x] = 0x00ffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, w);
            return bitmap;
        } catch (WriterException e) {

        }
        return null;
    }

    /**
     * 绘制线条
     *
     * @param w           宽度
     * @param h           高度
     * @param orientation 旋转角度
     * @return
     */
    public static Bitmap drawLine(int w, int h, int orientation) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A stroke of width h along the horizontal centre line fills the full height, so the bar
        // is w by h before rotation.
        paint.setStrokeWidth(h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawLine(0, h / 2, w, h / 2, paint);
        // rotateBitmap may return null on OutOfMemoryError. The unrotated source is recycled
        // either way.
        Bitmap rotateBitmap = rotateBitmap(bitmap, orientation);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return rotateBitmap;
    }

    /**
     * 生产一维码的像素
     *
     * @param content
     * @param w
     * @param h
     * @param barcodeType
     * @return
     */

    private static int[] getPixels(String content, int w, int h, BarcodeFormat barcodeType) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = null;
            // Only CODE_128, CODE_93 and CODE_39 are handled. Any other format leaves matrix null,
            // so matrix.get throws, and the error is rethrown below as the RuntimeException.
            if (barcodeType == BarcodeFormat.CODE_128) {
                matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, w, h, hints);
            } else if (barcodeType == BarcodeFormat.CODE_93) {
                matrix = new Code93Writer().encode(content, BarcodeFormat.CODE_93, w, h, hints);
            } else if (barcodeType == BarcodeFormat.CODE_39) {
                matrix = new Code39Writer().encode(content, BarcodeFormat.CODE_39, w, h, hints);
            }

            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y))
                        pixels[y * w + x] = 0xff000000;
                    else
                        pixels[y * w + x] = 0x00ffffff;
                }
            }

            return pixels;
        } catch (Exception e) {
            throw new RuntimeException("绘制一维码出错");
        }
    }

    /**
     * Draws the characters left to right at baseline h - 3 and stops at the first one that would
     * pass width. The remaining text is dropped, not wrapped.
     */
    private static Bitmap getText(String text, int width, int height, int h) {
        Bitmap bitm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitm);

        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        tp.setColor(Color.BLACK);
        tp.setTextSize(h);
        char[] ch = text.toCharArray();
        float l = 0;
        for (int i = 0; i < ch.length; i++) {
            String letter = String.valueOf(ch[i]);
            float next = l + tp.measureText(letter);
            if (next > width) {
                break;
            } else {
                canvas.drawText(letter, l, h - 3, tp);
            }
            l = next;
        }
        useWidth = (int) l;
        return bitm;
    }

    public static Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
        Matrix m = new Matrix();
        // The rotation is about the bitmap's centre. createBitmap sizes the result to the rotated
        // bounds and filters it, and the method returns null when memory runs out.
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
                (float) bm.getHeight() / 2);
        try {
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), m, true);

        } catch (OutOfMemoryError ex) {
        }
        return null;
    }

    public static Bitmap drawText(String str, int width, int height, int fontSize, int fontStyle) {
        char[] cs = str.toCharArray();
        // Three extra pixel rows are added below the given height. Lines whose baseline falls past
        // the bottom are still drawn but are clipped.
        Bitmap bm = Bitmap.createBitmap(width, height + 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        tp.setColor(Color.BLACK);
        tp.setTextSize(fontSize);

        if (checkState(FONT_UNDER, fontStyle)) {
            tp.setUnderlineText(true); //设置下划线
        }

        // checkState only tests for a shared bit, so the order of its arguments does not matter; a
        // fontStyle of 3 selects BOLD_ITALIC.
        if (checkState(fontStyle, FONT_BOLD) && checkState(FONT_ITALIC, fontStyle)) {
            tp.setTypeface(Typeface.create("宋体", Typeface.BOLD_ITALIC));
        } else if (checkState(fontStyle, FONT_BOLD)) {
            tp.setTypeface(Typeface.create("宋体", Typeface.BOLD));
        } else if (checkState(FONT_ITALIC, fontStyle)) {
            tp.setTypeface(Typeface.create("宋体", Typeface.ITALIC));
        } else {
            tp.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        }

        Paint.FontMetrics fm = tp.getFontMetrics();

        float textHeight = fm.descent - fm.ascent;

        // The line step, which is also the first baseline, is the smaller of fontSize and the
        // font's descent minus ascent.
        float lineHeight = textHeight > fontSize ? fontSize : textHeight;

        float l = 0;
        int start = 0;

        while (start < cs.length) {
            float[] data = getSingleLineData(start, cs, width, tp);
            l = data[0];
            int count = (int) data[1];
            // 单个字符已超出宽度时停止绘制
            if (count == 0) {
                break;
            }
            for (int i = 0; i < count; i++) {
                canvas.drawText(String.valueOf(cs[start + i]), l, lineHeight, tp);
                l += tp.measureText(String.valueOf(cs[start + i]));
            }
            start += (int) data[1];
            lineHeight += textHeight > fontSize ? fontSize : textHeight;
        }
        return bm;
    }

    // 返回 {行起始x坐标, 本行可容纳的字符数}
    public static float[] getSingleLineData(int start, char[] cs, int lineWidth, Paint tp) {
        float l = 0;
        for (int i = start; i < cs.length; i++) {
            l += tp.measureText(String.valueOf(cs[i]));
            if (l > lineWidth) {
                return new float[]{0, i - start};
            }
        }
        return new float[]{0, cs.length - start};
    }

    /**
     * True when the two bitmasks share at least one bit.
     */
    private static boolean checkState(int fontStyle, int needFontStyle) {
        return (fontStyle & needFontStyle) != 0;
    }

}
