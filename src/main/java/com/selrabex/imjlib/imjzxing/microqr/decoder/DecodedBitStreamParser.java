/*
 * Turns the error-corrected data bytes into text. decode walks the bits through a BitSource
 * segment by segment, checking before each one for a terminator or the end of the usable bits;
 * peek, read and alnum read fixed-width fields and map indices to characters.
 */
package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the data bit stream of a Micro QR symbol: segments of mode indicator (version - 1 bits;
 * M1 has only numeric), character count and data, up to the terminator (zeros) or the end of the
 * data bits (M1 and M3 end in a 4-bit codeword). Byte segments are read as UTF-8.
 */
class DecodedBitStreamParser {
    private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    DecodedBitStreamParser() {

    }

    public static DecoderResult decode(byte[] bytes, Version version, ErrorCorrectionLevel errorCorrectionLevel) {
        int v = version.VersionNumber();
        // Example: version 1 has 3 data bytes, so capacity is 3 * 8 - 4 = 20 bits.
        int capacity = bytes.length * 8 - (v == 1 || v == 3 ? 4 : 0);
        BitSource bits = new BitSource(bytes);
        StringBuilder text = new StringBuilder();
        try {
            while (true) {
                int used = bits.getByteOffset() * 8 + bits.getBitOffset();
                // The terminator may be cut short by the end of the data; with 3 bits left in
                // version 2, term is min(3, 5) = 3, and three zero bits end the text.
                int term = Math.min(capacity - used, Mode.TERMINATOR.getBitsLength(version));
                if (term <= 0 || peek(bytes, used, term) == 0)
                    break;
                // The indicator is version - 1 bits wide, so version 1 reads no bits and always
                // gets NUMERIC; a value forBits doesn't map throws WriterException and ends
                // decoding.
                int indicator = Mode.NUMERIC.getBitsLength(version);
                Mode mode = Mode.forBits(read(bits, indicator));
                int count = read(bits, mode.getCharacterCountBits(version));
                if (mode == Mode.NUMERIC) {
                    for (; count >= 3; count -= 3)
                        text.append(String.format("%03d", read(bits, 10)));
                    if (count == 2)
                        text.append(String.format("%02d", read(bits, 7)));
                    else if (count == 1)
                        text.append(read(bits, 4));
                } else if (mode == Mode.ALPHANUMERIC) {
                    for (; count >= 2; count -= 2) {
                        int pair = read(bits, 11);
                        // Two characters share 11 bits as first * 45 + second; for example 779
                        // gives indices 17 and 14, "HE".
                        text.append(alnum(pair / 45)).append(alnum(pair % 45));
                    }
                    if (count == 1)
                        text.append(alnum(read(bits, 6)));
                } else if (mode == Mode.BYTE) {
                    ByteArrayOutputStream raw = new ByteArrayOutputStream();
                    for (int i = 0; i < count; i++)
                        raw.write(read(bits, 8));
                    // The segment is appended only once complete, so one cut short loses all its
                    // bytes, while numeric and alphanumeric groups already appended stay.
                    text.append(new String(raw.toByteArray(), StandardCharsets.UTF_8));
                } else {
                    ByteArrayOutputStream raw = new ByteArrayOutputStream();
                    for (int i = 0; i < count; i++) {
                        int k = read(bits, 13);
                        // Example: k = 193 splits into 1 and 1, giving 0x0101, which is below
                        // 0x1F00 and becomes 0x8241.
                        int c = ((k / 0xC0) << 8) | (k % 0xC0);
                        c += c < 0x1F00 ? 0x8140 : 0xC140;
                        raw.write(c >> 8);
                        raw.write(c & 0xFF);
                    }
                    text.append(new String(raw.toByteArray(), Charset.forName("Shift_JIS")));
                }
            }
        } catch (WriterException | IllegalArgumentException e) {
            // a segment running past the data bits ends the text
        }
        return new DecoderResult(bytes, text.toString(), null, errorCorrectionLevel.toString());
    }

    /** n bits (n <= 9) from bit position pos, without moving on. */
    private static int peek(byte[] bytes, int pos, int n) {
        int v = 0;
        // Bits are taken most significant first; decode keeps pos + n within capacity, so bytes is
        // not overrun.
        for (int i = pos; i < pos + n; i++)
            v = (v << 1) | ((bytes[i >> 3] >> (7 - (i & 7))) & 1);
        return v;
    }

    private static int read(BitSource bits, int n) {
        // A zero-width field, such as the version 1 mode indicator, reads as 0 without touching
        // the BitSource.
        return n == 0 ? 0 : bits.readBits(n);
    }

    private static char alnum(int i) {
        if (i >= ALNUM.length())
            throw new IllegalArgumentException();
        return ALNUM.charAt(i);
    }

}
