/*
 * Turns an Android bitmap into monochrome printer raster data in one of two forms, and recycles
 * the bitmap it was given. bitmapParseByteArray packs each row directly, eight pixels per byte,
 * framed by 0x16, the width, the data, 0x15 and 0x01. bitmapParseByteNewArray thresholds pixels
 * into one byte list per row. compress then run-length encodes each row into Repeat runs and emits
 * a start tag followed by one tag list per row, with consecutive blank rows merged, built by the
 * create helpers. integerListToBytes narrows one such int list to a byte array.
 */
package com.selrabex.imjlib.imjwifi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class CommonProtocolUtils {

    /** * 将bitmap数据转为二进制 * * @param bitmap */
    public static byte[] bitmapParseByteArray(Bitmap bitmap) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        int[] bitBuffer = new int[8]; // 8bit缓存 对应位上为1意味着打印时点上实心点。
        int width8 = bmWidth / 8;
        byte[] byteBuffer = new byte[width8];
        int offset = 0;
        // 每行: 0x16 + 宽度 + 数据 + 0x15 + 0x01
        byte[] bytes = new byte[(width8 + 4) * bmHeight];
        for (int i = 0; i < bmHeight; i++) {
            for (int j = 0; j < width8; j++) {
                for (int k = 0; k < 8; k++) {
                    int rgb = bitmap.getPixel(j * 8 + k, i);
                    if (rgb == Color.WHITE) {
                        bitBuffer[k] = 0;
                    } else {
                        bitBuffer[k] = 1;
                    }
                }
                // Pixel k of the group carries weight 128 >> k, so the leftmost pixel is the most
                // significant bit; one dark pixel followed by seven white ones gives 128.
                int value = bitBuffer[0] * 128 + bitBuffer[1] * 64 + bitBuffer[2] * 32 + bitBuffer[3] * 16 + bitBuffer[4] * 8
                        + bitBuffer[5] * 4 + bitBuffer[6] * 2 + bitBuffer[7];
                byteBuffer[j] = (byte) value;
            }
            if (i == 0) {
                bytes[offset++] = 0x16;
            } else {
                bytes[offset++] = 0x16;
            }
            bytes[offset++] = (byte) (0 + width8);
            for (int k = 0; k < byteBuffer.length; k++) {
                bytes[offset++] = byteBuffer[k];
            }
            bytes[offset++] = 0x15;
            bytes[offset++] = 0x01;
        }
        // The caller's bitmap is recycled here, so it must not be drawn or read after this call.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bytes;
    }

    /**
     * Each element is cast to byte, which keeps only its low 8 bits. A null list yields null and
     * an empty list yields an empty array.
     */
    public static byte[] integerListToBytes(List<Integer> list) {
        if (list == null) {
            return null;
        }
        byte[] bs = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bs[i] = (byte) list.get(i).intValue();
        }
        return bs;
    }

    public static List<List<Integer>> bitmapParseByteNewArray(Bitmap bitmap) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        List<List<Integer>> characterColor = new ArrayList<List<Integer>>();
        for (int i = 0; i < bmHeight; i++) {
            List<Integer> row = new ArrayList<Integer>();
            int bit = 0;
            for (int j = 0; j < bmWidth; j++) {
                int pixel = bitmap.getPixel(j, i);

                // Weights of 0.3, 0.59 and 0.11 give a grey level from 0 to 255. Color.red, green
                // and blue ignore alpha, so a transparent white pixel still reads as 255 and stays
                // blank, while a grey of 192 or darker sets the pixel's bit.
                int grey = (int) (Color.red(pixel) * 0.3 + Color.green(pixel) * 0.59 + Color.blue(pixel) * 0.11);
                if (grey <= 192) {
                    bit = bit | (1 << (7 - j % 8));
                }
                // A byte is stored only after its eighth pixel, so a trailing partial group is
                // dropped; a width of 12 stores one byte per row.
                if ((j + 1) % 8 == 0) {
                    row.add(bit);
                    bit = 0;
                }
            }
            characterColor.add(row);
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return compress(characterColor, bmHeight);
    }

    private static List<List<Integer>> compress(List<List<Integer>> characterColor, int height) {
        List<List<Repeat>> compres = new ArrayList<List<Repeat>>();
        for (int i = 0; i < characterColor.size(); i++) {
            compres.add(new ArrayList<Repeat>());
            List<Integer> color = characterColor.get(i);
            int colorSize = color.size();// 1行字节数
            // The sentinel differs from every byte value from 0 to 255, so comparing the last
            // element with it closes the final run. For example, [0xFF, 0xFF, 0x00] gives the runs
            // (2, 0xFF) and (1, 0x00).
            color.add(65535);// 在末尾添加一个无意义值，方便对比
            int runStart = 0;
            for (int j = 1; j <= colorSize; j++) {// j<=colorSize，通过比较最后一个与他后面的为65535来遍历完最后一个连续片段
                if (!color.get(runStart).equals(color.get(j))) {
                    Repeat rp = new Repeat(j - runStart, color.get(runStart));
                    compres.get(i).add(rp);
                    runStart = j;
                }
            }
            // 删除添加的最后一个值
            color.remove(colorSize);
        }
        List<List<Integer>> arrayGroup = new ArrayList<List<Integer>>();
        arrayGroup.add(createStartTag(height));
        for (int i = 0; i < compres.size(); i++) {
            List<Repeat> line = compres.get(i);
            // A row with zero runs, which happens when the width is under 8, also takes this
            // branch and encodes as [24, 0].
            if (line.size() != 1) {
                arrayGroup.add(createOtherCommTag(line));
            } else {// 当前字符长度为1
                if (line.get(0).value != 0) {// 当前字符不为0x00
                    arrayGroup.add(createCommonTag(line.get(0).value, line.get(0).count));
                } else {// 当前字符为0x00
                    // Consecutive all-zero rows are merged: three blank rows give a count of 3, a
                    // single tag [21, 3], and i skips the next two rows.
                    int count = 1;
                    for (int j = i + 1; j < compres.size(); j++) {
                        // 寻找后面有几个连续的0x00字节
                        if (compres.get(j).size() != 1 || compres.get(j).get(0).value != 0x00) {
                            break;
                        }
                        count++;
                    }
                    arrayGroup.add(createSpaceLineTag(count));
                    i = i + (count - 1);
                }
            }
        }
        return arrayGroup;
    }

    /**
     * The height is split low byte first: 300 gives yL = 44 and yH = 1, so the tag is [23, 0, 44,
     * 1, 0, 0].
     */
    private static List<Integer> createStartTag(int height) {
        int yL = (height % 256);
        int yH = height / 256;
        List<Integer> arrayGroup = new ArrayList<Integer>();
        arrayGroup.add(23);
        arrayGroup.add(0);
        arrayGroup.add(yL);
        arrayGroup.add(yH);
        arrayGroup.add(0);
        arrayGroup.add(0);
        return arrayGroup;
    }

    /**
     * The row count is split into chunks of at most 255: 600 gives [21, 255, 21, 255, 21, 90].
     */
    private static List<Integer> createSpaceLineTag(int count) {
        List<Integer> arrayGroup = new ArrayList<Integer>();
        int toatoalRepeat = count;
        while (toatoalRepeat > 0) {
            int repeat = toatoalRepeat <= 255 ? toatoalRepeat : 255;
            arrayGroup.add(21);
            arrayGroup.add(repeat);
            toatoalRepeat = toatoalRepeat - repeat;
        }
        return arrayGroup;
    }

    /**
     * A row that is one non-zero run becomes 24, its repeat pairs, then a 0 terminator.
     */
    private static List<Integer> createCommonTag(int value, int count) {
        List<Integer> arrayGroup = new ArrayList<Integer>();
        arrayGroup.add(24);
        arrayGroup.addAll(createCommon(value, count));
        arrayGroup.add(0);
        return arrayGroup;
    }

    /**
     * Runs of length 1 collect into a pending literal range, which is flushed before each longer
     * run and at the end. Runs (1,A), (1,B), (3,C), (1,D) give [24, 2, A, B, 0x83, C, 1, D, 0]. If
     * the last run is longer than 1, literalStart moves past the end and nothing is left to flush.
     */
    private static List<Integer> createOtherCommTag(List<Repeat> line) {
        List<Integer> arrayGroup = new ArrayList<Integer>();
        arrayGroup.add(24);
        int literalStart = 0;
        int count = line.size();
        for (int i = 0; i < line.size(); i++) {
            if (line.get(i).count != 1) {
                if (literalStart <= (i - 1)) {
                    arrayGroup.addAll(createOther(line, literalStart, i - 1));
                }
                arrayGroup.addAll(createCommon(line.get(i).value, line.get(i).count));
                literalStart = i + 1;
            } else {
                if (i == count - 1) {
                    arrayGroup.addAll(createOther(line, literalStart, i));
                }
            }
        }

        arrayGroup.add(0);
        return arrayGroup;
    }

    /**
     * Each repeat pair is a count byte with the high bit set over a count of at most 127, followed
     * by the value. A count of 200 gives [0xFF, v, 0xC9, v].
     */
    private static List<Integer> createCommon(int value, int count) {
        List<Integer> arrayGroup = new ArrayList<Integer>();
        int toatoalRepeat = count;
        while (toatoalRepeat > 0) {
            int repeat = toatoalRepeat <= 127 ? toatoalRepeat : 127;
            arrayGroup.add(128 | repeat);
            arrayGroup.add(value);
            toatoalRepeat -= repeat;
        }
        return arrayGroup;
    }

    /**
     * A literal block is a count byte without the high bit, followed by that many run values. More
     * than 127 values are split into further blocks.
     */
    private static List<Integer> createOther(List<Repeat> list, int start, int end) {
        List<Integer> arrayGroup = new ArrayList<Integer>();
        int toatoalRepeat = end - start + 1;
        while (toatoalRepeat > 0) {
            int repeat = toatoalRepeat <= 127 ? toatoalRepeat : 127;
            arrayGroup.add(repeat);
            for (int i = 0; i < repeat; i++) {
                arrayGroup.add(list.get(start + i).value);
            }
            start = start + repeat;
            toatoalRepeat -= repeat;
        }
        return arrayGroup;
    }

    /**
     * A run of identical row bytes: count is how many consecutive bytes are equal, and value is
     * that byte.
     */
    static class Repeat {
        int count;
        int value;

        public Repeat(int count, int value) {
            this.count = count;
            this.value = value;
        }
    }
}
