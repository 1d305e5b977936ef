/*
 * Checked exception that carries just a message, with fixed serialVersionUID.
 */
package com.selrabex.imjlib.exception;

public class PrinterPortNullException extends Exception {
	private static final long serialVersionUID = 2186137760317816997L;
	public PrinterPortNullException(String msg) {
		super(msg);
	}
}
