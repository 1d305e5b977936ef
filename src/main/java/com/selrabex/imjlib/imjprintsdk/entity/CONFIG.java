/*
 * Minimum element sizes in millimetres that the elements' checkSize methods raise ElementWidth and
 * ElementHeight to; the fields are package-private.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

/**
 * 这里是一些打印机打印相关的配置的默认值
 */
public class CONFIG {
	final static int  CFG_TEXT_MIN_WIDTH 				=   10;
	final static int  CFG_TEXT_MIN_HEIGHT 				=   2;
	
	final static int  CFG_BARCODE1D_MIN_WIDTH 			= 	10;
	final static int  CFG_BARCODE1D_MIN_HEIGHT 			= 	3;
	
	final static int  CFG_MINBARCODE2D_WIDTH	        = 	3;
	final static int  CFG_MINBARCODE2D_MINHEIGHT        = 	3;
	
	
	final static  int CFG_IMAGE_MINWIDTH				= 	3;
	
}
