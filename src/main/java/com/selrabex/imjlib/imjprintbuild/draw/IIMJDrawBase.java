/*
 * Declares the contract for rendering printable labels into pages of Android Bitmaps, plus the
 * constant groups its callers pass in. A caller gets an implementation from Factory, starts a job
 * with the label size, and then brackets each page with startPage and finishPage. Drawing calls go
 * between them, and finishJob or abortJob ends the job. Finished pages come back as Bitmaps
 * through either getJobPages form. The alignment, pen and orientation setters keep their values
 * across later draw calls, so they act as state shared by those calls rather than per-call
 * options.
 */
package com.selrabex.imjlib.imjprintbuild.draw;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import java.io.InputStream;
import java.util.List;

/**
 打印项目文件画图常量规范
 使用步骤：
 1.通过Factory.createInstance新建实例
 2.设置DPI：setDpi
 3.调用startJob方法，传标签默认宽高
 4.可以重复调用分页方法
 4.1.调用startPage方法
 4.2调用画图方法（drawText、drawImage、drawBitmap、draw1DBarcode、draw2DQRCode、drawLine等）
 4.3调用finishPage方法，再次添加页的话，需要再次先调用startPage
 5.分页赋值完成，调用finishJob方法
 6 异常时调用abortJob
 */
public interface IIMJDrawBase {

    /**
     * Most operations report through this enum, which is a separate type from the int codes in
     * ResultCode below. Nothing here converts one into the other, so callers must check the enum
     * values directly.
     */
    public enum IMJDrawResult {OK,ErrParam,TextNull,ListNull,FileErr,IsWorking}

    /**
     * Gives callers a way to get an instance without naming the concrete class, which is
     * IMJDrawBase in this package.
     */
    public class Factory{
        /**
         * Builds the implementation from the Android Context alone and leaves the DPI to whatever
         * IMJDrawBase chooses; call setDpi afterwards to change it.
         */
        public static IIMJDrawBase createInstance(Context context) {
            return new IMJDrawBase(context);
        }

        /**
         * Passes the DPI straight to the IMJDrawBase constructor, which saves a separate setDpi
         * call before startJob.
         */
        public static IIMJDrawBase createInstance(Context context, int DPI) {
            return new IMJDrawBase(context,DPI);
        }

    }

    // 设置默认DPI
    public void setDpi(int dpi);
    //获取默认DPI
    public int getDpi();

    /**
     * Takes an untyped name and value pair. This interface defines no names or value types for it,
     * so valid names and casts are decided by the implementation.
     */
    public  void setDrawParam(String name, Object params);

    /**
     * 创建一个笑签
     *
     * @param labelWidth
     *            笑签默认宽(厘米)
     * @param labelHeight
     *            笑签默认高(厘米)
     * @param depthOrientation
     *            画布朝向：0为正向，1为反向
     *            */
    public IMJDrawResult startJobWithorientation(int labelWidth, int labelHeight, int depthOrientation);
    /**
     * 创建一个笑签
     *
     * @param labelWidth
     *            笑签默认宽(厘米)
     * @param labelHeight
     *            笑签默认高(厘米)
     * @param labelDPI
     *            设置笑签DPI
     * */
    public IMJDrawResult startJobWithdpi(int labelWidth, int labelHeight, int labelDPI);

    /**
     * 创建一个笑签
     *
     * @param labelWidth
     *            笑签默认宽(像素)
     * @param labelHeight
     *            笑签默认高(像素)
     *
     *            */
    public IMJDrawResult startJob(int labelWidth, int labelHeight);
    /**
     * 创建一个笑签
     *
     * @param labelWidth
     *            笑签默认宽(像素)
     * @param labelHeight
     *            笑签默认高(像素)
     * @param xOffset
     *            画布画笔点水平偏移量
     * @param yOffset
     *            画布画笔点垂直偏移量
     * @param depthOrientation
     *            画布朝向：0为正向，1为反向
     * @param labelName
     *            笑签的名称
     * @param labelScaleUnit
     *            笑签的长度单位
     * */
    public IMJDrawResult startJob(int labelWidth, int labelHeight, int xOffset, int yOffset, int depthOrientation, String labelName, int labelScaleUnit);

