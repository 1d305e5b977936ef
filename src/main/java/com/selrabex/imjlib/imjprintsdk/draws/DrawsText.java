/*
 * Lays out a text string and draws it into a transparent ARGB bitmap sized in print pixels.
 * buildBitmap splits m_data into WordInfo tokens, converts the font size from millimetres and
 * picks the largest working canvas, then hands off to doDrawsText. doDrawsText creates m_paint,
 * measures with calcTextSize (or justifySize, which calls calcTextSize repeatedly) to fill
 * m_lineinfos, m_wzHeight, m_realWidth and m_realHeight, and draws each line token by token. The
 * canvas is then cropped or shifted for vertical alignment, and small sizes get a thin-stroke
 * pixel pass. m_paint must exist before any measuring call, because calcTextSize sets its text
 * size.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.font.Font16;
import com.selrabex.imjlib.imjprintsdk.font.Font24;

import java.util.ArrayList;
import java.util.List;

/**
 * The public m_ fields are layout settings read during buildBitmap; m_realWidth and m_realHeight,
 * read through the getters, hold the results of the most recent layout.
 */
public class DrawsText extends DrawsFont {
    /**
     * Font size in print pixels, taken from fontSize in buildBitmap and lowered by justifySize
     * when m_adjust is 1.
     */
    public int m_realFSize;

    /**
     * 0 removes line breaks and draws one line; 1 and 2 take the wrapped multi-line path; any
     * other value also draws one line, but non-vertical text is split into words.
     */
    public int m_textMode = 0;
    /**
     * Height of one text row in pixels, from getTextHeight; each calcTextSize call sets it again
     * for the size being tried.
     */
    public float m_wzHeight;
    /**
     * Advance of the reference glyph from getTextWidth, used to turn m_sectionIndentWord into
     * pixels.
     */
    public float m_wzWidth;
    public float m_lineSpace;
    /**
     * Selects the extra gap between lines in calcRowSpace; m_lineSpace (mm) is used only when this
     * is 4.
     */
    public int m_lineSpaceMode;
    /**
     * Extra millimetres added after a paragraph break, on top of the normal line gap.
     */
    public float m_sectionSpace;
    /**
     * When set, the working canvas grows to MAXPERMITSIZE and is later cropped to the measured
     * height; buildBitmap clears it when m_adjust is positive.
     */
    public boolean m_autoHeight;
    public boolean m_autoWidth;
    /**
     * Indent in millimetres, used only when m_sectionIndentWord is 0; a negative value indents
     * every line except the first of a paragraph.
     */
    public float m_sectionIndent;
    public int m_sectionIndentWord;
    /**
     * 1 shrinks the font, 2 compresses horizontally, 3 compresses vertically; 0 or less leaves the
     * size as given.
     */
    public int m_adjust = 0;

    /**
     * A value of 0 or less means no limit: justifySize then uses MAXPERMITLINENUM, and drawing
     * never stops early.
     */
    public int m_maxLineNum;
    /**
     * After this many soft-wrapped lines in a row, the paragraph gap is inserted instead of the
     * line gap; 0 disables this.
     */
    public int m_sectionLine;

    /**
     * 0 top, 1 centre, 3 spreads lines over the box height in calcTextSize; any other value aligns
     * to the bottom.
     */
    public int m_vertAlignMode;

    /**
     * Forces per-character splitting and draws each glyph rotated through drawVertical.
     */
    public boolean m_vertical;

    private static final int MINPERMITFONTSIZE = 8;
    private static final int MAXPERMITWIDTH = 5000;
    private static final int MAXPERMITSIZE = 3000;
    private static final int MAXPERMITLINENUM = 1000;

    /**
     * Measured layout height; after drawing, doDrawsText replaces it with the drawn height plus
     * the vertical-alignment offset.
     */
    private float m_realHeight;
    private float m_realWidth;

    /**
     * One entry per laid-out line, cleared and rebuilt by every calcTextSize call; justifySize
     * then adjusts the scales in place.
     */
    private final List<LineInfo> m_lineinfos = new ArrayList<LineInfo>();

    private List<WordInfo> m_textarr;
    private TextPaint m_paint;

    public DrawsText(float width, float height, int iColor, float cellSpace) {
        super(width, height, iColor, cellSpace);
    }

    @Override
    public Bitmap buildBitmap() {
        // Mode 0 is a single unwrapped line, so line breaks are removed before splitting.
        if (m_textMode == 0) {
            m_data = m_data.replaceAll("\n", "");
        }
        // Vertical text always uses one token per character, so each glyph can be rotated on its
        // own.
        if (m_textMode == 0 || m_textMode == 1 || m_vertical) {
            m_textarr = Split2ZiArray(m_data, m_textMode);
        } else {
            m_textarr = Split2WordArray(m_data);
        }
        m_realFSize = UnitConvert.mm2PrintPX(fontSize);
        // Fit modes need a fixed box to fit into, so auto growth is turned off.
        if (m_adjust > 0) {
            m_autoWidth = false;
            m_autoHeight = false;
        }
        float maxwidth = 1, maxheight = 1;
        if (m_autoWidth) {
            maxwidth = MAXPERMITSIZE;
        } else {
            maxwidth = width;
        }
        // A height of zero or less behaves like auto height and gives the full working height.
        if (m_autoHeight || height <= 0) {
            maxheight = MAXPERMITSIZE;
        } else {
            maxheight = height;
        }
        // The box size and the working canvas size are passed separately, so the result can be
        // cropped back to the box or to the measured text.
        originBmp = doDrawsText((int) width, (int) height, (int) maxwidth, (int) maxheight);

        return originBmp;
    }

