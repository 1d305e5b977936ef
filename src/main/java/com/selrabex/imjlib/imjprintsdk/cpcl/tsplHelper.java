/*
 * Turns drawing, text, barcode, image and printer-setting calls into command text or byte arrays
 * and sends each through writeBytesToPrinter from baseHelper. Status and name queries pair a write
 * with timed readBytesFromPrinter reads. Most methods ending in TSPL check their arguments against
 * paperWidthTSPL and paperHeightTSPL and throw ParameterErrorException on a bad value. They also
 * turn write results -1 and -3 into PrinterPortNullException and WriteException. drawLine,
 * drawBorder and the unsuffixed drawText overloads clip against paperWidth instead. Rectangle
 * overloads compute an aligned offset and call the point overloads, and drawBorder and
 * drawBorderTSPL store mLineWidth for the rectangle text methods.
 */
package com.selrabex.imjlib.imjprintsdk.cpcl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.exception.ParameterErrorException;
import com.selrabex.imjlib.exception.PrinterPortNullException;
import com.selrabex.imjlib.exception.ReadException;
import com.selrabex.imjlib.exception.WriteException;
import com.selrabex.imjlib.imjcommon.utils.Barcode;
import com.selrabex.imjlib.imjcommon.utils.Table;
import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintutils.PrinterConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * TSPL打印
 */
public class tsplHelper extends baseHelper {

    private static final String TAG = "";

    private int dataMode = 0;

    /**
     * Right-edge limit in dots for drawLine, drawBorder and both rectangle text methods
     * (drawTextTSPL uses it too); pageSetup may change it.
     */
    private int paperWidth = 576; //物理宽度
    /**
     * Last border thickness stored by drawBorder or drawBorderTSPL; it persists across calls and
     * is subtracted from the right edge by the rectangle text methods.
     */
    private int mLineWidth = 0; //线宽
    /**
     * Request bytes written by getPrinterStatusTSPL before it reads the one-byte status reply.
     */
    private static byte[] CMD_ASK_STATUS = {};
    /**
     * Width limit for the TSPL argument checks; pageSetupTSPL replaces it with 448, 640 or 800.
     */
    private int paperWidthTSPL = 440;
    /**
     * Height limit for the TSPL argument checks; the field is private and no method here assigns
     * it, so every height check compares with 1500.
     */
    private int paperHeightTSPL = 1500;
    private int MAX_WIDTH_DOT = 384;

    /**
     * Sequence: one discard read, one write of CMD_ASK_STATUS, a 100 ms pause, then up to three
     * reads. The first reply byte maps as follows: 0x00 gives 0, 0xC1 gives -2, 0x84 leaves -1,
     * and any other value gives -3.
     */
    public int getPrinterStatusTSPL() throws WriteException, ReadException, PrinterPortNullException {
        byte[] emptyBytes = new byte[20];
        // The count is ignored; reading before the request keeps bytes already waiting from being
        // taken as the reply to this request.
        readBytesFromPrinter(emptyBytes);

        int t = writeBytesToPrinter(CMD_ASK_STATUS);
        // Only -1 and -3 are turned into exceptions; any other return value, including other
        // negatives, continues as a successful write.
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
        // Gives the printer time to answer before the first read attempt.
        IMJTask.Sleep(100);

        byte[] statusBytes = new byte[16];
        int dataLength = -1;
        // Stops early only on a reply of exactly one byte; a longer reply keeps the loop going,
        // and the byte used is whatever the last read left in statusBytes[0].
        for (int i = 0; i < 3; i++) {
            dataLength = readBytesFromPrinter(statusBytes);
            if (dataLength == 1) {
                break;
            }
        }
        // Zero or a negative count from the last try is a read failure; any positive count is
        // accepted.
        if (dataLength <= 0)        //读取失败，请重试
        {
            throw new ReadException("");
        }
        byte b = statusBytes[0];
        int iRet = -1;
        if (b == 0x00) {
            iRet = 0;
        } else if (b == (byte) 0xC1) {
            iRet = -2;
        } else if (b != (byte) 0x84) {
            iRet = -3;
        }
        return iRet;
    }

