/*
 * Removes the data mask from a symbol's module grid before its codewords are read. One of four
 * stateless, shared pattern objects is picked by the 2-bit mask reference, and unmaskBitMatrix
 * flips every module whose row and column pass that pattern's isMasked test.
 */
package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.common.BitMatrix;

abstract class DataMask {


    private static final DataMask[] DATA_MASKS = new DataMask[]{
            new DataMask00(),
            new DataMask01(),
            new DataMask10(),
            new DataMask11(),
    };

    private DataMask() {
    }

    /**
     * Flip is its own inverse, so running this twice on one matrix puts the mask back; every
     * module of the square is visited, function patterns included.
     */
    void unmaskBitMatrix(BitMatrix bits, int dimension) {
        for (int row = 0; row < dimension; row++) {
            for (int i = 0; i < dimension; i++) {
                if (isMasked(row, i)) {
                    bits.flip(i, row);
                }
            }
        }
    }

    static DataMask forReference(int reference) {
        if (reference < 0 || reference >= DATA_MASKS.length) {
            throw new IllegalArgumentException();
        }
        return DATA_MASKS[reference];
    }

    /**
     * i is the row and j the column, as unmaskBitMatrix passes them.
     */
    abstract boolean isMasked(int i, int j);

    private static class DataMask00 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            return ((i & 0x1) == 0);
        }
    }

    private static class DataMask01 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            // Example: row 2, column 4 gives 1 + 1 = 2, which is even, so that module is flipped.
            return (((i >> 1) + (j / 3)) & 0x01) == 0;
        }
    }

    private static class DataMask10 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            int result = i * j;
            return ((((result & 1) + (result % 3)) & 1) == 0);
        }
    }

    private static class DataMask11 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            return (((((i + j) & 0x01) + ((i * j) % 3)) & 0x01) == 0);
        }
    }

}
