package com.selrabex.imjlib.imjprintsdk.draws;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The label renderers' barcodes read back as what they encode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeDrawsTest {

    static String decode(Bitmap bmp) throws Exception {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // transparent background counts as white paper
        for (int i = 0; i < px.length; i++)
            if ((px[i] >>> 24) < 0x80) px[i] = 0xFFFFFFFF;
        RGBLuminanceSource src = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
    }

    @Test
    public void code128AndQrCodeDecodeBack() throws Exception {
        // 50 x 15 mm Code 128 with its text (2.5 mm) below; 25 x 25 mm QR code at level M
        DrawsBarcode1d code128 = new DrawsBarcode1d(50, 15, 0, 203, "LBL-2024-0042", 4, 2, 0, 3, 0, 0);
        code128.fontSize = 2.5f;
        Bitmap bar = code128.buildBitmap();
        assertEquals("LBL-2024-0042", decode(bar));
        Bitmap qr = new DrawsBarcode2d(25, 25, 0, 203, "标签 QR 0042", 0, 1, 0, 1, 1, 0, null).buildBitmap();
        assertEquals("标签 QR 0042", decode(qr));
    }
}