    /**
     * Uses the same discard-read, write, wait and retry sequence as getPrinterStatusTSPL, but it
     * stops on the first positive read count. The reply buffer has a fixed size of 16 bytes.
     */
    public String getPrinterNameTSPL() throws ReadException, PrinterPortNullException, WriteException {
        byte[] emptyBytes = new byte[20];
        readBytesFromPrinter(emptyBytes);

        int t = writeBytesToPrinter("");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

        IMJTask.Sleep(100);

        byte[] replyBytes = new byte[16];
        int dataLength = -1;
        for (int i = 0; i < 3; i++) {
            dataLength = readBytesFromPrinter(replyBytes);
            // Any positive count ends the retries, unlike the status query, which waits for
            // exactly one byte.
            if (dataLength > 0) {
                break;
            }
        }

        if (dataLength <= 0) {
            throw new ReadException("");
        }

        // The whole 16-byte buffer is converted, so positions the reply did not fill stay zero and
        // come back as NUL characters. If a charset name is unsupported, the exception is caught
        // and null is returned.
        String str = null;

        try {
            byte[] nameByte = new String(replyBytes).getBytes("");
            str = new String(nameByte, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("", "" + str);
        }
        return str;
    }

    public int getPaperWidth() {
        return paperWidth;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    /**
     * paperType is matched by ordinal: 1 sets paperWidth to 576, 2 to 724 and 3 to 384, and any
     * other ordinal keeps the current width. width and height go only into the page command.
     */
    public void pageSetup(PrinterConstants.LablePaperType paperType, int width, int height) {
        switch (paperType.ordinal()) {
            case 1:
                setPaperWidth(576);
                break;
            case 2:
                setPaperWidth(724);
                break;
            case 3:
                setPaperWidth(384);
                break;
            default:
                break;
        }
        // label_set_page places height before width in the text; the write result is not checked.
        writeBytesToPrinter(label_set_page(width, height, 0));
    }

    /**
     * compressEnable chooses between the two Utils conversions; alignment and width are handled
     * there, not here.
     */
    public void printImage(Bitmap bmp, PrinterConstants.PAlign alignMode, int mWidth, boolean compressEnable) {
        if (compressEnable)
            writeBytesToPrinter(Utils.compressBitmap2PrinterBytes(bmp, alignMode, mWidth));
        else
            writeBytesToPrinter(Utils.bitmap2PrinterBytes(bmp, alignMode, mWidth));

    }

    public void printColorImg2Gray(Bitmap bmp, PrinterConstants.PAlign alignMode, int mWidth, boolean compressEnable) {
        writeBytesToPrinter(Utils.convertGreyImg(bmp, alignMode, mWidth, compressEnable));
    }

    /**
     * Passes 0 as the last argument to Utils.bitmap2PrinterBytes_stylus; the three-argument
     * overload forwards m instead.
     */
    public void printImageStylus(Bitmap bmp, int printMode) {
        writeBytesToPrinter(Utils.bitmap2PrinterBytes_stylus(bmp, printMode, 0));
    }

    public void printImageStylus(Bitmap bmp, int printMode, int m) {
        writeBytesToPrinter(Utils.bitmap2PrinterBytes_stylus(bmp, printMode, m));
    }

    public void printTable(Table table) {
        writeBytesToPrinter(table.getTableText());
    }

    /**
     * Unlike the other unsuffixed draw methods, this returns the raw writeBytesToPrinter result to
     * the caller.
     */
    public int printBarCode(Barcode barcode) {
        return writeBytesToPrinter(barcode.getBarcodeData());
    }

    /**
     * Clamps x_e so that x_e + lineHeight fits within paperWidth. For example, with paperWidth
     * 576, lineHeight 3 and x_e 575, x_e becomes 573. The start point and the y values are not
     * adjusted.
     */
    public void drawLine(int lineHeight, int x_s, int y_s, int x_e, int y_e, boolean rword) {
        int maxWidth = paperWidth;
        if (x_e + lineHeight > maxWidth) {
            x_e = maxWidth - lineHeight;
        }
        // The thickness is replaced after the clamp, so the clamp used the original value:
        // lineHeight 10 pulls x_e down to 566 and then draws with thickness 1.
        if (lineHeight > 5) {
            lineHeight = 1;
        }
        writeBytesToPrinter(label_put_lines(lineHeight, x_s, y_s, x_e, y_e, rword));
    }

    /**
     * Uses the same right-edge clamp and thickness substitution as drawLine, applied to brx.
     */
    public void drawBorder(int lineHeight, int tlx, int tly, int brx, int bry) {
        int maxWidth = paperWidth;
        if (brx + lineHeight > maxWidth) {
            brx = maxWidth - lineHeight;
        }

        if (lineHeight > 5) {
            lineHeight = 1;
        }

        // Stores the final thickness, 1 when more than 5 was passed, so later rectangle drawText
        // calls shrink their right edge by it.
        mLineWidth = lineHeight;

        writeBytesToPrinter(label_put_box(lineHeight, tlx, tly, brx, bry));
    }


    /**
     * Values of underline outside 0 to 2 become 0. FontSize turns the enum into a font and size
     * pair, which label_put_text writes together with the position, rotation, bold, underline and
     * flags.
     */
    public void drawText(int x_s, int y_s, String inputData, PrinterConstants.LableFontSize fontSize, PrinterConstants.PRotate pRotate, int bold, int flags, int underline) {
        if (underline < 0 || underline > 2) {
            underline = 0;
        }

        // A fresh holder per call; getFontAndSize fills both fields before they are read.
        FontSize fontsize = new FontSize();
        fontsize.getFontAndSize(fontSize);

        writeBytesToPrinter(label_put_text(x_s, y_s, inputData, fontsize.getFont(), fontsize.getSize(), pRotate, bold, underline, flags));
    }

    /**
     * Lays Content out line by line inside (l_x,l_y)-(r_x,r_y). Utils.dealContent splits the text
     * into entries keyed 0, 1, 2 and so on; each entry holds a measured width as text at index 0
     * and the line at index 1. Each line goes to the point drawText with flags forced to 0.
     */
    public void drawText(int l_x, int l_y, int r_x, int r_y,
                         PrinterConstants.PAlign xb, PrinterConstants.PAlign yb,
                         String Content, PrinterConstants.LableFontSize fontSize, int bold, int flags, int underline, int rev, PrinterConstants.PRotate pRotate) {

        int maxWidth = paperWidth;

        // Keeps r_x + mLineWidth within paperWidth. For example, with paperWidth 576, mLineWidth 2
        // and r_x 580, r_x becomes 574.
        if (r_x + mLineWidth > maxWidth) {
            r_x = maxWidth - mLineWidth;
        }

        int inputWidth = r_x - l_x;
        int inputHeight = r_y - l_y;

        // Rows are 16, 24, 32, 48, 64, 72 or 96 dots by font, and any other enum value keeps 24.
        // This is used only for vertical placement and line spacing.
        int rowHeight = 24;

        switch (fontSize) {
            case FONT_TURBO_XSMALL:
                rowHeight = 16;
                break;
            case FONT_SMALL:
                rowHeight = 24;
                break;
            case FONT_MID:
                rowHeight = 32;
                break;
            case FONT_BIG:
                rowHeight = 48;
                break;
            case FONT_LARGE:
                rowHeight = 64;
                break;
            case FONT_XLARGE:
                rowHeight = 72;
                break;
            case FONT_ENGLISH_BIG:
                rowHeight = 96;
                break;
        }

        // The loop reads keys 0 to size-1 in order, and each entry's index 0 must parse as an
        // integer.
        Map<Integer, String[]> stringMap = Utils.dealContent(Content, inputWidth, inputHeight, fontSize);

        for (int c = 0; c < stringMap.size(); c++) {
            int offset_x = l_x;
            // CENTER adds half the spare width and END adds all of it; any other alignment keeps
            // l_x. With inputWidth 200 and a measured line of 120, CENTER gives l_x+40 and END
            // gives l_x+80.
            if (xb == PrinterConstants.PAlign.CENTER) {
                offset_x += (inputWidth - Integer.parseInt(stringMap.get(c)[0])) / 2;
            } else if (xb == PrinterConstants.PAlign.END) {
                offset_x += (inputWidth - Integer.parseInt(stringMap.get(c)[0]));
            }

            int offset_y = l_y;
            // Vertical alignment uses the whole block height, rows times rowHeight. With
            // inputHeight 100 and two rows of 24, CENTER starts at l_y+26 and END starts at
            // r_y-48.
            if (yb == PrinterConstants.PAlign.CENTER) {
                offset_y += (inputHeight - stringMap.size() * rowHeight) / 2;
            } else if (yb == PrinterConstants.PAlign.END) {
                offset_y = r_y - stringMap.size() * rowHeight;
            }

            Log.i("", "" + l_x + "" + r_x + "" + inputWidth + "" + offset_x + "" + Integer.parseInt(stringMap.get(c)[0]));
            // Each line after the first moves down by rowHeight plus 3 dots per line index. With
            // rowHeight 24, lines start at +0, +27 and +54; the c == 0 branch adds nothing.
            if (c == 0) {
                offset_y += c * rowHeight;
            } else {
                offset_y += c * rowHeight + c * 3;
            }

            // Repeating the range check inside the loop leaves underline unchanged after the first
            // pass.
            if (underline < 0 || underline > 2) {
                underline = 0;
            }

            drawText(offset_x, offset_y, stringMap.get(c)[1], fontSize, pRotate, bold, 0, underline);

            // With rev 1, r_x is first capped against the fixed 576 rather than paperWidth, then
            // narrowed by mLineWidth, and l_y moves down by mLineWidth. These changes persist into
            // later lines, so the next line's l_y-based offset_y starts lower. inputWidth was
            // computed once, before the loop. Example: mLineWidth 2, r_x 400 and l_y 10 give r_x
            // 398 and l_y 12.
            if (rev == 1) {
                r_x = (r_x + mLineWidth) > 576 ? 576 - mLineWidth : r_x;
                r_x = r_x - mLineWidth;
                l_y += mLineWidth;

                // The command carries the left edge, the shifted top twice around the narrowed
                // right edge, and the remaining height r_y - l_y.
                String cmd = "" + l_x + " " + l_y + " " + r_x + " " + l_y + " " + (r_y - l_y) + "\r\n";
                writeBytesToPrinter(cmd);
                Log.i("", cmd);
            }
        }
    }

    /**
     * The type string is chosen from the enum ordinal; ordinals 5, 6, 7, 8, 11 and 13 have
     * entries, and others keep the default.
     */
    public void drawBarCode(int start_x, int start_y, String text, PrinterConstants.PBarcodeType type, int linewidth, int height, PrinterConstants.PRotate rotate) {
        String codeType = "";
        switch (type.ordinal()) {
            case 5:
                codeType = "";
                break;
            case 6:
                codeType = "";
                break;
            case 7:
                codeType = "";
                break;
            case 8:
                codeType = "";
                break;
            case 11:
                codeType = "";
                break;
            case 13:
                codeType = "";
                break;
            default:
                break;
        }
        // Rotation is reduced to 0 for Rotate_0 and 1 for every other value.
        writeBytesToPrinter(label_put_barcode(start_x, start_y, text, codeType,
                rotate == PrinterConstants.PRotate.Rotate_0 ? 0 : 1, linewidth, height));

    }

    /**
     * Writes three commands in order: the rectangle with calType, the barcode line, and a fixed
     * closing command. calType is 0 for start, 1 for CENTER and 2 for END alignment on the
     * horizontal axis.
     */
    public void drawBarCode(int l_x, int l_y, int r_x, int r_y, PrinterConstants.PAlign xb, PrinterConstants.PAlign yb,
                            int start_x, int start_y, String Content, PrinterConstants.PBarcodeType barcodeType, int linewidth, int height, PrinterConstants.PRotate pRotate) {
        int calType = 0;

        if (xb == PrinterConstants.PAlign.CENTER) {
            calType = 1;
        } else if (xb == PrinterConstants.PAlign.END) {
            calType = 2;
        }

        // Vertical alignment uses the bar height. In a box from 0 to 100 with height 40, CENTER
        // gives 30 and END gives 60.
        int offset_y = l_y;
        if (yb == PrinterConstants.PAlign.CENTER) {
            offset_y += (r_y - l_y - height) / 2;
        } else if (yb == PrinterConstants.PAlign.END) {
            offset_y = r_y - height;
        }

        // CODE128 and any type not listed keep the default type string.
        String codeType = "";
        if (barcodeType == PrinterConstants.PBarcodeType.CODABAR) {
            codeType = "";
        } else if (barcodeType != PrinterConstants.PBarcodeType.CODE128) {
            if (barcodeType == PrinterConstants.PBarcodeType.CODE39) {
                codeType = "";
            } else if (barcodeType == PrinterConstants.PBarcodeType.CODE93) {
                codeType = "";
            } else if (barcodeType == PrinterConstants.PBarcodeType.JAN8_EAN8) {
                codeType = "";
            } else if (barcodeType == PrinterConstants.PBarcodeType.JAN3_EAN13) {
                codeType = "";
            } else if (barcodeType == PrinterConstants.PBarcodeType.UPC_A) {
                codeType = "";
            } else if (barcodeType == PrinterConstants.PBarcodeType.UPC_E) {
                codeType = "";
            }
        }

        // The rectangle and calType go out first so the following barcode line is placed relative
        // to that area.
        String cmd = "" + l_x + " " + l_y + " " + r_x + " " + r_y + " " + calType + "\r\n";
        Log.i("", cmd);
        writeBytesToPrinter(cmd);

        cmd = (pRotate == PrinterConstants.PRotate.Rotate_0 ? "" : "") + " " + codeType + " " + linewidth
                + "" + height + " " + l_x + " " + offset_y + " " + Content + "\r\n";
        writeBytesToPrinter(cmd);
        Log.i("", cmd);

        cmd = "";
        writeBytesToPrinter(cmd);
        Log.i("", cmd);
    }

    /**
     * corsize 0 to 3 selects a size string, and other values keep the default. A single command
     * carries the rotation choice, position, model, size string and Content.
     */
    public void drawQrCode(int x_s, int y_s, String Content, PrinterConstants.PRotate pRotate, int model, int corsize) {
        String cmd = "";

        String modelStr = "";

        switch (corsize) {
            case 0:
                modelStr = "";
                break;
            case 1:
                modelStr = "";
                break;
            case 2:
                modelStr = "";
                break;
            case 3:
                modelStr = "";
                break;
        }

        // x_s and y_s are sent as given; no bounds are checked.
        cmd = (pRotate == PrinterConstants.PRotate.Rotate_0 ? "" : "") + "" + x_s + " " + y_s + "" + model + "\r\n" + modelStr + "" + Content + "";
        writeBytesToPrinter(cmd);
        Log.i("", cmd);
    }

    /**
     * Sends the position shifted by (-12, -32) with bmp2str's hexadecimal rows. The row and height
     * values come from the bitmap itself.
     */
    public void drawGraphic(int x_s, int y_s, int imgWidth, int imgHeight, Bitmap bmp) {
        // Bytes per row are rounded up, so a 50-pixel-wide bitmap gives 7, matching the extra
        // trailing byte bmp2str emits per row.
        int b_width = bmp.getWidth() % 8 == 0 ? (bmp.getWidth() / 8) : (bmp.getWidth() / 8 + 1);
        int b_height = bmp.getHeight();

        // The whole image is built into one String before the single write, so command size grows
        // with bitmap area.
        String cmdLabel = "" + b_width + " " + b_height + " " + (x_s - 12) + " " + (y_s - 32) + " " + bmp2str(bmp);

        writeBytesToPrinter(cmdLabel);
        Log.i("", cmdLabel);
    }

    /**
     * Scales first, then aligns the scaled size inside the rectangle before calling the point
     * overload, which subtracts its own fixed offsets.
     */
    public void drawGraphic(int l_x, int l_y, int r_x, int r_y,
                            PrinterConstants.PAlign xb, PrinterConstants.PAlign yb,
                            int imgWidth, int imgHeight, Bitmap bmp) {
        // Scaling to imgWidth × imgHeight is what alignment measures; the original bmp size plays
        // no further part.
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, imgWidth, imgHeight, true);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int offset_x = l_x;
        int offset_y = l_y;

        // In a box from 0 to 300 with a scaled width of 100, CENTER gives 100 and END gives 200;
        // the start alignment keeps l_x.
        if (xb == PrinterConstants.PAlign.CENTER) {
            offset_x += (r_x - l_x - width) / 2;
        } else if (xb == PrinterConstants.PAlign.END) {
            offset_x = r_x - width;
        }

        if (yb == PrinterConstants.PAlign.CENTER) {
            offset_y += (r_y - l_y - height) / 2;
        } else if (yb == PrinterConstants.PAlign.END) {
            offset_y = r_y - height;
        }

        drawGraphic(offset_x, offset_y, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    /**
     * label_print maps Rotate_90 to 1, Rotate_270 to 2 and everything else to 0; skip 1 selects
     * the other command form.
     */
    public void print(PrinterConstants.PRotate pRotate, int skip) {
        writeBytesToPrinter(label_print(pRotate, skip));
    }

    public int getPaperWidthTSPL() {
        return paperWidthTSPL;
    }

    public void setPaperWidthTSPL(int paperWidthTSPL) {
        this.paperWidthTSPL = paperWidthTSPL;
    }

    /**
     * paperType 0, 1 or 2 sets paperWidthTSPL to 448, 640 or 800, and other values keep the
     * current limit. All later TSPL position checks use the new value.
     */
    public void pageSetupTSPL(int paperType, int width, int height) throws WriteException, PrinterPortNullException, ParameterErrorException {
        switch (paperType) {
            case 0:
                setPaperWidthTSPL(448);
                break;
            case 1:
                setPaperWidthTSPL(640);
                break;
            case 2:
                setPaperWidthTSPL(800);
                break;
            default:

                break;
        }
        // label_set_pageTSPL converts width and height from dots to eighths rounded up before
        // sending.
        int t = writeBytesToPrinter(label_set_pageTSPL(width, height));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Draws a filled bar from x_s,y_s with the given length and height, after three separate
     * groups of checks.
     */
    public void drawLineTSPL(int x_s, int y_s, int lineLength, int lineHeight) throws WriteException, PrinterPortNullException, ParameterErrorException, Exception {


        // Zero and negative values are rejected as well, so the smallest line is 1 × 1.
        if (x_s < 0 || y_s < 0 || lineLength < 0 || lineLength == 0 || lineHeight < 0 || lineHeight == 0) {
            throw new ParameterErrorException("");
        }
        // Each value is compared with the limit on its own. For example, x_s 400 with length 100
        // passes against width 440, because the end point is not tested.
        if (x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s == paperHeightTSPL || y_s > paperHeightTSPL || lineHeight > paperHeightTSPL || lineLength > paperWidthTSPL) {
            throw new ParameterErrorException("");
        }

        // At least one dimension must be 5 or less: 100 × 3 passes, 100 × 6 is rejected.
        if (lineLength > 5 && lineHeight > 5) {
            throw new ParameterErrorException("");
        }

        // Arguments reach label_put_linesTSPL in the order x, y, length, height.
        int t = writeBytesToPrinter(label_put_linesTSPL(x_s, y_s, lineLength, lineHeight));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }


    //边框外圈右下坐标
    public void drawBorderTSPL(int lineWidth, int x_s, int y_s, int x_e, int y_e) throws WriteException, PrinterPortNullException, ParameterErrorException {


        // Start coordinates must be non-negative and strictly inside the limits, and end
        // coordinates nonzero and not past them. Thickness must be 1 to 5. Start before end is not
        // required.
        if (x_s < 0 || y_s < 0 || x_e < 0 || y_e < 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s == paperHeightTSPL || y_s > paperHeightTSPL || x_e == 0 || y_e == 0 || x_e > paperWidthTSPL || y_e > paperHeightTSPL || lineWidth < 0 || lineWidth == 0 || lineWidth > 5) {
            throw new ParameterErrorException("");
        }

        // Stored before the write, so mLineWidth changes even when the write then throws.
        mLineWidth = lineWidth;

        int t = writeBytesToPrinter(label_put_boxTSPL(lineWidth, x_s, y_s, x_e, y_e));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Requires thickness 1 to 5, x_s and y_s strictly positive and below the limits, and rxy
     * positive, below paperHeightTSPL and no larger than paperWidthTSPL. Only the given point is
     * bounded, not the whole circle.
     */
    public void drawCircleTSPL(int lineWidth, int x_s, int y_s, int rxy) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (lineWidth < 0 || lineWidth == 0 || x_s < 0 || x_s == 0 || y_s < 0 || y_s == 0 || rxy < 0 || rxy == 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s > paperHeightTSPL || y_s == paperHeightTSPL || rxy > paperHeightTSPL || rxy == paperHeightTSPL || rxy > paperWidthTSPL || lineWidth > 5) {
            throw new ParameterErrorException("");
        }

        // rxy is handed to label_put_circleTSPL as its diameter argument, and the point and
        // thickness go with it.
        int t = writeBytesToPrinter(label_put_circleTSPL(x_s, y_s, rxy, lineWidth));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }



    /**
     * Both scale factors must be 1 to 4 and the point must lie inside the limits. content itself
     * is not checked here; the rectangle overload rejects null or empty text before splitting.
     */
    public void drawTextTSPL(int x_s, int y_s, boolean isSimplifiedChinese, int xsize, int ysize, PrinterConstants.PRotate pRotate, String content) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (x_s < 0 || y_s < 0 || xsize < 1 || ysize < 1) {
            throw new ParameterErrorException("");
        }

        // A position equal to a limit is rejected as well as one past it: with width 440, x_s 439
        // is the largest allowed.
        if (x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s > paperHeightTSPL || y_s == paperHeightTSPL || xsize > 4 || ysize > 4) {
            throw new ParameterErrorException("");
        }

        int t = writeBytesToPrinter(label_put_textTSPL(x_s, y_s, isSimplifiedChinese, xsize, ysize, pRotate, content));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

    }

    /**
     * Validates the rectangle against the TSPL limits, splits the content, and sends each line
     * through the point overload. That overload repeats its checks, so a line placed outside the
     * limits throws after the earlier lines were already written.
     */
    public void drawTextTSPL(int l_x, int l_y, int r_x, int r_y, PrinterConstants.PAlign pAlign, PrinterConstants.PAlign vAlign, boolean isSimplifiedChinese, int xSize, int ySize, PrinterConstants.PRotate pRotate, String content) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (l_x < 0 || l_y < 0 || r_x < 0 || r_x == 0 || r_y < 0 || r_y == 0 || l_x > paperWidthTSPL || l_x == paperWidthTSPL || l_y == paperHeightTSPL || l_y > paperHeightTSPL || r_x > paperWidthTSPL || r_y > paperHeightTSPL || xSize < 1 || xSize > 4 || ySize < 1 || ySize > 4 || content == null || content.equals("")) {
            throw new ParameterErrorException("");
        }


        // This clamp uses paperWidth and mLineWidth, the same limit as the unsuffixed drawText,
        // not paperWidthTSPL.
        int maxWidth = paperWidth;
        if (r_x + mLineWidth > maxWidth) {
            r_x = maxWidth - mLineWidth;
        }

        int inputWidth = r_x - l_x;
        int inputHeight = r_y - l_y;

        // 行高随纵向倍数变化
        int rowHeight = 24;
        // Row height is 24 dots times ySize: 24, 48, 72 or 96.
        switch (ySize) {
            case 1:
                rowHeight = 24;
                break;
            case 2:
                rowHeight = 48;
                break;
            case 3:
                rowHeight = 72;
                break;
            case 4:
                rowHeight = 96;
                break;
        }

        // Splitting here is driven by xSize, the horizontal scale, rather than a font enum.
        Map<Integer, String[]> stringMap = Utils.dealContentTL(content, inputWidth, inputHeight, xSize);

        for (int c = 0; c < stringMap.size(); c++) {
            // A missing key is skipped, while the block height below still counts it in
            // stringMap.size().
            if (stringMap.get(c) == null) {
                continue;
            }
            int offset_x = l_x;
            if (pAlign == PrinterConstants.PAlign.CENTER) {
                offset_x += (inputWidth - Integer.parseInt(stringMap.get(c)[0])) / 2;
            } else if (pAlign == PrinterConstants.PAlign.END) {
                offset_x += (inputWidth - Integer.parseInt(stringMap.get(c)[0]));
            }

            int offset_y = l_y;
            if (vAlign == PrinterConstants.PAlign.CENTER) {
                offset_y += (inputHeight - stringMap.size() * rowHeight) / 2;
            } else if (vAlign == PrinterConstants.PAlign.END) {
                offset_y = r_y - stringMap.size() * rowHeight;
            }
            Log.i("", "" + l_x + "" + r_x + "" + inputWidth + "" + offset_x + "" + Integer.parseInt(stringMap.get(c)[0]));
            if (c == 0) {
                offset_y += c * rowHeight;
            } else {
                offset_y += c * rowHeight + c * 3;
            }
            // Each line keeps the same scale, rotation and font choice; the line spacing is
            // rowHeight plus 3 dots per index, as in drawText.
            drawTextTSPL(offset_x, offset_y, isSimplifiedChinese, xSize, ySize, pRotate, stringMap.get(c)[1]);
        }


    }

    /**
     * narrow must be 1 to 3, wide 1 to 7, height 1 up to paperHeightTSPL, and content non-empty.
     * ITF and any type without a case keep the default type string.
     */
    public void drawBarCodeTSPL(int x_s, int y_s, PrinterConstants.PBarcodeType barcodetype, int height, boolean showBarText, PrinterConstants.PRotate pRotate, int narrow, int wide, String content) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (x_s < 0 || y_s < 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s == paperHeightTSPL || y_s > paperHeightTSPL || height < 0 || height == 0 || height > paperHeightTSPL || narrow < 1 || narrow > 3 || wide < 1 || wide > 7 || content == null || content.equals("")) {
            throw new ParameterErrorException("");
        }

        String barcodeTypeValue = "";
        switch (barcodetype) {
            case CODABAR:
                barcodeTypeValue = "";
                break;
            case CODE128:
                barcodeTypeValue = "";
                break;
            case CODE39:
                barcodeTypeValue = "";
                break;
            case CODE93:
                barcodeTypeValue = "";
                break;
            case ITF:
                break;
            case JAN3_EAN13:
                barcodeTypeValue = "";
                break;
            case JAN8_EAN8:
                barcodeTypeValue = "";
                break;
            case UPC_A:
                barcodeTypeValue = "";
                break;
            case UPC_E:
                barcodeTypeValue = "";
                break;
        }

        // Rotation is sent in degrees, and any value not matched stays 0.
        int ro = 0;
        if (pRotate == PrinterConstants.PRotate.Rotate_0) {
            ro = 0;
        } else if (pRotate == PrinterConstants.PRotate.Rotate_90) {
            ro = 90;
        } else if (pRotate == PrinterConstants.PRotate.Rotate_180) {
            ro = 180;
        } else if (pRotate == PrinterConstants.PRotate.Rotate_270) {
            ro = 270;
        }

        // showBarText becomes 1 or 0. label_put_drawBarcodeTSPL clamps narrow and wide again,
        // which cannot change values already validated here.
        int t = writeBytesToPrinter(label_put_drawBarcodeTSPL(x_s, y_s, barcodeTypeValue, height, showBarText ? 1 : 0, ro, narrow, wide, content));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

    }

    /**
     * Only the position is checked up front; each code type then applies its own checks to ecLevel
     * and width. A codeType other than the three handled writes nothing.
     */
    public void draw2DBarCodeTSPL(int x_s, int y_s, PrinterConstants.TwoDarCodeType codeType, int ecLevel, int width, PrinterConstants.PRotate pRotate, String content)
            throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (x_s < 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s < 0 || y_s > paperHeightTSPL || y_s == paperHeightTSPL) {
            throw new ParameterErrorException("");
        }

        int ro = 0;
        if (pRotate == PrinterConstants.PRotate.Rotate_0) {
            ro = 0;
        } else if (pRotate == PrinterConstants.PRotate.Rotate_90) {
            ro = 90;
        } else if (pRotate == PrinterConstants.PRotate.Rotate_180) {
            ro = 180;
        } else if (pRotate == PrinterConstants.PRotate.Rotate_270) {
            ro = 270;
        }


        // For QR codes, ecLevel 0 to 3 selects a level string, and width 1 to 6 is sent as the
        // cell width with the rotation in degrees.
        if (codeType == PrinterConstants.TwoDarCodeType.QR) {
            if (ecLevel < 0 || ecLevel > 3) {
                throw new ParameterErrorException("");
            }
            if (width < 1 || width > 6) {
                throw new ParameterErrorException("");
            }

            String qr = "";
            switch (ecLevel) {
                case 0:
                    qr = "";
                    break;
                case 1:
                    qr = "";
                    break;
                case 2:
                    qr = "";
                    break;
                case 3:
                    qr = "";
                    break;
            }

            writeBytesToPrinter(label_put_drawQrcodeTSPL(x_s, y_s, qr, width, ro, content));
        } else if (codeType == PrinterConstants.TwoDarCodeType.DMATRIX) {
            // ecLevel must be positive and within paperHeightTSPL, and width positive and within
            // paperWidthTSPL. The width is passed first, then ecLevel.
            if (ecLevel < 0 || ecLevel == 0 || ecLevel > paperHeightTSPL || width < 0 || width == 0 || width > paperWidthTSPL) {
                throw new ParameterErrorException("");
            }
            writeBytesToPrinter(label_put_drawDataMatrixTSPL(x_s, y_s, width, ecLevel, content));
        } else if (codeType == PrinterConstants.TwoDarCodeType.PDF417) {
            if (ecLevel < 0 || ecLevel == 0 || ecLevel > paperHeightTSPL || width < 0 || width == 0 || width > paperWidthTSPL) {
                throw new ParameterErrorException("");
            }
            // PDF417 receives the rotation enum, which label_put_drawPDF417TSPL converts to
            // degrees itself.
            int t = writeBytesToPrinter(label_put_drawPDF417TSPL(x_s, y_s, width, ecLevel, pRotate, content));
            if (t == -1)        //通道未打开
            {
                throw new PrinterPortNullException("");
            }

            if (t == -3)        //写入失败，请重试
            {
                throw new WriteException("");
            }
        }

    }

