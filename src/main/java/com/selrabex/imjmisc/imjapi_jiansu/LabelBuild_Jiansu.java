/*
 * Renders a list of label page descriptions into print pages, choosing a fixed layout from each
 * page's PrintType code. buildPages walks the document in order. For each map it reads the Text
 * list, the Code string and PrintType. It then builds either a factory IIMJDrawBase (mode 0) or an
 * IMJDraw_T20 (any other mode), fills one or more jobs with QR codes, text, lines and bitmaps, and
 * appends the results to listPage. The draw path takes coordinates scaled through to100m, while
 * the T20 path takes the same kinds of numbers unscaled. The result is 0 on success, 7 at the
 * first null page and 8 at the first unknown PrintType.
 */
package com.selrabex.imjmisc.imjapi_jiansu;

import android.content.Context;
import android.graphics.Bitmap;

import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase;
import com.selrabex.imjlib.imjprintbuild.draw.IMJDraw_T10;
import com.selrabex.imjlib.imjprintbuild.draw.IMJDraw_T20;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds no state; each entry gets freshly created drawing objects, so nothing carries over between
 * pages or calls.
 */
public class LabelBuild_Jiansu {


    /**
     * Each page map is expected to hold "PrintType", "Code" and "Text", where Text must be an
     * ArrayList of strings because of the cast below. listPage may be null, in which case pages
     * are drawn but not collected. An early return keeps whatever earlier entries already added to
     * listPage.
     */
    public static int buildPages(Context context, List<Hashtable<String, Object>> document,
                                        List<Bitmap> listPage, int mode)
    {
        int i = 0;
        for (i = 0; i < document.size(); i++) {
            //  从document中获得对象Page
            Hashtable page = document.get(i);
            // Page有误退出
            if (page == null) {
                // Stops the whole run at the first null entry; later entries are not drawn.
                return 7;
            }
            // 获取Text
            List<String> text = (ArrayList<String>) page.get("Text");
            // An entry without PrintType is skipped before any drawing object exists, so it adds
            // nothing to listPage and does not count as an error.
            if (page.get("PrintType") == null) {
                continue;
            }
            // 获取PageType
            String pagetype = page.get("PrintType").toString();
            // 对象定义
            IIMJDrawBase draw = null;
            // Only one of draw and t20 is set for a given mode, and the draw != null / t20 != null
            // tests in every branch below choose the path from that.
            IMJDraw_T20 t20 = null;
            // 创建对象
            if (mode == 0) {
                // A new drawing object per entry means jobs committed for one page never mix with
                // the next page's jobs.
                draw = IIMJDrawBase.Factory.createInstance(context);
                draw.setDpi(0);
            }
            else {
                t20 = new IMJDraw_T20();
            }
            // One job with the QR code on the right and text 0 on the left; Text must already have
            // an entry at index 0, since this type does no padding.
            if (pagetype.equals("1103")) {
                if (draw != null) {
                    // Every dimension goes through to100m, e.g. to100m(45) gives 4500; the T20
                    // call below passes 100, 45, 90 as plain numbers.
                    draw.startJob(to100m(100), to100m(45), to100m(3), 90, 1);
                    draw.draw2DQRCode(page.get("Code").toString(), to100m(68), to100m(6), to100m(28), to100m(28));
                    draw.drawText(text.get(0).toString(), to100m(5), to100m(25), to100m(60), 0, to100m(4), 0);
                    draw.commitJob();
                }
                else {
                    // T20 places the QR code with one size value (24), where the draw path gives a
                    // width and height pair (28 by 28).
                    t20.startjob(100, 45, 90);
                    t20.loadqrcode(page.get("Code").toString(), 69, 12, 24);
                    t20.loadText(text.get(0).toString(), 5, 22, 60, 0, 4.5f, 0);
                    t20.commitjob();
                }

            } else if (pagetype.equals("11031")) {
                // Commits two jobs from one entry: the first like 1103, the second holding only
                // text 1 with horizontal alignment 1 across the full width of 100 and a sixth
                // argument of 36 instead of 4. Text needs at least two entries.
                if (draw != null) {
                    draw.startJob(to100m(100), to100m(45), to100m(3), 90, 1);
                    draw.draw2DQRCode(page.get("Code").toString(), to100m(66), to100m(6), to100m(28), to100m(28));
                    draw.drawText(text.get(0).toString(), to100m(5), to100m(23), to100m(60), 0, to100m(4), 0);
                    draw.commitJob();

                    draw.startJob(to100m(100), to100m(45), to100m(3), 90, 1);
                    draw.setItemHorizontalAlignment(1);
                    draw.drawText(text.get(1).toString(), to100m(0), to100m(9), to100m(100), 0, to100m(36), 0);
                    draw.commitJob();
                }
                else if (t20 != null){
                    // T20 also commits two jobs here, but the collecting step after the branches
                    // adds one bitmap from t20.mDraw for this entry.
                    t20.startjob(100, 45, 90);
                    t20.loadqrcode(page.get("Code").toString(), 69, 12, 24);
                    t20.loadText(text.get(0).toString(),5,20,60,0, 4.5f,0);
                    t20.commitjob();
                    t20.startjob(100, 45, 90);
                    t20.setItemHorizontalAlignment(1);
                    t20.loadText(text.get(1).toString(),0,0,100,0, 36,0);
                    t20.commitjob();
                }

            } else if (pagetype.equals("1101")) {
                // 字串至少有3个
                while (text.size() < 3)
                    text.add("");

                 // The padding above appends empty strings to the page's own Text list, so the
                 // caller's map sees the change; only text 0 and text 1 are printed in this
                 // layout.
                 if (draw != null) {
                     draw.startJob(to100m(99), to100m(32), to100m(3), 90, 1);
                     String code = page.get("Code").toString();
                     // An empty Code skips both QR codes while the texts still print.
                     if (code.length() > 0) {
                         draw.draw2DQRCode(code, to100m(26), to100m(2), to100m(14), to100m(14));
                         // The second QR code sits at 84.5, 18.5, which to100m turns into 8450,
                         // 1850; on the T20 path it sits at 82, 2 instead.
                         draw.draw2DQRCode(code, to100m(84.5f), to100m(18.5f), to100m(14), to100m(14));
                     }

                     draw.drawText(text.get(0).toString(), to100m(2.5f), to100m(16.5f),
                             to100m(58), 0, to100m(2.8f), 0);
                     draw.drawText(text.get(1).toString(), to100m(2.5f), to100m(23),
                             to100m(58), 0, to100m(2.8f), 0);

                     draw.commitJob();
                 }
                 else if (t20 != null) {
                     // Horizontal alignment 0 is set on the T20 path before the texts, while the
                     // draw path sets no alignment for this type.
                     t20.startjob(99, 32, 90);
                     t20.setItemHorizontalAlignment(0);
                     String code = page.get("Code").toString();
                     if (code.length() > 0) {
                         t20.loadqrcode(code, 26, 2, 12);
                         t20.loadqrcode(code, 82, 2, 12);
                     }

                     t20.loadText(text.get(0).toString(), 2, 17, 59, 0, 2.6f, 0);
                     t20.loadText(text.get(1).toString(), 2, 23, 59, 0, 2.5f, 0);

                     t20.commitjob();
                 }
            } else if (pagetype.equals("11014")) {
                // 字串至少有3个
                while (text.size() < 3)
                    text.add("");

                // Puts a line break after the first "<->" and drops any spaces that follow it,
                // e.g. "A<->  B" becomes "A<->\nB"; later markers are left as they are.
                String buy = text.get(1).toString().replaceFirst("<-> *", "<->\n");

                if (draw != null) {
                    draw.startJob(to100m(99), to100m(32), to100m(3), 90, 1);
                    String code = page.get("Code").toString();
                    if (code.length() > 0) {
                        draw.draw2DQRCode(code, to100m(26), to100m(2), to100m(14), to100m(14));
                        draw.draw2DQRCode(code, to100m(84.5f), to100m(18.5f), to100m(14), to100m(14));
                    }
                    // Vertical alignment 1 is set before the Code and buy texts, so both are
                    // aligned inside their 10-high boxes.
                    draw.setItemVerticalAlignment(1);
                    // The Code is printed again as text in a 20 by 10 box at the top left, even
                    // when it is empty.
                    draw.drawText(code, to100m(3), to100m(3), to100m(20), to100m(10), to100m(3), 0);
                    draw.drawText(buy, to100m(40), to100m(3), to100m(22), to100m(10), to100m(3), 0);

                    // Bitmap
                    String value = text.get(0);
                    // bmp_create turns text 0 into a bitmap; when it returns null, only the text
                    // line under it is printed.
                    Bitmap value_bmp = IMJDraw_T10.bmp_create(value, 352, 64, 4);
                    if (value_bmp != null) {

                        int mm_wid = value_bmp.getWidth();
                        int mm_hei = value_bmp.getHeight();
                        // The bitmap fills a 44 by 8 box at 10, 18, ending at y 26 exactly where
                        // the text line repeating the value starts.
                        draw.drawBitmap(value_bmp, to100m(10), to100m(18), to100m(44), to100m(8));
                    }

                    // Alignment changes after the Code and buy texts, so it affects only the value
                    // line that follows.
                    draw.setItemHorizontalAlignment(1);
                    draw.setItemVerticalAlignment(0);

                    draw.drawText(value, to100m(10), to100m(26), to100m(44), to100m(4), to100m(3.2f), 0);

                    draw.commitJob();
                }
                else if (t20 != null) {
                    t20.startjob(99, 32, 90);
                    String code = page.get("Code").toString();
                    if (code.length() > 0) {
                        t20.loadqrcode(code, 26, 2, 12);
                        t20.loadqrcode(code, 83, 2, 12);
                    }
                    t20.setItemHorizontalAlignment(0);
                    t20.setItemVerticalAlignment(1);
                    t20.loadText(code, 3, 8, 20, 0, 3, 0);
                    t20.loadText(buy, 40, 8, 22, 0, 3, 0);
                    // The T20 path trims the value before building the bitmap and the text line;
                    // the draw path uses text 0 untrimmed.
                    String value = text.get(0).toString().trim();
                    Bitmap value_bmp = IMJDraw_T10.bmp_create(value, 352, 64, 4);
                    if (value_bmp != null) {

                        t20.loadimage(value_bmp, 10, 18, 44, 8);
                    }

                    t20.setItemHorizontalAlignment(1);
                    t20.setItemVerticalAlignment(0);
                    t20.loadText(value, 10, 26, 44, 4, 3.2f, 0);

                    t20.commitjob();
                }
            } else if (pagetype.equals("11012")) {
                // 字串至少有3个
                while (text.size() < 3)
                    text.add("");

                // Same layout as 11014 except for one QR code, no empty-Code check, and text 1
                // printed without the line-break rewrite.
                if (draw != null) {
                    draw.startJob(to100m(99), to100m(32), to100m(3), 90, 1);

                    String code = page.get("Code").toString();

                    // Drawn even when Code is empty, unlike types 1101 and 11014.
                    draw.draw2DQRCode(code, to100m(26), to100m(2), to100m(14), to100m(14));
                    draw.setItemVerticalAlignment(1);

                    draw.drawText(code, to100m(3), to100m(3), to100m(20), to100m(10), to100m(3), 0);
                    draw.drawText(text.get(1).toString(), to100m(40), to100m(3), to100m(22), to100m(10), to100m(3), 0);


                    // Text 0 is always present here because of the padding above, though it may be
                    // the empty string added by it.
                    String value = text.get(0);
                    Bitmap value_bmp = IMJDraw_T10.bmp_create(value, 352, 64, 4);
                    if (value_bmp != null) {

                        draw.drawBitmap(value_bmp, to100m(10), to100m(18), to100m(44), to100m(8));
                    }
                    draw.setItemHorizontalAlignment(1);
                    draw.setItemVerticalAlignment(0);

                    draw.drawText(value, to100m(10), to100m(26), to100m(44), to100m(4), to100m(3.2f), 0);


                    draw.commitJob();
                }
                else if (t20 != null) {
                    t20.startjob(99, 32, 90);
                    t20.setItemHorizontalAlignment(0);
                    t20.setItemVerticalAlignment(1);

                    String code = page.get("Code").toString();
                    t20.loadqrcode(code, 26, 2, 12);
                    t20.setItemHorizontalAlignment(0);
                    t20.setItemVerticalAlignment(1);
                    t20.loadText(code, 3, 8, 20, 0, 3, 0);
                    t20.loadText(text.get(1).toString(), 40, 8, 22, 0, 3, 0);


                    String value = text.get(0).toString().trim();
                    Bitmap value_bmp = IMJDraw_T10.bmp_create(value, 352, 64, 4);
                    if (value_bmp != null) {

                        t20.loadimage(value_bmp, 10, 18, 44, 8);
                    }

                    t20.setItemHorizontalAlignment(1);
                    t20.setItemVerticalAlignment(0);
                    t20.loadText(value, 10, 26, 44, 4, 3.2f, 0);

                    t20.commitjob();
                }
            } else if (pagetype.equals("11013")) {

                // No padding for this type, so Text needs at least two entries.
                if (draw != null) {
                    draw.startJob(to100m(99), to100m(32), to100m(3), 90, 1);

                    draw.drawText(text.get(0).toString(), to100m(2.5f), to100m(6), to100m(60), 0, to100m(2.8f), 0);

                    // Inserts a line break before every "<->", e.g. "A<->B<->C" becomes
                    // "A\r\n<->B\r\n<->C".
                    draw.drawText(text.get(1).toString().replace("<->", "\r\n<->"), to100m(2.5f), to100m(21), to100m(60), 0, to100m(2.8f), 0);

                    draw.commitJob();
                }
                else if (t20 != null) {
                    t20.startjob(99, 32, 90);
                    t20.setItemHorizontalAlignment(0);
                    // T20 uses x 3 and width 57 where the draw path uses 2.5 and 60.
                    t20.loadText(text.get(0).toString(), 3, 6, 57, 0, 2.8f, 0);
                    t20.loadText(text.get(1).toString().replace("<->", "\r\n<->"), 3, 18, 57, 0, 2.8f, 0);
                    t20.commitjob();
                }
            } else if (pagetype.equals("11222")) {

                // The two paths differ here: the draw path prints only a QR code on a 106 by 25
                // job, while the T20 path prints a rectangle and text 0 on a 60 by 38 job and no
                // QR code.
                if (draw != null) {
                    draw.startJob(to100m(106), to100m(25), to100m(3), 90, 1);
                    // 二维码
                    draw.draw2DQRCode(page.get("Code").toString(), to100m(26), to100m(2), to100m(14), to100m(14));
                    draw.commitJob();
                }
                else if (t20 != null) {
                    t20.startjob(60, 38, 90);
                    // The rectangle spans 2..58 by 3..35 inside the 60 by 38 job.
                    t20.loadrectangle(2, 3, 56, 32, 0, 0, 1);
                    t20.setItemHorizontalAlignment(0);
                    t20.loadText(text.get(0).toString(), 3, 17, 58, 0,2.6f, 0);
                    t20.commitjob();
                }
            } else if (pagetype.equals("2001")) {

                if (draw != null) {
                    // Text 0 and text 1 sit in a 68-wide column left of the QR code at x 71, so
                    // Text needs two entries.
                    draw.startJob(to100m(100), to100m(45), to100m(3), 90, 1);

                    draw.draw2DQRCode(page.get("Code").toString(), to100m(71), to100m(16), to100m(26), to100m(26));

                    draw.drawText(text.get(0).toString(), to100m(2.5f), to100m(5), to100m(68), 0, to100m(4), 0);
                    draw.drawText(text.get(1).toString(), to100m(2.5f), to100m(20), to100m(68), 0, to100m(4), 0);

                    draw.commitJob();
                }
                else if (t20 != null) {
                    // T20 uses its own positions (QR at 70, 14, text widths 66 and 60), not scaled
                    // copies of the draw values.
                    t20.startjob(100, 45, 90);
                    t20.setItemHorizontalAlignment(0);
                    t20.loadqrcode(page.get("Code").toString(), 70, 14, 24);
                    t20.loadText(text.get(0).toString(), 2, 15, 66, 0, 4.5f, 0);
                    t20.loadText(text.get(1).toString(), 2, 30, 60, 0, 4.5f, 0);
                    t20.commitjob();
                }
            }

            // 多页二维码标签：首页 + type 个中间页 + 尾页，每页 4 个编号二维码
            else if (pagetype.equals("1132") || pagetype.equals("1116") ||
                    pagetype.equals("1108") || pagetype.equals("1104")) {

                // Gives the count of middle pages: 1132 → 32/4-1 = 7, 1116 → 3, 1108 → 1, 1104 →
                // 0.
                int type = (Integer.parseInt(pagetype) - 1100)/4 - 1;

                String codestr = page.get("Code").toString();
                // split drops trailing empty strings, so "a;b;;" gives two elements; empty strings
                // between separators stay and are skipped later by the equals("") checks.
                String[] codes = codestr.split(";");

                // 补全数量
                int needCount = 6 + 4 * type;
                // A short list is padded with nulls, which every QR step below skips; a longer
                // list is kept whole.
                if (codes.length < needCount) {
                    String[] ncodes = new String[needCount];
                    System.arraycopy(codes, 0, ncodes, 0, codes.length);
                    codes = ncodes;
                }

                if (draw != null) {
                    // The first page draws a ruled frame whose horizontal lines sit at y 4, 14 and
                    // 23, with text and one QR code at each end.
                    draw.startJob(to100m(106), to100m(26), to100m(3), 90, 1);
                    // Every line width is to100m(0.5f), which is 50.
                    draw.drawLine(to100m(3), to100m(4), to100m(103), to100m(4), to100m(0.5f));
                    draw.drawLine(to100m(24), to100m(14), to100m(82), to100m(14), to100m(0.5f));
                    draw.drawLine(to100m(3), to100m(23), to100m(103), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(3), to100m(4), to100m(3), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(7), to100m(23), to100m(7), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(24), to100m(4), to100m(24), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(28), to100m(23), to100m(28), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(32), to100m(14), to100m(32), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(53), to100m(23), to100m(53), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(57), to100m(23), to100m(57), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(78), to100m(23), to100m(78), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(82), to100m(4), to100m(82), to100m(26), to100m(0.5f));
                    draw.drawLine(to100m(103), to100m(4), to100m(103), to100m(26), to100m(0.5f));


                    draw.setItemHorizontalAlignment(1);
                    draw.setItemVerticalAlignment(1);

                    // Text 0 is centred in a 50 by 9 box starting at x 27, between the two end QR
                    // codes.
                    draw.drawText(text.get(0).toString(), to100m(24+3), to100m(4), to100m(50), to100m(9), to100m(3.3f), 0);

                    // 420 is passed already scaled and equals to100m(4.2f), the value the T20 path
                    // uses for the same text.
                    draw.drawText(text.get(1).toString(), to100m(24+16), to100m(14), to100m(36), to100m(9), 420, 0);

                    // Text 2 sits in the narrow 4 by 8 cell at x 25, just right of the divider at
                    // x 24.
                    draw.drawText(text.get(2).toString(), to100m(21+4), to100m(14), to100m(4), to100m(8), to100m(4.5f), 0);


                    // The first code goes in the left box, between the frame lines at x 3 and x
                    // 24.
                    if (codes[0] != null && !codes[0].equals(""))
                        draw.draw2DQRCode(codes[0], to100m(4.5f), to100m(6), to100m(16), to100m(16));

                    // The end code is the last array element, which is index needCount-1 only when
                    // the list was padded or had exactly needCount items; with more items the
                    // extras between go unused.
                    if (codes[codes.length - 1] != null && !codes[codes.length - 1].equals(""))
                        draw.draw2DQRCode(codes[codes.length - 1], to100m(84.5f), to100m(6), to100m(16), to100m(16));


                    draw.commitJob();

                    // pos counts printed cells across middle pages and the last page, so numbering
                    // and code indexes continue from page to page.
                    int pos = 0;
                    // Runs type times, so types 1104 go straight from the first page to the last
                    // page.
                    for (int j = type; j > 0; j--) {
                        draw.startJob(to100m(106), to100m(26), to100m(3), 90, 1);
                        // On middle pages the vertical dividers span y 0 to 26, the full page
                        // height.
                        draw.drawLine(to100m(3), to100m(23), to100m(103), to100m(23), to100m(0.5f));
                        draw.drawLine(to100m(3), to100m(0), to100m(3), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(7), to100m(0), to100m(7), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(28), to100m(0), to100m(28), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(32), to100m(0), to100m(32), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(53), to100m(0), to100m(53), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(57), to100m(0), to100m(57), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(78), to100m(0), to100m(78), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(82), to100m(0), to100m(82), to100m(26), to100m(0.5f));
                        draw.drawLine(to100m(103), to100m(0), to100m(103), to100m(26), to100m(0.5f));


                        draw.setItemHorizontalAlignment(0);

                        // Pre-increment both prints the number and advances pos, so the cell
                        // labelled k shows codes[k]: on the first middle page pos reaches 4 and
                        // codes[1..4] are used.
                        draw.drawText(String.valueOf(++pos), to100m(4), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);
                        draw.drawText(String.valueOf(++pos), to100m(29), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);
                        draw.drawText(String.valueOf(++pos), to100m(54), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);
                        draw.drawText(String.valueOf(++pos), to100m(79), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);

                        // pos-3 through pos always fall within 1 and needCount-2 after padding,
                        // e.g. for 1108 the last page reaches pos 8, below index 9 for the end
                        // code.
                        if (codes[pos - 3] != null && !codes[pos - 3].equals(""))
                            draw.draw2DQRCode(codes[pos - 3], to100m(11.5f), to100m(6), to100m(13), to100m(13));

                        if (codes[pos - 2] != null && !codes[pos - 2].equals(""))
                            draw.draw2DQRCode(codes[pos - 2], to100m(36.5f), to100m(6), to100m(13), to100m(13));

                        if (codes[pos - 1] != null && !codes[pos - 1].equals(""))
                            draw.draw2DQRCode(codes[pos - 1], to100m(61.5f), to100m(6), to100m(13), to100m(13));

                        if (codes[pos] != null && !codes[pos].equals(""))
                            draw.draw2DQRCode(codes[pos], to100m(86.5f), to100m(6), to100m(13), to100m(13));

                        draw.commitJob();
                    }

                    // The last page repeats the middle-page grid, but its dividers stop at y 23
                    // where the bottom line closes them.
                    draw.startJob(to100m(106), to100m(26), to100m(3), 90, 1);
                    draw.drawLine(to100m(3), to100m(23), to100m(103), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(3), to100m(0), to100m(3), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(7), to100m(0), to100m(7), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(28), to100m(0), to100m(28), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(32), to100m(0), to100m(32), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(53), to100m(0), to100m(53), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(57), to100m(0), to100m(57), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(78), to100m(0), to100m(78), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(82), to100m(0), to100m(82), to100m(23), to100m(0.5f));
                    draw.drawLine(to100m(103), to100m(0), to100m(103), to100m(23), to100m(0.5f));

                    draw.setItemHorizontalAlignment(0);

                    // Continues numbering from pos, e.g. for 1108 the last page shows 5 to 8 and
                    // uses codes[5..8].
                    draw.drawText(String.valueOf(++pos), to100m(4), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);
                    draw.drawText(String.valueOf(++pos), to100m(29), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);
                    draw.drawText(String.valueOf(++pos), to100m(54), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);
                    draw.drawText(String.valueOf(++pos), to100m(79), to100m(10), to100m(4), to100m(0), to100m(4.5f), 0);

                    // Last-page QR codes sit half a unit further right (12, 37, 62, 87) than on
                    // middle pages (11.5, 36.5, 61.5, 86.5).
                    if (codes[pos - 3] != null && !codes[pos - 3].equals(""))
                        draw.draw2DQRCode(codes[pos - 3], to100m(12), to100m(6), to100m(13), to100m(13));

                    if (codes[pos - 2] != null && !codes[pos - 2].equals(""))
                        draw.draw2DQRCode(codes[pos - 2], to100m(37), to100m(6), to100m(13), to100m(13));

                    if (codes[pos - 1] != null && !codes[pos - 1].equals(""))
                        draw.draw2DQRCode(codes[pos - 1], to100m(62), to100m(6), to100m(13), to100m(13));

                    if (codes[pos] != null && !codes[pos].equals(""))
                        draw.draw2DQRCode(codes[pos], to100m(87), to100m(6), to100m(13), to100m(13));

                    draw.commitJob();
                }
                else if (t20 != null) {
                    // The T20 first page copies the draw grid point for point, with plain numbers
                    // and one setLinesize call per job in place of a width on every line.
                    t20.startjob(106, 26, 90);
                    // Set again after each startjob below, before any loadline of that job.
                    t20.setLinesize(0.5f);
                    t20.loadline(3, 4, 103, 4, 0);
                    t20.loadline(24, 14, 82, 14, 0);
                    t20.loadline(3, 23, 103, 23, 0);
                    t20.loadline(3, 4, 3, 26, 0);
                    t20.loadline(7, 23, 7, 26, 0);
                    t20.loadline(24, 4, 24, 23, 0);
                    t20.loadline(28, 23, 28, 26, 0);
                    t20.loadline(32, 14, 32, 26, 0);
                    t20.loadline(53, 23, 53, 26, 0);
                    t20.loadline(57, 23, 57, 26, 0);
                    t20.loadline(78, 23, 78, 26, 0);
                    t20.loadline(82, 4, 82, 26, 0);
                    t20.loadline(103, 4, 103, 26, 0);




                    t20.setItemHorizontalAlignment(1);
                    t20.loadText(text.get(0).toString(), 24+3, 4, 50, 9, 3.3f, 0);
                    // 4+11 puts text 1 at y 15, one unit lower than the draw path's y 14.
                    t20.loadText(text.get(1).toString(), 24+16, 4+11, 36, 9, 4.2f, 0);
                    t20.loadText(text.get(2).toString(), 21+4, 14, 4, 8, 4.5f, 0);



                    // End QR codes sit at x 5 and 85 with size 15, where the draw path uses 4.5
                    // and 84.5 with 16.
                    if (codes[0] != null && !codes[0].equals(""))
                        t20.loadqrcode(codes[0], 2+3, 6, 15);

                    if (codes[codes.length - 1] != null && !codes[codes.length - 1].equals(""))
                        t20.loadqrcode(codes[codes.length - 1], 82+3, 6, 15);


                    t20.commitjob();

                    // Counts cells exactly as in the draw path, so both paths pair cell k with
                    // codes[k].
                    int pos = 0;
                    for (int j = type; j > 0; j--) {
                        t20.startjob(106, 26, 90);
                        t20.setLinesize(0.5f);
                        t20.loadline(3, 23, 103, 23, 0);
                        t20.loadline(3, 0, 3, 26, 0);
                        t20.loadline(7, 0, 7, 26, 0);
                        t20.loadline(28, 0, 28, 26, 0);
                        t20.loadline(32, 0, 32, 26, 0);
                        t20.loadline(53, 0, 53, 26, 0);
                        t20.loadline(57, 0, 57, 26, 0);
                        t20.loadline(78, 0, 78, 26, 0);
                        t20.loadline(82, 0, 82, 26, 0);
                        t20.loadline(103, 0, 103, 26, 0);


                        t20.setItemHorizontalAlignment(0);
                        t20.loadText(String.valueOf(++pos), 4, 10, 4, 0, 4.5f, 0);
                        t20.loadText(String.valueOf(++pos), 29, 10, 4, 0, 4.5f, 0);
                        t20.loadText(String.valueOf(++pos), 54, 10, 4, 0, 4.5f, 0);
                        t20.loadText(String.valueOf(++pos), 79, 10, 4, 0, 4.5f, 0);


                        // 9 + 3 gives 12; the T20 path uses the same x positions on middle and
                        // last pages.
                        if (codes[pos - 3] != null && !codes[pos - 3].equals(""))
                            t20.loadqrcode(codes[pos - 3], 9 + 3, 6, 12);

                        if (codes[pos - 2] != null && !codes[pos - 2].equals(""))
                            t20.loadqrcode(codes[pos - 2], 34 + 3, 6, 12);

                        if (codes[pos - 1] != null && !codes[pos - 1].equals(""))
                            t20.loadqrcode(codes[pos - 1], 59 + 3, 6, 12);

                        if (codes[pos] != null && !codes[pos].equals(""))
                            t20.loadqrcode(codes[pos], 84 + 3, 6, 12);


                        t20.commitjob();
                    }

                    // The closing T20 page draws the same grid as the draw path's last page, with
                    // dividers ending at y 23.
                    t20.startjob(106, 26, 90);
                    t20.setLinesize(0.5f);
                    t20.loadline(3, 23, 103, 23, 0);
                    t20.loadline(3, 0, 3, 23, 0);
                    t20.loadline(7, 0, 7, 23, 0);
                    t20.loadline(28, 0, 28, 23, 0);
                    t20.loadline(32, 0, 32, 23, 0);
                    t20.loadline(53, 0, 53, 23, 0);
                    t20.loadline(57, 0, 57, 23, 0);
                    t20.loadline(78, 0, 78, 23, 0);
                    t20.loadline(82, 0, 82, 23, 0);
                    t20.loadline(103, 0, 103, 23, 0);


                    t20.setItemHorizontalAlignment(0);
                    t20.loadText(String.valueOf(++pos), 4, 10, 4, 0, 4.5f, 0);
                    t20.loadText(String.valueOf(++pos), 29, 10, 4, 0, 4.5f, 0);
                    t20.loadText(String.valueOf(++pos), 54, 10, 4, 0, 4.5f, 0);
                    t20.loadText(String.valueOf(++pos), 79, 10, 4, 0, 4.5f, 0);


                    if (codes[pos - 3] != null && !codes[pos - 3].equals(""))
                        t20.loadqrcode(codes[pos - 3], 9 + 3, 6, 12);

                    if (codes[pos - 2] != null && !codes[pos - 2].equals(""))
                        t20.loadqrcode(codes[pos - 2], 34 + 3, 6, 12);

                    if (codes[pos - 1] != null && !codes[pos - 1].equals(""))
                        t20.loadqrcode(codes[pos - 1], 59 + 3, 6, 12);

                    if (codes[pos] != null && !codes[pos].equals(""))
                        t20.loadqrcode(codes[pos], 84 + 3, 6, 12);


                    // After this commit, the collecting step below adds a single bitmap from
                    // t20.mDraw for the whole entry.
                    t20.commitjob();
                }
            }
            else {
                // 不支持的类型
                return 8;
            }



            // 保存图像数据
            if (listPage != null) {
                // Mode picks the source just as it picked the drawing object: mode 0 adds every
                // page getJobPages returns for this entry, any other mode adds one bitmap from
                // t20.mDraw.
                if (mode == 0)
                    listPage.addAll(draw.getJobPages());
                else
                    listPage.add(t20.mDraw.getprintbitmap());
            }
        }

        // Reached only when no entry was null and every PrintType was either missing or one of the
        // handled codes.
        return 0;
    }

    /**
     * Multiplies by 100 and truncates toward zero, e.g. 84.5f gives 8450 and 0.5f gives 50; any
     * part below a hundredth of a unit is lost.
     */
    private static int to100m(float ff) {
        return ((int)(ff * 100));
    }



}
