package com.selrabex.imjlib.imjcommon.helper;

/**
 * Reordering constants changes their ordinal values, so add new formats before NONE.
 */
public enum EBarcodeType {
	/** Aztec 2D barcode format. */
	AZTEC,
	/** CODABAR 1D format. */
	CODEBAR,
	/** Code 39 1D format. */
	CODE_39,
	/** Ecode 39 1D format. */
	ECODE39,
	/** Code 93 1D format. */
	CODE_93,
	/** Code 128 1D format. */
	CODE_128,
	/** Data Matrix 2D barcode format. */
	DATA_MATRIX,
	/** EAN-8 1D format. */
	EAN_8,
	/** EAN-13 1D format. */
	EAN_13,
	/** ITF (Interleaved Two of Five) 1D format. */
	ITF,
	/** ISBN 1D format. */
	ISBN,
	/** UPC-A 1D format. */
	UPC_A,
	/** UPC-E 1D format. */
	UPC_E,
	/** UPC/EAN extension format. */
	UPC_EAN_EXTENSION,
	/** 1D auto barcode format. */
	BARCODE_1D_AUTO,
	/** MAXICODE 2D barcode format. */
	MAXICODE,
	/** PDF_417 2D barcode format. */
	PDF_417,
	/** QR 2D barcode format. */
	QR_CODE,
	/** RSS 14 */
	RSS_14,
	/** RSS EXPANDED */
	RSS_EXPANDED,
	/**
	 * NONE stands for no barcode format and stays last.
	 */
	NONE
};
