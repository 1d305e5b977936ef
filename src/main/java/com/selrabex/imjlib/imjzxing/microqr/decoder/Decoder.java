package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Reads codewords from a sampled symbol, Reed-Solomon corrects each block, and hands the joined
 * data bytes to the bitstream parser.
 */
public class Decoder {

    private ReedSolomonDecoder rsDecoder;

    public Decoder() {
        // Uses the same GF(256) field as regular QR Code.
        rsDecoder = new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);
    }


    /**
     * image is indexed [row][column] and is read as dimension x dimension, where dimension is the
     * number of rows.
     */
    public DecoderResult decode(boolean[][] image) throws NotFoundException {
        int dimension = image.length;
        BitMatrix bits = new BitMatrix(dimension);
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (image[i][j]) {
                    bits.set(j, i);
                }
            }
        }
        return decode(bits);
    }

    public DecoderResult decode(BitMatrix bits) throws NotFoundException {

        // Throws NotFoundException for a bad height, unreadable format info or a version that
        // disagrees with the size.
        BitMatrixParser parser = new BitMatrixParser(bits);
        Version version = parser.readVersion();
        ErrorCorrectionLevel ecLevel = parser.readFormatInformation().errorCorrectionLevel;

        // Read codewords
        byte[] codewords = parser.readCodewords();
        // Separate into data blocks

        DataBlock[] dataBlocks = DataBlock.getDataBlocks(codewords, version, ecLevel);

        // Count total number of data bytes
        int totalBytes = 0;
        for (int i = 0; i < dataBlocks.length; i++) {
            totalBytes += dataBlocks[i].NumDataCodewords();
        }
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;

        // Error-correct and copy data blocks together into a stream of bytes
        for (int j = 0; j < dataBlocks.length; j++) {
            DataBlock dataBlock = dataBlocks[j];
            byte[] codewordBytes = dataBlock.Codewords();
            int numDataCodewords = dataBlock.NumDataCodewords();
            // Corrects the block in place; only its data part is copied into the result.
            correctErrors(codewordBytes, numDataCodewords);
            for (int i = 0; i < numDataCodewords; i++) {
                resultBytes[resultOffset++] = codewordBytes[i];
            }
        }

        // Decode the contents of that stream of bytes
        return DecodedBitStreamParser.decode(resultBytes, version, ecLevel);
    }

    private void correctErrors(byte[] codewordBytes, int numDataCodewords) throws NotFoundException {
        int numCodewords = codewordBytes.length;
        // First read into an array of ints
        int[] codewordsInts = new int[numCodewords];
        for (int i = 0; i < numCodewords; i++) {
            // Java bytes are signed, so masking keeps values in 0..255; byte -1 becomes 255.
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        int numECCodewords = codewordBytes.length - numDataCodewords;
        try {
            rsDecoder.decode(codewordsInts, numECCodewords);
        } catch (ReedSolomonException ignored) {
            // An uncorrectable block is reported as NotFoundException.
            throw NotFoundException.getNotFoundInstance();
        }
        // Copy back into array of bytes -- only need to worry about the bytes that were data
        // We don't care about errors in the error-correction codewords
        for (int i = 0; i < numDataCodewords; i++) {
            codewordBytes[i] = (byte) codewordsInts[i];
        }
    }
}
