/*
 * Splits a string into chunks with a fixed number of characters, draws each chunk as one line on a
 * bitmap as wide as the measured text and as high as the given label height, and passes each
 * bitmap as a page to the shared print progress dialog. print initialises that dialog with the
 * current activity and then starts the print process, handing it a callback whose generatePage
 * builds the page for a given index and returns null for any index past the last chunk.
 */
package com.selrabex.imjyinid.more;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.DialogPrintProgress.GeneratePageCallBack;

public class LongTextPrintActivity {

    /* 将长文本按每页固定字数拆分，每页渲染为一张位图打印 */
    public static void print(final float mmlabelHeight, final int numWzPerPage,
                             final float mmTextSize, final String longText) {
        // Init has to run before startPrintProcess, because both calls go to the same singleton.
        DialogPrintProgress.getInstance().Init(IMJApplication.getCurrentActivity(), true);

        final TextPaint textPaint = new TextPaint();
        // Converts the millimetre size to print pixels so that measured widths come out in printer
        // dots.
        textPaint.setTextSize(UnitConvert.mm2PrintPX(mmTextSize));
        textPaint.measureText(longText);

        final int wznum = longText.length();
        // Rounds up so a short last chunk still gets a page: 45 characters at 20 per page gives
        // ceil(2.25) = 3 pages, and empty text gives 0. numWzPerPage must be positive.
        final int pageNum = (int) Math.ceil((double) wznum / numWzPerPage);

        // The progress bar runs from 0 to the page count, with one copy.
        int dlgMaxProg = pageNum;
        int dlgDefProg = 0;
        int copy = 1;
        boolean printMode = true;
        GeneratePageCallBack callback = new GeneratePageCallBack() {
            @Override
            public void initGenerate() {
            }

            @Override
            public PrtPage generatePage(int pageidx) {
                /*求出指定页需要打印的文字范围*/
                int nbegin = pageidx * numWzPerPage;
                int nend = nbegin + numWzPerPage;
                // For page 2 with 20 per page and 45 characters, nbegin is 40 and nend is 60,
                // which is clipped to 45, so the last page holds 5 characters.
                if (nbegin >= wznum)
                    return null;
                if (nend > wznum)
                    nend = wznum;
                String dispText = longText.substring(nbegin, nend);
                float pxWidth = textPaint.measureText(dispText);//标签宽度
                float pxHeight = UnitConvert.mm2PrintPX(mmlabelHeight);
                // Ascent is negative, so this gives the text height above the baseline. With a 96
                // px label and an ascent of 40 px, the baseline sits at (40 + 96) / 2 = 68, so the
                // text spans 28 to 68 and has 28 px of space above and below.
                float pt_offsety = -textPaint.getFontMetrics().ascent;//在打印区域的上下居中
                int labelHeightDots = (int) pxHeight;
                int labelWidthDots = (int) pxWidth;

                // The bitmap starts fully transparent; only the text pixels are drawn, and no
                // background is filled.
                Bitmap bm = Bitmap.createBitmap(labelWidthDots, labelHeightDots,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                canvas.drawText(dispText, 0, (pt_offsety + pxHeight) / 2, textPaint);
                PrtPage page = new PrtPage();
                // The page holds only the bitmap; no other PrtPage fields are set here.
                page.m_bmp = bm;
                return page;
            }

            @Override
            public void finishGenerate(int pageidx) {
            }
        };

        DialogPrintProgress.getInstance().startPrintProcess(printMode, dlgDefProg,
                    dlgMaxProg, copy, callback);
    }
}
