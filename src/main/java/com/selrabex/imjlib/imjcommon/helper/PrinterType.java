/*
 * Lists the printer kinds T10, T20, D10 and D20 beside unknown, none, unsupported, cancelled and
 * error outcomes.
 */
package com.selrabex.imjlib.imjcommon.helper;

public enum PrinterType {

    T10,
    T20,
    D10,
    D20,
    UNKNOWN,
    NOPRINTER,
    NOSUPPORT,
    CANCEL,
    ERROR;

}
