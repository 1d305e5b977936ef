// Stand-in for the GG reader SDK's com.gg.reader.api.utils.BitBuffer (vendor SDK, not served): a
// big-endian buffer read and written by bit counts. Only the members the app's messages call.
package com.gg.reader.api.utils;

import java.util.Arrays;

public class BitBuffer {
    private byte[] data;
    private int limit;    // bits held
    private int position; // next bit to read or write
    private final boolean dynamic;

    private BitBuffer(byte[] data, int limit, boolean dynamic) {
        this.data = data;
        this.limit = limit;
        this.dynamic = dynamic;
    }

    public static BitBuffer wrap(byte[] bytes) {
        return new BitBuffer(bytes, bytes.length * 8, false);
    }

    public static BitBuffer allocateDynamic() {
        return new BitBuffer(new byte[16], 0, true);
    }

    public void position(int bit) {
        if (bit < 0 || bit > limit) throw new IndexOutOfBoundsException("position " + bit);
        position = bit;
    }

    private long getBits(int bits) {
        if (bits < 0 || bits > 64 || position + bits > limit) throw new IndexOutOfBoundsException("get " + bits);
        long v = 0;
        for (int i = 0; i < bits; i++, position++) {
            v = (v << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
        }
        return v;
    }

    private void putBits(long v, int bits) {
        if (bits < 0 || bits > 64) throw new IllegalArgumentException("put " + bits);
        if (!dynamic && position + bits > limit) throw new IndexOutOfBoundsException("put " + bits);
        if (position + bits > data.length * 8) data = Arrays.copyOf(data, Math.max(data.length * 2, (position + bits + 7) / 8));
        for (int i = bits - 1; i >= 0; i--, position++) {
            int mask = 1 << (7 - (position & 7));
            if (((v >> i) & 1) != 0) data[position >> 3] |= mask;
            else data[position >> 3] &= ~mask;
        }
        limit = Math.max(limit, position);
    }

    public long getLongUnsigned(int bits) {
        return getBits(bits);
    }

    public int getIntUnsigned(int bits) {
        return (int) getBits(bits);
    }

    public int getByteUnsigned(int bits) {
        return (int) getBits(bits);
    }

    /** Fills dst with the next bytes and returns it. */
    public byte[] get(byte[] dst) {
        for (int i = 0; i < dst.length; i++) dst[i] = (byte) getBits(8);
        return dst;
    }

    /** Writes each byte of src in the given number of bits. */
    public void put(byte[] src, int bits) {
        for (byte b : src) putBits(b & 0xFF, bits);
    }

    public void putInt(int value, int bits) {
        putBits(value, bits);
    }

    public void putLong(long value, int bits) {
        putBits(value, bits);
    }

    public byte[] asByteArray() {
        return Arrays.copyOf(data, (limit + 7) / 8);
    }
}
