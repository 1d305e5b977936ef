package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * One error-correction block: its data codewords first, then its EC codewords.
 */
class DataBlock {

    private int numDataCodewords;
    private byte[] codewords;

    int NumDataCodewords() {
        return numDataCodewords;
    }

    byte[] Codewords() {
        return codewords;
    }

    private DataBlock(int numDataCodewords, byte[] codewords) {
        this.numDataCodewords = numDataCodewords;
        this.codewords =  codewords;
    }

    /**
     * Splits the interleaved codeword stream into blocks; the stream length must equal the
     * version's TotalCodewords or IllegalArgumentException is thrown.
     */
    static DataBlock[] getDataBlocks(byte[] rawCodewords, Version version, ErrorCorrectionLevel errorCorrectionLevel) {
        if (rawCodewords.length != version.TotalCodewords()) {
            throw new IllegalArgumentException();
        }
        // Figure out the number and size of data blocks used by this version and
        // error correction level
        Version.ECBlocks ecBlocks = version.getECBlocksForLevel(errorCorrectionLevel);

        int totalBlocks = 0;
        Version.ECB[] ecBlockArray = ecBlocks.getECBlocks();
        for (int i = 0; i < ecBlockArray.length; i++) {
            totalBlocks += ecBlockArray[i].Count();
        }

        DataBlock[] result = new DataBlock[totalBlocks];
        int numResultBlocks = 0;
        for (int j = 0; j < ecBlockArray.length; j++) {
            Version.ECB ecBlock = ecBlockArray[j];
            for (int i = 0; i < ecBlock.Count(); i++) {
                int numDataCodewords = ecBlock.DataCodewords();
                int numBlockCodewords = ecBlocks.ECCodewordsPerBlock() + numDataCodewords;
                result[numResultBlocks++] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
            }
        }

        // All blocks have the same amount of data, except that the last n
        // (where n may be 0) have 1 more byte. Figure out where these start.
         int shorterBlocksTotalCodewords = result[0].codewords.length;
        // Walks back to the last block that is as long as the first; every block after it holds
        // one extra data codeword.
        int longerBlocksStartAt = result.length - 1;
        while (longerBlocksStartAt >= 0) {
            int numCodewords = result[longerBlocksStartAt].codewords.length;
            if (numCodewords == shorterBlocksTotalCodewords) {
                break;
            }
            longerBlocksStartAt--;
        }
        // With the single-block table in Version this ends at result.length, so no block is
        // treated as longer.
        longerBlocksStartAt++;

        int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.ECCodewordsPerBlock();
        // The last elements of result may be 1 element longer;
        // first fill out as many elements as all of them have
        int rawCodewordsOffset = 0;
        // Data codewords are interleaved: codeword i of every block in turn. Example, version 2
        // level ordinal 0: one block of 5 data + 5 EC, so raw bytes 0..4 are data and 5..9 are EC.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
            }
        }

        for (int j = longerBlocksStartAt; j < numResultBlocks; j++) {
            result[j].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
        }
        // Now add in error correction blocks
        int max = result[0].codewords.length;
        for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                // Longer blocks store their extra data codeword at shorterBlocksNumDataCodewords,
                // which pushes their EC codewords one place further.
                int iOffset = j < longerBlocksStartAt ? i : i + 1;
                result[j].codewords[iOffset] = rawCodewords[rawCodewordsOffset++];
            }
        }
        return result;
    }

}