    /**
     * 创建一个笑签
     *
     * @param labelWidth
     *            笑签默认宽(像素)
     * @param labelHeight
     *            笑签默认高(像素)
     * @param xOffset
     *            画布画笔点水平偏移量
     * @param yOffset
     *            画布画笔点垂直偏移量
     * @param depthOrientation
     *            画布朝向：0为正向，1为反向
     *            */
    public IMJDrawResult startJob( int labelWidth, int labelHeight,  int xOffset, int yOffset, int depthOrientation);
    /**
     * 创建一个笑签
     *
     * @param labelWidth
     *            笑签默认宽(像素)
     * @param labelHeight
     *            笑签默认高(像素)
     * @param xOffset
     *            画布画笔点水平偏移量
     * @param yOffset
     *            画布画笔点垂直偏移量
     *            */
    public IMJDrawResult startJob( int labelWidth, int labelHeight,  int xOffset, int yOffset);

    // 标记某一页打印开始
    public IMJDrawResult startPage();

    // 标记整个笑签文件生成完毕
    public IMJDrawResult finishJob();

    // 标记某一页打印结束
    public IMJDrawResult finishPage();

    // 标记页打印完成
    public void commitJob();

    // 中止当前任务
    public IMJDrawResult abortJob() ;

    // 把已生成的页填入给定列表
    public IMJDrawResult getJobPages(List<Bitmap> pages);

    // 获取已生成的页
    public List<Bitmap> getJobPages();

    // 文本段落的对齐属性,设置后保持有效(除非修改) 参看ItemAlignment常量
    // 横向对齐方式
    public IMJDrawResult setItemHorizontalAlignment(int value);

    // 文本段落的对齐属性,设置后保持有效(除非修改) 参看ItemAlignment常量
    // 纵向对齐方式
    public IMJDrawResult setItemVerticalAlignment(int value);

    // 文本段落的对齐属性,设置后保持有效(除非修改)使用PenAlignment常量
    // 笔刷与图形的对齐方式
    public IMJDrawResult setItemPenAlignment(int value);

    // 文本的打印方向 单位:度
    public IMJDrawResult setItemOrientation(int value);

    // 文本的横向对齐方式,参看ItemAlignment常量
    public int getItemHorizontalAlignment();

    // 文本的纵向对齐方式,参看ItemAlignment常量
    public int getItemVerticalAlignment();

    // 文本的笔刷对齐方式,参看PenAlignment常量
    public int getItemPenAlignment();

    // 文本的打印方向 单位:度
    public int getItemOrientation();

    // 一维条码,条码字符串,条码数值
    public IMJDrawResult draw1DBarcode(String text, int x, int y, int w,
                                       int h, int numericType, int align);

    /**
     * Shorter overload that leaves out numericType and align. The implementation supplies those
     * two values.
     */
    public IMJDrawResult draw1DBarcode(String text, int x, int y, int w,
                                       int h) ;

    // EAN13条码
    public IMJDrawResult drawEAN13C(String text, String extText, int x, int y, int w,
                                    int h, int align);

    // 二维条码，字符串
    public IMJDrawResult draw2DQRCode(String text, int x, int y, int moduleSize, int errorLevel);

    /**
     * Same as the five-argument form but without errorLevel, so the implementation picks the QR
     * error-correction level.
     */
    public IMJDrawResult draw2DQRCode(String text, int x, int y, int moduleSize);

    // 二维条码，字符串,PDF417
    public IMJDrawResult draw2DPdf417(String text, int x, int y, int width, int heigth);

    /**
     * The second parameter is named y rather than y1; it is the start point's vertical coordinate,
     * paired with x1. The width parameter sets the stroke thickness.
     */
    public IMJDrawResult drawLine(int x1, int y, int x2, int y2, int width);

    // 矩形框
    public IMJDrawResult drawRectangle(int x, int y, int w, int h, int width);

    //填充矩形框
    public IMJDrawResult drawFillRectangle(int x, int y, int w, int h);

    // 圆的边框
    public IMJDrawResult drawEllipse(int x, int y, int w, int h);

    /**
     * Adds an explicit stroke width to the outline form; the four-argument overload above leaves
     * the width to the implementation.
     */
    public IMJDrawResult drawEllipse(int x, int y, int w, int h, int lineWidth);

    //填充圆的
    public IMJDrawResult drawFillEllipse(int x, int y, int diameter);

    //填充
    public IMJDrawResult drawFillEllipse(int x, int y, int w, int h);

