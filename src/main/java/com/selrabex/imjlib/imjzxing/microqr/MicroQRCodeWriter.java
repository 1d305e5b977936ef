/*
 * encode tries versions from the requested one upward and takes the first whose level exists and
 * whose data fits; encodeData returns null to move on to the next. buildMatrix pads the bits and
 * adds Reed-Solomon codewords. It then draws the symbol under each of the four masks and keeps the
 * best score, and render scales and centres the result. No state is kept between calls.
 */
package com.selrabex.imjlib.imjzxing.microqr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.selrabex.imjlib.imjzxing.microqr.decoder.Mode;
import com.selrabex.imjlib.imjzxing.microqr.decoder.Version;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Micro QR Code encoder (M1 to M4), the counterpart of the microqr decoder beside it and laid out
 * the way its BitMatrixParser reads: one finder pattern at the top left, timing patterns along row
 * 0 and column 0, 15 format bits in row 8 (columns 1-8) and column 8 (rows 7-1), data in two-module
 * columns from the bottom right, one of four masks chosen by the edge-darkness rule.
 * Hints: EncodeHintType.QR_VERSION is the Micro QR version (1-4, the smallest larger one that fits
 * is taken when the text is too long), ERROR_CORRECTION (L, M or Q; default L), CHARACTER_SET for
 * byte mode (default UTF-8) and MARGIN (quiet zone in modules, default 2).
 */