    /**
     * Three writes in a fixed order: a header with position, bytes per row, height and type, then
     * the packed pixels, then CRLF. The header declares the size of the data that follows.
     */
    public void drawBitmapTSPL(int x_s, int y_s, int type, Bitmap bitmap) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (x_s < 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s < 0 || y_s > paperHeightTSPL || y_s == paperHeightTSPL || type < 0 || type > 2) {
            throw new ParameterErrorException("");
        }
        // Bytes per row is width / 8 truncated: a 50-pixel-wide bitmap sends 6 bytes per row and
        // its last 2 columns are not sent. A bitmap narrower than 8 sends no pixel data.
        int t = writeBytesToPrinter(label_put_drawGraphicTSPL(x_s, y_s, bitmap.getWidth() / 8, bitmap.getHeight(), type));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

        // Packing reads exactly (width/8)×8 columns per row, so getPixel stays inside the bitmap.
        int s = writeBytesToPrinter(bitmap2PrinterBytes(bitmap, bitmap.getWidth() / 8, bitmap.getHeight(), 2));
        if (s == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (s == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

        // The CRLF ends the data block after the raw bytes.
        int x = writeBytesToPrinter("\r\n");
        if (x == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (x == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

    }

    /**
     * Aligns the bitmap in the rectangle, then calls the point overload, which re-checks the
     * computed position; an image wider than the box can give a negative offset and be rejected.
     */
    public void drawBitmapTSPL(int l_x, int l_y, int r_x, int r_y, PrinterConstants.PAlign xTendency, PrinterConstants.PAlign yTendency, int type, Bitmap bmp) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (l_x < 0 || l_x > paperWidthTSPL || l_x == paperWidthTSPL || l_y < 0 || l_y > paperHeightTSPL || l_y == paperHeightTSPL || r_x < 0 || r_x == 0 || r_x > paperWidthTSPL || r_y < 0 || r_y == 0 || r_y > paperHeightTSPL || type < 0 || type > 2) {
            throw new ParameterErrorException("");
        }
        // Scales to the bitmap's own width and height, so the copy has the same size as bmp.
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int offset_x;
        int offset_y;

        // Every horizontal case adds 5 dots. In a box from 0 to 400 with a 200-wide image, CENTER
        // gives 105, END gives 205 and the default gives 5.
        if (xTendency == PrinterConstants.PAlign.CENTER) {

            offset_x = l_x + 5 + (r_x - l_x - width) / 2;
            Log.i("", "" + l_x);
            Log.i("", "" + r_x);
            Log.i("", "" + l_y);
            Log.i("", "" + r_y);
            Log.i("", "" + width);
            Log.i("", "" + offset_x);
        } else if (xTendency == PrinterConstants.PAlign.END) {
            offset_x = r_x - width + 5;
        } else {
            offset_x = l_x + 5;
        }

        // Vertical placement adds no extra offset: box 0 to 300, height 100, CENTER gives 100, END
        // gives 200.
        if (yTendency == PrinterConstants.PAlign.CENTER) {
            offset_y = l_y + (r_y - l_y - height) / 2;
            Log.i("", "" + offset_y);
        } else if (yTendency == PrinterConstants.PAlign.END) {
            offset_y = r_y - height;
        } else {
            offset_y = l_y;
        }


        // Type is passed through unchanged, already limited to 0 to 2 above.
        drawBitmapTSPL(offset_x, offset_y, type, bitmap);
    }

    /**
     * number must be 1 to 65535 and copy at least 0; both are written as decimal text.
     */
    public void printTSPL(int number, int copy) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (number < 1 || copy < 0 || number > 65535) {
            throw new ParameterErrorException("");
        }
        int t = writeBytesToPrinter(label_printTSPL(number, copy));
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Only names matching one of the compared values are accepted; a null type throws
     * NullPointerException from equals before any check.
     */
    public void setCharsetNameTSPL(String type) throws ParameterErrorException {


        if (!type.equals("") && !type.equals("") && !type.equals("") && !type.equals("")) {
            throw new ParameterErrorException("");
        }

        // Stored in LanguageEncode for later text encoding; nothing is sent to the printer here.
        LanguageEncode = type;
    }

    /**
     * dot must be 1 to 1000 in both directions, though only the feed-out branch writes the number.
     */
    public void setPaperbackOrPaperFeedTSPL(boolean isFeedOut, int dot) throws PrinterPortNullException, WriteException, ParameterErrorException {

        if (dot > 1000 || dot < 1) {
            throw new ParameterErrorException("");
        }

        // The two directions use different commands, and only feed-out carries the dot count.
        if (isFeedOut) {
            int t = writeBytesToPrinter("" + dot + "\r\n");
            if (t == -1)        //通道未打开
            {
                throw new PrinterPortNullException("");
            }

            if (t == -3)        //写入失败，请重试
            {
                throw new WriteException("");
            }
        } else {
            int t = writeBytesToPrinter("");
            if (t == -1)        //通道未打开
            {
                throw new PrinterPortNullException("");
            }

            if (t == -3)        //写入失败，请重试
            {
                throw new WriteException("");
            }
        }
    }

    /**
     * rw and rh must be positive and within the limits, and the corner strictly inside them; the
     * far corner x_s+rw is not tested.
     */
    public void reverseAreaTSPL(int x_s, int y_s, int rw, int rh) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (x_s < 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s < 0 || y_s > paperHeightTSPL || y_s == paperHeightTSPL || rw < 0 || rw == 0 || rw > paperWidthTSPL || rh < 0 || rh > paperHeightTSPL || rh == 0) {
            throw new ParameterErrorException("");
        }

        int t = writeBytesToPrinter("" + x_s + "" + y_s + "" + rw + "" + rh + "\r\n");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * The checks match reverseAreaTSPL exactly; only the command written differs.
     */
    public void eraseAreaTSPL(int x_s, int y_s, int rw, int rh) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (x_s < 0 || x_s > paperWidthTSPL || x_s == paperWidthTSPL || y_s < 0 || y_s > paperHeightTSPL || y_s == paperHeightTSPL || rw < 0 || rw == 0 || rw > paperWidthTSPL || rh < 0 || rh > paperHeightTSPL || rh == 0) {
            throw new ParameterErrorException("");
        }

        int t = writeBytesToPrinter("" + x_s + "" + y_s + "" + rw + "" + rh + "\r\n");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * type must be 0 to 13, and each case then checks value on its own terms. Cases 0, 2 and 9 to
     * 13 accept only 0 or 1, and cases 7 and 8 ignore value.
     */
    public void setPrinterTSPL(int type, int value) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (type < 0 || type > 13) {
            throw new ParameterErrorException("");
        }

        switch (type) {
            case 0:
                // Case 0 sends the 0 or 1 as a number, while the other binary cases choose between
                // two fixed commands.
                if (value == 0 || value == 1) {
                    int t = writeBytesToPrinter("" + value + "\r\n");
                    if (t == -1)        //通道未打开
                    {
                        throw new PrinterPortNullException("");
                    }

                    if (t == -3)        //写入失败，请重试
                    {
                        throw new WriteException("");
                    }
                } else {
                    throw new ParameterErrorException("");
                }
                break;
            case 1:
                // Case 1 accepts 0 to 1000, case 3 any non-negative value, and case 4 0 to 15;
                // each is sent as decimal text followed by CRLF.
                if (value < 0 || value > 1000) {
                    throw new ParameterErrorException("");
                }
                int t = writeBytesToPrinter("" + value + "\r\n");
                if (t == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (t == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }
                break;
            case 2:
                // value selects one of two fixed commands; nothing numeric is appended.
                if (value == 0 || value == 1) {
                    if (value == 0) {
                        int s = writeBytesToPrinter("");
                        if (s == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (s == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    } else if (value == 1) {
                        int d = writeBytesToPrinter("");
                        if (d == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (d == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    }
                } else {
                    throw new ParameterErrorException("");
                }
                break;
            case 3:
                if (value < 0) {
                    throw new ParameterErrorException("");
                }
                int s = writeBytesToPrinter("" + value + "\r\n");
                if (s == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (s == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }
                Log.i("", "" + value);
                break;
            case 4:
                if (value < 0 || value > 15) {
                    throw new ParameterErrorException("");
                }
                int r = writeBytesToPrinter("" + value + "\r\n");
                if (r == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (r == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }
                Log.i("", "" + value);
                break;
            case 5:
                if (value < -203 || value > 203) {
                    throw new ParameterErrorException("");
                }
                int w = writeBytesToPrinter("" + value + "\r\n");
                if (w == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (w == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }
                Log.i("", "" + value);
                break;
            case 6:
                if (value < -203 || value > 203) {
                    throw new ParameterErrorException("");
                }
                // Case 6 sends value/8.0 as decimal text: 100 gives 12.5, 8 gives 1.0 and -203
                // gives -25.375. Case 5 sends the integer unchanged.
                int q = writeBytesToPrinter("" + value / 8.0 + "");

                if (q == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (q == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }

                break;
            case 7:
                // Cases 7 and 8 each write one fixed command and accept any value.
                int a = writeBytesToPrinter("");
                if (a == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (a == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }

                break;
            case 8:
                int z = writeBytesToPrinter("");
                if (z == -1)        //通道未打开
                {
                    throw new PrinterPortNullException("");
                }

                if (z == -3)        //写入失败，请重试
                {
                    throw new WriteException("");
                }

                break;
            case 9:
                if (value == 0 || value == 1) {
                    if (value == 0) {
                        int x = writeBytesToPrinter("");
                        if (x == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (x == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    } else if (value == 1) {
                        int t_ = writeBytesToPrinter("");
                        if (t_ == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (t_ == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    }
                } else {
                    throw new ParameterErrorException("");
                }
                break;
            case 10:
                if (value == 0 || value == 1) {
                    if (value == 0) {
                        int t_ = writeBytesToPrinter("");
                        if (t_ == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (t_ == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    } else if (value == 1) {
                        int l = writeBytesToPrinter("");
                        if (l == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (l == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    }
                } else {
                    throw new ParameterErrorException("");
                }
                break;
            case 11:
                if (value == 0 || value == 1) {
                    if (value == 0) {
                        int y = writeBytesToPrinter("");
                        if (y == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (y == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    } else if (value == 1) {
                        int u = writeBytesToPrinter("");
                        if (u == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (u == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    }
                } else {
                    throw new ParameterErrorException("");
                }
                break;
            case 12:
                if (value == 0 || value == 1) {
                    if (value == 0) {
                        int u = writeBytesToPrinter("");
                        if (u == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (u == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    } else if (value == 1) {
                        int o = writeBytesToPrinter("");
                        if (o == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (o == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    }
                    Log.i("", "" + value);
                } else {
                    throw new ParameterErrorException("");
                }
                break;
            case 13:
                if (value == 0 || value == 1) {
                    if (value == 0) {
                        int i = writeBytesToPrinter("");
                        if (i == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (i == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    } else if (value == 1) {
                        int p = writeBytesToPrinter("");
                        if (p == -1)        //通道未打开
                        {
                            throw new PrinterPortNullException("");
                        }

                        if (p == -3)        //写入失败，请重试
                        {
                            throw new WriteException("");
                        }
                    }
                    Log.i("", "" + value);
                } else {
                    throw new ParameterErrorException("");
                }
                break;
        }


    }

    /**
     * m and n must be 0 to 255 and are written as decimal text.
     */
    public void openCashBoxTSPL(int m, int n) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (m < 0 || m > 255 || n < 0 || n > 255) {
            throw new ParameterErrorException("");
        }

        int t = writeBytesToPrinter("" + m + "" + n + "\r\n");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

    }

    /**
     * Takes dots and sends eighths. lineHeight must be 0 to 203, and finishValue 0 up to
     * paperHeightTSPL.
     */
    public void setBlineTSPL(int lineHeight, int finishValue) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (lineHeight < 0 || lineHeight > 203 || finishValue < 0 || finishValue > paperHeightTSPL) {
            throw new ParameterErrorException("");
        }

        // Integer division truncates: 203 becomes 25 and 100 becomes 12.
        int t = writeBytesToPrinter("" + lineHeight / 8 + "" + finishValue / 8 + "");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Unlike setBlineTSPL, the values are already in eighths and are sent unchanged: lineHeight 0
     * to 25, finishValue 0 to paperHeightTSPL/8, which is 187 for 1500.
     */
    public void setGAPTSPL(int lineHeight, int finishValue) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (lineHeight < 0 || lineHeight > 25 || finishValue < 0 || finishValue > paperHeightTSPL / 8) {
            throw new ParameterErrorException("");
        }

        int t = writeBytesToPrinter("" + lineHeight + "" + finishValue + "");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
        Log.i("", String.valueOf(lineHeight) + "" + finishValue);
    }


    /**
     * Sends a single code-page number as decimal text followed by CRLF.
     */
    public void selectCodePageTSPL(int pageNum) throws PrinterPortNullException, WriteException, ParameterErrorException {

        // Negative numbers are rejected before the fallback, so 0 and other unlisted non-negative
        // numbers become 437 instead.
        if (pageNum < 0) {
            throw new ParameterErrorException("");
        }

        // 不支持的代码页回退为437
        if (pageNum != 437 && pageNum != 850 && pageNum != 852 && pageNum != 860 && pageNum != 863 && pageNum != 865 && pageNum != 1250 && pageNum != 1252 && pageNum != 1253 && pageNum != 1254) {
            pageNum = 437;
        }

        int t = writeBytesToPrinter("" + pageNum + "\r\n");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * type acts as a lookup key; a non-negative type without a case still writes, using the
     * default string.
     */
    public void selectCountryTSPL(int type) throws PrinterPortNullException, WriteException, ParameterErrorException {

        if (type < 0) {
            throw new ParameterErrorException("");
        }
        String stype = "";


        // Keys are matched exactly; nearby values such as 4 or 40 fall through to the default.
        switch (type) {
            case 1:
                stype = "";
                break;
            case 2:
                stype = "";
                break;
            case 3:
                stype = "";
                break;
            case 33:
                stype = "";
                break;
            case 34:
                stype = "";
                break;
            case 39:
                stype = "";
                break;
            case 42:
                stype = "";
                break;
            case 44:
                stype = "";
                break;
            case 45:
                stype = "";
                break;
            case 46:
                stype = "";
                break;
            case 47:
                stype = "";
                break;
            case 49:
                stype = "";
                break;
            case 61:
                stype = "";
                break;
        }


        // The chosen string is followed by CRLF.
        int t = writeBytesToPrinter("" + stype + "\r\n");
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * m must be 1 to 9 and t 1 to 4095; both are sent as decimal text.
     */
    public void beepTSPL(int m, int t) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (m < 1 || m > 9 || t < 1 || t > 4095) {
            throw new ParameterErrorException("");
        }

        int a = writeBytesToPrinter("" + m + "" + t + "");
        if (a == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (a == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Writes a header with the name and the byte count, then one of two commands chosen by
     * storage. A null nameVar throws NullPointerException from equals.
     */
    public void downloadBitmap2PrinterTSPL(boolean storage, Bitmap bitmap, String nameVar, Context ctx) throws PrinterPortNullException, WriteException, ParameterErrorException {

        if (nameVar.equals("")) {
            throw new ParameterErrorException("");
        }

        // The byte count truncates the width to whole bytes: a 50 × 10 bitmap gives 6 × 10 = 60.
        int data = (bitmap.getWidth() / 8) * bitmap.getHeight();

        int t = writeBytesToPrinter("" + nameVar + "" + data + "");
        Log.e("", "" + nameVar + "" + data + "");
        Log.e("", "" + bitmap.getWidth());
        Log.e("", "" + bitmap.getHeight());
        Log.e("", "" + bitmap.getByteCount());
        Log.e("", "" + bitmap.getRowBytes() * bitmap.getHeight());
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
        // storage true and false write different trailing commands, and both results go through
        // the same -1/-3 checks.
        int x;
        if (storage) {
            x = writeBytesToPrinter("");
        } else {
            x = writeBytesToPrinter("\r\n");
        }
        if (x == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (x == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * The position must lie strictly inside the limits and the name must be non-empty; a null s
     * throws NullPointerException.
     */
    public void putBitmapTSPL(String s, int xPos, int yPos) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (xPos < 0 || xPos > paperWidthTSPL || xPos == paperWidthTSPL || yPos < 0 || yPos > paperHeightTSPL || yPos == paperHeightTSPL || s.equals("")) {
            throw new ParameterErrorException("");
        }
        int a = writeBytesToPrinter("" + xPos + "" + yPos + "" + s + "");
        Log.e("", "" + xPos + "" + yPos + "" + s + "");
        if (a == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (a == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Writes s unchanged after rejecting null or empty input, so the caller supplies any line
     * endings.
     */
    public void sendStrToPrinterTSPL(String s) throws PrinterPortNullException, WriteException, ParameterErrorException {

        if (s == null || s.equals("")) {
            throw new ParameterErrorException("");
        }
        int t = writeBytesToPrinter(s);
        if (t == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (t == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Takes no arguments, so only the write result is checked.
     */
    public void printSelfTestTSPL() throws WriteException, PrinterPortNullException {
        int c = writeBytesToPrinter("");
        if (c == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (c == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }

    }

    // left、top 以8点为单位
    public void setLabelReferenceTSPL(int left, int top) throws WriteException, PrinterPortNullException, ParameterErrorException {

        // In dot terms the limit is paperWidthTSPL/8 = 55 and paperHeightTSPL/8 = 187, both
        // exclusive.
        if (left < 0 || left > paperWidthTSPL / 8 || left == paperWidthTSPL / 8 || top < 0 || top > paperHeightTSPL / 8 || top == paperHeightTSPL / 8) {
            throw new ParameterErrorException("");
        }

        // Values are multiplied back to dots on output: left 10 is sent as 80.
        int o = writeBytesToPrinter("" + (left * 8) + "" + (top * 8) + "\r\n");
        if (o == -1)        //通道未打开
        {
            throw new PrinterPortNullException("");
        }

        if (o == -3)        //写入失败，请重试
        {
            throw new WriteException("");
        }
    }

    /**
     * Mutable holder that getFontAndSize fills; drawText passes the pair unchanged to
     * label_put_text.
     */
    public static class FontSize {
        public int font;
        public int size;

        /**
         * Each enum value sets both fields; any value without a case gets the same pair as
         * FONT_SMALL.
         */
        public void getFontAndSize(PrinterConstants.LableFontSize lableFontSize) {
            switch (lableFontSize) {
                case FONT_TURBO_XSMALL:
                    font = 55;
                    size = 0;
                    break;
                case FONT_SMALL:
                    font = 24;
                    size = 0;
                    break;
                case FONT_MID:
                    font = 55;
                    size = 11;
                    break;
                case FONT_BIG:
                    font = 24;
                    size = 11;
                    break;
                case FONT_LARGE:
                    font = 55;
                    size = 33;
                    break;
                case FONT_XLARGE:
                    font = 24;
                    size = 22;
                    break;
                case FONT_ENGLISH_BIG:
                    font = 24;
                    size = 33;
                    break;
                default:
                    font = 24;
                    size = 0;
                    break;
            }
        }

        public int getSize() {
            return size;
        }

        public int getFont() {
            return font;
        }
    }



    /**
     * Encodes each row as hexadecimal text, 8 pixels per byte, with the leftmost pixel in bit 7.
     * In this variant a pixel exactly equal to Color.WHITE sets its bit; any other colour leaves
     * it clear.
     */
    public static String bmp2strTL(Bitmap bmp)// bitmap转String
    {
        String Strdata = "";
        for (int i = 0; i < bmp.getHeight(); i++) {
            // nLeft columns past the last full byte are packed into one more byte per row.
            int nLeft = bmp.getWidth() % 8;
            int k = 0;
            for (int j = 0; j < bmp.getWidth() - nLeft; ) {

                // Only exact Color.WHITE matches; near-white or semi-transparent pixels count as
                // non-white.
                byte tmpByte = (byte) ((bmp.getPixel(j + 0, i) == Color.WHITE ? 128 : 0)
                        + (bmp.getPixel(j + 1, i) == Color.WHITE ? 64 : 0)
                        + (bmp.getPixel(j + 2, i) == Color.WHITE ? 32 : 0)
                        + (bmp.getPixel(j + 3, i) == Color.WHITE ? 16 : 0)
                        + (bmp.getPixel(j + 4, i) == Color.WHITE ? 8 : 0)
                        + (bmp.getPixel(j + 5, i) == Color.WHITE ? 4 : 0)
                        + (bmp.getPixel(j + 6, i) == Color.WHITE ? 2 : 0) + (bmp.getPixel(j + 7, i) == Color.WHITE ? 1 : 0));
                j = j + 8;
                Strdata += int2StringTL(tmpByte);
            }
            // Trailing columns are read from the right edge backwards. With width 10, column 9
            // goes to bit 7 and column 8 to bit 6.
            if (nLeft > 0) {
                k = 0;
                for (int j = 0; j < nLeft; j++) {
                    k += bmp.getPixel(bmp.getWidth() - j - 1, i) == Color.WHITE ? Math.pow(2, 7 - j) : 0;
                }
                Strdata = Strdata + int2StringTL((byte) k);
            }
        }
        return Strdata;
    }
    /**
     * Turns a byte into two hexadecimal characters; for example 0xC5 becomes 'C' and '5'.
     */
    public static String int2StringTL(byte Data){
        byte high = (byte) ((Data&0xf0)>>4);
        byte low = (byte) (Data&0x0f);
        // OR with '0' works because the low nibble of '0' is zero: 7 | 0x30 gives 0x37, the
        // character 7. Values 10 to 15 are offset from 'A'.
        if(high>=0&&high<=9)
            high |= '0';
        if(high>=10&&high<=15)
            high = (byte) (high + 'A' - 10);

        if(low>=0&&low<=9)
            low |= '0';
        if(low>=10&&low<=15)
            low = (byte) (low + 'A' - 10);

        byte[] b = new byte[2];
        b[0] = high;
        b[1] = low;
        String str = "";
        try {

            // If decoding fails, the exception is printed and the initial str value is returned.
            str =  new String(b,"");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Packs rows into raw bytes, leftmost pixel in bit 7, with WHITE as 0 and anything else as 1.
     * Bytes per row are width/8 truncated, so trailing columns are dropped.
     */
    public static byte[] bitmap2PrinterBytesTL(Bitmap mBitmap)
    {
        int mWidth  = mBitmap.getWidth();
        int mHeight = mBitmap.getHeight();
        // The output size is fixed at (width/8) × height; a 50 × 10 bitmap gives 60 bytes.
        byte data[] = new byte[(mWidth/8)*mHeight];
        byte _out[] = new byte[mWidth/8];
        int p = 0;
        int m =0;

        int a[] = new int[8];
        for(int h=0; h < mHeight; h++)
        {


            for(int w=0; w < mWidth/8;w++)
            {
                for(p = 0; p < 8;p++)
                    {
                        // Every bit position is assigned on each pass, so the reused array a holds
                        // no values from an earlier byte.
                        if(mBitmap.getPixel(w*8+p,h) ==Color.WHITE)
                            a[p]= 0;
                        else
                            a[p]= 1;
                    }

                _out[w] = (byte)(  a[0]*128+a[1]*64+a[2]*32+a[3]*16+a[4]*8+a[5]*4+a[6]*2+a[7]);
            }
            for(int l=0;l<mWidth/8;l++){
                data[m]=_out[l];
                m++;
            }


        }
        return data;
    }

    /**
     * Same hexadecimal row encoding as bmp2strTL but with the opposite polarity: a non-white pixel
     * sets its bit.
     */
    public static String bmp2str(Bitmap bmp)// bitmap转String
    {
        String Strdata = "";
        for (int i = 0; i < bmp.getHeight(); i++)
        {
            int nLeft = bmp.getWidth() % 8;
            int k = 0;

            for (int j = 0; j < bmp.getWidth() - nLeft; )
            {

                // For example, a row starting black, white, then six black pixels gives
                // 128+32+16+8+4+2+1 = 191, sent as BF.
                byte tmpByte = (byte) ((bmp.getPixel(j + 0, i) == Color.WHITE ? 0 : 128)
                        + (bmp.getPixel(j + 1, i) == Color.WHITE ? 0 : 64)
                        + (bmp.getPixel(j + 2, i) == Color.WHITE ? 0 : 32)
                        + (bmp.getPixel(j + 3, i) == Color.WHITE ? 0 : 16)
                        + (bmp.getPixel(j + 4, i) == Color.WHITE ? 0 : 8)
                        + (bmp.getPixel(j + 5, i) == Color.WHITE ? 0 : 4)
                        + (bmp.getPixel(j + 6, i) == Color.WHITE ? 0 : 2) + (bmp.getPixel(j + 7, i) == Color.WHITE ? 0 : 1));
                j = j + 8;
                Strdata += int2String(tmpByte);
            }

            if (nLeft > 0)
            {
                k = 0;
                for (int j = 0; j < nLeft; j++)
                {
                    // As in bmp2strTL, trailing columns are read from the right edge backwards
                    // into bits 7 downward.
                    k += bmp.getPixel(bmp.getWidth() - j - 1, i) == Color.WHITE ? 0 : Math.pow(2, 7 - j);

                }
                Strdata = Strdata + int2String((byte) k);
            }
        }
        return Strdata;
    }


    /**
     * Same nibble-to-character conversion as int2StringTL.
     */
    public static String int2String(byte Data){
        byte high = (byte) ((Data&0xf0)>>4);
        byte low = (byte) (Data&0x0f);
        if(high>=0&&high<=9)
            high |= '0';
        if(high>=10&&high<=15)
            high = (byte) (high + 'A' - 10);

        if(low>=0&&low<=9)
            low |= '0';
        if(low>=10&&low<=15)
            low = (byte) (low + 'A' - 10);

        byte[] b = new byte[2];
        b[0] = high;
        b[1] = low;
        String str = "";
        try {

            str =  new String(b,"");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Rounds each size up to whole eighths: 440 gives 55 and 441 gives 56.
     */
    public static String label_set_pageTSPL(int width, int height) {
        int mWidth = 0;
        int mHeight = 0;
        if (width % 8 != 0) {
            mWidth = (width / 8) + 1;
        } else {
            mWidth = width / 8;
        }
        if (height % 8 != 0) {
            mHeight = (height / 8) + 1;
        } else {
            mHeight = height / 8;
        }

        Log.i("", "" + mWidth + "" + mHeight + "");
        return "" + mWidth + "" + mHeight + "";
    }

    /**
     * Concatenates the four values into one CRLF-terminated line and logs it.
     */
    public static String label_put_linesTSPL(int x, int y, int x_e, int y_e) {
        String command = "" + x + "" + y + "" + x_e + "" + y_e + "\r\n";
        Log.i("", command);
        return command;

    }

    /**
     * Thickness is placed after the two corners, although it is the first parameter.
     */
    public static String label_put_boxTSPL(int upLeftThickness, int upLeftX, int upLeftY, int downRightX, int downRightY) {
        String command = "" + upLeftX + "" + upLeftY + "" + downRightX + "" + downRightY + "" + upLeftThickness + "\r\n";
        Log.i("", command);
        return command;

    }

    /**
     * Position, then diameter, then thickness, on one CRLF-terminated line.
     */
    public static String label_put_circleTSPL(int x, int y, int diameter, int thickness) {
        String command = "" + x + "" + y + "" + diameter + "" + thickness + "\r\n";
        Log.i("", command);
        return command;
    }

    /**
     * The boolean selects one of two font strings. Rotation becomes 90, 180 or 270, or 0 for
     * anything else; the scale factors follow.
     */
    public static String label_put_textTSPL(int x, int y, boolean isSimplifiedChinese, int xFactor, int yFactor, PrinterConstants.PRotate rotate, String content) {
        String command = "" + x + "" + y + "" + (isSimplifiedChinese ? "" : "") + "" + (rotate == PrinterConstants.PRotate.Rotate_90 ? 90 : rotate == PrinterConstants.PRotate.Rotate_180 ? 180 : rotate == PrinterConstants.PRotate.Rotate_270 ? 270 : 0) + "" + xFactor + "" + yFactor + "" + content + "";
        Log.i("", command);
        return command;
    }

    /**
     * Clamps instead of throwing: narrow 0 becomes 1 and wide 9 becomes 7.
     */
    public static String label_put_drawBarcodeTSPL(int x, int y, String barcodeType, int height, int mark, int rotate, int narrow, int wide, String content) {
        if (narrow < 1) {
            narrow = 1;
        } else if (narrow > 3) {
            narrow = 3;
        }

        if (wide < 1) {
            wide = 1;
        } else if (wide > 7) {
            wide = 7;
        }

        String command = "" + x + "" + y + "" + barcodeType + "" + height + "" + mark + "" + rotate + "" + narrow + "" + wide + "" + content + "";
        Log.i("", command);
        return command;

    }

    /**
     * level is passed in as text already chosen by draw2DBarCodeTSPL, and mode carries the
     * rotation in degrees.
     */
    public static String label_put_drawQrcodeTSPL(int x, int y, String level, int cellwidth, int mode, String content) {
        String command = "" + x + "" + y + "" + level + "" + cellwidth + "" + mode + "" + content + "";
        Log.i("", command);
        return command;
    }

    /**
     * cw and ch are written in the order given; draw2DBarCodeTSPL supplies width, then ecLevel.
     */
    public static String label_put_drawDataMatrixTSPL(int x, int y, int cw, int ch, String content) {
        String command = "" + x + "" + y + "" + cw + "" + ch + "" + content + "";
        Log.i("", command);
        return command;
    }

    /**
     * Rotation is converted to degrees here, with anything not matched sent as 0.
     */
    public static String label_put_drawPDF417TSPL(int x, int y, int width, int ecLevel, PrinterConstants.PRotate rotate, String content) {
        String command = "" + x + "" + y + "" + width + "" + ecLevel + "" + (rotate == PrinterConstants.PRotate.Rotate_90 ? 90 : rotate == PrinterConstants.PRotate.Rotate_180 ? 180 : rotate == PrinterConstants.PRotate.Rotate_270 ? 270 : 0) + "" + content + "";
        Log.i("", command);
        return command;
    }

    /**
     * Only the header is built here; callers send the pixel data separately afterward.
     */
    public static String label_put_drawGraphicTSPL(int x, int y, int width, int height, int mode) {
        String command = "" + x + "" + y + "" + width + "" + height + "" + mode + "";
        Log.i("", command);
        return command;
    }

    /**
     * Both counts go on one CRLF-terminated line.
     */
    public static String label_printTSPL(int number, int copy) {
        String command = "" + number + "" + copy + "\r\n";
        Log.i("", command);
        return command;
    }

    /**
     * Builds the same four-value line shape as the others but does not log it.
     */
    public static String label_reverseTL(int x_s, int y_s, int x_e, int y_e) {
        String command = "" + x_s + "" + y_s + "" + x_e + "" + y_e + "\r\n";
        return command;
    }

    /**
     * Height is written before width, and rotate is not part of the text.
     */
    public static String label_set_page(int width, int height, int rotate) {
        String command = "" + height + "" + width + "\r\n";
        Log.i("", command);
        return command;
    }

    //边框左上右下的坐标
    public static String label_put_box(int lineHeight, int x_s, int y_s, int x_e, int y_e) {

        // Corner coordinates, then thickness, space-separated on one CRLF-terminated line.
        String command = "" + x_s + " " + y_s + " " + x_e + " " + y_e + " " + lineHeight + "\r\n";
        Log.i("", command);
        return command;

    }

    /**
     * Rotate_0, Rotate_180 and any other value share m 0.
     */
    public static String label_print(PrinterConstants.PRotate rotate, int skip) {
        int m = 0;
        switch (rotate) {
            case Rotate_90:
                m = 1;
                break;
            case Rotate_270:
                m = 2;
                break;
            default:
                break;
        }

        String command;
        // Both branches embed m; skip 1 only selects the surrounding command text.
        if (skip == 1)
            command = "" + m + "";
        else
            command = "" + m + "";

        Log.i("", command);
        return command;
    }

    /**
     * repeatPrint decides whether the line ends with CRLF.
     */
    public static String label_put_lines(int lineHeight, int x_s, int y_s, int x_e, int y_e, boolean repeatPrint) {

        String command;
        if (repeatPrint)
            command = "" + x_s + " " + y_s + " " + x_e + " " + y_e + " " + lineHeight + "\r\n";
        else
            command = "" + x_s + " " + y_s + " " + x_e + " " + y_e + " " + lineHeight + "";
        Log.i("", command);
        return command;

    }

    /**
     * rotate 0 selects one command prefix, and any other value selects the second.
     */
    public static String label_put_barcode(int x, int y, String value, String type, int rotate, int width, int hight) {
        String command = (rotate == 0 ? "" : "") + "" + width + "" + hight + " " + x + " " + y + " " + value + "\r\n";
        Log.i("", command);
        return command;
    }

    /**
     * The int type parameter is not part of the command text.
     */
    public static String label_put_drawBarCode(int x, int y, String value, int type, int width, int hight, int rotate) {
        String command = (rotate == 0 ? "" : "") + "" + width + "" + hight + " " + x + " " + y + " " + value + "\r\n";
        Log.i("", command);
        return command;
    }

    /**
     * Position and value follow the rotation-dependent prefix.
     */
    public static String label_put_drawQrCode(int x, int y, String value, int rotate) {
        String command = (rotate == 0 ? "" : "") + "" + x + " " + y + "" + value + "";
        Log.i("", command);
        return command;
    }

    /**
     * Produces two lines: a settings line with underline, bold and flags, then a text line with a
     * rotation-dependent prefix, font, size, position and the string.
     */
    public static String label_put_text(int x, int y, String str, int fontType, int fontSize, PrinterConstants.PRotate rotate, int bold, int underline, int flags) {
        String command = ""+underline+""+bold+""+flags+"\r\n"+
                (rotate == PrinterConstants.PRotate.Rotate_90 ? "" :
                        rotate == PrinterConstants.PRotate.Rotate_180 ? "" :
                                rotate == PrinterConstants.PRotate.Rotate_270 ? "" : "") +
                " "+fontType+" "+fontSize+" "+x+" "+y+" "+str+"\r\n";
        Log.i("", command);
        return command;

    }

    /****************************************************************************************
     * 功   能：按区域宽高拆分待打印内容
     * @param inputText        ---String需要填充待打印内容
     * @param areaWidth        ---int 区域宽度
     * @param font             ---int 字体实际大小
     * @param areaHeight       ---int 区域高度
     * @return                 ---Map<Integer,String[]>
     ----------------------------------------------------------------------------------------
     * Information
     * arr[0]:表示是真正长度（区分中英文）
     * arr[1]:表示内容
     */
    protected static Map<Integer,String[]> dealContent(String inputText, int areaWidth, int font, int areaHeight) {
        Map<Integer,String[]> map = new HashMap<>();
        int lIndex = 0;
        // The line budget is in half-width units. With areaWidth 200 and font 24, 200/24 = 8 gives
        // 16 units. font 0 throws ArithmeticException.
        int Length = areaWidth / font * 2;
        int sumLen;
        int a = areaHeight;

        // Each line uses font dots of the remaining height and continues while more than font
        // remains. With height 100 and font 24, lines start at 100, 76, 52 and 28, giving 4 lines.
        while(inputText!=null&&!inputText.equals("")&&a>font) {
            char[] chars = inputText.toCharArray();
            // Characters are stored at their source index, so a budget allowing more than 100
            // characters makes the store throw ArrayIndexOutOfBoundsException.
            char[] tempChar = new char[100];
            int tLen = 0;
            int tIndex = 0;
            int tChar = 0;
            // CJK characters, as judged by isChinese, cost 2 units and others 1. With a budget of
            // 16 and ten CJK characters, eight fit and the ninth reaches 18, so the loop stops
            // there.
            for(sumLen = 0; sumLen < chars.length && tLen <=Length; sumLen++) {
                if(isChinese(chars[sumLen])) {
                    tLen = tLen + 2;
                } else {
                    ++tLen;
                }

                // tIndex and tChar record the last character that fit, which sets both the
                // reported width and the cut point.
                if(tLen <= Length) {
                    tempChar[sumLen] = chars[sumLen];
                    tIndex = tLen;
                    tChar = sumLen;
                } else {
                    break;
                }
            }
            // trim() drops the unused NUL slots as well as leading and trailing spaces, since it
            // removes every character up to U+0020.
            String ToString = String.valueOf(tempChar).trim();
            // Keys run 0, 1, 2 in line order, which is the order the callers' loops expect.
            map.put(Integer.valueOf(lIndex), new String[]{String.valueOf(tIndex),ToString});

            // If the first character already exceeds the budget, tChar stays 0. An empty line is
            // recorded and that character is skipped.
            inputText = inputText.substring(tChar + 1);
            ++lIndex;
            a-=font;
        }

        return map;
    }




    /**
     * General punctuation, CJK symbols and halfwidth/fullwidth forms also count as double width,
     * so characters such as curly quotes or halfwidth kana take 2 units.
     */
    protected static boolean isChinese(char c) {
        Character.UnicodeBlock utb = Character.UnicodeBlock.of(c);
        return utb == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || utb == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || utb == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || utb == Character.UnicodeBlock.GENERAL_PUNCTUATION || utb == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || utb == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }


    // 白色像素为0，其它为1，每行bytesPerRow字节
    public static byte[] bitmap2PrinterBytes(Bitmap mBitmap, int bytesPerRow, int rows, int left) {
        StringBuffer stringBuffer = new StringBuffer("");
        // Reads bytesPerRow × 8 columns and rows rows with getPixel, so the bitmap must be at
        // least that large or getPixel throws IllegalArgumentException.
        int nBytelen = bytesPerRow * rows;
        byte data[] = new byte[nBytelen];
        byte _out[] = new byte[bytesPerRow];
        int a[] = new int[8];
        int m = 0;
        for (int h = 0; h < rows; h++) {
            for (int w = 0; w < bytesPerRow; w++) {
                for (int p = 0; p < 8; p++) {
                    // Only an exact Color.WHITE pixel gives 0; any other colour, including
                    // transparent, gives 1.
                    if (mBitmap.getPixel(w * 8 + p, h) == Color.WHITE)
                        a[p] = 0;
                    else
                        a[p] = 1;
                }
                _out[w] = (byte) (a[0] * 128 + a[1] * 64 + a[2] * 32 + a[3] * 16 + a[4] * 8 + a[5] * 4 + a[6] * 2 + a[7]);
            }
            for (int l = 0; l < bytesPerRow; l++) {
                data[m] = _out[l];
                stringBuffer.append(data[m]);
                m++;
            }
        }
        Log.i("", IMJString.bytesToHexString(data, nBytelen));
        Log.i("", "" + nBytelen);
        return data;
    }

    /**
     * Does nothing when start equals end or height is 0, and orders the pair so start is not
     * greater than end. A negative height writes nothing.
     */
    public void drawVerticalLine(int start, int end, int height) {
        if (start != end && height != 0) {
            if (start > end) {
                int temp = end;
                end = start;
                start = temp;
            }
            // Builds a fixed four-byte prefix, start and end as little-endian 16-bit values, then
            // byte 13. For example, start 300 becomes 44, 1.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(27);
            stream.write(39);
            stream.write(1);
            stream.write(0);
            stream.write(start % 256);
            stream.write(start / 256);
            stream.write(end % 256);
            stream.write(end / 256);
            stream.write(13);
            // The same bytes are written once per row of height, so the command repeats height
            // times.
            for (int i = 0; i < height; i++) {
                writeBytesToPrinter(stream.toByteArray());
            }
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The read result is discarded; the call only drains a reply after the write.
     */
    public void powerOff() {
        writeBytesToPrinter(new byte[]{});
        readBytesFromPrinter(new byte[10]);
    }

    /**
     * (byte) n keeps only the low 8 bits, so n 300 is sent as 44.
     */
    public void onPrintDownPrinter(int n) {
        writeBytesToPrinter(new byte[]{28, 80, (byte) n});
    }

    /**
     * Sends a 7-byte header followed by the packed rows. The header has three lead bytes, with
     * position third, then bytes per line and height as little-endian 16-bit values.
     */
    public void onDownImgIntoPrinter(Bitmap bitmap, int position) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes: width 50 gives 7 bytes, the last holding 2 pixels in its
        // top bits.
        int bytesPerLine = bitmap.getWidth() % 8 == 0 ? (bitmap.getWidth() / 8) : (bitmap.getWidth() / 8 + 1);
        // The 7 extra bytes are the header written into the first positions.
        byte[] data = new byte[bytesPerLine * height + 7];
        data[0] = 27;
        data[1] = -2;
        data[2] = (byte) position;
        data[3] = (byte) (bytesPerLine % 256);
        data[4] = (byte) (bytesPerLine / 256);
        data[5] = (byte) (height % 256);
        data[6] = (byte) (height / 256);
        int index = 7;
        int bits = 0;
        for (int y = 0; y < height; y++) {
            int x = 0;
            // A pixel is a set bit when its IMJBitmap.toGray value is at most Utils.g_threshHold.
            while (x < width) {
                // 灰度不高于阈值的像素视为黑点
                if (IMJBitmap.toGray(bitmap.getPixel(x, y)) <= Utils.g_threshHold) {
                    // The subtraction binds tighter than the shift, so this is 1 << (7 - x%8): x 0
                    // sets 128 and x 7 sets 1.
                    bits |= 1 << 7 - x % 8;
                }
                x++;
                // Flushing at the end of each row as well as at every eighth pixel makes each row
                // start in a fresh byte, matching bytesPerLine.
                if (x % 8 == 0 || x == width) {
                    data[index] = (byte) bits;
                    bits = 0;
                    index++;
                }
            }
        }
        writeBytesToPrinter(data);
    }

    public void initPrinter() {
        writeBytesToPrinter(new byte[]{});
    }

    /**
     * dots go out as little-endian 16-bit: 400 is sent as 144, 1.
     */
    public void setLeftMargin(int dots) {
        writeBytesToPrinter(new byte[]{29, 76, (byte) (dots % 256), (byte) (dots / 256)});
    }

    /**
     * characterType, bold and underline each fall back to 0 unless they are 0 or 1. Width and
     * height fall back to 0 outside 0 to 7. Two commands are written: mode first, then size.
     */
    public void setFont(int mCharacterType, int mWidth, int mHeight, int mBold, int mUnderline) {
        int characterType = mCharacterType != 0 && mCharacterType != 1 ? 0 : mCharacterType;
        int bold = mBold != 0 && mBold != 1 ? 0 : mBold;
        int underline = mUnderline != 0 && mUnderline != 1 ? 0 : mUnderline;
        // Bit 0 holds the type, bit 3 bold and bit 7 underline. All three at 1 give 1|8|128 = 137,
        // held in the byte as -119 with the same bits.
        byte mode = (byte) (characterType | bold << 3 | underline << 7);
        writeBytesToPrinter(new byte[]{27, 33, mode});
        int width = mWidth < 0 || mWidth > 7 ? 0 : mWidth;
        int height = mHeight < 0 || mHeight > 7 ? 0 : mHeight;
        // Width goes in the high nibble and height in the low one: width 1, height 2 gives 0x12,
        // which is 18.
        byte size = (byte) (width << 4 | height);
        writeBytesToPrinter(new byte[]{29, 33, size});
    }

    /**
     * Commands 0, 1, 4, 11 and 13 set the two lead bytes. Command 13 forces value into 0 to 2, and
     * value is always cast to a byte.
     */
    public void setPrinter(int command, int value) {
        byte[] cmd = new byte[3];
        switch (command) {
            case 0:
                cmd[0] = 27;
                cmd[1] = 74;
                break;
            case 1:
                cmd[0] = 27;
                cmd[1] = 100;
                break;
            case 4:
                cmd[0] = 27;
                cmd[1] = 86;
                break;
            case 11:
                cmd[0] = 27;
                cmd[1] = 32;
                break;
            case 13:
                cmd[0] = 27;
                cmd[1] = 97;
                if (value > 2 || value < 0) {
                    value = 0;
                }
                break;
            // For any other command the lead bytes stay 0 and the three bytes are still written.
            default:
                break;
        }
        cmd[2] = (byte) value;
        writeBytesToPrinter(cmd);
    }

    /**
     * cutterType 48 or 49 forces the trailing byte to 0; any other type sends n.
     */
    public void cutPaper(int cutterType, int n) {
        byte[] cmd = new byte[4];
        int feed = cutterType == 48 || cutterType == 49 ? 0 : n;
        cmd[0] = 29;
        cmd[1] = 86;
        cmd[2] = (byte) cutterType;
        cmd[3] = (byte) feed;
        writeBytesToPrinter(cmd);
    }

    /**
     * time is cast to a byte, so only its low 8 bits are sent.
     */
    public void ringBuzzer(int time) {
        writeBytesToPrinter(new byte[]{29, 105, (byte) time});
    }

    /**
     * True only when getCurrentStatus reports -2; a read failure (-1) returns false.
     */
    public boolean isPaperOut() {
        return getCurrentStatus() == -2;
    }

    /**
     * True only for -3, so -2 and -4 do not count here.
     */
    public boolean isPaperWillOut() {
        return getCurrentStatus() == -3;
    }

    /**
     * Returns -1 when no usable reply arrives, -2 or -3 from the first status byte, and -4 or 0
     * from a second query. Each query is written twice with 100 ms pauses and then read up to
     * three times.
     */
    public int getCurrentStatus() {
        for (int i = 0; i < 2; i++) {
            writeBytesToPrinter(CommandT20.CMD_ASK_PAPERSTATUS);
            IMJTask.Sleep(100L);
        }
        int tries = 0;
        int dataLength = -1;
        byte status = -1;
        // A reply of 2 to 65534 bytes keeps its last nonzero byte and stops. A single nonzero byte
        // stops, a single zero byte retries, and 65535 returns -1 at once.
        while (tries < 3) {
            byte[] statusBytes = new byte[16];
            dataLength = readBytesFromPrinter(statusBytes);
            Log.i("", "" + dataLength);
            // If every byte of a multi-byte reply is zero, status keeps its initial -1, whose low
            // bits are all set, so the first mask test returns -2.
            if (dataLength > 1 && dataLength < 65535) {
                for (int k = 0; k < dataLength; k++) {
                    Log.i("", "" + k + "" + (int) statusBytes[k]);
                    if (statusBytes[k] != 0) {
                        status = statusBytes[k];
                    }
                }
                break;
            }
            // A single zero byte sets status to 0 and retries; after three such replies dataLength
            // is 1 and the checks below see 0.
            if (dataLength == 1) {
                status = statusBytes[0];
                if (status != 0) {
                    Log.i("", "" + (int) status);
                    break;
                }
                Log.i("", "");
            } else if (dataLength == 65535) {
                return -1;
            }
            tries++;
        }
        // Tests the count from the last read attempt only.
        if (dataLength <= 0) {
            return -1;
        }
        Log.e("", "" + (int) status);
        // Both bits of 0x60 must be set: 0x64 gives -2, while 0x24 does not.
        if ((status & 0x60) == 96) {
            return -2;
        }
        // Both bits of 0x0C must be set, for example 0x2C; this is checked only when the 0x60 test
        // failed.
        if ((status & 0xc) == 12) {
            return -3;
        }
        // The second query runs only when neither mask matched. Interruptions during its pauses
        // are printed and the loop continues.
        for (int i = 0; i < 2; i++) {
            writeBytesToPrinter(new byte[]{});
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        tries = 0;
        // Same read rules as the first round; status carries over from the first round when no new
        // nonzero byte arrives.
        while (tries < 3) {
            byte[] statusBytes = new byte[16];
            dataLength = readBytesFromPrinter(statusBytes);
            Log.i("", "" + dataLength);
            if (dataLength > 1 && dataLength < 65535) {
                for (int k = 0; k < dataLength; k++) {
                    Log.i("", "" + k + "" + (int) statusBytes[k]);
                    if (statusBytes[k] != 0) {
                        status = statusBytes[k];
                    }
                }
                break;
            }
            if (dataLength == 1) {
                status = statusBytes[0];
                if (status != 0) {
                    Log.i("", "" + (int) status);
                    break;
                }
                Log.i("", "");
            } else if (dataLength == 65535) {
                return -1;
            }
            tries++;
        }
        if (dataLength <= 0) {
            return -1;
        }
        Log.e("", "" + (int) status);
        // Bit value 4 set gives -4; otherwise 0.
        return (status & 4) == 4 ? -4 : 0;
    }

    /**
     * Returns 0 when the reply's first seven bytes match a fixed sequence, -1 on a failed write
     * with readable status or on any exception, and -6 when status is also unreadable. With no
     * reply it returns -2 to -5, and -7 for a short or unmatched reply. Msg must be non-null.
     */
    public int getPrintingStatus(StringBuffer Msg, int timeout) {
        IMJLog log = IMJLog.getLog("");
        try {
            // Drains waiting bytes first so the later read sees only the reply to this request.
            int clearedLength = readBytesFromPrinter(new byte[16]);
            if (clearedLength != 0) {
                log.e("");
            }
            log.i("");
            int written = 0;
            // Up to three writes, stopping at the first positive count; a count of 0 is not
            // treated as failure below.
            for (int i = 0; i < 3; i++) {
                written = writeBytesToPrinter(new byte[]{});
                if (written > 0) {
                    log.i("");
                    break;
                }
            }
            // A failed write asks getCurrentStatus: any readable status gives -1, and -1 from it
            // gives -6.
            if (written < 0) {
                int currentStatus = getCurrentStatus();
                log.e("" + currentStatus);
                if (currentStatus != -1) {
                    Msg.append("");
                    return -1;
                }
                Msg.append("");
                return -6;
            }
            Thread.sleep(100L);
            byte[] statusBytes = new byte[16];
            // The read budget is (timeout − 300)/500, so timeout 3000 allows 5 reads 500 ms apart.
            // A timeout under 800 allows none and goes straight to the no-reply path.
            int tries = (timeout - 100 - 200) / 500;
            log.e("" + tries + "");
            int dataLength = 0;
            for (; tries > 0; tries--) {
                dataLength = readBytesFromPrinter(statusBytes);
                if (dataLength != 0) {
                    log.d("");
                    break;
                }
                log.d("");
                IMJTask.Sleep(500);
                log.d("" + (timeout / 500 - tries) + "");
            }
            Log.i("", "" + dataLength);
            for (int i = 0; i < dataLength; i++) {
            }
            // No reply maps getCurrentStatus 0, -2, -4 and -1 to -2, -3, -4 and -5. A status of -3
            // matches none and falls through to the length check, returning -7.
            if (dataLength == 0) {
                Log.d("", "");
                int currentStatus = getCurrentStatus();
                Log.e("", "" + currentStatus);
                if (currentStatus == 0) {
                    Msg.append("");
                    return -2;
                }
                if (currentStatus == -2) {
                    Msg.append("");
                    return -3;
                }
                if (currentStatus == -4) {
                    Msg.append("");
                    return -4;
                }
                if (currentStatus == -1) {
                    Msg.append("");
                    return -5;
                }
            }
            // This -7 path appends nothing to Msg, unlike every other return.
            if (dataLength < 7) {
                log.e("" + 16);
                return -7;
            }
            log.i("" + IMJString.bytesToHexString(statusBytes, clearedLength));
            // Only the first seven bytes are compared; anything after them is ignored.
            if (statusBytes[0] == 55 && statusBytes[1] == 34 && statusBytes[2] == 49 && statusBytes[3] == 50
                    && statusBytes[4] == 51 && statusBytes[5] == 52 && statusBytes[6] == 0) {
                log.i("");
                Msg.append("");
                return 0;
            }
            Msg.append("");
            return -7;
        } catch (Exception e) {
            log.e("" + e.getMessage());
            Msg.append("");
            return -1;
        }
    }

}
