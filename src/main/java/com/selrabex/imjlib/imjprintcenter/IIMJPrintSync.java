/*
 * Declares the synchronous printer operations: opening and closing a connection, reading and
 * setting integer parameters by key, starting, paging, committing or aborting a job, setting item
 * alignment and orientation, and drawing images, text, barcodes, lines and shapes. Operations that
 * change state or draw return a PrintResult, while parameter access, closing and the item getters
 * return plain ints. The interface itself enforces no call order; it only fixes the signatures an
 * implementation must provide.
 */
package com.selrabex.imjlib.imjprintcenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selrabex.imjlib.imjcommon.helper.PrintResult;

import java.io.InputStream;

public interface IIMJPrintSync {
    /**
     * The no-argument form takes no connection details; the overload at the end of the interface
     * takes a type string and an address string.
     */
    PrintResult openPrinter();

    int closePrinter();

    /**
     * Parameters are addressed by an integer key; the meaning of keys and of the returned int is
     * left to the implementation.
     */
    int setParam(int key, int val);

    int getParam(int key);

    String getVersion();

    /**
     *
     * @param pagewidth
     *            标签页宽度（单位：mm）
     * @param pageheight
     *            标签页高度（单位：mm）
     * @param gap
     *            标签间隔（单位：mm）
     */
    PrintResult startJob(float pagewidth, float pageheight, float gap,
                         int direction);

    /**
     * This overload keeps the gap argument but replaces the direction with a threshold value and a
     * free-form option string; its first two names differ from the documented overload above.
     */
    PrintResult startJob(float startwidth, float startheight, float gap,int thresholdValue,
                         String option);

    /**
     * Same as the four-argument form without a gap argument.
     */
    PrintResult startJob(float pagewidth, float pageheight, int direction);

    /**
     * Each of the four item setters returns a PrintResult and has a matching getter that returns
     * the current value as an int.
     */
    PrintResult setItemHorizontalAlignment(int alignment);

    PrintResult setItemVerticalAlignment(int alignment);

    PrintResult setItemPenAlignment(int alignment);

    PrintResult setItemOrientation(int orientation);

    int getItemHorizontalAlignment();

    int getItemVerticalAlignment();

    int getItemPenAlignment();

    int getItemOrientation();

    /**
     *
     * @param url
     *            图片地址
     * @param startx
     *            绘制图片起始（单位：mm）
     * @param starty
     *            绘制图片起始（单位：mm）
     * @param xDiameter
     *            绘制图片宽（单位：mm）
     * @param yDiaMeter
     *            绘制图片高（单位：mm）
     */
    PrintResult drawImage(String url, int startx, int starty, int xDiameter,
                          int yDiaMeter);

    /**
     * Bitmap, Drawable and InputStream sources each come in two forms, one without and one with a
     * trailing rotate argument.
     */
    PrintResult drawBitmap(Bitmap bmp, int startx, int starty, int xDiameter,
                           int yDiaMeter);

    PrintResult drawBitmap(Bitmap bmp, int startx, int starty, int xDiameter,
                           int yDiaMeter, int rotate);

    PrintResult drawDrawable(Drawable drawable, int startx, int starty,
                             int xDiameter, int yDiaMeter);

    PrintResult drawDrawable(Drawable drawable, int startx, int starty,
                             int xDiameter, int yDiaMeter, int rotate);

    /**
     * The fully qualified java.io.InputStream here is the same type as the imported InputStream in
     * the next overload.
     */
    PrintResult drawBitmap(java.io.InputStream instrm1, int startx, int starty,
                           int xDiameter, int yDiaMeter);

    PrintResult drawBitmap(InputStream instrm1, int startx, int starty,
                           int xDiameter, int yDiaMeter, int rotate);

    /**
     * endPage and startPage mark page boundaries inside a job opened by startJob.
     */
    PrintResult endPage();

    PrintResult startPage();

    /**
     * commitJob finishes the job and abortJob abandons it; both report through a PrintResult.
     */
    PrintResult commitJob();

    PrintResult abortJob();

    /**
     *
     * @param startx
     *            绘制文字起始（单位：mm）
     * @param starty
     *            绘制文字起始（单位：mm）
     * @param xDiameter
     *            绘制文字宽（单位：mm）
     * @param yDiaMeter
     *            绘制文字高（单位：mm）
     * @param fontHeight
     *            绘制文字的字体高度（单位：mm）
     */
    PrintResult drawText(String str, int startx, int starty, int xDiameter,
                         int yDiaMeter, int fontHeight);

    /**
     * Adds an orientation to the documented drawText signature.
     */
    PrintResult drawText(String str, int startx, int starty, int xDiameter,
                         int yDiaMeter, int fontHeight, int orientation);

    /**
     * Both 2D codes take a width and a height, unlike a single-size square parameter.
     */
    PrintResult draw2DQRCode(String str, int startx, int starty, int xDiameter,
                             int yDiaMeter);

    PrintResult draw2DPdf417(String str, int startx, int starty, int xDiameter,
                             int yDiaMeter);

    /**
     *
     * @param data
     *            绘制一维条码的内容
     * @param startx
     *            绘制起始（单位：mm）
     * @param starty
     *            绘制起始（单位：mm）
     * @param xDiameter
     *            绘制一维码的宽（单位：mm）
     * @param yDiaMeter
     *            绘制一维码的高（单位：mm）
     * @param iType
     *            绘制一维码的类型
     */
    PrintResult draw1DBarcode(String data, int startx, int starty,
                              int xDiameter, int yDiaMeter, int iType);

    /**
     * Adds a Rotate argument to the documented barcode signature.
     */
    PrintResult draw1DBarcode(String data, int startx, int starty,
                              int xDiameter, int yDiaMeter, int iType,int Rotate);

    PrintResult drawLine(int startx, int starty, int endx, int endy,
                         int linesize);

    /**
     * The dash count, line size and margin form the base dashed-line call; the next overload adds
     * dashwidth and dashgap.
     */
    PrintResult drawDashLine(int startx, int starty, int endx, int endy,
                             int dashnum, int linesize, int margin);

    PrintResult drawDashLine(int startx, int starty, int endx, int endy,
                             int dashnum, int linesize, int margin, int dashwidth, int dashgap);

    PrintResult drawRectangle(int startx, int starty, int xDiameter,
                              int yDiaMeter, int linesize);

    /**
     * Takes the extra corner parameters cornarx and cornary on top of a plain rectangle's
     * arguments.
     */
    PrintResult drawRoundRectangle(int startx, int starty, int xDiameter,
                                   int yDiaMeter, int cornarx, int cornary, int linesize);

    PrintResult drawEllipse(int startx, int starty, int xDiameter,
                            int yDiaMeter, int linesize);

    /**
     * The fill variants take no line size, since they draw no outline.
     */
    PrintResult drawFillRectangle(int startx, int starty, int xDiameter,
                                  int yDiaMeter);

    /**
     * Replaces the single linesize with an int array widthlst.
     */
    PrintResult drawDashLine(int startx, int starty, int endx, int endy,
                             int dashnum, int[] widthlst, int margin);

    PrintResult drawFillEllipse(int startx, int starty, int xDiameter,
                                int yDiaMeter);

    PrintResult drawFillRoundRectangle(int startx, int starty, int xDiameter,
                                       int yDiaMeter, int cornarx, int cornary);

    /**
     * 是否已连接
     */
    boolean isConnected();

    PrintResult openPrinter(String type, String addrss);
}