    public float getRealWidth() {
        return m_realWidth;
    }

    public float getRealHeight() {
        return m_realHeight;
    }

    private static class WordInfo {
        WordType type;
        String wstr;

        WordInfo(char ch) {
            type = WordType.HZ;
            wstr = String.valueOf(ch);
        }

        WordInfo(String str) {
            type = WordType.ALPDIG;
            wstr = str;
        }

        WordInfo(char ch, WordType ty) {
            type = ty;
            wstr = String.valueOf(ch);
        }
    }

    /**
     * width and height are the target box, while hpwidth and hpheight size the scratch canvas
     * everything is drawn on first; the returned bitmap may be a new, cropped and shifted copy.
     * Returns null when either canvas size is not positive.
     */
    private Bitmap doDrawsText(int width, int height, int hpwidth, int hpheight) {
        Bitmap bitmap, bmpNew;
        Canvas canvas;
        float textDistance, drect, top = 0, realheight;
        int drawhpwidth, drawhpheight;
        LineInfo singleLineData;
        float left;
        if (hpwidth <= 0 || hpheight <= 0) {
            return null;
        }
        bitmap = Bitmap.createBitmap(hpwidth, hpheight, Bitmap.Config.ARGB_8888);
        if (null == bitmap) {
            return null;
        }

        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT); // 采用透明色

        m_paint = new TextPaint();
        m_paint.setColor(Color.BLACK);
        setFont(m_paint);

        // The character gap comes from cellSpace in millimetres and is added between tokens on
        // each line.
        textDistance = UnitConvert.mm2PrintPX(cellSpace);

        // Both branches fill m_lineinfos and the measured sizes; justifySize may also return a
        // smaller font size, which is applied to the paint below.
        if (m_adjust > 0) {
            m_realFSize = justifySize(width, height, m_realFSize, textDistance);
        } else {
            calcTextSize(hpwidth, hpheight, m_realFSize, textDistance);
        }

