/*
 * Builds command frames for a thermal printer protocol, as hex strings and as raw bytes, and turns
 * bitmaps into print commands. Each frame is 0xAA, an opcode, a length field, the payload and a
 * checksum. The checksum is the inverted low byte of the sum of opcode, length and payload.
 * bitmapParseStringArray turns a whole bitmap into hex rows in three steps. It trims blank edges
 * in compressSpace, merges repeated rows in compressRepeat, and wraps the result in start, height
 * and end frames. bitmapRowToByteArray encodes one row as a single byte frame.
 */
package com.selrabex.imjlib.imjwifi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.selrabex.imjlib.common.IMJBitmap;

import java.util.ArrayList;
import java.util.List;

public class T10ProtocolUtils {
    /**
     * Line width in bytes of 8 dots, so 384 dots. bitmapRowToByteArray reads this field, while
     * bitmapParseStringArray uses a literal 48.
     */
    public static int MAX_WIDTH = 48;
    public static int CMD_PRINT_GAP = 0x42;
    public static int CMD_PRINT_CHECK = 0x70;
    public static int CMD_PRINT_DENSITY = 0X43;
    public static int CMD_PRINT_SPEED = 0x44;
    public static int CMD_PRINT_WIDTH = 0x27;
    public static int CMD_PRINT_HEIGHT = 0x26;
    public static int CMD_PRINT_QUALITY = 0x46;
    public static int CMD_PRINT_START = 0x20;
    public static int CMD_PRINT_END = 0x28;
    public static int CMD_PRINT_LINE = 0x22;
    public static int CMD_PRINT_DATA = 0x21;
    public static int CMD_PRINT_BUFFER_SIZE = 0x77;

    /**
     * The last byte of each frame is already its checksum, e.g. START_TAG: 0x20 + 0x00 = 0x20,
     * inverted to 0xDF. cmdOrder hands out START_TAG, END_TAG and BUFFER_SIZE_ORDER as these same
     * instances, so callers must not write into them.
     */
    public static byte[] PRINT_STATE = new byte[]{(byte) 0xAA, (byte) 0x70, (byte) 0x00, (byte) 0x8f};
    public static byte[] BUFFER_SIZE_ORDER = new byte[]{(byte) 0xAA, (byte) 0x77, (byte) 0x00, (byte) 0x88};
    public static byte[] PRINT_LINE = new byte[]{(byte) 0xAA, 0x22, 0x01, 0x01, (byte) 0xDB};
    public static byte[] START_TAG = new byte[]{(byte) 0xAA, 0x20, 0x00, (byte) 0xDF};
    public static byte[] END_TAG = new byte[]{(byte) 0xAA, 0x28, 0x00, (byte) 0xD7};


    /**
     * Returns uppercase hex. data is also hex, two characters per payload byte. Any opcode not
     * handled below throws.
     */
    public static String createOrder(int orderType, String data) {
        if (orderType == CMD_PRINT_WIDTH) {
            // Fixed frame: 0x27 + 0x01 + 0x30 = 0x58, which inverts to 0xA7.
            return "AA270130A7";
        } else if (orderType == CMD_PRINT_START) {
            return createStartTag();
        } else if (orderType == CMD_PRINT_END) {
            return createEndTag();
        } else if (orderType == CMD_PRINT_DATA || orderType == CMD_PRINT_LINE) {
            if (data == null) {
                if (orderType == CMD_PRINT_DATA) {
                    throw new RuntimeException("设置打印数据的时候不能为空");
                } else if (orderType == CMD_PRINT_LINE) {
                    throw new RuntimeException("设置打印空行的时候不能为空");
                }
            }
            int len = data.length() / 2;
            // The checksum adds the full byte count. The length field is written as one C0 for
            // each 0xC0 bytes while more than 0xC0 remain, then the rest, so 200 bytes becomes
            // C008.
            String crc = calcCRC(orderType, len, data);
            StringBuffer sb = new StringBuffer();
            while (len > 0xC0) {
                sb.append(String.format("C0"));
                len -= 0xC0;
            }
            sb.append(String.format("%02X", len));

            return String.format("AA%02X%s%s%s", orderType, sb.toString(), data, crc);
        } else if (orderType == CMD_PRINT_QUALITY
                || orderType == CMD_PRINT_SPEED
                || orderType == CMD_PRINT_DENSITY
                || orderType == CMD_PRINT_GAP) {
            if (data == null) {
                if (orderType == CMD_PRINT_GAP)
                    throw new RuntimeException("设置纸张间隙的时候不能为空");
                else if (orderType == CMD_PRINT_QUALITY)
                    throw new RuntimeException("设置纸张质量的时候不能为空");
                else if (orderType == CMD_PRINT_SPEED)
                    throw new RuntimeException("设置纸张速度的时候不能为空");
                else if (orderType == CMD_PRINT_DENSITY)
                    throw new RuntimeException("设置纸张浓度的时候不能为空");
            }

            int len = data.length() / 2;
            String crc = calcCRC(orderType, len, data);
            // These parameter opcodes get a one-byte length field with no C0 splitting.
            return String.format("AA%02X%02X%s%s", orderType, len, data, crc);
        } else {
            throw new RuntimeException("没有发现当前操作码");
        }
    }

