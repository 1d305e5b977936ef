/*
 * Unchecked exception whose one declared member is a static int id shared class-wide.
 */
package com.selrabex.imjlib.exception;

public class EQuitLoop extends RuntimeException {
	public static int id;
}