        m_paint.setTextSize(m_realFSize);
        // Below 40 px, subpixel text positioning is turned on; anti-aliasing is off at every size.
        if (m_realFSize < 40) {
            m_paint.setAntiAlias(false);
            m_paint.setSubpixelText(true);
        } else {
            m_paint.setAntiAlias(false);
        }
        if (fontHollow) {
            m_paint.setStyle(Paint.Style.STROKE);
        }
        // 基线相对行顶的偏移
        drect = -m_paint.getFontMetrics().ascent;
        // By default the output keeps the scratch canvas size; when that canvas is wider than the
        // box, it shrinks to the box width, or to the measured width when the text is wider than
        // the box.
        drawhpwidth = hpwidth;
        drawhpheight = hpheight;
        if (hpwidth > width) {
            if (m_realWidth > width) {
                drawhpwidth = (int) Math.ceil(Math.min(hpwidth, m_realWidth));
            } else {
                drawhpwidth = width;
            }
        }
        if (hpheight > width) {
            if (m_realHeight > height) {
                drawhpheight = (int) Math.ceil(Math.min(hpheight, m_realHeight));
            } else {
                drawhpheight = height;
            }
        }
        // Wrapped modes draw from the positions calcTextSize stored in each LineInfo.
        if (m_textMode == 1 || m_textMode == 2) {
            LineInfo linetextinfo;
            int nlinenum = 0;
            top = 0;
            for (int j = 0; j < m_lineinfos.size(); ++j) {
                linetextinfo = m_lineinfos.get(j);
                // Scaling comes from justifySize modes 2 and 3; save/restore keeps one line's
                // scale from affecting the next.
                if (linetextinfo.horzScale != 1.0f || linetextinfo.vertScale != 1.0f) {
                    canvas.save();
                    canvas.scale(linetextinfo.horzScale, linetextinfo.vertScale);
                }
                int nstart = linetextinfo.charstart;

                int subrealnum = linetextinfo.realnum;
                float left2 = linetextinfo.posX;
                float top2 = linetextinfo.posY;
                Clog.v("TOP=" + top2);
                // Only realnum tokens are drawn, so trailing spaces after the last visible token
                // are skipped, but they were still counted as consumed.
                for (int i = 0; i < subrealnum; ++i) {
                    float ncharWidth = 0;
                    WordInfo tempinfo = m_textarr.get(nstart + i);
                    switch (tempinfo.type) {
                    case ALPDIG:
                        canvas.drawText(tempinfo.wstr, left2, top2 + drect, m_paint);

                        // ALPDIG tokens are drawn directly at the baseline; each token advances by
                        // its measured width plus the line's gap, which justification may have
                        // widened.
                        ncharWidth = m_paint.measureText(tempinfo.wstr) + linetextinfo.gapChar;
                        break;
                    case SPACE:
                        // A space is not drawn and advances by half the reference glyph width.
                        ncharWidth = (getTextWidth(m_paint) / 2) + linetextinfo.gapChar;
                        break;
                    case HZ:
                    case SYMBOL:
                        ncharWidth = drawCharacter(canvas, tempinfo.wstr.charAt(0), left2, top2, drect, m_wzHeight) + linetextinfo.gapChar;
                        break;
                    case NEWLINE:
                        break;
                    }
                    left2 += ncharWidth;
                }
                if (linetextinfo.horzScale != 1.0f || linetextinfo.vertScale != 1.0f) {
                    canvas.restore();
                }
                ++nlinenum;
                // top ends one row below the last drawn line's own posY, so it reflects the
                // positions, including distributed spacing.
                top2 += m_wzHeight;
                top = top2;
                // Lines after the limit are measured but never drawn.
                if (m_maxLineNum > 0 && nlinenum >= m_maxLineNum) {
                    break;
                }
                Clog.v("TOP=" + top2);

            }
        } else {
            // Single-line modes lay out every token in one pass against the output width, with no
            // wrapping.
            singleLineData = getSingleLineData(0, drawhpwidth, textDistance, horzAlignMode);
            left = singleLineData.posX;
            if (singleLineData.horzScale != 1.0f || singleLineData.vertScale != 1.0f) {
                canvas.save();
                canvas.scale(singleLineData.horzScale, singleLineData.vertScale);
            }
            for (int i = 0; i < singleLineData.realnum; i++) {
                float ncharWidth = 0;
                WordInfo tempinfo = m_textarr.get(i);
                switch (tempinfo.type) {
                case ALPDIG:
                    canvas.drawText(tempinfo.wstr, left, top + drect, m_paint);

                    ncharWidth = m_paint.measureText(tempinfo.wstr) + singleLineData.gapChar;
                    break;
                case SPACE:
                    ncharWidth = (getTextWidth(m_paint) / 2) + singleLineData.gapChar;
                    break;
                case HZ:
                case SYMBOL:
                    ncharWidth = drawCharacter(canvas, tempinfo.wstr.charAt(0), left, top, drect, m_wzHeight) + singleLineData.gapChar;
                    break;
                case NEWLINE:
                    break;
                }
                left += ncharWidth;
            }
            if (singleLineData.horzScale != 1.0f || singleLineData.vertScale != 1.0f) {
                canvas.restore();
            }
            top = top + m_wzHeight;
        }

        // One pixel of margin is added below the text, capped at the output height.
        if (top < drawhpheight) {
            top += 1;
        } else {
            top = drawhpheight;
        }