    /**
     * Heights below 256 take one byte. Larger ones take two, with 0xC0 ORed into the high byte,
     * e.g. 300 = 0x12C becomes C12C with a length of 2.
     */
    private static String createHeightTag(int height) {
        String data = null;
        if (height < 256) {
            data = String.format("%02X", height);
            data = "AA2601" + data + calcCRC(CMD_PRINT_HEIGHT, 1, data);
        } else {
            data = String.format("%02X%02X", (height >> 8) | 0xC0, height & 0xff);
            data = "AA2602" + data + calcCRC(CMD_PRINT_HEIGHT, 2, data);
        }
        Log.i(T10ProtocolUtils.class.getSimpleName(), "高度为：" + height + " 指令为：" + data);
        return data;
    }

    /**
     * Sums the opcode, the length and each hex pair of data. If the string has an odd number of
     * characters, its first character counts alone as one nibble, so "ABC" adds 0xA + 0xBC.
     */
    private static String calcCRC(int orderType, int len, String data) {
        char[] datas = data.toCharArray();
        int crc = orderType + len + ((datas.length & 0x01) == 1 ? Integer.valueOf(datas[0] + "", 16) : 0);
        for (int i = datas.length % 2; i < datas.length; i = i + 2) {
            crc += Integer.valueOf(datas[i] + "" + datas[i + 1], 16);
        }
        crc &= 0xff;
        crc = (~crc);
        crc &= 0xff;
        return String.format("%02X", crc);
    }


