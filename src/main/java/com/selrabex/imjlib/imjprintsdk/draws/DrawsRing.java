/*
 * Lays text out along concentric ovals inscribed in the label box and renders it into an ARGB
 * bitmap. buildBitmap normalizes the string, splits it into per-character or per-word items held
 * in m_textarr, and passes a working canvas size to doDrawText. For each ring, getOneLineData
 * greedily packs items into the oval's circumference, measured with PathMeasure, and each later
 * ring is inset by the height already used. When chkAdjust is positive, justifySize first steps
 * the text size down, using calcTextSize to replay the same ring layout without drawing. The text
 * is drawn on a scratch bitmap, which is then copied, vertically aligned, into a bitmap of the
 * final size.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextPaint;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.font.Font16;

import java.util.ArrayList;
import java.util.List;

public class DrawsRing extends DrawsFont {

    public int textMode = 0;            //1--单字模式2--换行+无标点 0--换行+正常标点
    public int maxContentSize = 0;      //最大数据长度

    public int maxLineNum = 0;          //用户指定最大打印行数
    public int lineSpaceMode = 0;       // 行间距模式 --0无 1小 2中 3大 4用户定义 默认无
    public float lineSpace = 0;         // 自定义行间距
    public float sectionSpace = 0;      // 标签块间距,自定义段间距

    public boolean autoWidth;
    public boolean autoHeight;

    /**
     * 0 puts the rings at the top, 1 centers them, and any other value aligns them to the bottom;
     * see the switch in doDrawText.
     */
    public int vertAlignMode = 0;       // 垂直对齐方式
    public boolean vertical;            //是否竖排排布
    /**
     * Any positive value makes doDrawText pick the text size with justifySize; otherwise the size
     * converted from fontSize is used as is.
     */
    public int chkAdjust;//自动适应

    public int startangle = 0;      //环形文本起始角度
    public int endangle = 360;      //环形文本结束角度

    private TextPaint m_paint;              //用于测量文本
    /**
     * Written by calcTextSize with the simulated ring height, then overwritten in doDrawText with
     * the height of the final bitmap.
     */
    private float m_realheight;             //二次计算后的实际打印高度
    private float m_realwidth;                //二次计算后的实际打印宽度
    private List<WordInfo> m_textarr;     //含标点的单词和汉字数组
    private final static int MINPERMITFONTSIZE = 8;//最小允许字号
    /**
     * Side of the scratch canvas, in pixels, used for any dimension that is automatic or not set.
     */
    private final static int MAXPERMITSIZE = 1600;//最大允许宽高
    private final static int MAXPERMITLINENUM = 1000;//最大允许行数

    public DrawsRing(float width, float height, int bkgcolor, float fontscale, String textdata) {
        super(width, height, bkgcolor, fontscale);
        m_data = textdata;
    }


    @Override
    public Bitmap buildBitmap() {
        // Text that IMJString.isEmpty reports as empty becomes an empty string, and maxContentSize
        // truncates by char count, e.g. a limit of 10 keeps the first 10 chars.
        if (IMJString.isEmpty(m_data)) {
            m_data = "";
        } else if (maxContentSize > 0 && m_data.length() > maxContentSize) {
            m_data = m_data.substring(0, maxContentSize);
        }
        m_data = m_data.replaceAll("\r", "");
        // Trailing newlines are removed so the last ring does not end with a hard break; in mode 0
        // every remaining newline is dropped as well, so the text runs on continuously.
        while (m_data.endsWith("\n"))
            m_data = m_data.substring(0, m_data.length() - 1);
        if (textMode == 0) {
            m_data = m_data.replaceAll("\n", "");
        }
        // Modes 0 and 1, and vertical layout, place each char as its own item; other modes keep
        // runs of letters together as words so they are not split across rings.
        if (textMode == 0 || textMode == 1 || vertical) {
            m_textarr = Split2ZiArray(m_data, textMode);
        } else {
            m_textarr = Split2WordArray(m_data);
        }
        // Text size in pixels derived from the millimetre font size; it is the starting point for
        // justifySize.
        int printerdpi = UnitConvert.mm2PrintPX(fontSize);
        int originwidth;
        if (autoWidth) {
            originwidth = MAXPERMITSIZE;
        } else {
            originwidth = (int) width;
        }
        // An automatic or non-positive height falls back to the 1600 px scratch side; the real
        // height is cut down after drawing.
        int originheight;
        //高度限制
        if (autoHeight || height <= 0) {
            originheight = MAXPERMITSIZE;
        } else {
            originheight = (int) height;
        }
        // The scratch size and the configured size are passed separately: rings are fitted to the
        // configured width and height, while the scratch bitmap must be big enough to hold them.
        originBmp = doDrawText(originwidth, originheight, (int) width, (int) height, printerdpi);
        return originBmp;
    }

    /**
     * Returns null when either scratch side is not positive, e.g. autoWidth off with a width of
     * zero.
     */
    private Bitmap doDrawText(int pwidth, int pheight, int origin_width, int origin_height, int printerdpi) {
        if (pwidth > 0 && pheight > 0) {
            Bitmap originBmp = Bitmap.createBitmap(pwidth, pheight, Bitmap.Config.ARGB_8888);    //二值目标图片
            Canvas originCanvas = new Canvas(originBmp);
            m_paint = new TextPaint();
            m_paint.setColor(Color.BLACK);
            m_paint.setAntiAlias(false);
            setFont(m_paint);
            // cellSpace in mm is converted to the pixel gap added after each item.
            float charSpacePitch = UnitConvert.mm2PrintPX(cellSpace);      //字符间距
            int fsize = printerdpi;
            if (chkAdjust > 0) {
                fsize = justifySize(pwidth, pheight, printerdpi, charSpacePitch);  //找到合适字号
            } else {
                calcTextSize(pwidth, printerdpi, charSpacePitch);
            }
            // Both branches above change the paint's text size as a side effect, so it is set
            // again here to the chosen size.
            m_paint.setTextSize(fsize);
            if (fontHollow) {//空心
                m_paint.setStyle(Paint.Style.STROKE);
            }

            // Ring height and the reference advance are taken after the final size is set; both
            // drive packing and ring spacing.
            float charHeight = getTextHeight(m_paint);
            float charWidth = getTextWidth(m_paint);    //取标准宽度

            int rowspacing = calcRowSpace(charHeight, lineSpaceMode, lineSpace);     //行距、行间距
            float ypos = m_paint.getFontMetrics().top;
            float baseAscent = -m_paint.getFontMetrics().ascent;

            float yy = 0;

            // Multi-ring modes: each pass draws one ring, starting with the oval touching the box
            // edges and moving inward by yy, the height used so far.
            if (textMode == 1 || textMode == 2) { // 换行+无标点 ||单字不空
                for (int i = 0, lcnt = 0; i < m_textarr.size(); ) {
                    Path circle = new Path();
                    float topX = yy;
                    float topY = yy;
                    float bottomX = origin_width - yy;
                    float bottomY = origin_height - yy;
                    // Each oval is inset by yy on all sides, so with a 400 by 300 box and yy of 40
                    // the oval spans 40 to 360 horizontally and 40 to 260 vertically.
                    circle.addOval(new RectF(topX, topY, bottomX, bottomY), Path.Direction.CW);
                    /**一行数据在字典里的信息*/
                    PathMeasure pm = new PathMeasure(circle, false);
                    // Circumference in pixels; it serves as the line width passed to
                    // getOneLineData.
                    float len = pm.getLength();
                    LineInfo li = new DrawsRing.LineInfo();
                    li = getOneLineData(i, len, charWidth, charHeight, charSpacePitch, horzAlignMode);
                    int linenum = li.charnum;

                    // startangle in degrees, shifted by 90, becomes a distance along the path
                    // proportional to the circumference, plus the alignment offset; e.g.
                    // startangle 0 with len 1000 gives 250 plus startpos.
                    float startAngle = (((startangle + 90) % 360) * len) / 360 + li.startpos;
                    int endAngle = (endangle + 90) % 360;
                    for (int j = 0; j < linenum; j++) {
                        // Offsets past the end of the path wrap back by one circumference so
                        // glyphs continue from its start; only one circumference is subtracted per
                        // item.
                        if (startAngle > len) {
                            startAngle -= len;
                        }
                        WordInfo wi = m_textarr.get(i + j);
                        m_paint.setUnderlineText(true);
                        Clog.v("**** " + wi.wstr + "-->" + startAngle + "/" + len + "," + m_paint.measureText(wi.wstr) + "," + li.gapChar);
                        // vOffset charHeight shifts each glyph off the path by one text height;
                        // the advance is the measured width plus the line's gap, which includes
                        // any justify padding.
                        originCanvas.drawTextOnPath(wi.wstr, circle, startAngle, charHeight, m_paint);
                        startAngle += m_paint.measureText(wi.wstr) + li.gapChar;
                    }
                    // getOneLineData always returns at least one item while items remain, so i
                    // moves forward and the loop ends.
                    i += linenum; //一行完成

                    // Row spacing and section spacing are added only between rings, not after the
                    // last one; a hard-return ring also adds sectionSpace converted from mm.
                    yy += charHeight;                //换行
                    if (i < m_textarr.size()) {
                        yy += rowspacing;         //行间距
                        if (li.hardline) {//硬回车增加段间距
                            yy += UnitConvert.mm2PrintPX(sectionSpace);
                        }
                    }
                    lcnt++;
                    // lcnt counts drawn rings; once maxLineNum rings are used, the remaining items
                    // are not drawn.
                    if (maxLineNum > 0 && lcnt >= maxLineNum) {
                        break;
                    }
                }
            } else {
                // Other modes draw one ring on the full box; only the items that fit its
                // circumference, as counted by getOneLineData, are drawn, and the rest are not.
                Path circle = new Path();
                float topX = 0;
                float topY = 0;
                float bottomX = origin_width;
                float bottomY = origin_height;
                circle.addOval(new RectF(topX, topY, bottomX, bottomY), Path.Direction.CW);
                PathMeasure pm = new PathMeasure(circle, false);
                float len = pm.getLength();
                LineInfo li = new DrawsRing.LineInfo();
                li = getOneLineData(0, len, charWidth, charHeight, charSpacePitch, horzAlignMode);
                boolean scalefont = (li.fontScale != 1);
                // The save and restore pair confines the horizontal scale to this ring's drawing.
                if (scalefont) {
                    originCanvas.save();
                    originCanvas.scale(li.fontScale, 1);
                }
                float startAngle = (((startangle + 90) % 360) * len) / 360 + li.startpos;
                int endAngle = (endangle + 90) % 360;
                for (int i = 0; i < li.charnum; i++) {
                    if (startAngle > len) {
                        startAngle -= len;
                    }
                    WordInfo wi = m_textarr.get(i);
                    originCanvas.drawTextOnPath(wi.wstr, circle, startAngle, charHeight, m_paint);
                    startAngle += m_paint.measureText(wi.wstr) + li.gapChar;
                }

                if (scalefont) {
                    originCanvas.restore();
                }

                yy += charHeight;                //换行
            }
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // One pixel of slack is added to the used height, capped at the scratch height.
            if (yy < pheight)
                yy += 1;
            else
                yy = pheight;
            // When the used height reaches or exceeds the configured height, the target height
            // becomes the used height, limited to the scratch height.
            if (origin_height <= yy) {//打印组高度未定
                if (pheight > yy) {//去除末尾的空白
                    origin_height = (int) yy;
                } else {
                    origin_height = pheight;
                }
            }
            float top = 0;
            // Example: with origin_height 200 and yy 51, center gives a top of 74.5 and bottom
            // gives 149.
            switch (vertAlignMode) {
                case 0:// top
                    top = 0;
                    break;
                case 1:// center
                    top = (origin_height - yy) / 2;
                    break;
                case 2:// bottom
                default:
                    top = origin_height - yy;
                    break;
            }

            // The final height covers the aligned content plus one pixel; with autoHeight it
            // replaces the target height.
            m_realheight = (int) Math.max(yy + top + 1, origin_height);  //实际打印的总高度
            if (autoHeight) {
                origin_height = (int) Math.ceil(m_realheight);
            }
            // With autoWidth the target width is the configured width, not the 1600 px scratch
            // width.
            if (autoWidth) {
                pwidth = origin_width;
            }
            // Both sides are kept at 1 or more because Bitmap.createBitmap rejects zero or
            // negative sizes.
            if (pwidth <= 1) {
                pwidth = 1;
            }
            if (origin_height <= 1) {
                origin_height = 1;
            }

            Bitmap targetbmp = Bitmap.createBitmap(pwidth, origin_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetbmp);
            // The scratch bitmap is copied shifted down by top; anything outside the target bitmap
            // is cropped.
            canvas.drawBitmap(originBmp, 0, top, paint);
            return targetbmp;
        }
        return null;
    }

    /**
     * Draws one char at xpos, ypos and returns its advance. When vertical is set and canVertival
     * accepts the char, the glyph is rendered into its own bitmap, rotated by 270 degrees and
     * centered across a column of charWidth, and the advance is charWidth. At sizes of 16 px or
     * less the Font16 bitmap font is used, with an advance of 8 for chars below 0x80 and 16 for
     * others.
     */
    private float drawCharacter(Canvas canvas, char c, float xpos, float ypos, float baseAscent, float charWidth) {
        String wstr = String.valueOf(c);
        if (vertical && canVertival(c)) {//竖排逆时针旋转270度
            Bitmap chbmp;
            if (charWidth <= 16) {
                chbmp = new Font16().drawStringLine(wstr);
            } else {
                int width =  (int) m_paint.measureText(wstr);
                if(m_paint.getTextSkewX() != 0) {
                    // Slanted text is widened by a quarter of charWidth so the skew stays inside
                    // the bitmap; both sides are kept at 10 px or more.
                    width += charWidth / 4;
                }
                chbmp = Bitmap.createBitmap(width < 10 ? 10 : width, (int) charWidth < 10 ? 10 : (int) charWidth, Bitmap.Config.ARGB_8888);
                new Canvas(chbmp).drawText(wstr, 0, baseAscent, m_paint);
            }
            Bitmap mbmp = IMJBitmap.bmpRotate(chbmp, 270);
            canvas.drawBitmap(mbmp, xpos, ypos + (charWidth - mbmp.getHeight()) / 2, m_paint);
            return charWidth;
        }
        // ypos is the top of the row; adding the ascent gives the baseline that drawText needs.
        ypos += baseAscent;
        if (charWidth <= 16) {
            Font16 font16 = new Font16();
            canvas.drawBitmap(font16.drawStringLine(wstr), xpos, ypos, m_paint);
            return (c < 0x80) ? 8 : 16;
        }
        canvas.drawText(wstr, xpos, ypos, m_paint);
        return m_paint.measureText(wstr);
    }

    /**
     * 计算合适的字号，从大到小循环，参考打印区域、行数限制以及行加谁进行调整
     *
     * @param pwidth   图片宽度
     * @param pheight  图片高度
     * @param fontSize 字体大小
     * @param gapChar  字符间距
     */
    private int justifySize(float pwidth, float pheight, int fontSize, float gapChar) {

        // The line limit is maxLineNum when set, else 1000. Sizes are tried in steps of 3 until
        // one gives few enough rings and a simulated height below pheight; starting at 20, the
        // tries are 20, 17, 14 and 11, then the floor of 8.
        int maxLen = maxLineNum > 0 ? maxLineNum : MAXPERMITLINENUM;
        int tsize = fontSize;
        while (tsize > MINPERMITFONTSIZE) {//从大到小循环，寻找可用字号
            int linenum = calcTextSize(pwidth, tsize, gapChar);
            if (linenum > maxLen) {//行数限制
                tsize -= 3;
            } else if (m_realheight < pheight) {//行数合适
                break;
            } else {
                tsize -= 3;
            }
        }
        // Reaching the floor reruns calcTextSize at 8 so m_realheight matches the returned size; a
        // starting size of 8 or less returns 8 directly.
        if (tsize <= MINPERMITFONTSIZE) {
            tsize = MINPERMITFONTSIZE;
            calcTextSize(pwidth, tsize, gapChar);
        }
        return tsize;
    }

    /**
     * 计算当前字体大小的实际行数和实际宽高
     *
     * @param pwidth   图片宽度
     * @param fontSize 字体大小
     * @param gapChar  字符间距
     * @Return 行数
     */
    private int calcTextSize(float pwidth, float fontSize, float gapChar) {
        // Replays the ring loop of doDrawText without drawing: rings come from the width and
        // height fields, each inset by the height used so far, and pwidth is not read. It sets
        // m_paint's text size as a side effect, stores the widest ring's content width in
        // m_realwidth and, unlike drawing, ignores maxLineNum.
        m_realheight = 0;
        m_realwidth = 0;
        m_paint.setTextSize(fontSize);
        float charHeight = getTextHeight(m_paint);  //普通字符集高度，包含ACSII
        float charWidth = getTextWidth(m_paint);    //取标准宽度
        int rowspacing = calcRowSpace(charHeight, lineSpaceMode, lineSpace);     //行距、行间距
        int i = 0, lcnt = 0;
        while (i < m_textarr.size()) {
            float topX = m_realheight;
            float topY = m_realheight;
            float bottomX = width - m_realheight;
            float bottomY = height - m_realheight;
            Path circle = new Path();
            circle.addOval(new RectF(topX, topY, bottomX, bottomY), Path.Direction.CW);
            PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(circle, false);
            float len = pathMeasure.getLength();
            LineInfo li = new DrawsRing.LineInfo();
            li = getOneLineData(i, len, charWidth, charHeight, gapChar, horzAlignMode);
            i += li.charnum;
            m_realheight += charHeight; //一行完成
            if (i < m_textarr.size()) {
                m_realheight += rowspacing;
                if (li.hardline) {//硬回车多加一个段间距
                    m_realheight += UnitConvert.mm2PrintPX(sectionSpace);
                }
            }
            if (li.linewidth > m_realwidth) {
                m_realwidth = li.linewidth;
            }
            lcnt++;
        }
        m_realheight += 8; //额外添加行底8个像素点，以免贴纸时太贴近内容
        return lcnt;
    }

    /**
     * 获取一行应该打印的字符个数和开始位置 以及下述译意
     */
    class LineInfo {
        /**
         * Filled by getOneLineData or getSingleLineData; charnum counts items, including a closing
         * newline item.
         */
        int charnum;           //一行打印字数
        float startpos;             //起始位置
        float fontScale;            //压缩比率
        float gapChar;             //字符间距
        boolean hardline = false;   //硬回车行
        float linewidth;            //一行打印宽度
    }


    /**
     * Greedily packs items from ind into a line of the given width, here the ring circumference
     * rather than the field. The first item is always taken, even when it is wider than the line,
     * so each call advances. A newline item counts toward charnum, ends the line and marks it as
     * hardline.
     */
    private LineInfo getOneLineData(int ind, float width, float charWidth, float charHeight, float wordGap, int aligment) {
        LineInfo linfo = new LineInfo();
        float fontScale = 1;
        // Italic horizontal text reserves 3/8 of charWidth for the slant, e.g. 9 px when charWidth
        // is 24.
        float bovelWidth = (vertical || fontItalic == 0) ? 0 : charWidth * 3 / 8; //斜体需要加宽右边距
        int charnum = 0, i = ind;
        float cwidth = 0;
        for (; i < m_textarr.size(); i++) {
            if (m_textarr.get(i).type == WordType.NEWLINE) {
                charnum++;
                linfo.hardline = true;
                break;//硬回车
            }
            float tmpwidth = m_paint.measureText(m_textarr.get(i).wstr);            //实际情况计算
            // In vertical layout, rotated chars take up the text height along the path instead of
            // their width.
            if (vertical && canVertival(m_textarr.get(i).wstr.charAt(0))) {
                tmpwidth = getTextHeight(m_paint);
            }
            if (charnum <= 0 || (cwidth + tmpwidth + bovelWidth <= width)) {//空行必须加入,不然死循环
                // The gap goes only between items, so n items of width w use n*w plus (n-1) gaps.
                if (cwidth > 0) {
                    cwidth += tmpwidth + wordGap;
                } else {
                    cwidth = tmpwidth;
                }
                charnum++;
            } else {
                break;
            }
        }
        cwidth += bovelWidth;
        float startpos = 0;

        /**处理对齐方式**/
        if (cwidth < width && !autoWidth) {
            // Alignment applies only when the line is short and autoWidth is off. Example with
            // width 1000 and cwidth 940: center gives a startpos of 30, right gives 60, and
            // justify over 6 items without a hard return adds 10 to the gap.
            switch (aligment) {
                case 1:// center
                    startpos = (width - cwidth) / 2;
                    break;
                case 2:// right
                    startpos = width - cwidth;
                    break;
                case 3:// justify
                    wordGap += (width - cwidth) / (charnum - (linfo.hardline ? 1 : 0));
                    break;
                default:
                case 0:// left
                    startpos = 0;
                    break;
            }
        }
        linfo.startpos = startpos;
        linfo.charnum = charnum;
        linfo.gapChar = wordGap;
        linfo.fontScale = fontScale;
        linfo.linewidth = cwidth;
        return linfo;
    }


    /**
     * Measures all remaining non-newline items as one line along the oval inscribed in the width
     * argument and the height field, each item adding its width plus a gap. Mode 4 stretches by
     * len/cwidth, and text longer than the oval gets a fontScale below 1 in every mode, e.g. len
     * 600 and cwidth 800 give 0.75. charnum is the size of the whole array, not the count from
     * ind.
     */
    private LineInfo getSingleLineData(int ind, int width, float wordGap, int aligment) {
        Path circle = new Path();
        float topX = 0;
        float topY = 0;
        float bottomX = width;
        float bottomY = height;
        circle.addOval(new RectF(topX, topY, bottomX, bottomY), Path.Direction.CW);
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(circle, false);
        float len = pathMeasure.getLength();

        float fontScale = 1;
        float startpos = 0;

        float cwidth = 0;
        int hcnt = 0;
        for (int i = ind; i < m_textarr.size(); i++) {
            if (m_textarr.get(i).type != WordType.NEWLINE) {//跳过硬回车
                float tmpwidth = m_paint.measureText(m_textarr.get(i).wstr);            //实际情况计算
                if (vertical) {
                    tmpwidth = getTextHeight(m_paint);
                }
                cwidth += (tmpwidth + wordGap);
                hcnt++;
            }
        }
        /**处理对齐方式**/
        if (cwidth < len) {
            switch (aligment) {
                case 1:// center
                    startpos = (len - cwidth) / 2;
                    break;
                case 2:// right
                    startpos = len - cwidth;
                    break;
                case 3:// justify
                    // Justify spreads the slack over hcnt items; with one item or none the gap
                    // becomes 0.
                    if (hcnt > 1)
                        wordGap += (len - cwidth) / hcnt;
                    else
                        wordGap = 0;
                    break;
                case 4:// stretch
                    fontScale = len / cwidth;
                    break;
                default:
                case 0:// left
                    startpos = 0;
                    break;
            }
        } else {
            fontScale = len / cwidth;
        }
        LineInfo linfo = new LineInfo();
        linfo.charnum = m_textarr.size();
        linfo.startpos = startpos;
        linfo.linewidth = cwidth;
        linfo.fontScale = fontScale;
        linfo.gapChar = wordGap;
        return linfo;
    }

    /**
     * Row spacing in whole pixels: for charHeight 30, modes 1, 2 and 3 give 6, 15 and 30; mode 4
     * converts charSpacing from mm; any other mode gives 0.
     */
    private int calcRowSpace(float charHeight, int mode, float charSpacing) {
        int spacing = 0;
        switch (mode) {
            case 0:
                break;
            case 1:
                spacing = (int) (charHeight * 0.2f);//小
                break;
            case 2:
                spacing = (int) (charHeight * 0.5f);//中
                break;
            case 3:
                spacing = (int) (charHeight);//大
                break;
            case 4:
                spacing = UnitConvert.mm2PrintPX(charSpacing);
            default:
                break;
        }
        return spacing;
    }

    /**
     * Standard height is descent minus ascent; vertical italic text adds a quarter, e.g. 40
     * becomes 50.
     */
    private float getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        float ch = fm.descent - fm.ascent;                              //取标准高度
        if (vertical && fontItalic != 0) {
            return ch + ch / 4;
        }
        return ch;
    }

    /**
     * 计算行高，可降低行高，未完全
     */
    private float getTextHeight(TextPaint paint, String ch) {
        // Rough per-char height based on the ascent: a space gets 3, lowercase chars in the listed
        // set get the ascent plus 10, and j and the brackets add the descent.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();                              //取标准高度
        int h = -fm.ascent;
        int y = -fm.ascent;                              //取标准高度
        if (ch.equals(" "))
            h = 3;
        if ("acemnorsuvwxz".contains(ch)) {
            h = -fm.ascent + 10;//10 for 1w,
        } else if ("j()[]{}".contains(ch)) {
            h = -fm.ascent + fm.descent;
        }
        return h;
    }

    /**
     * Advance of one full-width CJK ideograph, used as the reference width of a character cell.
     */
    private float getTextWidth(Paint p) {
        String chstr = "国";//取标准宽度
        return p.measureText(chstr);
    }

    /**
     * HZ is assigned by Split2WordArray to chars that IMJString.isChinese accepts, ALPDIG marks
     * letter runs, and SYMBOL covers other chars and every non-newline item from Split2ZiArray.
     */
    private enum WordType {
        HZ,
        ALPDIG,
        SYMBOL,
        SPACE,
        NEWLINE
    }

    private class WordInfo {
        public WordType type;
        public String wstr;

        /**
         * The single-char constructor defaults to HZ; the string constructor defaults to ALPDIG.
         */
        WordInfo(char Ch) {
            type = WordType.HZ;
            wstr = String.valueOf(Ch);
        }

        WordInfo(String str) {
            type = WordType.ALPDIG;
            wstr = str;
        }

        WordInfo(char Ch, WordType Type) {
            type = Type;
            wstr = String.valueOf(Ch);
        }
    }

    /**
     * Chars accepted by IMJString.isAlpha are collected into runs that become single ALPDIG items,
     * flushed when another char arrives or at the end; other chars become HZ, NEWLINE, SPACE or
     * SYMBOL items. For example, three accepted chars followed by a space give one three-char item
     * and one SPACE item.
     */
    private List<WordInfo> Split2WordArray(String str) {
        List<WordInfo> tmpstr = new ArrayList<WordInfo>();
        String alnumstr = "";
        boolean havealnum = false;
        char[] mchs = str.toCharArray();
        for (int j = 0; j < mchs.length; j++) {
            char ch = mchs[j];
            if (IMJString.isAlpha(ch)) {   //aX, aW, or aWd also is 单词
                havealnum = true;
                alnumstr += String.valueOf(ch);
                continue;
            } else if (havealnum) {
                WordInfo wordinfo = new WordInfo(alnumstr);
                wordinfo.type = WordType.ALPDIG;
                tmpstr.add(wordinfo);
                alnumstr = "";
                havealnum = false;
            }
            if (IMJString.isChinese(ch))
                tmpstr.add(new WordInfo(ch));
            else if (ch == '\n')
                tmpstr.add(new WordInfo(ch, WordType.NEWLINE));
            else if (ch == ' ')
                tmpstr.add(new WordInfo(ch, WordType.SPACE));
            else tmpstr.add(new WordInfo(ch, WordType.SYMBOL));
        }
        if (havealnum) {
            WordInfo wordinfo = new WordInfo(alnumstr);
            wordinfo.type = WordType.ALPDIG;
            tmpstr.add(wordinfo);
        }
        return tmpstr;
    }

    /**
     * One item per char, all typed SYMBOL; newlines become NEWLINE items so that getOneLineData
     * can break the ring, except in mode 0, where they are dropped.
     */
    private List<WordInfo> Split2ZiArray(String str, int TextMode) {
        List<WordInfo> tmpstr = new ArrayList<WordInfo>();
        char[] mchs = str.toCharArray();
        for (int j = 0; j < mchs.length; j++) {
            char ch = mchs[j];
            if (ch == '\n') {//单字必须换行
                if (TextMode != 0)
                    tmpstr.add(new WordInfo(ch, WordType.NEWLINE));
            } else
                tmpstr.add(new WordInfo(ch, WordType.SYMBOL));
        }
        return tmpstr;
    }

    /****
     * 绘制弧形汉字
     * float cx ,float cy是圆心坐标
     * @param canvas      画板 Canvas
     * @param hz          汉字  String
     * @param sweep_bgain 汉字所占角度的起始
     * @param sweep_end   汉字所占角度的结束
     * @param place       汉字所占角度的位置
     * @param totalword   汉字的总个数
     * @param radius      半径  int
     * @param painter     绘制汉字的 画笔  Paint
     */
    protected void DrawHz(Canvas canvas, String hz, int sweep_bgain, int sweep_end, int place, int totalword, int radius, Paint painter) {
        // Rotates the canvas about the center of the field box to this char's slot and draws at x
        // = width/2, y = radius; save and restore keep the rotation from affecting later drawing.
        // With a 0 to 360 sweep, 4 chars and place 2, the rotation is 180 degrees.
        float cx = width / 2;
        float cy = height / 2;
        // The division is done in floating point. Example: a sweep of 360 over 7 characters gives
        // about 51.43.
        float space = (float) (sweep_end - sweep_bgain) / totalword;
        canvas.save();
        canvas.rotate(space * place + sweep_bgain, cx, cy);
        canvas.drawText(hz, width / 2, radius, painter);
        canvas.restore();
    }

    /**
     * 只考虑常用符号的处理
     **/
    private boolean canVertival(char c) {
        //TODO ,加不加"-(){}《》（）<>"
        return (c != '(' && c != ')' && c != '{' && c != '}');
    }
}