    // 角圆型的矩形框
    public IMJDrawResult drawRoundRectangle(int x1, int y1, int w, int h,
                                            int outter_w_angle, int outter_h_angle);
    /**
     * Same rounded outline as the six-argument form, with an explicit stroke width added.
     */
    public IMJDrawResult drawRoundRectangle(int x1, int y1, int w, int h,
                                            int outter_w_angle, int outter_h_angle, int lineWidth);
    //填充角圆型的矩形框
    public IMJDrawResult drawFillRoundRectangle(int x1, int y1, int w, int h,
                                                int outter_w_angle);
    //填充角圆型的矩形框
    public IMJDrawResult drawFillRoundRectangle(int x1, int y1, int w, int h,
                                                int outter_w_angle, int outter_h_angle);

    // 虚线
    public IMJDrawResult drawDashLine(int x1, int y, int x2, int y2, int width, int dashLength, int gapLength);

    /**
     * Takes two dash and gap pairs, so the pattern repeats as dash1, gap1, dash2, gap2 instead of
     * one uniform dash and gap.
     */
    public IMJDrawResult drawDashLine(int x1, int y, int x2, int y2, int width,
                                      int dashLength1, int gapLength1, int dashLength2, int gapLength2);

    /**
     * The most general dash form: intervals lists dash and gap lengths in turn, and bottomDPI is
     * passed alongside the pattern.
     */
    public IMJDrawResult drawDashLine(int x1, int y, int x2, int y2, int width, int[] intervals, int bottomDPI);

    /**
     * Loads the image from a file path and draws it into the w by h box at x,y, turned by
     * orientation_degree. The enum includes FileErr, a result for when the path cannot be used.
     */
    public IMJDrawResult drawImage(String imageFilesPath, int x, int y, int w, int h, int orientation_degree);

    /**
     * Same file-based draw without the rotation argument.
     */
    public IMJDrawResult drawImage(String imageFilesPath, int x, int y, int w, int h);

    /**
     * File-based draw with only a position; the drawn size is left to the implementation.
     */
    public IMJDrawResult drawImage(String imageFilesPath, int x, int y);

    /**
     * Same three-level overload set as the file-path methods, but the image data comes from an
     * open InputStream.
     */
    public IMJDrawResult drawBitmap(InputStream imageInputStream, int x, int y, int w, int h, int orientation_degree);

    /**
     * Stream-based draw into a w by h box, without the rotation argument.
     */
    public IMJDrawResult drawBitmap(InputStream imageInputStream, int x, int y, int w, int h);

    /**
     * Stream-based draw with only a position.
     */
    public IMJDrawResult drawBitmap(InputStream imageInputStream, int x, int y);

    /**
     * Third source type: an already decoded Bitmap, drawn in a w by h box at x,y and rotated by
     * orientation_degree.
     */
    public IMJDrawResult drawBitmap(Bitmap imageBitmap, int x, int y, int w, int h, int orientation_degree);

    /**
     * Bitmap draw sized to w by h, without the rotation argument.
     */
    public IMJDrawResult drawBitmap(Bitmap imageBitmap, int x, int y, int w, int h);

    /**
     * Bitmap draw with only a position.
     */
    public IMJDrawResult drawBitmap(Bitmap imageBitmap, int x, int y);

    public IMJDrawResult drawRichText(String text, int x, int y, int nStartPos, int nEndPos,
                                      int enumStyle, int align);

    // 文本段落的宽度
    public IMJDrawResult drawText(String text,int x,  int y ,int fontHeight);
    /**
     * Adds a width w for the text paragraph, between the position and fontHeight.
     */
    public IMJDrawResult drawText(String text,int x,  int y , int w, int fontHeight);
    /**
     * Full form with a box height h and an attrib value. By the name, attrib matches the FontStyle
     * bit values, where styles combine by OR; for example BOLD 1 plus UNDERLINE 4 gives 5.
     */
    public IMJDrawResult drawText(String text,int x,  int y , int w, int h, int fontHeight, int attrib);

    //填充背景色
    public IMJDrawResult setBackground(int color);

    /**
     * Returns a plain int measurement instead of a result code, so a caller can size or place text
     * before calling drawText with the same fontHeight and attrib.
     */
    public int getTextDrawWidth(String text, int fontHeight, int attrib);


    //---------------------------------------
    /**
     * LabelScaleUnit常量
     * */
    public interface LabelScaleUnit {
        //像素
        public static final int UNITPIXEL = 0;
        //0.1毫米
        public static final int UNITMM01 = 1;
    }