    /**
     * Each row becomes one hex string, one byte per 8 pixels, with the leftmost pixel in bit 7.
     */
    public static String[] bitmapParseStringArray(Bitmap bitmap) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < bitmap.getHeight(); i++) {//高
            StringBuilder sb = new StringBuilder();
            int data = 0;
            for (int j = 0; j < bitmap.getWidth(); j++) {//宽  1列
                int p = bitmap.getPixel(j, i);
                int gray = IMJBitmap.toGray(Color.red(p), Color.green(p), Color.blue(p));
                // A set bit means a dark pixel, with gray at or below 192.
                if (gray <= 192)//选择一个比较合适的阀值，进行黑白的分割
                    data |= (1 << (7 - j % 8));
                // A byte is emitted only after 8 pixels, so the last width % 8 pixels of a row are
                // dropped.
                if ((j + 1) % 8 == 0) {
                    sb.append(String.format("%02X", data));
                    data = 0;
                }
            }

            list.add(sb.toString());
        }
        // The bitmap is recycled here, so the caller cannot draw it again after this call.
        if (!bitmap.isRecycled())
            bitmap.recycle();
        // Left offset in bytes that centres nothing but pads rows narrower than 48 bytes to the
        // right side, e.g. width 320 gives 40 bytes and an offset of 8; rows 48 bytes or wider get
        // 0.
        int paddingSize = bitmap.getWidth() / 8 > 48 ? bitmap.getWidth() / 8 : 48;
        return compressSpace(list, paddingSize - bitmap.getWidth() / 8, bitmap.getHeight());
    }

    /**
     * Cuts leading and trailing zero bytes from each row and prefixes the row with a skip count.
     * The skip count is the left offset plus the dropped leading bytes.
     */
    private static String[] compressSpace(List<String> list, int spaceInBigBitmapLeft, int height) {
        List<String> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            //首先查找所有的前置 0000的长度
            char[] bs = list.get(i).toCharArray();
            int size = 0;
            for (int k = 0; k < bs.length; k++) {
                if (bs[k] != '0')
                    break;
                size++;
            }

            // An all-zero row becomes the marker "spaceLine". An empty row, from a bitmap narrower
            // than 8 pixels, also matches here.
            if (size == bs.length) {//这一行全部是空格
                //直接用空格打印代替
                newList.add("spaceLine");
            } else {
                //查找后置 0000的长度
                int endSize = bs.length - 1;
                // Example "000A1000": size is 3 and endSize stops at 4, the '1'.
                for (int k = endSize; k > size; k--) {
                    if (bs[k] != '0')
                        break;
                    endSize--;
                }
                // Both ends are widened to byte boundaries. In the example size becomes 2 and
                // endSize 5, which keeps "0A10" with a skip of 1 plus the offset.
                if (size % 2 == 1)
                    size -= 1;
                if ((endSize + 1) % 2 == 1)
                    endSize += 1;

                String data = new String(bs, size, endSize + 1 - size);
                String skip = null;
                // A skip above 0xC0 is written as C0 followed by the excess.
                if ((size / 2 + spaceInBigBitmapLeft) > 0xC0) {
                    skip = String.format("C0%02X", (size / 2 + spaceInBigBitmapLeft) - 0xC0);
                } else
                    skip = String.format("%02X", (size / 2 + spaceInBigBitmapLeft));
                newList.add(skip + data);
            }
        }

        return compressRepeat(newList, height);
    }

    /**
     * Output order is start tag, height tag, one frame per run of identical rows, then end tag.
     */
    private static String[] compressRepeat(List<String> newList, int height) {
        List<String> finalList = new ArrayList<>();
        finalList.add(createStartTag());
        finalList.add(createHeightTag(height));

        //压缩数据
        for (int i = 0; i < newList.size(); ) {
            int repeatSize = findCount(newList, i);
            if (newList.get(i).equals("spaceLine")) {
                //空行
                finalList.add(dealPrintData(CMD_PRINT_LINE, repeatSize, null));
            } else {
                finalList.add(dealPrintData(CMD_PRINT_DATA, repeatSize, newList.get(i)));
            }
            // Jumps past the whole run just encoded, so each row is covered once.
            i += repeatSize;
        }

        finalList.add(createEndTag());

        return finalList.toArray(new String[finalList.size()]);
    }

    /**
     * Length of the run of consecutive entries equal to the one at i, at least 1.
     */
    private static int findCount(List<String> newList, int i) {
        int count = 1;
        for (int k = i + 1; k < newList.size(); k++) {
            if (newList.get(i).equals(newList.get(k)))
                count++;
            else
                break;
        }
        return count;
    }

    /**
     * The payload starts with the repeat count minus one, followed by the row data. Counts of 256
     * or more take two bytes with a 0xC0 flag. Three blank rows give "02" and the frame
     * AA220102DA.
     */
    private static String dealPrintData(int orderType, int repeatSize, String data) {
        StringBuffer sb = new StringBuffer();
        repeatSize -= 1;
        if (repeatSize < 256) {
            sb.append(String.format("%02X", repeatSize));
        } else {
            sb.append(String.format("%02X%02X", (repeatSize >> 8) | 0xC0, repeatSize & 0xFF));
        }

        String orderData = String.format("%s%s", sb.toString(), data == null ? "" : data);

        return createOrder(orderType, orderData);
    }


    /**
     * Builds one DATA frame for a single row. Pixels past MAX_WIDTH bytes are cut off, and a
     * partial last byte is dropped as in bitmapParseStringArray.
     */
    public static byte[] bitmapRowToByteArray(Bitmap bitmap, int row) {
        byte[] dataArray = null;
        int imageWidth = bitmap.getWidth();
        int realWidth = imageWidth >= MAX_WIDTH * 8 ? MAX_WIDTH * 8 : imageWidth;
        // Blank bytes to the left that pad a narrow image to MAX_WIDTH.
        int emptyWidth = imageWidth >= MAX_WIDTH * 8 ? 0 : (MAX_WIDTH - imageWidth / 8);
        dataArray = new byte[realWidth / 8];
        int data = 0, byteIndex = 0;
        for (int j = 0; j < realWidth; j++) {
            int p = bitmap.getPixel(j, row);
            int gray = IMJBitmap.toGray(Color.red(p), Color.green(p), Color.blue(p));
            if (gray <= 192)//选择一个比较合适的阀值，进行黑白的分割
                data |= (1 << (7 - j % 8));
            if ((j + 1) % 8 == 0) {
                dataArray[byteIndex] = (byte) data;
                data = 0;
                byteIndex++;
            }
        }

        int finalIndex = -1;
        for (int i = dataArray.length - 1; i >= 0; i--) {
            if (dataArray[i] != 0) {
                finalIndex = i;
                break;
            }
        }

        if (finalIndex < 0) {//整行都是空白
            // A blank row sends a LINE frame with a repeat of zero: AA 22 01 00 DC.
            return cmdOrder(CMD_PRINT_LINE);
        }

        // Index of the first non-zero byte. finalIndex is non-zero, so the search always ends by
        // finalIndex.
        int startIndex = finalIndex;
        for (int i = 0; i < finalIndex; i++) {
            if (dataArray[i] != 0) {
                startIndex = i;
                break;
            }
        }

        return printData(dataArray, emptyWidth, startIndex, finalIndex);

    }

    public static byte[] cmdOrder(int orderType) {
        return cmdOrder(orderType, 0);
    }

    /**
     * data is used only by the one-byte parameter opcodes and by LINE and HEIGHT.
     */
    public static byte[] cmdOrder(int orderType, int data) {
        if (orderType == CMD_PRINT_START) {
            return START_TAG;
        } else if (orderType == CMD_PRINT_END) {
            return END_TAG;
        } else if (orderType == CMD_PRINT_CHECK) {
            return new byte[]{(byte) 0xAA, (byte) 0x70, (byte) 0x00, (byte) 0x8f};
        } else if (orderType == CMD_PRINT_WIDTH) {
            return new byte[]{(byte) 0xAA, 39, (byte) 0x01, (byte) 0x30, (byte) 0xA7};
        } else if (orderType == CMD_PRINT_BUFFER_SIZE) {
            return BUFFER_SIZE_ORDER;
        } else if (orderType == CMD_PRINT_DENSITY) {
            // 0xBB - data equals the inverted low byte of 0x43 + 1 + data. The other parameter
            // frames use the same rule with their own constant.
            return new byte[]{(byte) 0xAA, 67, (byte) 0x01, (byte) data, (byte) (0xBB - data)};
        } else if (orderType == CMD_PRINT_SPEED) {
            return new byte[]{(byte) 0xAA, 68, (byte) 0x01, (byte) data, (byte) (0xBA - data)};
        } else if (orderType == CMD_PRINT_GAP) {
            return new byte[]{(byte) 0xAA, 66, (byte) 0x01, (byte) data, (byte) (0xBC - data)};
        } else if (orderType == CMD_PRINT_QUALITY) {
            return new byte[]{(byte) 0xAA, 70, (byte) 0x01, (byte) data, (byte) (0xB8 - data)};
        } else if (orderType == CMD_PRINT_LINE) {
            return createPrintData(orderType, data);
        } else if (orderType == CMD_PRINT_HEIGHT) {
            return createPrintData(orderType, data);
        }

        // Opcodes not listed above get null.
        return null;
    }

    /**
     * Values of 256 or more take two bytes, with 0xC0 ORed into the high byte. For 300 that gives
     * AA 26 02 C1 2C and a checksum.
     */
    public static byte[] createPrintData(int orderType, int data) {
        byte[] orderData = new byte[4 + (data < 256 ? 1 : 2)];
        orderData[0] = (byte) 0xAA;
        orderData[1] = (byte) orderType;
        orderData[2] = (byte) (data < 256 ? 1 : 2);
        if (data < 256) {
            orderData[3] = (byte) data;
            orderData[4] = calcCRC(orderData, 1);
        } else {
            orderData[3] = (byte) (data >> 8 | 0xC0);
            orderData[4] = (byte) (data & 0xFF);
            orderData[5] = calcCRC(orderData, 1);
        }

        return orderData;
    }

    /**
     * Frame layout: AA 21, then the length, repeat 0, skip, the payload bytes from startData to
     * endIndex, and the checksum. The length counts the payload plus the repeat and skip bytes.
     * The skip is startIndex, which is the left padding, plus startData.
     */
    private static byte[] printData(byte[] dataArray, int startIndex, int startData, int endIndex) {
        byte[] data = new byte[endIndex - startData + 1 + 6];
        data[0] = (byte) 0xAA;
        data[1] = 33;
        data[2] = (byte) (data.length - 6 + 2);
        data[3] = (byte) 0;
        data[4] = (byte) (startIndex + startData);
        for (int i = 0; i < data.length - 6; i++)
            data[i + 5] = dataArray[i + startData];
        data[data.length - 1] = calcCRC(data, 1);
        return data;
    }

    /**
     * Adds every byte from startIndex to the end, including the checksum slot, which is still 0
     * when callers use this. Bytes are signed, but the low 8 bits of the sum are the same.
     */
    public static byte calcCRC(byte[] data, int startIndex) {
        int crc = 0x00;
        for (int i = startIndex; i < data.length; i++)
            crc += data[i];
        crc = (~crc) & 0xff;
        return (byte) crc;
    }

    private static String createEndTag() {
        return "AA2800D7";
    }

    private static String createStartTag() {
        return "AA2000DF";
    }

}
