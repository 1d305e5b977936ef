/*
 * Converts an Android Bitmap into packed 1-bit raster rows for a printer, where a set bit marks a
 * dot to print and the leftmost pixel of each group of eight sits in the high bit. PrintDataFormat
 * picks one of three conversions by HalftoneMode: a single threshold chosen from the image
 * histogram, Floyd-Steinberg error diffusion, or an 8x8 clustered ordered dither. Each conversion
 * also stores the row width in bytes and the row count in PrintDataWidth and PrintDataHeight, so
 * these fields describe the last converted image and should be read after PrintDataFormat returns.
 * Further helpers scale bitmaps, compute scaled heights and concatenate byte arrays.
 */
package com.selrabex.imjlib.imjprintsdk.cpcl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.selrabex.imjlib.common.Clog;

import java.util.List;

public class PrinterDataCore {

    /**
     * Bytes per raster row: the pixel width rounded up to a multiple of 8 and divided by 8, so 10
     * pixels give 2.
     */
    public int PrintDataWidth = 0;
    public int PrintDataHeight = 0;
    /**
     * Selects the conversion in PrintDataFormat: 0 threshold, 1 Floyd-Steinberg (the default), 2
     * clustered dither; any other value makes it return null.
     */
    public byte HalftoneMode = 1;
    public byte ScaleMode = 0;
    public byte CompressMode = 0;

