/*
 * Protocol that converts the whole bitmap with CommonProtocolUtils and sends it in a single write,
 * with no buffer pacing, and decodes replies as GBK text.
 */
package com.selrabex.imjlib.imjwifi.protocol;

import android.content.Context;
import android.graphics.Bitmap;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;
import com.selrabex.imjlib.imjwifi.utils.CommonProtocolUtils;

import java.io.UnsupportedEncodingException;

public class CommonProtocol extends BaseProtocol {

    public CommonProtocol(Context context, IProtocol.ConnectType connectType,
                          PrinterDevice address) {
        super(context, connectType, address);
    }

    @Override
    public void print(Bitmap bitmap) {
        byte[] data = CommonProtocolUtils.bitmapParseByteArray(bitmap);
        mBaseCommunication.write(data);
    }

    @Override
    public String byteToString(byte[] readValue, int len) {
        try {
            // Reads only the first len bytes; if the runtime lacks the GBK charset, null is
            // returned instead of an exception.
            return new String(readValue, 0, len, "gbk");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public boolean checkPrinterState() {
        // Always reports ready, so in printBitmap only STATE_CONNECT and a non-null communication
        // decide whether printing happens.
        return true;
    }
}
