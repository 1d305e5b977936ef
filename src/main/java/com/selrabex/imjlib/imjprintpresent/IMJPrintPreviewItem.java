/*
 * Plain mutable holder for one preview row: a bitmap plus the model and label numbers the adapters
 * join into its title.
 */
package com.selrabex.imjlib.imjprintpresent;

import android.graphics.Bitmap;

/**
 * 
 * Description: 预览对象
 * 
 */
public class IMJPrintPreviewItem {
	// 模式ID
	public int modelid;
	// 内容计数
	public int labelid;
	// 位图对象
	public Bitmap bmp;
	// 杂项
	public String misc;
	// 文字属性
	public int textidx = 0;
	// 字体大小
	public String fontsizeName;

	// 构造函数
	public IMJPrintPreviewItem(Bitmap bmp, int modelid, int labelid) {
		super();
		this.modelid = modelid;
		this.labelid = labelid;
		this.bmp = bmp;
	}
}
