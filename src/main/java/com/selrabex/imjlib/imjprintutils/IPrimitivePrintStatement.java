/*
 * Declares one step, startPage, that reports success as a boolean.
 */
package com.selrabex.imjlib.imjprintutils;

/**
 * 用于实现打印过程的接口
 */
public interface IPrimitivePrintStatement {
	boolean startPage();
}
