/*
 * Two constants choosing whether barcode length is adjusted to a minimum or automatically.
 */
package com.selrabex.imjlib.imjcommon.helper;

/**
 * 条码长度调整类型
 *
 */
public enum EMinSizeType {
    TYPE_MIN,
    TYPE_AUTO
}
