package com.selrabex.imjlib.imjprintsdk.draws;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.selrabex.imjlib.imjzxing.microqr.decoder.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The label renderers' barcodes read back as what they encode. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDrawsTest {

    /** The text of the barcode in bmp (zxing reader; transparent counts as white). */
    public static String decode(Bitmap bmp) throws Exception {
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

    @Test
    public void aCodeForAnotherPrinterIsItsSizeAtThatPrintersDpi() throws Exception {
        // a 25 mm QR code for a 203 dpi printer, then the same for a 300 dpi one
        new DrawsBarcode2d(25, 25, 0, 203, "BIN-12", 0, 1, 0, 1, 0, 0, null).buildBitmap();
        Bitmap qr = new DrawsBarcode2d(25, 25, 0, 300, "BIN-12", 0, 1, 0, 1, 0, 0, null).buildBitmap();
        assertEquals(295, qr.getWidth());                  // 25 mm at 300 dpi
        assertEquals("BIN-12", decode(qr));
    }

    @Test
    public void microQrDecodesBack() throws Exception {
        // barcode type 3: Micro QR, version M3 (15 x 15 modules)
        Bitmap bmp = new DrawsBarcode2d(20, 20, 0, 203, "A12-345", 3, 1, 0, 0, 0, 0, null).buildBitmap();
        int left = bmp.getWidth(), top = bmp.getHeight(), right = 0, bottom = 0;
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++)
                if (bmp.getPixel(x, y) == 0xFF000000) {
                    left = Math.min(left, x); top = Math.min(top, y);
                    right = Math.max(right, x); bottom = Math.max(bottom, y);
                }
        float module = (right - left + 1) / 15f;
        BitMatrix modules = new BitMatrix(15);
        for (int j = 0; j < 15; j++)
            for (int i = 0; i < 15; i++)
                if (bmp.getPixel(left + (int) ((i + 0.5f) * module), top + (int) ((j + 0.5f) * module)) == 0xFF000000)
                    modules.set(i, j);
        assertEquals("A12-345", new Decoder().decode(modules).getText());
    }
}
