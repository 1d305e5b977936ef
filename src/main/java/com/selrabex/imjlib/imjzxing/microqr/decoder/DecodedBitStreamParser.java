package com.selrabex.imjlib.imjzxing.microqr.decoder;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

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
