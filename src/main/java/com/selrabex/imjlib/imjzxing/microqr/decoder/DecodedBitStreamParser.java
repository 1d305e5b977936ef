package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.selrabex.imjlib.imjzxing.common.DecoderResult;
import com.selrabex.imjlib.imjzxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Decoder.decode returns whatever this decode returns, so its result is currently null.
 */
class DecodedBitStreamParser {

    DecodedBitStreamParser() {

    }

    /**
     * Bit stream decoding is not implemented; always returns null.
     */
    public static DecoderResult decode(byte[] bytes, Version version, ErrorCorrectionLevel errorCorrectionLevel) {
        return null;
    }

}
