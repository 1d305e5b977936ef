/*
 * Holds drawing settings for a printed element, and each public field starts with a fixed default.
 */
package com.selrabex.imjyinid.property;

public class PrintValues {

    public int     barckgroundTransparency;             //背景界面透明

    public float  lineWidth;
    public int     textmode;
    public int     recttype;
    public int     filltype;
    public int     linetype;    // 0-each-line,1- two-line
    public int     linestyle;   //0  line ; 1 rect ; 2 rect with circle cornor
    public float  roundradius;           //圆角的弧度
    public String  defaultimageurl;

    public int     fill;


    /**
     * Defaults are a line width of 0.4, a corner radius of 2.0, empty default image text, and zero
     * for every integer mode, type and flag.
     */
    public PrintValues()
    {
        this.barckgroundTransparency = 0;
        this.lineWidth = 0.4f;
        this.textmode = 0;
        this.recttype = 0;
        this.filltype = 0;
        this.linetype = 0;
        this.linestyle = 0;
        this.roundradius = 2.0f;
        this.defaultimageurl = "";
        this.fill = 0;

    }
}