    /**
     * Floyd-Steinberg 误差扩散抖动
     *
     * @param mForeGroundColor 前景色调整值
     * @return 打印数据
     */
    private byte[] ditherFloydSteinberg(Bitmap bmpin, int mForeGroundColor) {
        int nWidth = bmpin.getWidth(), nHeight = bmpin.getHeight();
        try {
            // Rounds up, e.g. 10 pixels give (10+7)>>3 = 2 bytes, with the last 6 bits of each row
            // left clear.
            int nWBytes = ((nWidth + 7) >> 3);
            PrintDataHeight = nHeight;
            PrintDataWidth = nWBytes;
            byte[] databits = new byte[nWBytes * nHeight];
            int[] gray = new int[nWidth * nHeight];
            bmpin.getPixels(gray, 0, nWidth, 0, 0, nWidth, nHeight);
            for (int i = 0; i < gray.length; ++i) {
                int r = Color.red(gray[i]), g = Color.green(gray[i]), b = Color.blue(gray[i]);
                // The luma is ANDed with a mask built from the foreground value, e.g. luma 200
                // (0xC8) with foreground 0x40 gives mask 0xBF and result 0x88 = 136; a foreground
                // of 0 keeps the luma as is.
                gray[i] = ((0xff - mForeGroundColor) & (int) (r * 0.29891 + g * 0.58661 + b * 0.11448));
            }
            // Dithering and翻转图像
            for (int h = 0, offset = 0; h < nHeight; ++h) {
                for (int w = 0; w < nWidth; ++w, ++offset) {
                    // cErr是当前像素和期望像素的误差(期望像素只有2种可能, 或0x00或0xFF)
                    int cErr = gray[offset] > 128 ? (gray[offset] - 0xff) : (gray[offset] - 0x00);
                    // Values above 128 snap to white and the rest to black, e.g. gray 200 becomes
                    // 0xFF with error -55 and gray 100 becomes 0x00 with error 100.
                    gray[offset] = gray[offset] > 128 ? 0xFF : 0x00;
                    // The error is spread 7/16 right, 3/16 below-left, 5/16 below and 1/16
                    // below-right with truncating integer division, so an error of 100 adds 43,
                    // 18, 31 and 6; the edge checks keep it inside the image, and neighbours may
                    // drift outside 0..255 because only the comparison with 128 reads them.
                    if (w < nWidth - 1) gray[offset + 1] += cErr * 7 / 16; // 右边的像素
                    if (h < nHeight - 1) { // 下一行的像素
                        if (w > 0) gray[offset + nWidth - 1] += cErr * 3 / 16;
                        gray[offset + nWidth] += cErr * 5 / 16;
                        if (w < nWidth - 1) gray[offset + nWidth + 1] += cErr * 1 / 16;
                    }
                }
            }
            //转换byte
            for (int j = 0, k = 0, index; j < nHeight; j++) {
                index = j * nWidth;
                for (int i = 0, mod; i < nWidth; i++, index++) {
                    mod = i % 8;
                    // After dithering every pixel is 0x00 or 0xFF, so this sets the bit of each
                    // black pixel.
                    if (gray[index] <= 128) {
                        databits[k] |= (128 >> mod);//字节最高位对应第1个点
                    }
                    if (mod == 7 || (i == nWidth - 1)) {//凑满8个点了，或已经到达一行末端
                        // k advances once per byte, so each row takes exactly nWBytes bytes even
                        // when the width is not a multiple of 8.
                        k++;
                    }
                }
            }
            return databits;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * 直方图信息算二值化算法
     *
     * @param pixels 灰度值
     * @param w      宽度
     * @param h      高度
     * @return 二值化阈值
     */
    public static int getThreshold(int[] pixels, int w, int h) {
        // Otsu's method: a 256-bin histogram is built, then for each level i the pixels at or
        // below i form the background and the between-class variance w*(1-w)*(meanB-meanF)^2 is
        // computed; the level with the largest variance wins, and ties keep the lower level. Every
        // value must lie in 0..255 or the histogram index throws, and amount assumes pixels.length
        // equals w*h.
        int[] data = new int[256];
        int threshold = 0;
        int amount = w * h;
        int total = 0;
        for (int k = 0; k < pixels.length; ++k) {
            int num = pixels[k];
            total += num;
            ++data[num];
        }
        int i = 0;
        int backgroundCount = 0;
        int backgroundSum = 0;
        double variance = 0.0D;
        while (i < 256) {
            backgroundSum += i * data[i];
            backgroundCount += data[i];
            // Leading empty bins are skipped and the loop stops once the background holds every
            // pixel; e.g. half the pixels at 0 and half at 255 give variance 0.25*255^2 at i = 0,
            // nothing larger later, and a threshold of 0.
            if (backgroundCount == 0) {
                ++i;
            } else {
                int num = amount - backgroundCount;
                if (num == 0)
                    break;
                double background_weight = (double) backgroundCount * 1.0D / (double) amount;
                double var = (double) backgroundSum * 1.0D / (double) backgroundCount - (total - backgroundSum) * 1.0D / (double) num;
                double new_var = background_weight * (1.0D - background_weight) * (var * var);
                if (new_var > variance) {
                    threshold = i;
                    variance = new_var;
                }
                ++i;
            }
        }
        return threshold;
    }

    private byte[] CreatePrintBitmpaData(Bitmap bmpin, int mForeGroundColor) {
        try {
            int width = bmpin.getWidth(), height = bmpin.getHeight();
            PrintDataHeight = height;
            // Width is rounded up to a multiple of 8, e.g. 10 becomes 16, giving 2 bytes per row.
            width = (width % 8 == 0 ? width : (width / 8 + 1) * 8);
            PrintDataWidth = (width / 8);
            byte[] data = new byte[PrintDataWidth * height];
            int pixel, grey;

            int[] gray = new int[bmpin.getWidth() * bmpin.getHeight()];
            bmpin.getPixels(gray, 0, bmpin.getWidth(), 0, 0, bmpin.getWidth(), bmpin.getHeight());
            // 灰值化
            for (int i = 0; i < gray.length; i++) {
                int R = Color.red(gray[i]);
                int G = Color.green(gray[i]);
                int B = Color.blue(gray[i]);
                gray[i] = (int) (R * 0.29891 + G * 0.58661 + B * 0.11448);
                // Keeps each luma in 0..255 so it can index the histogram in getThreshold.
                gray[i] = (byte) gray[i] & 255;
            }
            //计算dht阈值
            int dht_max = getThreshold(gray, bmpin.getWidth(), bmpin.getHeight());

            Clog.d("Print", "CreatePrintBitmpaData: threshold->" + dht_max);

            int con = 0;
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) 0;
            for (int i = 0; i < bmpin.getHeight(); i++) {
                con = 0;
                // Each row is fetched from the bitmap again and its luma recomputed with the same
                // weights as above.
                int[] data2 = new int[bmpin.getWidth()];
                bmpin.getPixels(data2, 0, bmpin.getWidth(), 0, i, bmpin.getWidth(), 1);

                int imgIndex = PrintDataWidth * i;//宽度
                for (int j = 0; j < bmpin.getWidth(); j++) {
                    pixel = data2[j];
                    // con is the pixel's place 1..8 in the current byte; on the ninth pixel it
                    // wraps to 1 and imgIndex moves on, so pixel 0 maps to bit 0x80 of the row's
                    // first byte and pixel 8 to bit 0x80 of the second.
                    con++;
                    if (con > 8) {
                        con = 1;
                        imgIndex++;
                    }
                    // 白色像素不打印
                    if (pixel != 0xffffffff) {
                        int z = 1 << (8 - con);
                        grey = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        grey = (int) (grey * 0.29891 + green * 0.58661 + blue * 0.11448);
                        // Only fully opaque pure white is skipped by the check above; with a
                        // threshold of 100, a pixel of luma 90 sets its bit and one of luma 150
                        // does not.
                        if (grey <= dht_max) data[imgIndex] |= z;
                    }
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] HTBayerCluster(Bitmap bmpin, int mForeGroundColor) {
        int nWidth = bmpin.getWidth(), nHeight = bmpin.getHeight(), nWBytes = ((nWidth + 7) >> 3);
        Clog.d("Print", "HTBayerCluster-> wBytes:" + nWBytes);
        // The loop below packs eight pixels per step, so a width that is not a multiple of 8 is
        // first stretched (not padded) to nWBytes*8 pixels; 10 pixels become 16.
        if (nWidth % 8 != 0) bmpin = Tobitmap(bmpin, nWBytes * 8, nHeight);
        nWidth = bmpin.getWidth();
        nHeight = bmpin.getHeight();
        /* Bayer 聚散抖动， 8*8 抖动 注意： 以下是聚散抖动网点螺旋形中心矩阵[64]， 一旦确定， 不可轻易更改 */
        byte[][] tmpd = {
                {24, 10, 12, 26, 35, 47, 49, 37}, {8, 0, 2, 14, 45, 59, 61, 51}, {22, 6, 4, 16, 43, 57, 63, 53},
                {30, 20, 18, 28, 33, 41, 55, 39}, {34, 46, 48, 36, 25, 11, 13, 27}, {44, 58, 60, 50, 9, 1, 3, 15},
                {42, 56, 62, 52, 23, 7, 5, 17}, {32, 40, 54, 38, 31, 21, 19, 29}
        };
        PrintDataHeight = nHeight;
        PrintDataWidth = nWBytes;
        int[] gray = new int[nWidth * nHeight];
        bmpin.getPixels(gray, 0, nWidth, 0, 0, nWidth, nHeight);
        for (int i = 0; i < gray.length; ++i) {
            int r = Color.red(gray[i]), g = Color.green(gray[i]), b = Color.blue(gray[i]);
            gray[i] = (int) (r * 0.29891 + g * 0.58661 + b * 0.11448);
            // 调整灰值 - 亮度
            gray[i] &= 0xff;
            // Luma is inverted so dark pixels score high, then shifted by mForeGroundColor without
            // clamping; luma 55 with foreground 0 gives 200.
            gray[i] = 0xff - gray[i] + mForeGroundColor;
        }
        // 聚散抖动 Dithering and 翻转图像
        byte[] databits = new byte[PrintDataHeight * nWBytes];
        for (int h = 0; h < nHeight; ++h) {
            int wByteOffset = nWBytes * h;
            for (int w = 0; w < nWidth; w += 8) {
                // Each score is divided by 4 into the 0..63 range of the matrix and sets its bit
                // when it is nonzero and at least the matrix entry for that position; score 128
                // gives 32, which sets the bit where the entry is 24 but not where it is 35.
                databits[wByteOffset] |= (gray[h * nWidth + w + 0] >> 2) != 0 && (gray[h * nWidth + w + 0] >> 2) >= tmpd[h & 7][w & 7] ? 0x80 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 1] >> 2) != 0 && (gray[h * nWidth + w + 1] >> 2) >= tmpd[h & 7][(w + 1) & 7] ? 0x40 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 2] >> 2) != 0 && (gray[h * nWidth + w + 2] >> 2) >= tmpd[h & 7][(w + 2) & 7] ? 0x20 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 3] >> 2) != 0 && (gray[h * nWidth + w + 3] >> 2) >= tmpd[h & 7][(w + 3) & 7] ? 0x10 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 4] >> 2) != 0 && (gray[h * nWidth + w + 4] >> 2) >= tmpd[h & 7][(w + 4) & 7] ? 0x08 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 5] >> 2) != 0 && (gray[h * nWidth + w + 5] >> 2) >= tmpd[h & 7][(w + 5) & 7] ? 0x04 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 6] >> 2) != 0 && (gray[h * nWidth + w + 6] >> 2) >= tmpd[h & 7][(w + 6) & 7] ? 0x02 : 0x00;
                databits[wByteOffset] |= (gray[h * nWidth + w + 7] >> 2) != 0 && (gray[h * nWidth + w + 7] >> 2) >= tmpd[h & 7][(w + 7) & 7] ? 0x01 : 0x00;
                // One output byte per eight pixels, so the row ends after exactly nWBytes bytes.
                wByteOffset++;
            }
        }
        return databits;
    }

    public static Bitmap Tobitmap(Bitmap bmpin, int new_w, int new_h) {
        // Draws the whole source stretched into a new bitmap of the requested size with the
        // source's config; the source bitmap is left as it was.
        Bitmap resizedBitmap = Bitmap.createBitmap(new_w, new_h, bmpin.getConfig());
        Canvas canvas = new Canvas(resizedBitmap);
        Rect rtTartget = new Rect(0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight());
        canvas.drawBitmap(bmpin, null, rtTartget, null);
        return resizedBitmap;
    }

    //获取高度
    public static int getHeight(int originWidth, int targetWidth, int originHeight) {
        // Returns originHeight * targetWidth / originWidth, truncated, e.g. (200, 100, 50) -> 25.
        double scale = (double) targetWidth / originWidth;
        return (int) (originHeight * scale);
    }

    public byte[] PrintDataFormat(Bitmap bitmap, int threshold) {
        // threshold is handed to the conversion as its foreground adjustment; a failure in mode 0
        // or a HalftoneMode outside 0..2 leaves data null, so callers must handle a null result.
        byte[] data = null;
        switch (HalftoneMode) {
            case 0:
                try {
                    data = CreatePrintBitmpaData(bitmap, threshold);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    data = ditherFloydSteinberg(bitmap, threshold);
                } catch (Exception e) {
                    return null;
                }
                break;
            case 2:
                try {
                    data = HTBayerCluster(bitmap, threshold);
                } catch (Exception e) {
                    return null;
                }
                break;
        }
        return data;
    }

    public byte[] joinListBytes2Bytes(List<byte[]> data) {
        // Sums the lengths first so one array of the exact size can be filled in list order; an
        // empty list gives an empty array, unlike baseHelper.listToBytes, which gives null.
        int length = 0;
        for (byte[] d : data) {
            length += d.length;
        }

        byte[] each = new byte[length];
        int last = 0;
        for (byte[] i : data) {
            int len = i.length;
            System.arraycopy(i, 0, each, last, len);
            last += len;
        }
        return each;
    }

}