public class MicroQRCodeWriter {
    private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
    /**
     * The symbol number written into the format bits is indexed by version minus 1 and the level's
     * ordinal (L 0, M 1, Q 2); M3 at level M gives 4.
     */
    private static final int[][] SYMBOL_NUMBERS = {{0}, {1, 2}, {3, 4}, {5, 6, 7}};

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints)
            throws WriterException {
        if (contents == null || contents.isEmpty())
            throw new WriterException("Found empty contents");
        int wanted = 1;
        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.L;
        Charset charset = StandardCharsets.UTF_8;
        int quiet = 2;
        if (hints != null) {
            if (hints.get(EncodeHintType.QR_VERSION) != null)
                wanted = Integer.parseInt(hints.get(EncodeHintType.QR_VERSION).toString());
            if (hints.get(EncodeHintType.ERROR_CORRECTION) instanceof ErrorCorrectionLevel)
                ecLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (hints.get(EncodeHintType.CHARACTER_SET) != null)
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            if (hints.get(EncodeHintType.MARGIN) != null)
                quiet = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }
        // A wanted version above 4 skips the loop and ends in the too-long exception; a wanted
        // version below 1 starts at M1.
        for (int v = Math.max(1, wanted); v <= 4; v++) {
            Version version = Version.getVersionForNumber(v);
            // M1 is always tried at L, whatever the hint says.
            ErrorCorrectionLevel level = v == 1 ? ErrorCorrectionLevel.L : ecLevel;
            if (version.getECBlocksForLevel(level) == null)
                continue;
            BitArray bits = encodeData(contents, version, level, charset);
            if (bits != null)
                return render(buildMatrix(bits, version, level), width, height, quiet);
        }
        throw new WriterException("Data too long for Micro QR");
    }

    /** Data bits: mode, count, data and terminator; null when they do not fit this version. */
    private static BitArray encodeData(String text, Version version, ErrorCorrectionLevel level, Charset charset)
            throws WriterException {
        int v = version.VersionNumber();
        Mode mode = Mode.BYTE;
        // One mode covers the whole text, never split into segments: digits only, else the
        // 45-character table, else bytes in charset.
        if (text.matches("[0-9]+"))
            mode = Mode.NUMERIC;
        else if (allAlnum(text))
            mode = Mode.ALPHANUMERIC;
        int countBits = mode.getCharacterCountBits(version);
        // A zero count width is taken to mean the mode is unusable in this version, so the caller
        // tries a larger one.
        if (countBits == 0)
            return null;
        byte[] raw = text.getBytes(charset);
        int count = mode == Mode.BYTE ? raw.length : text.length();
        // The count must fit its field: with 3 count bits, at most 7 characters.
        if (count >= (1 << countBits))
            return null;
        BitArray bits = new BitArray();
        bits.appendBits(mode.Bits(), mode.getBitsLength(version));
        bits.appendBits(count, countBits);
        if (mode == Mode.NUMERIC) {
            for (int i = 0; i < text.length(); i += 3) {
                String g = text.substring(i, Math.min(i + 3, text.length()));
                // Groups of 3, 2 and 1 digits take 10, 7 and 4 bits; "12345" gives 123 in 10 bits,
                // then 45 in 7.
                bits.appendBits(Integer.parseInt(g), g.length() * 3 + 1);
            }
        } else if (mode == Mode.ALPHANUMERIC) {
            for (int i = 0; i < text.length(); i += 2) {
                // A pair packs as first*45+second in 11 bits, so "AB" is 10*45+11=461; a lone last
                // character takes 6 bits.
                int a = ALNUM.indexOf(text.charAt(i));
                if (i + 1 < text.length())
                    bits.appendBits(a * 45 + ALNUM.indexOf(text.charAt(i + 1)), 11);
                else
                    bits.appendBits(a, 6);
            }
        } else {
            for (byte b : raw)
                bits.appendBits(b & 0xFF, 8);
        }
        int capacity = dataBits(version, level);
        if (bits.getSize() > capacity)
            return null;
        // The terminator is cut short when fewer bits remain, and dropped when the data fills the
        // symbol exactly.
        bits.appendBits(0, Math.min(Mode.TERMINATOR.getBitsLength(version), capacity - bits.getSize()));
        return bits;
    }

    private static boolean allAlnum(String text) {
        for (int i = 0; i < text.length(); i++)
            if (ALNUM.indexOf(text.charAt(i)) < 0)
                return false;
        return true;
    }

    /** M1 and M3 end in a 4-bit data codeword. */
    private static boolean hasHalfCodeword(Version version) {
        return version.VersionNumber() == 1 || version.VersionNumber() == 3;
    }

    private static int dataCodewords(Version version, ErrorCorrectionLevel level) {
        return version.TotalCodewords() - version.getECBlocksForLevel(level).TotalECCodewords();
    }

    private static int dataBits(Version version, ErrorCorrectionLevel level) {
        // For M1 and M3 the last data codeword holds only 4 bits, so 3 data codewords give 20
        // bits.
        return dataCodewords(version, level) * 8 - (hasHalfCodeword(version) ? 4 : 0);
    }

    private static BitMatrix buildMatrix(BitArray bits, Version version, ErrorCorrectionLevel level) {
        int nData = dataCodewords(version, level);
        int capacity = dataBits(version, level);
        // pad to a codeword boundary, then with 0xEC/0x11; the half codeword gets 0000
        while (bits.getSize() % 8 != 0 && bits.getSize() < capacity)
            bits.appendBit(false);
        // With capacity 20 and 13 bits written, the loop above adds three 0 bits to reach 16, and
        // the last 4 become 0000, not a pad byte.
        for (int pad = 0; bits.getSize() < capacity; pad ^= 1)
            bits.appendBits(capacity - bits.getSize() >= 8 ? (pad == 0 ? 0xEC : 0x11) : 0, Math.min(8, capacity - bits.getSize()));
        int nEc = version.getECBlocksForLevel(level).TotalECCodewords();
        int[] words = new int[nData + nEc];
        for (int i = 0; i < nData; i++) {
            // n is 4 only for the half codeword. Shifting it into the high nibble lets
            // Reed-Solomon and placeData treat it as 8 bits with the low four bits zero.
            int n = Math.min(8, capacity - i * 8);
            int w = 0;
            for (int b = 0; b < n; b++)
                w = (w << 1) | (bits.get(i * 8 + b) ? 1 : 0);
            words[i] = w << (8 - n);
        }
        // The encoder fills the last nEc entries of words with codewords computed from the first
        // nData.
        new ReedSolomonEncoder(GenericGF.QR_CODE_FIELD_256).encode(words, nEc);

        int dim = version.DimensionForVersion();
        // Marks the finder, separator, format and timing modules, so data placement and masking
        // skip them.
        BitMatrix function = functionArea(dim);
        BitMatrix best = null;
        int bestScore = -1;
        for (int mask = 0; mask < 4; mask++) {
            BitMatrix m = new BitMatrix(dim);
            drawFunctionPatterns(m, dim);
            placeData(m, function, words, nData, hasHalfCodeword(version), dim);
            applyMask(m, function, mask, dim);
            int symbol = SYMBOL_NUMBERS[version.VersionNumber() - 1][level.ordinal()];
            placeFormat(m, formatBits((symbol << 2) | mask));
            int score = score(m, dim);
            if (score > bestScore) {
                bestScore = score;
                best = m;
            }
        }
        return best;
    }

    private static BitMatrix functionArea(int dim) {
        BitMatrix f = new BitMatrix(dim);
        // The 9-by-9 top-left corner holds the finder, its separators and the format row and
        // column; the rest of row 0 and column 0 hold the timing patterns.
        f.setRegion(0, 0, 9, 9);
        f.setRegion(9, 0, dim - 9, 1);
        f.setRegion(0, 9, 1, dim - 9);
        return f;
    }

    private static void drawFunctionPatterns(BitMatrix m, int dim) {
        // The finder is a dark 7x7 ring around a 3x3 centre; row and column 7 stay light as the
        // separator.
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++)
                if (x == 0 || x == 6 || y == 0 || y == 6 || (x >= 2 && x <= 4 && y >= 2 && y <= 4))
                    m.set(x, y);
        for (int i = 8; i < dim; i += 2) {
            m.set(i, 0);
            m.set(0, i);
        }
    }

    private static void placeData(BitMatrix m, BitMatrix function, int[] words, int nData, boolean half, int dim) {
        int word = 0;
        int bit = 0;
        boolean up = true;
        // Column pairs run from the right edge and stop before column 0. Rows start at 1, so row 0
        // is never filled, and the direction flips after each pair.
        for (int x = dim - 1; x > 0; x -= 2) {
            for (int y = 1; y < dim; y++) {
                int row = up ? dim - y : y;
                for (int dx = 0; dx < 2; dx++) {
                    int col = x - dx;
                    // Function modules are skipped without using a bit; once every codeword is
                    // placed, the remaining free modules stay light.
                    if (function.get(col, row) || word >= words.length)
                        continue;
                    if (((words[word] >> (7 - bit)) & 1) != 0)
                        m.set(col, row);
                    int len = (half && word == nData - 1) ? 4 : 8;
                    if (++bit == len) {
                        bit = 0;
                        word++;
                    }
                }
            }
            up = !up;
        }
    }

    private static boolean masked(int mask, int i, int j) {
        switch (mask) {
            case 0: return (i & 1) == 0;
            case 1: return (((i >> 1) + (j / 3)) & 1) == 0;
            case 2: return ((((i * j) & 1) + (i * j) % 3) & 1) == 0;
            default: return (((i + j) & 1) + (i * j) % 3 & 1) == 0;
        }
    }

    private static void applyMask(BitMatrix m, BitMatrix function, int mask, int dim) {
        for (int i = 0; i < dim; i++)
            for (int j = 0; j < dim; j++)
                if (!function.get(j, i) && masked(mask, i, j))
                    m.flip(j, i);
    }

    static int formatBits(int data) {
        // Five data bits (symbol number times 4 plus mask, e.g. 4 and 2 give 18) get a 10-bit
        // remainder by division with 0x537, then all 15 bits are XORed with 0x4445.
        int v = data << 10;
        for (int i = 14; i >= 10; i--)
            if (((v >> i) & 1) != 0)
                v ^= 0x537 << (i - 10);
        return ((data << 10) | v) ^ 0x4445;
    }

    private static void placeFormat(BitMatrix m, int format) {
        // Bits 14 down to 7 go in row 8, columns 1 to 8; bits 6 down to 0 go up column 8, from row
        // 7 to row 1.
        for (int i = 1; i <= 8; i++)
            if (((format >> (15 - i)) & 1) != 0)
                m.set(i, 8);
        for (int j = 7; j >= 1; j--)
            if (((format >> (j - 1)) & 1) != 0)
                m.set(8, j);
    }

    /** Dark modules on the right and bottom edges: the smaller count times 16 plus the larger. */
    private static int score(BitMatrix m, int dim) {
        int right = 0;
        int bottom = 0;
        for (int i = 1; i < dim; i++) {
            if (m.get(dim - 1, i)) right++;
            if (m.get(i, dim - 1)) bottom++;
        }
        // With right 5 and bottom 7 the score is 5*16+7=87, so the weaker edge weighs most.
        return Math.min(right, bottom) * 16 + Math.max(right, bottom);
    }

    private static BitMatrix render(BitMatrix code, int width, int height, int quiet) {
        int dim = code.getWidth();
        int full = dim + quiet * 2;
        int outW = Math.max(width, full);
        int outH = Math.max(height, full);
        // The scale counts the quiet zone, but only the code is drawn, and the margin is whatever
        // space is left. For example, dim 13, quiet 2 and 100x60 give full 17, scale 3, left 30
        // and top 10.
        int scale = Math.min(outW / full, outH / full);
        int left = (outW - dim * scale) / 2;
        int top = (outH - dim * scale) / 2;
        BitMatrix out = new BitMatrix(outW, outH);
        for (int y = 0; y < dim; y++)
            for (int x = 0; x < dim; x++)
                if (code.get(x, y))
                    out.setRegion(left + x * scale, top + y * scale, scale, scale);
        return out;
    }
}
