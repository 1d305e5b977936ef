/*
 * Holds what every drawer shares: its size, converted from millimetres to print pixels, the
 * background color code and the data string. Subclasses implement buildBitmap and leave the result
 * in originBmp.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;

public abstract class DrawsBase {
	
	protected float width;
	protected float height;
	
	protected int bkgColor;
	
	protected String m_data;
	
	public DrawsBase(float width, float height, int bkgColor, float dpi){
		// dpi is set first, so the mm-to-pixel conversion below uses it.
		UnitConvert.setCurPrintDPI(dpi);
		this.width = UnitConvert.mm2PrintPX(width);
		this.height = UnitConvert.mm2PrintPX(height);
        this.bkgColor = bkgColor;
	}
	
	/**
	 * Truncates to maxsize when that is positive. With trim, it then deletes every carriage return
	 * and any trailing newlines and spaces, so "ab \r\n" becomes "ab". Data IMJString counts as
	 * empty becomes an empty string.
	 */
	public void setData(String data, int maxsize, boolean trim){
	    m_data = data;
	    if(IMJString.isEmpty(data)) data = "";
	    if(maxsize > 0 && data.length() > maxsize) data = data.substring(0, maxsize);
	    if(trim){
	    	data = data.replaceAll("\r", "");
	        while(data.endsWith("\n") || data.endsWith(" ")){
	            data = data.substring(0, data.length() - 1);
	        }
	    }
	    m_data = data;
	}
	
	public abstract Bitmap buildBitmap();
	
	public Bitmap originBmp;
}