    /**
     * ResultCode常量
     * */
    public interface ResultCode {
        // 操作成功
        public static final int OK = 0;
        // 参数错误
        public static final int PARAM_ERROR = 1;
        // 程序错误
        public static final int SYSTEM_ERROR = 2;
        // 无任何打印数据
        public static final int NOPRINTDATA = 5;
        //笑签大小参数未赋值
        public static final int NOPAGEDIMENSION = 6;
        //文件错误
        public static final int INVALID_FILE = 7;
        //打印数据未就绪
        public static final int PRINTDATANOTREADY = 8;
    }

    /**
     * 字体样式
     * */
    public interface FontStyle {
        // Normal text.
        public static final int REGULAR = 0;
        // Bold text.
        public static final int BOLD = 1;
        // Italic text.
        public static final int ITALIC = 2;
        // Bold and italic text.
        public static final int BOLDITALIC = 3;
        // Underlined text.
        public static final int UNDERLINE = 4;
        // Specifies that a line is drawn through the text.
        public static final int STRIKEOUT = 8;
    }

    /**
     * 对齐方式
     * */
    public interface ItemAlignment {
        // 上对齐
        public static final int NEAR = 0;
        // 下对齐
        public static final int FAR = 2;
        // 居中
        public static final int CENTER = 1;

        /**
         * LEFT shares the value 0 with NEAR and TOP, so a horizontal and a vertical setting can
         * use the same number.
         */
        public static final int LEFT = NEAR;

        /**
         * TOP equals NEAR (0), the same value LEFT uses for the horizontal axis.
         */
        public static final int TOP = NEAR;

        /**
         * BOTTOM and RIGHT both equal FAR (2). The 0, 1, 2 order puts CENTER between the two
         * edges.
         */
        public static final int BOTTOM = FAR;
        // 等价于CENTER
        public static final int MIDDLE = CENTER;
        // 居右
        public static final int RIGHT = FAR;

        /**
         * Its value, 3, sits outside the 0 to 2 positional range, so code that only checks NEAR,
         * CENTER or FAR will not treat it as an edge or center alignment.
         */
        public static final int SAMEASITEM = 3;

    }
    /**
     * 笔刷对齐方式
     * */
    public interface PenAlignment {
        // 居于正中央
        public static final int PENCENTER = 0;
        // 沿着线缩小的方向,嵌入进去
        public static final int PENINSET = 1;
    }

    /**
     * label支持打印的2D码类型
     * */
    public interface BarcodeType2D {
        //QR_CODE
        public static final int QR_CODE = 41;
        //DATA_MATRIX
        public static final int DATA_MATRIX = 42;
        //PDF_417
        public static final int PDF_417 = 43;
    }



    /**
     * label支持打印的1D码类型
     * */
    public static class BarcodeType1D {
        //UPC_A
        public static final int UPC_A = 20;
        //UPC_E
        public static final int UPC_E = 21;
        //EAN13
        public static final int EAN13 = 22;
        //EAN8
        public static final int EAN8 = 23;
        // CODE39
        public static final int CODE39 = 24;
        // ITF
        public static final int ITF25 = 25;
        // CODABAR
        public static final int CODABAR = 26;
        // CODE93
        public static final int CODE93 = 27;
        // CODE128
        public static final int CODE128 = 28;
        // BookLand(ISBN)
        public static final int ISBN = 29;
        // ENCODE39
        public static final int ECODE39 = 30;
        //自动识别
        public static final int AUTO = 60;


        // 未支持的类型返回null
        static BarcodeFormat getFormat(int barcodeType1D) {
            // Only four input values give a result. Every other value, including UPC_A, EAN13 and
            // AUTO, falls through to the null return. For example, getFormat(28) returns CODE_128,
            // while getFormat(22) returns null.
            switch (barcodeType1D) {
                case BarcodeType1D.CODE39:
                    return com.google.zxing.BarcodeFormat.CODE_39;
                case BarcodeType1D.CODE128:
                    return com.google.zxing.BarcodeFormat.CODE_128;
                case BarcodeType1D.ITF25:
                    return com.google.zxing.BarcodeFormat.ITF;
                // A 2D constant (43) is accepted here as well. Because the 1D values run from 20
                // to 30 and AUTO is 60, 43 cannot clash with any 1D case.
                case BarcodeType2D.PDF_417:
                    return com.google.zxing.BarcodeFormat.PDF_417;
            }
            // A null result tells the caller that this type has no ZXing format mapping, so
            // callers must check for null before encoding.
            return null;
        }
    }
}
