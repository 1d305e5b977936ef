/*
 * Unchecked exception type, adding only a static int field id to RuntimeException.
 */
package com.selrabex.imjlib.imjprintpresent;

/**
 * 
 * Description: 预览子程序退出循环
 * 
 */
public class PreviewException extends RuntimeException {

	public static int id = 0;

}
