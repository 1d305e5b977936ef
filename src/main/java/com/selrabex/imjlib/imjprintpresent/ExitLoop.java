/*
 * Unchecked exception that a message handler throws to end Looper.loop().
 */
package com.selrabex.imjlib.imjprintpresent;

/**
 * 
 * Description: 退出打印进程中的子进程主循环
 * 
 */
public class ExitLoop extends RuntimeException {
	public static int id = 0;
}