        realheight = top;
        Clog.v("realheight=" + realheight);
        // Auto height crops to the measured layout height and skips vertical alignment.
        if (m_autoHeight) {// 自适应高度
            drawhpheight = (int) Math.ceil(m_realHeight);
            top = 0;
        } else { // 不是自适应高度
            // A fixed box taller than the text keeps the box height, and the text is then placed
            // in it; otherwise the height shrinks to the drawn text.
            if (height > realheight) {
                drawhpheight = height;
            } else {
                if (drawhpheight > realheight) {
                    drawhpheight = (int) realheight;
                }
            }

            // For example, a 100 px box with 60 px of text gives offset 20 when centred and 40
            // when aligned to the bottom.
            switch (m_vertAlignMode) {
            case 0: // 顶部对齐
                top = 0;
                break;
            case 1: // 垂直居中
                top = (drawhpheight - realheight) / 2;
                break;
            default: // 其余模式均靠底部
                top = (drawhpheight - realheight);
                break;
            }
        }
        m_realHeight = (int) (realheight + top + 1);
        if (m_autoWidth) {
            drawhpwidth = (int) Math.ceil(m_realWidth);

        }
        // Bitmap.createBitmap rejects zero sizes, so both sizes are kept at least 1.
        if (drawhpwidth <= 1) {
            drawhpwidth = 1;
        }
        if (drawhpheight <= 1) {
            drawhpheight = 1;
        }
        // A copy is needed whenever the size changes or the text must move down; drawBitmap with a
        // nonzero top shifts the whole scratch image.
        if (hpwidth != drawhpwidth || hpheight != drawhpheight || top != 0) {
            if ((bmpNew = Bitmap.createBitmap(drawhpwidth, drawhpheight, Bitmap.Config.ARGB_8888)) != null) {
                Paint p = new Paint();
                Canvas cv = new Canvas(bmpNew);
                cv.drawBitmap(bitmap, 0, top, p);
                bitmap.recycle();
                bitmap = bmpNew;
            }

        }
        // The thin-stroke pass is applied only to small text, where horizontal strokes may come
        // out one pixel high.
        if (m_realFSize < 20) {
            ReJust(bitmap);
        }
        return bitmap;
    }

    /**
     * 细线的像素矫正
     * 
     * @param newbmp
     */
    private void ReJust(Bitmap newbmp) {
        int bmpwidth = newbmp.getWidth();
        int bmpheight = newbmp.getHeight();
        int[] pixs = new int[bmpwidth * bmpheight];
        int count = 0;
        int top = 0;
        newbmp.getPixels(pixs, 0, bmpwidth, 0, 0, bmpwidth, bmpheight);
        // For each row, counts runs of opaque black pixels that have transparent pixels above and
        // below; when a matching run longer than 3 ends in an interior row, the same span is
        // painted black in the row below. For example, a run at x=10..14 ending at x=15 in row y
        // blackens x=10..14 of row y+1. Matching is exact, so partly transparent or non-black
        // pixels never count.
        for (int y = 0; y < bmpheight; ++y) {
            count = 0;
            top = 0;
            for (int x = 0; x < bmpwidth; ++x) {
                if (y == 0) {
                    if (pixs[y * bmpwidth + x] == Color.BLACK && pixs[(y + 1) * bmpwidth + x] == Color.TRANSPARENT) {
                        if (count == 0) {
                            top = x;
                        }
                        count += 1;
                    }
                } else if (y == bmpheight - 1) {
                    if (pixs[y * bmpwidth + x] == Color.BLACK && pixs[(y - 1) * bmpwidth + x] == Color.TRANSPARENT) {
                        if (count == 0) {
                            top = x;
                        }
                        count += 1;
                    }
                } else {
                    if (pixs[y * bmpwidth + x] == Color.BLACK && pixs[(y - 1) * bmpwidth + x] == Color.TRANSPARENT
                            && pixs[(y + 1) * bmpwidth + x] == Color.TRANSPARENT) {
                        if (count == 0) {
                            top = x;
                        }
                        count += 1;
                    } else {
                        if (count > 3) {
                            for (int j = 0; j < count; ++j) {
                                pixs[(y + 1) * bmpwidth + top + j] = Color.BLACK;
                            }
                            count = 0;
                        } else {
                            count = 0;
                        }
                    }
                }
            }
        }
        newbmp.setPixels(pixs, 0, bmpwidth, 0, 0, bmpwidth, bmpheight);
    }

    /**
     * Returns the advance width of the drawn glyph, which the caller adds to the pen position
     * along with the gap.
     */
    private float drawCharacter(Canvas canvas, char ch, float left, float top, float drect, float wzHeight) {
        String s = String.valueOf(ch);
        if (m_vertical) {
            return drawVertical(canvas, ch, left, top, drect, wzHeight);
        }
        float fRet = 0;
        int nWith = 0;
        float baseline = top + drect;
        // Small ascents use the bitmap dot fonts: 20 or less picks the 16-dot font, 21 to 26 the
        // 24-dot one. The advance is half the dot size for characters below 0x80; for example,
        // ascent 18 and 'A' give 8.
        if (useDot != 0 && drect <= 26) {
            Bitmap drawbmp = null;
            if (drect <= 20) {
                drawbmp = new Font16().drawStringLine(s);
                canvas.drawBitmap(drawbmp, left, top, m_paint);
                nWith = ch < 0x80 ? 8 : 16;
            } else {
                drawbmp = new Font24().drawStringLine(s, 24);
                canvas.drawBitmap(drawbmp, left, top, m_paint);
                nWith = ch < 0x80 ? 12 : 24;
            }
            // The dot-font bitmap is used only for this draw, so it is recycled right away.
            if (!drawbmp.isRecycled()) {
                drawbmp.recycle();
            }

            fRet = nWith;
        } else {
            canvas.drawText(s, left, baseline, m_paint);

            fRet = m_paint.measureText(s);
        }

        return fRet;
    }

    /**
     * Draws the glyph into its own bitmap, rotates it a quarter turn when canVertical allows, and
     * centres it vertically in a row of wzHeight. Returns the width of the bitmap drawn, which
     * serves as the advance.
     */
    private float drawVertical(Canvas canvas, char ch, float left, float top, float drect, float wzHeight) {
        String s = String.valueOf(ch);
        Bitmap drawbmp = null;
        float nWith = 0;
        if (useDot != 0 && drect <= 26) {

            if (drect <= 20) {
                drawbmp = new Font16().drawStringLine(s);
            } else {
                drawbmp = new Font24().drawStringLine(s, 24);
            }
        } else {
            // For skewed text, a quarter of the row height is added so the slanted glyph is not
            // clipped; both sizes are at least 10 px.
            int bmpwidth = (int) m_paint.measureText(s);
            if (m_paint.getTextSkewX() != 0) {
                bmpwidth += wzHeight / 4;
            }
            int bmpheight = (int) wzHeight;
            if (bmpwidth < 10) {
                bmpwidth = 10;
            }
            if (bmpheight < 10) {
                bmpheight = 10;
            }
            drawbmp = Bitmap.createBitmap(bmpwidth, bmpheight, Bitmap.Config.ARGB_8888);
            Canvas tempc = new Canvas(drawbmp);
            tempc.drawText(s, 0, drect, m_paint);
        }

        if (canVertical(ch)) {
            Bitmap bitmapdraw = IMJBitmap.bmpRotate(drawbmp, 270);
            nWith = bitmapdraw.getWidth();
            canvas.drawBitmap(bitmapdraw, left, top + ((wzHeight - bitmapdraw.getHeight()) / 2), m_paint);
            if (!bitmapdraw.isRecycled()) {
                bitmapdraw.recycle();
            }
        } else {
            top = top + (wzHeight - drawbmp.getHeight()) / 2;
            nWith = drawbmp.getWidth();
            canvas.drawBitmap(drawbmp, left, top, m_paint);
        }
        return nWith;
    }

    /**
     * Runs calcTextSize until the text fits according to m_adjust, leaving the final layout in
     * m_lineinfos. It returns the font size to draw with, changed only in mode 1.
     */
    private int justifySize(float width, float height, int fSize, float textDistance) {
        int lineNum = 0;
        int maxLineNum;

        // This fallback is used only for the fit tests in this method.
        if (m_maxLineNum <= 0) {
            maxLineNum = MAXPERMITLINENUM;
        } else {
            maxLineNum = m_maxLineNum;
        }
        float realheight = 0.0f;
        switch (m_adjust) {
        case 1: // 缩小字号直到放得下
            // For example, starting at 50 the sizes tried are 50, 47, 44 and so on. Wrapped modes
            // need the line count within the limit and the height below the box; mode 0 needs the
            // single line's width to fit too.
            for (; fSize > MINPERMITFONTSIZE; fSize -= 3) {
                lineNum = calcTextSize(width, height, fSize, textDistance);
                if ((m_textMode != 0 && lineNum <= maxLineNum && m_realHeight < height) || (m_textMode == 0 && m_realWidth <= width && m_realHeight < height)) {
                    break;
                }
            }
            if (fSize < MINPERMITFONTSIZE) {
                fSize = MINPERMITFONTSIZE;
            }
            break;
        case 2: // 横向压缩
            realheight = width;
            float horzScale = 1.0f;
            // Lays out in wider and wider virtual widths, 3 px at a time, until the text takes one
            // line or fits the height and line limit. Drawing then scales by width over that
            // virtual width; for example, 300 over 450 gives about 0.667.
            for (float i = width; i < MAXPERMITWIDTH; i += 3) {
                realheight = i;
                horzScale = width / realheight;
                lineNum = calcTextSize(realheight, height, fSize, textDistance);
                if (lineNum == 1 || (m_realHeight < height && lineNum <= maxLineNum)) {
                    break;
                }
            }
            // Lines already given a scale other than 1 keep it.
            for (LineInfo info : m_lineinfos) {
                if (info.horzScale == 1.0f) {
                    info.horzScale = horzScale;
                }
            }
            break;
        case 3: // 纵向压缩
            lineNum = calcTextSize(width, height, fSize, textDistance);
            float vertScale = 1.0f;
            // For example, a box height of 200 and a layout of 250 give a scale of 0.8 for every
            // line; text that already fits keeps 1.
            if (m_realHeight > height) {
                vertScale = height / m_realHeight;
            }
            for (LineInfo info : m_lineinfos) {
                info.vertScale = vertScale;
            }
            break;
        default:
            break;
        }
        return fSize;
    }

    /**
     * 计算文本排版尺寸
     * 
     * @param maxwidth
     * @param maxheight
     * @param fSize
     * @param textDistance
     * @return 行数
     */
    private int calcTextSize(float maxwidth, float maxheight, int fSize, float textDistance) {
        // Fills m_lineinfos, m_wzHeight, m_wzWidth, m_realWidth and m_realHeight for font size
        // fSize, then returns the number of lines. maxheight is used only for the distributed
        // vertical alignment.
        int lineNum = 0;
        m_lineinfos.clear();
        float lineheightpx=0;

        int pos = 0;
        LineInfo linetextinfo = null;
        m_realHeight = 0;
        m_realWidth = 0;
        m_paint.setTextSize(fSize);
        m_wzHeight = getTextHeight(m_paint);

        m_wzWidth = getTextWidth(m_paint);
        // lineheightpx is the gap between rows; the row height itself is m_wzHeight.
        lineheightpx = calcRowSpace(m_wzHeight, m_lineSpaceMode, m_lineSpace);

        float frontword = 0, subsectionheight = 0;
        if (m_sectionSpace == 0) {
            subsectionheight = lineheightpx;
        } else {
            subsectionheight = lineheightpx + UnitConvert.mm2PrintPX(m_sectionSpace);
        }
        // Indents apply only in wrapped modes; an indent given in characters overrides the one in
        // millimetres.
        if (m_textMode != 0) {
            if (m_sectionIndentWord != 0) {
                frontword = m_sectionIndentWord * m_wzWidth;
            } else {
                frontword = UnitConvert.mm2PrintPX(m_sectionIndent);
            }
        }
        int i = 0;
        int sectionnum = 1;
        boolean frontflag = true;
        // Each pass consumes charnum tokens, including a terminating NEWLINE, so pos always moves
        // forward unless a line consumes nothing.
        while (pos < m_textarr.size()) {
            linetextinfo = getOneLineData(pos, maxwidth, m_wzWidth, textDistance, horzAlignMode, frontword, frontflag);
            linetextinfo.posY = m_realHeight;
            pos += linetextinfo.charnum;
            m_realHeight += m_wzHeight;

            // Gaps are added only between lines, so the height ends at the bottom of the last row.
            if (pos < m_textarr.size()) {
                // A hard break starts a new paragraph: it gets the paragraph gap and resets the
                // counter and the first-line indent flag.
                if (linetextinfo.hardline) {
                    m_realHeight += subsectionheight;
                    sectionnum = 1;
                    frontflag = true;
                } else {
                    if (m_sectionLine > 0 && sectionnum >= m_sectionLine) {
                        m_realHeight += subsectionheight;
                        sectionnum = 1;
                    }else
                    {
                        m_realHeight += lineheightpx;
                        ++sectionnum;
                    } 
                    frontflag = false;
                }
            }

            // m_realWidth is the widest line, including its alignment offset and indent.
            if (linetextinfo.linewidth > m_realWidth) {
                m_realWidth = linetextinfo.linewidth;
            }

            m_lineinfos.add(linetextinfo);
            ++lineNum;

        }
        if (!m_autoHeight) {
            // 垂直两端对齐：把剩余高度平均分到各行之间
            if (m_vertAlignMode == 3) {
                // For example, a box of 300 with a layout of 240 and 4 lines gives 20 px, so line
                // i moves down by i times 20.
                if (lineNum > 1 && maxheight > m_realHeight) {
                    float height = (maxheight - m_realHeight) / (lineNum - 1);
                    for (i = 1; i < lineNum; ++i) {
                        linetextinfo = m_lineinfos.get(i);
                        linetextinfo.posY += i * height;
                    }
                }
            }
        }
        return lineNum;
    }

    /**
     * 返回一行的尺寸
     * 
     * @param pos
     * @param width
     * @param wzWidth
     * @param textDistance
     * @param horzAlignMode
     * @param frontword
     * @param bHeader
     * @return
     */
    private LineInfo getOneLineData(int pos, float width, float wzWidth, float textDistance, int horzAlignMode, float frontword, boolean bHeader) {
        // Collects tokens from pos until a NEWLINE or until the next token would overflow width,
        // then works out the line's start offset and gap. realnum stops at the last non-space
        // token, while charnum also counts trailing spaces and the newline.
        LineInfo linetextinfo = new LineInfo();
        WordInfo tempinfo;
        int i = 0, j = 0, realnum = 0, nline = 1;
        String str;
        float left = 0, tempfw = 0, linewidth = 0, realwidth = 0;
        float italic = 0;
        // Italic adds room for the slant: 3/15 of the reference width, for example 6 px for a
        // width of 30.
        if (m_vertical == false && fontItalic != 0) {
            italic = wzWidth * 3 / 15;
        }
        // A positive indent applies only to a paragraph's first line; a negative one applies, as
        // its absolute value, only to the other lines.
        if (frontword != 0) {
            if (frontword > 0 && bHeader) {
                tempfw = frontword;
            } else {
                tempfw = 0;
            }
            if (frontword < 0 && bHeader == false) {
                tempfw = -frontword;
            }
        }

        for (i = pos; i < m_textarr.size(); i++) {
            tempinfo = m_textarr.get(i);
            // The newline is counted in charnum so the next line starts after it.
            if (tempinfo.type == WordType.NEWLINE) {
                ++j;
                nline = 1;
                linetextinfo.hardline = true;
                break;
            }
            str = tempinfo.wstr;
            float f = 0;

            // Rotated vertical glyphs take a full row height along the line.
            if (m_vertical && canVertical(str.charAt(0))) {
                f = getTextHeight(m_paint);
            } else if (" ".equals(str)) {
                f = getTextWidth(m_paint) / 2;
            } else {
                f = m_paint.measureText(str);
            }
            // Wrapping happens only in non-zero modes and only after one visible token has been
            // placed, so a single over-wide token still takes a line of its own.
            if (realnum > 0 && m_textMode != 0 && linewidth + f + tempfw + italic > width) { // 超出行宽则换行
                nline = 0;
                break;
            }
            // The gap goes before every token except the first.
            if (j > 0) {
                f += textDistance;
            }

            left += f;
            ++j;
            if (!IMJString.isSpace(str)) {
                linewidth = left;
                realnum = j;
            }

        }
        realwidth = left + italic;

        left = 0;
        // Alignment is skipped for auto width and for lines that already fill the width.
        if (false == m_autoWidth && linewidth + tempfw < width) {
            switch (horzAlignMode) {
            case 1: // 居中
                left = (width - linewidth - tempfw) / 2;
                break;
            case 2: // 右对齐
                left = width - linewidth - tempfw;
                break;
            case 3: // 两端对齐，段落最后一行除外
                // Only soft-wrapped lines with at least two visible tokens are justified; for
                // example, width 300, content 270 and 7 tokens add 5 px to every gap.
                if (nline == 0 && realnum > 1) {
                    textDistance += (width - realwidth - tempfw) / (realnum - 1);
                }
                break;
            }
        }

        linetextinfo.charstart = pos;
        linetextinfo.charnum = j;
        linetextinfo.posX = left + tempfw;
        linetextinfo.posY = 0;
        linetextinfo.gapChar = textDistance;
        // linewidth stored here includes the alignment offset and indent, since calcTextSize takes
        // the widest of these values.
        linetextinfo.linewidth = left + tempfw + linewidth;
        linetextinfo.realnum = realnum;
        return linetextinfo;
    }

    /**
     * 返回单行的排版数据
     * 
     * @param pos
     * @param width
     * @param textDistance
     * @param horzAlignMode
     * @return
     */
    private LineInfo getSingleLineData(int pos, int width, float textDistance, int horzAlignMode) {
        // Measures all tokens as one line, skipping newlines, and works out the start offset, gap
        // and horizontal scale for the given alignment. The gap is added after every token, so
        // linewidth includes one trailing gap.
        LineInfo singleinfo = new LineInfo();
        WordInfo tempinfo;
        int i = 0, j = 0, realnum = 0;
        String str;
        float left = 0, top = 0, linewidth = 0;
        float newcellSpace;
        float horzScale = 1.0f;
        float vertScale = 1.0f;

        for (i = pos; i < m_textarr.size(); i++) {
            tempinfo = m_textarr.get(i);
            if (tempinfo.type == WordType.NEWLINE) {
                continue;
            }
            str = tempinfo.wstr;

            float f = 0;
            f = m_paint.measureText(str);

            if (m_vertical && canVertical(str.charAt(0))) {
                f = getTextHeight(m_paint);
            } else if (" ".equals(str)) {
                f = getTextWidth(m_paint) / 2;
            } else {
                f = m_paint.measureText(str);
            }
            f += textDistance;
            left += f;
            ++j;
            if (!IMJString.isSpace(str)) {
                linewidth = left;
                realnum = j;
            }

        }
        // Centre and right alignment shift the start; mode 3 spreads the spare width over realnum
        // minus 1 gaps; mode 4 stretches by width over linewidth.
        if (linewidth < width) {
            switch (horzAlignMode) {
            case 1: // 居中
                left = (width - linewidth) / 2;
                newcellSpace = textDistance;
                break;
            case 2: // 右对齐
                left = width - linewidth;
                newcellSpace = textDistance;
                break;
            case 3: // 两端对齐
                if (realnum > 1) {
                    left = 0;
                    newcellSpace = textDistance + (width - linewidth) / (realnum - 1);
                } else {
                    left = 0;
                    newcellSpace = 0;
                }
                break;
            case 4: // 横向拉伸
                left = 0;
                newcellSpace = textDistance;
                horzScale = width / linewidth;
                break;
            default:
                left = 0;
                newcellSpace = textDistance;
                break;
            }
            switch (horzAlignMode) {
            case 1:
                left = (width - linewidth) / 2;
                break;
            case 2:
                left = width - linewidth;
                break;
            case 3:
                if (realnum > 1) {
                    newcellSpace = textDistance + (width - linewidth) / (realnum - 1);
                } else {
                    newcellSpace = 0;
                }
                break;
            case 4:
                if (linewidth != 0) {
                    horzScale = width / linewidth;
                }
                break;
            }
        } else {
            // For text wider than the box, mode 4 or m_adjust 2 shrinks it to fit; for example,
            // 600 px of text in 400 gives 0.667.
            left = 0;
            newcellSpace = textDistance;
            if (horzAlignMode == 4 || m_adjust == 2) {// 横向拉伸
                horzScale = width / linewidth;
            }
        }

        // charnum covers every token, because this layout always consumes the whole text.
        singleinfo.charnum = m_textarr.size();
        singleinfo.posX = left;
        singleinfo.posY = top;
        singleinfo.gapChar = newcellSpace;
        singleinfo.horzScale = horzScale;
        singleinfo.vertScale = vertScale;
        singleinfo.linewidth = linewidth;
        singleinfo.realnum = realnum;
        return singleinfo;
    }

    /**
     * Layout of one line: the range of tokens it consumes (charstart, charnum), how many are drawn
     * (realnum), its top-left position, the gap added after each token, whether it ended at a
     * newline, and the scales applied while drawing it.
     */
    private static class LineInfo {
        int charstart;
        int charnum;
        int realnum;
        float posX;
        float posY;
        float linewidth;
        float gapChar;
        boolean hardline = false;

        float horzScale = 1.0f;
        float vertScale = 1.0f;
    }

    /**
     * 行间距
     * 
     * @param fontSize 字高
     * @param lineSpaceMode 行距模式
     * @param linSpace 自定义行距(mm)
     */
    private float calcRowSpace(float fontSize, int lineSpaceMode, float linSpace) {
        // Gap between rows. For example, with a row height of 30: mode 1 gives 6, mode 2 gives 15,
        // mode 3 gives 30, mode 4 uses linSpace in millimetres, and any other mode gives 0.
        float ret = 0;
        switch (lineSpaceMode) {
        case 1:
            ret = fontSize * 0.2f;
            break;
        case 2:
            ret = fontSize * 0.5f;
            break;
        case 3:
            ret = fontSize;
            break;
        case 4:
            ret = UnitConvert.mm2PrintPX(linSpace);
            break;
        default:
            ret = 0;
            break;
        }
        return ret;
    }

    private float getTextHeight(Paint paint) {
        // The row height is the ascent plus 1/7 of it, for example 28 becomes 32. Vertical italic
        // adds 1/4 instead, giving 35, to allow for the slant.
        float textSize = -paint.getFontMetrics().ascent;
        if (m_vertical && fontItalic != 0) {
            return textSize + textSize / 4.0f;
        }
        return textSize + textSize / 7.0f;
    }

    private float getTextWidth(Paint p) {
        return p.measureText("国");
    }

    /**
     * 把字符串数组分为字和英文字符两个部分
     * 
     * @param str
     * @return
     */
    private List<WordInfo> Split2WordArray(String str) {
        // Each run of characters accepted by IMJString.isAlpha becomes one ALPDIG token, which is
        // measured and drawn as a whole. Every other character becomes its own HZ, NEWLINE, SPACE
        // or SYMBOL token, and a pending run is flushed first so the order is kept.
        List<WordInfo> textarr = new ArrayList<WordInfo>();
        char[] charArray = str.toCharArray();
        String tempword = "";
        char tempchar;
        boolean alphaflag = false;
        for (int i = 0; i < charArray.length; ++i) {
            tempchar = charArray[i];
            if (IMJString.isAlpha(tempchar)) {
                tempword += String.valueOf(tempchar);
                alphaflag = true;
                continue;
            }
            if (alphaflag) {
                WordInfo tempinfo = new WordInfo(tempword);
                tempinfo.type = WordType.ALPDIG;
                textarr.add(tempinfo);
                tempword = "";
            }
            if (IMJString.isChinese(tempchar)) {
                textarr.add(new WordInfo(tempchar));
            } else if (tempchar == '\n') {
                textarr.add(new WordInfo(tempchar, WordType.NEWLINE));
            } else if (tempchar == ' ') {
                textarr.add(new WordInfo(tempchar, WordType.SPACE));
            } else {
                textarr.add(new WordInfo(tempchar, WordType.SYMBOL));
            }
            alphaflag = false;
        }
        // A run still open at the end of the string is flushed here.
        if (alphaflag) { // 字符数组最后一个字符连接起来
            WordInfo tempinfo = new WordInfo(tempword);
            tempinfo.type = WordType.ALPDIG;
            textarr.add(tempinfo);
        }
        return textarr;
    }

    /**
     * 将原始字符串拆分为字符数组
     * 
     * @param str
     * @return
     */
    private List<WordInfo> Split2ZiArray(String str, int textMode) {
        // Produces one token per character, using only SPACE, SYMBOL and NEWLINE. Newlines are
        // kept only for non-zero modes, where they force a line break.
        List<WordInfo> textarr = new ArrayList<WordInfo>();

        char[] charArray = str.toCharArray();
        char temp;
        for (int i = 0; i < charArray.length; ++i) {
            temp = charArray[i];
            if (temp == '\n') {
                if (textMode != 0) {
                    textarr.add(new WordInfo(temp, WordType.NEWLINE));
                }
                continue;
            } else if (temp == ' ') {
                textarr.add(new WordInfo(temp, WordType.SPACE));
            } else
                textarr.add(new WordInfo(temp, WordType.SYMBOL));
        }
        return textarr;
    }

    /**
     * 用于判断竖排是否可以旋转
     * 
     * @param letter
     * @return
     */
    private boolean canVertical(char letter) {
        // The listed code point, parentheses, braces and ASCII digits are drawn upright in
        // vertical text; every other character is rotated.
        if (letter == 0x3007 || letter == '(' || letter == ')' || letter == '{' || letter == '}' || (letter >= '0' && letter <= '9')) {
            return false;
        }
        return true;
    }

    /**
     * 各种类型的字符
     */
    enum WordType {
        /**
         * HZ and ALPDIG come only from Split2WordArray; per-character splitting yields SYMBOL,
         * SPACE and NEWLINE.
         */
        HZ, ALPDIG, SYMBOL, SPACE, NEWLINE
    }

}
