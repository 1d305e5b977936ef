package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

/**
 * Reads format bits, version and codewords from a square module grid; format info and version are
 * cached once they are read successfully.
 */
class BitMatrixParser {
    private BitMatrix bitMatrix;
    private Version parsedVersion;
    private FormatInformation parsedFormatInfo;

    BitMatrixParser(BitMatrix bitMatrix) throws NotFoundException {
        int dimension  = bitMatrix.getHeight();

        // Only the height is checked, so the matrix is taken to be square; heights below 11 or
        // even heights are rejected.
        if (dimension < 11 || (dimension & 0x01) != 0x01) {
            throw NotFoundException.getNotFoundInstance();
        }

        this.bitMatrix = bitMatrix;
    }

    FormatInformation readFormatInformation() throws NotFoundException {
        // Only a successful decode is cached; a failed one is retried and throws again on every
        // call.
        if (parsedFormatInfo != null) {
            return parsedFormatInfo;
        }

        int formatInfoBits = 0;

        // Gathers 15 bits, the first read ending up most significant: x 1..8 along row 8, then y 7
        // down to 1 along column 8.
        for (int i = 1; i <= 8 ; i++) {
            formatInfoBits = copyBit(i, 8, formatInfoBits);
        }

        for (int j = 7; j > 0; j--) {
            formatInfoBits = copyBit(8, j, formatInfoBits);
        }

        parsedFormatInfo  =  FormatInformation.decodeFormatInformation(formatInfoBits);
        if (parsedFormatInfo != null) {
            return parsedFormatInfo;
        }

        throw NotFoundException.getNotFoundInstance();
    }

    Version readVersion() throws NotFoundException {

        if (parsedVersion != null) {
            return parsedVersion;
        }

        // The version named in the format info must be the same instance as the one implied by the
        // matrix height, or the symbol is rejected.
        Version version =readFormatInformation().version;
        Version provisionalVersion = Version.getProvisionalVersionForDimension(bitMatrix.getHeight());
        if (provisionalVersion == null || provisionalVersion != version) {
            throw NotFoundException.getNotFoundInstance();
        }
        parsedVersion = version;

        return version;
    }

    private int copyBit(int i, int j, int versionBits) {
        // Shifts the accumulator left and appends the module as the new low bit.
        return bitMatrix.get(i, j) ? (versionBits << 1) | 0x1 : versionBits << 1;
    }

    byte[] readCodewords() throws NotFoundException {

        FormatInformation formatInfo = readFormatInformation();
        Version version = readVersion();

        // Get the data mask for the format used in this QR Code. This will exclude
        // some bits from reading as we wind through the bit matrix.
        DataMask dataMask = DataMask.forReference((int) formatInfo.dataMask);
        int dimension = bitMatrix.getHeight();
        // Unmasking flips the caller's matrix in place, so a second call to readCodewords flips
        // the modules back before reading.
        dataMask.unmaskBitMatrix(bitMatrix, dimension);

        BitMatrix functionPattern = version.buildFunctionPattern();

        byte[] codewords = new byte[version.TotalCodewords()];
        int currentByte = 0;
        int bitsRead = 0;

        int version_number = version.VersionNumber();
        int error_correct_Level_Ord = formatInfo.errorCorrectionLevel.ordinal();

        // Read columns in pairs, from right to left
        boolean readingUp = true;
        int writeIndex = 0;
        boolean isForce = false;
        int delay = 0;
        // Only versions 1 and 3 use the 4-bit codeword; delay is ignored for the others. Version 1
        // puts it at index 2, and version 3 at index 10 when the EC level ordinal is 0, otherwise
        // at index 8.
        if (version_number == 1 || version_number == 3) {
            isForce = true;
        }
        if (version_number == 1) {
            delay = 3;
        } else {
            delay = error_correct_Level_Ord == 0 ? 11 : 9;
        }

        // Row 0 and column 0 are never visited; buildFunctionPattern marks both anyway.
        for (int x = dimension - 1; x > 0; x -= 2) {
            for (int y = 1; y < dimension; y ++) {
                int readingY = readingUp ? (dimension - y) : y;

                for (int xOffset = 0; xOffset < 2; xOffset++) {
                    // Ignore bits covered by the function pattern
                    int readingX = x - xOffset;
                    if (functionPattern.get(readingX, readingY)) {
                        continue;
                    }

                    // Read a bit
                    bitsRead++;
                    currentByte <<= 1;

                    if (bitMatrix.get(readingX, readingY)) {
                        currentByte |= 1;
                    }

                    // If we've made a whole byte, save it off
                    if (bitsRead == 8 || (bitsRead == 4 && isForce && (delay - 1) == writeIndex)) {// Versions 1 and 3 store a 4-bit codeword at index delay - 1
                        // a 4-bit codeword is the high nibble of its byte, as Reed-Solomon counts it
                        codewords[writeIndex++] = (byte) (bitsRead == 4 ? currentByte << 4 : currentByte);
                        bitsRead = 0;
                        currentByte = 0;
                    }
                }
            }

            readingUp = !readingUp; // switch directions
        }

        // Fewer codewords than the version's total means the grid does not fit the decoded
        // version.
        if (writeIndex != version.TotalCodewords()) {
            throw NotFoundException.getNotFoundInstance();
        }

        return codewords;
    }
}
