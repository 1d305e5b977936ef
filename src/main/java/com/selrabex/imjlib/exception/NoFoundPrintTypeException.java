/*
 * Checked exception that carries just a message, handed to Exception.
 */
package com.selrabex.imjlib.exception;

/**
 * 未找到打印机号的异常
 */
public class NoFoundPrintTypeException extends Exception {
	public NoFoundPrintTypeException(String msg) {
		super(msg);
	}
}
