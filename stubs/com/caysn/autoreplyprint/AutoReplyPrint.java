// Stand-in for the Caysn AutoReplyPrint SDK's com.caysn.autoreplyprint.AutoReplyPrint (vendor JNA aar,
// not served): the printer port library. No port can be opened through this stand-in, so every
// handle is unknown: writes send nothing (-1) and no print result comes back. Only the called members.
package com.caysn.autoreplyprint;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

public class AutoReplyPrint {
    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    public int CP_Port_Write(Pointer handle, byte[] buffer, int count, int timeout) {
        return -1;
    }

    public boolean CP_Pos_QueryPrintResult(Pointer handle, int timeout) {
        return false;
    }

    public static class CP_Pos_PrintRasterImageFromData_Helper {
        public static boolean PrintRasterImageFromBitmap(Pointer handle, int dstw, int dsth, Bitmap bitmap,
                                                         int binaryzationMethod, int compressionMethod) {
            return false;
        }
    }
}
