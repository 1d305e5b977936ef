/*
 * Checked exception that carries just a message, with fixed serialVersionUID.
 */
package com.selrabex.imjlib.exception;

public class ParameterErrorException extends Exception {
	private static final long serialVersionUID = 6195573993395069130L;
	public ParameterErrorException(String msg) {
		super(msg);
	}
}
