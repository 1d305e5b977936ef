/*
 * Checked exception that carries just a message, with fixed serialVersionUID.
 */
package com.selrabex.imjlib.exception;

public class WriteException extends Exception {
	private static final long serialVersionUID = -1280719536545048535L;
	public WriteException(String msg) {
		super(msg);
	}
}
