/*
 * Describes the segment modes of the data bit stream: each constant holds its 2-bit mode value and
 * two width tables indexed by version number minus one. DecodedBitStreamParser takes the mode
 * indicator width from NUMERIC's bitsLength, the terminator width from TERMINATOR's, then the
 * character count width from the mode it reads.
 */
package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.WriterException;

public class Mode {

    /**
     * TERMINATOR shares the value 0x00 with NUMERIC, so forBits(0) returns NUMERIC.
     */
    public static final Mode TERMINATOR = new Mode(new int[]{0, 0, 0, 0}, 0x00, new int[]{3, 5, 7, 9}, "TERMINATOR"); // Not really a mode...
    public static final Mode NUMERIC = new Mode(new int[]{3, 4, 5, 6}, 0x00, new int[]{0, 1, 2, 3}, "NUMERIC");
    public static final Mode ALPHANUMERIC = new Mode(new int[]{0, 3, 4, 5}, 0x01, new int[]{0, 1, 2, 3}, "ALPHANUMERIC");
    /**
     * A count width of 0, as for BYTE in versions 1 and 2, makes the parser read a count of zero.
     */
    public static final Mode BYTE = new Mode(new int[]{0, 0, 4, 5}, 0x02, new int[]{0, 1, 2, 3}, "BYTE");
    public static final Mode KANJI = new Mode(new int[]{0, 0, 3, 4}, 0x03, new int[]{0, 1, 2, 3}, "KANJI");

    private int[] characterCountBitsForVersions;
    private int bits;
    private String name;
    private int[] bitsLength;

    public int Bits() {
        return bits;
    }

    public String Name() {
        return name;
    }

    private Mode(int[] characterCountBitsForVersions, int bits, int[] bitsLength, String name) {
        this.characterCountBitsForVersions = characterCountBitsForVersions;
        this.bits = bits;
        this.bitsLength = bitsLength;
        this.name = name;
    }

    /**
     * @param bits actually it is the indicator number, means the mode of data;
     * @return Mode, the mode needed;
     */
    public static Mode forBits(int bits) throws WriterException {
        // Only 0 to 3 map to a mode; anything else throws WriterException, which the parser treats
        // as the end of the data.
        switch (bits) {
            case 0x0:
                return NUMERIC;
            case 0x1:
                return ALPHANUMERIC;
            case 0x2:
                return BYTE;
            case 0x3:
                return KANJI;
            default:
                throw new WriterException();
        }
    }

    /**
     * @param version 二维码的版本规格;
     * @return int，尺寸大小匹配的二维码的字符计数，单位为位;
     */
    public int getCharacterCountBits(Version version) throws WriterException {
        // Every constant passes an array, so none of them reaches this branch. Example: BYTE in
        // version 4 uses index 3, a 5-bit count.
        if (characterCountBitsForVersions == null) {
            throw new WriterException("Character count doesn't apply to this mode");
        }
        return characterCountBitsForVersions[version.VersionNumber() - 1];
    }

    public int getBitsLength(Version version) throws WriterException {
        if (bitsLength == null) {
            throw new WriterException("BitsLength Arrays is null");
        }
        // Unlike the int overload there is no range check; Version objects are only built with
        // numbers 1 to 4.
        return bitsLength[version.VersionNumber() - 1];
    }

    public int getBitsLength(int versionNum) throws WriterException {
        if (bitsLength == null) {
            throw new WriterException("BitsLength Arrays is null");
        }
        if (versionNum < 1 || versionNum > 4) {
            throw new WriterException("versionNumversionNum [1, 4]");
         }
        return bitsLength[versionNum - 1];
    }

    public String ToString() {
        return name;
    }
}
