/*
 * Checked exception that carries just a message, handed to Exception.
 */
package com.selrabex.imjlib.exception;

/**
 * 没有发现文件的异常
 */
public class NoFoundFileException extends Exception {
	public NoFoundFileException(String msg) {
		super(msg);
	}
}
