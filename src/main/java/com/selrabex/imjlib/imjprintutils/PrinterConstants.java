/*
 * Holds shared printer constants: integer codes for three paper widths, a mutable default paper
 * width, and enums for alignment, rotation, barcode and 2D-code types, label font sizes and label
 * paper sizes.
 */
package com.selrabex.imjlib.imjprintutils;

public class PrinterConstants {
    public static final int SIZE_58mm = 0;
    public static final int SIZE_80mm = 1;
    public static final int SIZE_108mm = 2;
    /**
     * Not final, so any code can change it and the new value is seen process-wide; it starts at
     * 576.
     */
    public static int paperWidth = 576;

    public enum PAlign {
        START,
        CENTER,
        END,
        NONE
    }

    public enum PRotate {
        Rotate_0,
        Rotate_90,
        Rotate_180,
        Rotate_270
    }

    public enum TwoDarCodeType {
        QR,
        PDF417,
        DMATRIX
    }

    public enum LableFontSize {
        Size_16,
        Size_24,
        Size_32,
        Size_48,
        Size_64,
        Size_72,
        Size_96,
        // tsplHelper's names for the same seven sizes (16, 24, 32, 48, 64, 72, 96 dots)
        FONT_TURBO_XSMALL,
        FONT_SMALL,
        FONT_MID,
        FONT_BIG,
        FONT_LARGE,
        FONT_XLARGE,
        FONT_ENGLISH_BIG
    }

    /**
     * Same three widths as the SIZE_ int codes above, except that the largest is named 100mm
     * rather than 108mm.
     */
    public enum LablePaperType {
        Size_58mm,
        Size_80mm,
        Size_100mm;
    }

    public enum PBarcodeType {
        JAN3_EAN13,
        JAN8_EAN8,
        JAN128,
        CODE39,
        CODE93,
        CODE128,
        CODABAR,
        ITF,
        UPC_A,
        UPC_E,
        EAN13Plus2,
        EAN13Plus5,
        EAN8Plus2,
        EAN8Plus5,
        UPCAPlus2,
        UPCAPlus5,
        UPCEPlus2,
        UPCEPlus5,
        Postnet,
        MSI,
        QR
    }

    public enum CommandTL {
        DIRECTION
    }
}
