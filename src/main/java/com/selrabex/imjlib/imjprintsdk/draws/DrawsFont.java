/*
 * Holds a drawable element's font settings, copied from an ElementFont by setFontProperty, and
 * applies them to a TextPaint in setFont. Sizes are kept in millimetres; static helpers convert
 * between paud and mm, snap a size to an entry of the fontSIZEs table or step to a neighbouring
 * entry.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJContext;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintutils.IMJPrintFonts;

import java.io.File;

public abstract class DrawsFont extends DrawsBase{
    //所有的字号
    public static class FS
    {
        public float paud;//原始字号
        public float mmm;//毫米字号
        public  int tip;
        public FS(float p,float m,int s)
        {
            paud = p;
            mmm = m;
            tip = s;
        }
    }
    /**
     * Both columns are sorted largest first, and the searches and steps below rely on that order;
     * mm ≈ paud × 0.3528.
     */
    public static FS[] fontSIZEs = new FS[] {
            new FS(128.0f,45.158f,R.string.lb128),
            new FS(100.0f,35.280f,R.string.lb100),
            new FS(84.0f,29.635f,R.string.lb84),
            new FS(72.0f,25.401f,R.string.xxxxlSize),
            new FS(63.0f,22.223f,R.string.xxxlSize),
            new FS(54.0f,19.051f,R.string.xxlSize),
            new FS(42.0f,14.761f,R.string.xlSize),
            new FS(36.0f,12.700f,R.string.lSize),
            new FS(31.5f,11.113f,R.string.lNo1),
            new FS(26.0f,9.173f,R.string.no1),
            new FS(24.0f,8.467f,R.string.sNo1),
            new FS(22.0f,7.762f,R.string.No2),
            new FS(18.0f,6.350f,R.string.sNo2),
            new FS(16.0f,5.645f,R.string.No3),
            new FS(15.0f,5.292f,R.string.sNo3),
            new FS(14.0f,4.939f,R.string.No4),
            new FS(12.0f,4.234f,R.string.sNo4),
            new FS(10.5f,3.704f,R.string.No5),
            new FS(9.0f,3.175f,R.string.sNo5),
            new FS(8.0f,2.822f,R.string.lNo6),
            new FS(7.5f,2.646f,R.string.No6),
            new FS(7.0f,2.470f,R.string.mNo6),
            new FS(6.5f,2.293f,R.string.sNo6),
            new FS(6.0f,2.116f,R.string.lNo7),
            new FS(5.5f,1.940f,R.string.No7),
            new FS(5.0f,1.764f,R.string.No8),
            new FS(4.3f,1.500f,R.string.sNo8),
            new FS(3.5f,1.250f,R.string.No9),
            new FS(2.8f,1.000f,R.string.No10)
    };

    public static String[] fontTip = {
            "R.string.lb128",
            "R.string.lb100",
            "R.string.lb84",
            "R.string.xxxxlSize",
            "R.string.xxxlSize",
            "R.string.xxlSize",
            "R.string.xlSize",
            "R.string.lSize",
            "R.string.lNo1",
            "R.string.no1",
            "R.string.sNo1",
            "R.string.No2",
            "R.string.sNo2",
            "R.string.No3",
            "R.string.sNo3",
            "R.string.No4",
            "R.string.sNo4",
            "R.string.lNo6",
            "R.string.No6",
            "R.string.mNo6",
            "R.string.sNo6",
            "R.string.lNo7",
            "R.string.No7",
            "R.string.No8",
            "R.string.sNo8",
            "R.string.No9",
            "R.string.No10"

    };



    /**
     * Millimetres per paud unit.
     */
    static private  float V_PAUD2MM = 0.3528f;
    public String familyName = "黑体";
    /**
     * Non-zero turns the style on in setFont, as it does for fontItalic and fontUnderline.
     */
    public int fontBold;
    public int fontItalic;
    public int fontUnderline;
    public boolean fontHollow;
    public float fontSize = 10;//mm
    public int useDot;
    public float cellSpace;
    public int horzAlignMode;
    /**
     * A value of 0 leaves the paint's text scale unchanged.
     */
    public float cellScale = 1;
    public int fontColor = 0xff000000;
    public Typeface fontTypeface = null;
    public DrawsFont(float left,float top,int bgc,float dpi){
        super(left,top,bgc,dpi);
    }
    public void setFontProperty(ElementFont ef){
        familyName = ef.familyName;
        fontBold = ef.fontBold;
        fontItalic = ef.fontItalic;
        fontUnderline = ef.fontUnderline;
        fontHollow = ef.fontHollow;
        // useSize 0 treats customSize as paud and scales it, so 10 gives 3.528 mm. useSize 1 takes
        // it as mm. Any other value reads fontSIZEs at localSize, which must be a valid index.
        fontSize = findSize(ef.useSize,ef.fontSize,ef.fontIndex);
        useDot = ef.useDot;
        horzAlignMode = ef.horzAlignMode;
        cellSpace = ef.cellSpace;
        cellScale = ef.cellScale;
        // This must follow the familyName assignment, since findFont looks up embedded fonts by
        // that field rather than by its argument.
        fontTypeface = findFont(familyName);
    }
    /**
     * Tries a font file named fname (font_heiti when fname is empty) in the local font folder,
     * then an embedded font for familyName, then Typeface.DEFAULT, so it never returns null.
     */
    private  Typeface findFont(String fname){
        String m_font = "font_heiti";
        if (!IMJString.isEmpty(fname))
        {
            m_font = fname;
        }
        String m_fontName = IMJPrintFonts.getLocalFontPath() + m_font;
        File file = new File(m_fontName);
        if (file.exists())
        {
            Typeface MyFont = Typeface.createFromFile(m_fontName);
            if (null != MyFont)
            {
                return  MyFont;
            }
        }
        Typeface MyFont = IMJPrintFonts.getEmbedFont(familyName);
        if (null != MyFont)
        {
            return MyFont;
        }
        return Typeface.DEFAULT;
    }
    public static float findSize(int useSize,float customSize,int localSize){
        float fontSize;
        if (useSize == 0)
        {
            fontSize = customSize * V_PAUD2MM;
        }
        else if (useSize == 1)
        {
            fontSize = customSize;
        }
        else
        {
            fontSize = fontSIZEs[localSize].mmm;
        }
        return fontSize;
    }
    public static int decFontIndex(int FontIndex){
        return FontIndex;
    }
    public static int incFontIndex(int FontIndex){
        return FontIndex;
    }

    public static String fontTip(int FontIndex,Activity activity){
        if (FontIndex < 0 || FontIndex >= fontSIZEs.length)
        {
            return activity.getString(R.string.illegal_size);
        }
        return activity.getString(fontSIZEs[FontIndex].tip);
    }

    public static int fontSizesNum(){
        return fontSIZEs.length;
    }
    /**
     * An index outside the table gives 1; otherwise useSize 0 selects paud and any other value
     * selects mm.
     */
    public static float fontSizePorM(int FontIndex, int useSize)
    {
        if (FontIndex < 0 || FontIndex >= fontSIZEs.length)
        {
            return 1;
        }
        if (useSize == 0)
        {
            return fontSIZEs[FontIndex].paud;
        }
        else
        {
            return fontSIZEs[FontIndex].mmm;
        }
    }

    /**
     * Returns the first, and so largest, entry within paud + 0.5: 11 matches 10.5 at index 17.
     * Values under 2.3 get the smallest entry.
     */
    public static int findIndexByPaud(float paud)
    {
        for (int i = 0; i < fontSIZEs.length; i++)
        {
            if (fontSIZEs[i].paud <= paud + 0.5)
            {
                return i;
            }
        }
        return fontSIZEs.length - 1;
    }
    /**
     * The same 0.5 slack is wide for small sizes: 2.0 mm matches 2.470 at index 21.
     */
    public static int findIndexByMMM(float mm)
    {
        for (int i = 0; i < fontSIZEs.length; i++)
        {
            if (fontSIZEs[i].mmm <= mm + 0.5)
            {
                return i;
            }
        }
        return fontSIZEs.length - 1;
    }


    /**
     * @param  mm 毫米字号
     */
    public static String findTipByMM(float mm)
    {
        // There is no slack here, and sizes under 1.000 mm get an empty string.
        for (int i = 0; i < fontSIZEs.length; i++)
        {
            if (fontSIZEs[i].mmm<= mm)
            {

                return IMJContext.getApplicationContext().getString(fontSIZEs[i].tip);
            }
        }

        return "";
    }

    /**
     * Rounds to one decimal: 3.704 mm × 10 / 0.3528 ≈ 104.99 rounds to 105, giving 10.5.
     */
    public static float fontMM2Paud(float mm){
        return (Math.round(mm * 10 / V_PAUD2MM)) / 10f;
    }
    /**
     * Rounds to three decimals: 10.5 gives 3704.4, which rounds to 3704, so 3.704 mm.
     */
    public static float fontPaud2MM(float paud){

        return (Math.round(paud * 1000 * V_PAUD2MM)) / 1000f;
    }
    /**
     * Finds the first entry not above mm and returns the one before it. For 4.0 the first match is
     * 3.704 at index 17, so 4.234 is returned, and an exact 4.234 steps up to 4.939. The largest
     * size stays the largest.
     */
    public static float incFontSize(float mm){
        for (int i = 0;i < fontSIZEs.length;i++){
            if (fontSIZEs[i].mmm <= mm){
                return i > 0 ? fontSIZEs[i - 1].mmm : fontSIZEs[0].mmm;
            }
        }
        return fontSIZEs[0].mmm;
    }
    /**
     * Returns entry i+1 for the neighbours where entry i ≥ mm > entry i+1, so 4.234 and 4.0 both
     * give 3.704. Sizes at or below 1.000 give the smallest entry.
     */
    public static float decFontSize(float mm){
        for (int i = 0;i < fontSIZEs.length - 1;i++){
            if (fontSIZEs[i].mmm >= mm && fontSIZEs[i + 1].mmm < mm)
                return  fontSIZEs[i + 1].mmm;
        }
        return fontSIZEs[fontSIZEs.length - 1].mmm;
    }

    /**
     * This list is unsorted: it rises from 8 to 72, then falls from 42 to 2.8, so sizes such as 36
     * and 24 appear twice.
     */
    private static float [] fontSizeList = {8.0f,9.0f,10.0f,11.0f,12.0f,14.0f,16.0f,18.0f,
            20.0f,22.0f,24.0f,26.0f,28.0f,36.0f,48.0f,72.0f,
            42.0f,36.0f,26.0f,24.0f,22.0f,18.0f,16.0f,15.0f,14.0f,12.0f,10.5f,9.0f,7.5f,6.5f,5.5f,
            5.0f,4.3f,3.5f,2.8f};
    /**
     * Uses an exact float match. A repeated size gives its first index (36 gives 13, not 17), and
     * an unlisted size gives -1.
     */
    public static int findWidnowFontIdx(float size){
        for (int idx = 0;idx < fontSizeList.length;idx++){
            if (size == fontSizeList[idx])
                return idx;
        }
        return -1;
    }
    /**
     * There is no range check, so the -1 from findWidnowFontIdx must not be passed in.
     */
    public static float findWindowFontSize(int idx){
        return fontSizeList[idx];
    }

    /**
     * The text size, hollow and alignment fields are not applied here.
     */
    protected void setFont(TextPaint textPaint){
        if (null != fontTypeface)
        {
            textPaint.setTypeface(fontTypeface);
        }
        // BOLD_ITALIC is derived from the typeface just set, so this must follow setTypeface. Bold
        // alone uses fake bold, and italic alone uses a skew.
        if (fontBold != 0 && fontItalic != 0)
        {
            textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD_ITALIC));
        }
        else if (fontBold != 0)
        {
            textPaint.setFakeBoldText(true);
        }
        else if (fontItalic != 0)
        {
            textPaint.setTextSkewX(-0.5f);// italic is simulated by skewing the text horizontally
        }
        textPaint.setUnderlineText(fontUnderline != 0 );
        if (cellScale != 0)
        {
            textPaint.setTextScaleX(cellScale);

        }
        textPaint.setColor(fontColor);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint.setLinearText(true);
    }

}
