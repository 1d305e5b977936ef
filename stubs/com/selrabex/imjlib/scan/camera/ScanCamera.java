package com.selrabex.imjlib.scan.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the camera the scanner and the instant-photo screen (u_appchain.camera.CameraActivity)
 * look through (a device, not rebuilt here). Each frame is made from the input in the system property
 * "imj.scan.input": the name of an image file gives that image; any other text gives a picture of
 * that text as a QR code. With no input the camera sees nothing and gives no frame.
 */
public class ScanCamera {
    public static final String INPUT_PROPERTY = "imj.scan.input";
    private static final int FRAME_SIZE = 400;

    public Bitmap takeFrame() {
        String input = System.getProperty(INPUT_PROPERTY);
        if (input == null || input.isEmpty()) {
            return null;
        }
        File file = new File(input);
        if (file.isFile()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 4);
            BitMatrix matrix = new MultiFormatWriter().encode(input, BarcodeFormat.QR_CODE, FRAME_SIZE, FRAME_SIZE, hints);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    public void release() {
    }
}
