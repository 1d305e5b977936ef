/*
 * Checked exception that carries just a message, with fixed serialVersionUID.
 */
package com.selrabex.imjlib.exception;

public class ReadException extends Exception {
	private static final long serialVersionUID = 4128462289707623332L;
	public ReadException(String msg) {
		super(msg);
	}
}
