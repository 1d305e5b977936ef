package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Versions 1 to 4; each holds up to four EC levels, indexed by ErrorCorrectionLevel ordinal.
 */
public class Version {

    private int versionNumber;
    private int totalCodewords;
    private ECBlocks[] ecBlocks;

    public int VersionNumber() {
        return versionNumber;
    }

    public int TotalCodewords() {
        return totalCodewords;
    }

    public int DimensionForVersion() {
        // Version 1 gives 11 modules and version 4 gives 17.
        return versionNumber * 2 + 9;
    }

    /**
     * Levels a version does not support are passed as null.
     */
    private Version(int versionNumber, ECBlocks ecBlocks0, ECBlocks ecBlocks1, ECBlocks ecBlocks2, ECBlocks ecBlocks3) {
        this.versionNumber = versionNumber;
        ECBlocks[] array = new ECBlocks[4];
        array[0] = ecBlocks0;
        array[1] = ecBlocks1;
        array[2] = ecBlocks2;
        array[3] = ecBlocks3;
        this.ecBlocks = array;
        int total = 0;
        // The total is taken from the first level only; every level of a version yields the same
        // sum, e.g. version 4: 8+16 = 10+14 = 14+10 = 24.
        int ecCodewords = ecBlocks0.ECCodewordsPerBlock();
        ECB[] ecbArray = ecBlocks0.getECBlocks();
        for (int i = 0; i < ecbArray.length; i++) {

            ECB ecBlock = ecbArray[i];
            // Version 3, first level: 1 * (11 + 6) = 17 codewords.
            total += ecBlock.count * (ecBlock.DataCodewords() + ecCodewords);
        }

        this.totalCodewords = total;
    }

    public ECBlocks getECBlocksForLevel(ErrorCorrectionLevel ecLevel) {

        // Returns null for a level the version lacks; the ordinal must be below 4.
        return ecBlocks[ecLevel.ordinal()];
    }

    /**
     * Deduces version information purely from QR Code dimensions.
     * 
     * @param dimension dimension in modules
     * @return {@link Version} for a QR Code of that dimension
     * @throws NotFoundException if dimension is even or matches no version
     */
    public static Version getProvisionalVersionForDimension(int dimension) throws NotFoundException {
        if (dimension % 2 != 1) {
            throw NotFoundException.getNotFoundInstance();
        }
        try {
            // 11 maps to version 1 and 17 to version 4; 9 or 19 fall outside 1..4 and throw.
            return getVersionForNumber((dimension - 9) / 2);
        } catch (IllegalArgumentException ignored) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    public static Version getVersionForNumber(int versionNumber) {
        if (versionNumber < 1 || versionNumber > 4) {
            throw new IllegalArgumentException();
        }
        return VERSIONS[versionNumber - 1];
    }

    /**
     * Marks modules that carry no data: the top-left 9x9 corner, row 0 from x = 9, and column 0
     * from y = 9.
     */
    BitMatrix buildFunctionPattern() {
        int dimension = DimensionForVersion();
        BitMatrix bitMatrix = new BitMatrix(dimension);
        bitMatrix.setRegion(0, 0, 9, 9);
        bitMatrix.setRegion(9, 0, dimension - 9, 1);
        bitMatrix.setRegion(0, 9, 1, dimension - 9);
        return bitMatrix;
    }

    public String ToString() {
        return String.valueOf(versionNumber);
    }

    /**
     * Built once at class initialization; getVersionForNumber hands out these shared instances,
     * which readVersion compares by reference.
     */
    private static final Version[] VERSIONS = buildVersions();

    private static Version[] buildVersions() {
        // ECBlocks: EC codewords per block, ECB(number of blocks, data codewords per block)

        return new Version[]{
                new Version(1, new ECBlocks(2,
                       new ECB(1, 3)), null, null, null),
                new Version(2, new ECBlocks(5,
                       new ECB(1, 5)), new ECBlocks(6,
                       new ECB(1, 4)), null, null),
                new Version(3, new ECBlocks(6,
                       new ECB(1, 11)), new ECBlocks(8,
                       new ECB(1, 9)), null, null),
                new Version(4, new ECBlocks(8,
                       new ECB(1, 16)), new ECBlocks(10,
                       new ECB(1, 14)), new ECBlocks(14,
                        new ECB(1, 10)), null),
        };

    }

    /**
     * <p>
     * Encapsulates a set of error-correction blocks in one symbol version. It also holds the number
     * of error-correction codewords per block since it will be the same across all blocks within one version.
     * </p>
     */
    public static class ECBlocks {
        private int ecCodewordsPerBlock;
        private ECB[] ecBlocks;

        public int ECCodewordsPerBlock() {
            return ecCodewordsPerBlock;
        }

        /**
         * Sum of block counts over all groups; each version in the table uses a single block.
         */
        public int NumBlocks() {
            int total = 0;
            for (int i = 0; i < ecBlocks.length; i++) {
                total += ecBlocks[i].Count();
            }
            return total;
        }

        /**
         * Version 4, EC level ordinal 2: 14 * 1 = 14 EC codewords.
         */
        public int TotalECCodewords() {
            return ecCodewordsPerBlock * NumBlocks();
        }

        ECBlocks(int ecCodewordsPerBlock, ECB ecBlocks) {
            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.ecBlocks = new ECB[] { ecBlocks };
        }

        ECBlocks(int ecCodewordsPerBlock, ECB ecBlocks1, ECB ecBlocks2) {
            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.ecBlocks = new ECB[] { ecBlocks1, ecBlocks2 };
        }

        public ECB[] getECBlocks() {
            return ecBlocks;
        }

    }

    /**
     * <p>
     * Encapsulates the parameters for one error-correction block in one symbol version. This includes the number of
     * data codewords, and the number of times a block with these parameters is used consecutively in the QR code
     * version's format.
     * </p>
     */
    public static class ECB {
        /**
         * Number of consecutive blocks that share this data codeword count.
         */
        private int count;
        private int dataCodewords;

        public int Count() {
            return count;
        }

        public int DataCodewords() {
            return dataCodewords;
        }

        ECB(int count, int dataCodewords) {
            this.count = count;
            this.dataCodewords = dataCodewords;
        }

    }

}
