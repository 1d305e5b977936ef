package com.selrabex.imjlib.imjprintpresent;

/**
 * 
 * Description: 打印助手的回调接口
 * 
 */
public interface IIMJPrintHelperCallback {
}
