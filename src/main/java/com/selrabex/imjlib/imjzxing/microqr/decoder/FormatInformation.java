/*
 * Turns the 15 format bits read from a symbol into its version, error correction level and data
 * mask. decodeFormatInformation looks the bits up among 32 known patterns, taking an exact match
 * or the nearest one within 3 differing bits, and tries again after XOR with FORMAT_INFO_MASK_QR;
 * the private constructor then splits the matched 5-bit value.
 */
package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

final class FormatInformation {

    /**
     * XORed into the read bits for the second lookup attempt in decodeFormatInformation.
     */
    static final int FORMAT_INFO_MASK_QR = 0x4445;

    /**
     * Each row pairs a pattern as read from the symbol with its 5-bit format value; the values run
     * from 0x00 to 0x1F in row order.
     */
    private static final int[][] FORMAT_INFO_DECODE_LOOKUP = new int[][]{

            {0x4445, 0x00},
            {0x4172, 0x01},
            {0x4E2B, 0x02},
            {0x4B1C, 0x03},
            {0x55AE, 0x04},
            {0x5099, 0x05},
            {0x5FC0, 0x06},
            {0x5AF7, 0x07},


            {0x6793, 0x08},
            {0x62A4, 0x09},
            {0x6DFD, 0x0A},
            {0x68CA, 0x0B},
            {0x7678, 0x0C},
            {0x734F, 0x0D},
            {0x7C16, 0x0E},
            {0x7921, 0x0F},


            {0x06DE, 0x10},
            {0x03E9, 0x11},
            {0x0CB0, 0x12},
            {0x0987, 0x13},
            {0x1735, 0x14},
            {0x1202, 0x15},
            {0x1D5B, 0x16},
            {0x186C, 0x17},


            {0x2508, 0x18},
            {0x203F, 0x19},
            {0x2F66, 0x1A},
            {0x2A51, 0x1B},
            {0x34E3, 0x1C},
            {0x31D4, 0x1D},
            {0x3E8D, 0x1E},
            {0x3BBA, 0x1F},
    };

    private static final int[] BITS_SET_IN_HALF_BYTE = new int[]{0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};

    public Version version;
    ErrorCorrectionLevel errorCorrectionLevel;
    byte dataMask;
    private HashMap<Integer, ErrorCorrectionLevel>[] SYMBOL_NUMBERS_INFO = new HashMap[2];

    /**
     * formatInfo is the 5-bit data: symbol number (M1, M2-L, M2-M, M3-L, M3-M, M4-L, M4-M, M4-Q)
     * and mask. M1 has only error detection and is given level L.
     */
    private FormatInformation(int formatInfo) {
        // Bits 4 to 2 pick the symbol and bits 1 to 0 the mask; for example 0x0D gives symbol 3,
        // so version 3 at level L, and mask 1.
        int symbol = (formatInfo >> 2) & 0x07;
        int[] versions = {1, 2, 2, 3, 3, 4, 4, 4};
        ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.L, ErrorCorrectionLevel.M,
                ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.L, ErrorCorrectionLevel.M,
                ErrorCorrectionLevel.Q};
        version = Version.getVersionForNumber(versions[symbol]);
        errorCorrectionLevel = levels[symbol];
        dataMask = (byte) (formatInfo & 0x03);
    }

    /**
     * Counts the bits in which a and b differ by summing the table's counts for the eight 4-bit
     * groups of a ^ b; for example 0x4445 and 0x4172 give 0x0537, so 2 + 2 + 3 = 7.
     */
    static int numBitsDiffering(int a, int b) {
        a ^= b; // a now has a 1 bit exactly where its bit differs with b's
        int[] bit = BITS_SET_IN_HALF_BYTE;
        return bit[a & 0x0F] + bit[(a >> 4) & 0x0F] + bit[(a >> 8) & 0x0F] + bit[(a >> 12) & 0x0F]
            + bit[(a >> 16) & 0x0F] + bit[(a >> 20) & 0x0F] + bit[(a >> 24) & 0x0F] + bit[(a >> 28) & 0x0F];
    }

    /**
     * @param maskedFormatInfo format info indicate the format of formatinfo, which could be a pattern matrix of QR or
     *                         Micro QR;
     * @return FormatInformation;
     */
    static FormatInformation decodeFormatInformation(int maskedFormatInfo) {
        FormatInformation formatInfo = doDecodeFormatInformation(maskedFormatInfo);
        if (formatInfo != null) {
            return formatInfo;
        }
        // 定义是否为QR码，还是Micro QR;即QR码和MircoQR之间的掩码值，返回FormatInfo值
        return doDecodeFormatInformation(maskedFormatInfo ^ FORMAT_INFO_MASK_QR);
    }

    private static FormatInformation doDecodeFormatInformation(int maskedFormatInfo) {

        // Starts above any possible difference, which is at most 32, so the first row always
        // becomes the best; with a strict less-than, ties go to the earlier row.
        int bestDifference = 36272;
        int bestFormatInfo = 0;
        for (int i = 0; i < FORMAT_INFO_DECODE_LOOKUP.length; i++) {
            int[] decode_lookup = FORMAT_INFO_DECODE_LOOKUP[i];
            int targetInfo = decode_lookup[0];
            if (targetInfo == maskedFormatInfo) {
                return new FormatInformation(decode_lookup[1]);
            }
            int bitsDifference = numBitsDiffering(maskedFormatInfo, targetInfo);
            if (bitsDifference < bestDifference) {
                bestFormatInfo = decode_lookup[1];
                bestDifference = bitsDifference;
            }
        }
        // A null result makes decodeFormatInformation try the XORed bits, and if that fails too
        // BitMatrixParser throws NotFoundException.
        if (bestDifference <= 3) {
            return new FormatInformation(bestFormatInfo);
        }
        return null;
    }

    /**
     * These capitalised methods don't override Object's hashCode and equals, so collections don't
     * call them; both look only at level and mask, not version. Example: level M, ordinal 1, with
     * mask 2 gives 1 << 3 | 2 = 10.
     */
    public int GetHashCode() {
        return (errorCorrectionLevel.ordinal() << 3) | (int) dataMask;
    }

    boolean Equals(Object o) {
        if (!(o instanceof FormatInformation)) {
            return false;
        }
        FormatInformation other = (FormatInformation) o;
        return errorCorrectionLevel == other.errorCorrectionLevel && dataMask == other.dataMask;
    }

}
