package com.selrabex.imjlib.common;

import java.lang.reflect.Array;
import java.util.Objects;

public class IMJByte {

	public static <T> String toString(T[] arr) {
		if (arr == null)
			return null;
		
		return toString(arr, 0, arr.length);
	}
	
	/**
	 * end is exclusive, and a negative end means the array length. start >= end gives "". Null
	 * elements print as empty text between the commas.
	 */
	public static <T> String toString(T[] arr, int start, int end) {
		if (arr == null)
			return null;
		
		if (end < 0)
			end = arr.length;

		if (start >= end)
			return "";
		
		String result = arr[start] == null ? "" : arr[start].toString();
		for (int i = start + 1; i < end; i++) {
			result += String.format(", %s", arr[i] == null ? "" : arr[i].toString());
		}
		return result;
	}
	
	public static enum HexSeperator {
		None, Space, WithOx,
	}
	
    public static String toString(byte[] arr) {
    	if (arr == null)
            return null;

    	return toString(arr, 0, arr.length, HexSeperator.WithOx);
    }
    
    public static String toString(byte[] arr, HexSeperator seperator) {
    	if (arr == null)
            return null;

    	return toString(arr, 0, arr.length, seperator);
    }
    
    public static String toString(byte[] arr, int start, int end) {
    	if (arr == null)
            return null;

    	return toString(arr, start, end, HexSeperator.WithOx);
    }
    
    /**
     * Same range rules as the generic overload. WithOx puts "0x" before every byte and ", "
     * between bytes, Space puts one blank between bytes, and None joins them directly.
     */
    public static String toString(byte[] arr, int start, int end, HexSeperator seperator) {
        if (arr == null)
            return null;
        
        if (end < 0)
        	end = arr.length;

        if (start >= end)
            return "";

        String result = (seperator == HexSeperator.WithOx) ? "0x" : "";
        result += IMJInteger.toHexString(arr[start]);

        for (int i = start + 1; i < end; i++) {
        	switch (seperator) {
        	case WithOx:
                result += ", 0x";
                break;
                
        	case Space:
                result += " ";
                break;
                
        	case None:
        	default:
                break;
        	}
        	
            result += IMJInteger.toHexString(arr[i]);
        }

        return result;
    }
    
    /// @param dst      目标数组
    /// @param pos      目标数组的写入位置
    /// @param src      源数组
    public static <T> void copyTo(T[] dst, int pos, T[] src) {
        if (src == null || src.length <= 0) {
            return;
        }

        copyTo(dst, pos, src, 0, src.length);
    }

    /// @param dst      目标数组
    /// @param pos      目标数组的写入位置
    /// @param src      源数组
    /// @param from     源数组的起始读取位置
    /// @param to       源数组的结束读取位置
    /// <remarks>
    /// 当src与dst为同一数组且有重叠时，从后往前复制，以免覆盖未复制的数据
    /// </remarks>
    public static <T> void copyTo(T[] dst, int pos, T[] src, int from, int to) {
        // Overlap only matters within one array. With pos < from, a forward copy reads each source
        // slot before it is overwritten. No bounds are checked, so an out-of-range index throws.
        if (dst == src) {
            if (pos == from)
                return;

            if (pos > from) {
                // copy from back
                for (int idx = pos + (to - from - 1), j = to - 1;
                    j >= from;
                    --idx, --j) {

                    // Example: moving [0, 3) of {a, b, c, d} to pos 1 writes index 3, then 2, then
                    // 1, giving {a, a, b, c}. A forward copy would give {a, a, a, a}.
                    dst[idx] = src[j];
                }

                return;
            }
        }

        // copy from beginning
        for (int idx = pos, j = from; j < to; ++idx, ++j) {
            dst[idx] = src[j];
        }
    }

    /// @param dst      目标数组
    /// @param pos      目标数组的写入位置
    /// @param src      源数组
    public static void copyTo(byte[] dst, int pos, byte[] src) {
        if (src == null || src.length <= 0) {
            return;
        }

        copyTo(dst, pos, src, 0, src.length);
    }

    /// @param dst      目标数组
    /// @param pos      目标数组的写入位置
    /// @param src      源数组
    /// @param from     源数组的起始读取位置
    /// @param to       源数组的结束读取位置
    /// <remarks>
    /// 当src与dst为同一数组且有重叠时，从后往前复制，以免覆盖未复制的数据
    /// </remarks>
    public static void copyTo(byte[] dst, int pos, byte[] src, int from, int to) {
        // Same overlap rules as the generic overload.
        if (dst == src) {
            if (pos == from)
                return;

            if (pos > from) {
                // copy from back
                for (int idx = pos + (to - from - 1), j = to - 1;
                     j >= from;
                     --idx, --j) {

                    dst[idx] = src[j];
                }

                return;
            }
        }

        // copy from beginning
        for (int idx = pos, j = from; j < to; ++idx, ++j) {
            dst[idx] = src[j];
        }
    }

	/**
	 * combine two array.
	 * 
	 * @param src1
	 * @param src2
	 * @return a new array of concatenated arr1, arr2 or null if error.
	 */
    public static Object combine(Object src1, Object src2) {
    	// A null or empty side returns the other array itself, not a copy.
    	if (src1 == null)
    		return src2;
    	
    	if (src2 == null)
    		return src1;
    	
    	try {
			final int len1 = Array.getLength(src1);
			final int len2 = Array.getLength(src2);
			if (len1 <= 0)
				return src2;
			
			if (len2 <= 0)
				return src1;
			
			// A primitive src1 keeps its element type; otherwise the result's element type is the
			// runtime class of the first non-null element, looking in src1 first. All-null input
			// returns null. Any element that class cannot hold makes arraycopy throw, and then null
			// is returned.
			Class<?> typeCls = src1.getClass().getComponentType();
			if (!typeCls.isPrimitive())
				typeCls = null;
			for (int i = 0; typeCls == null && i < len1; i++) {
				Object obj = Array.get(src1, i);
				if (obj != null) {
					typeCls = obj.getClass();
					break;
				}
			}
			if (typeCls == null) {
				for (int i = 0; i < len2; i++) {
					Object obj = Array.get(src2, i);
					if (obj != null) {
						typeCls = obj.getClass();
						break;
					}
				}
			}
			if (typeCls == null)
				return null;

			Object result = Array.newInstance(typeCls, len1+len2);
			System.arraycopy(src1, 0, result, 0, len1);
			System.arraycopy(src2, 0, result, len1, len2);
			return result;
		} catch (Throwable e) {
			return null;
		}
    }
    
	/**
	 * @param src the source byte array to be copied.
	 * @param dst the destination byte array.
	 * @param maxLen the maximum length to be copied.
	 */
    public static byte[] copy(final byte[] src, byte[] dst, int maxLen) {
    	return copy(src, 0, dst, 0, maxLen);
    }
    
	/**
	 * @param src the source byte array to be copied.
	 * @param dst the destination byte array.
	 * @param dstOffset the offset in destination array for starting.
	 * @param maxLen the maximum length to be copied.
	 */
    public static byte[] copy(final byte[] src, byte[] dst, int dstOffset, int maxLen) {
    	return copy(src, 0, dst, dstOffset, maxLen);
    }
    
	/**
	 * @param src the source byte array to be copied.
	 * @param srcOffset the offset in source array for starting.
	 * @param dst the destination byte array.
	 * @param maxLen the maximum length to be copied.
	 */
    public static byte[] copy(final byte[] src, int srcOffset, byte[] dst, int maxLen) {
    	return copy(src, srcOffset, dst, 0, maxLen);
    }
    
	/**
	 * @param src the source byte array to be copied.
	 * @param srcOffset the offset in source array for starting.
	 * @param dst the destination byte array.
	 * @param dstOffset the offset in destination array for starting.
	 * @param maxLen the maximum length to be copied.
	 */
    public static byte[] copy(final byte[] src, int srcOffset, byte[] dst, int dstOffset, int maxLen) {
    	// Negative offsets are treated as 0, and maxLen is cut to what both arrays still hold.
    	// Example: src length 10 at offset 4 and dst length 8 at offset 5 leave 6 and 3, so 3
    	// bytes are copied. Returns dst itself.
    	if (src == null || dst == null)
    		return dst;
    	
    	if (srcOffset < 0)
    		srcOffset = 0;
    	
    	if (dstOffset < 0)
    		dstOffset = 0;
    	
    	final int avaSrcLen = src.length - srcOffset;
    	final int avaDstLen = dst.length - dstOffset;
    	
    	if (maxLen > (avaSrcLen < avaDstLen ? avaSrcLen : avaDstLen))
    		maxLen = (avaSrcLen < avaDstLen ? avaSrcLen : avaDstLen);
    	
    	for (int i = 0; i < maxLen; i++) {
    		dst[dstOffset + i] = src[srcOffset + i];
    	}
    	return dst;
    }

    /**
	 * @param buff the byte array to be clear.
     */
    public static byte[] clear(byte[] buff) {
    	if (buff != null) {
	    	for (int i = 0; i < buff.length; i++) {
	    		buff[i] = 0;
	    	}
    	}
    	return buff;
    }

    // 1 byte:  0x00 - 0xBF
    // 2 bytes: 0xC0C0 - 0xFFFF

    public static byte[] len2B(int len) {
        // Lengths 0..0xBF take one byte. Lengths 0xC0..0x3FFF take two, with the high byte 0xC0 |
        // the upper 6 bits: 0x1234 gives 0xD2 0x34. Anything outside 0..0x3FFF returns null.
        if (len < 0 || len > 0x3FFF)
            return null;

        byte[] len_buff;

        if (len < 0xC0)
            len_buff = new byte[]{(byte) len};
        else {
            len_buff = clear(new byte[2]);

            len_buff[0] = (byte) 0xC0;
            len_buff[0] |= (byte) ((len >> 8) & 0x3F);

            len_buff[1] = (byte) (len & 0xFF);
        }

        return len_buff;
    }

    public static int spaceoflen(int len) {
        // This is the byte count len2B uses for a length in 0..0x3FFF.
        return (len < 0xC0) ? 1 : 2;
    }

    public static int toByte(byte B) {
        return B & 0x00FF;
    }

    public static int toInt(byte B1, byte B2) {
        // Reverses len2B: a first byte below 0xC0 is the whole length and B2 is ignored. Example:
        // 0xD2 0x34 gives 0x1234.
        int len = B1 & 0x00FF;

        if (len >= 0xC0) {
            len  = ((B1 & 0x3F) << 8) & 0xFF00;
            len |= B2 & 0x00FF;
        }

        return len;
    }

    public static int notspaceposition(byte []line) {
        // Index of the first non-zero byte, or line.length if every byte is zero.
        int pos = 0;

        for (pos = 0; pos < line.length; ++pos) {
            if (line[pos] != 0) {
                return pos;
            }
        }

        return pos;
    }

    public static boolean isspaceline(byte []line) {
        Objects.requireNonNull(line, "The line data is null.");

        for (int pos = 0; pos < line.length; ++pos) {
            if (line[pos] != 0) {
                return false;
            }
        }

        return true;
    }

    public static boolean same(byte []first, byte []second) {
        if (first == null || second == null)
            throw new NullPointerException("The line data is null.");

        // Arrays of different length count as equal when the common prefix matches and the longer
        // tail is all zero: {1, 2} equals {1, 2, 0, 0}.
        final int min = Math.min(first.length, second.length);

        for (int pos = 0; pos < min; ++pos) {
            if (first[pos] != second[pos]) {
                return false;
            }
        }

        if (first.length > second.length) {
            for (int pos = min; pos < first.length; ++pos) {
                if (first[pos] != 0)
                    return false;
            }
        } else if (second.length > first.length) {
            for (int pos = min; pos < second.length; ++pos) {
                if (second[pos] != 0)
                    return false;
            }
        }

        return true;
    }

    public static String toVersion(int version) {
        // Quotient and remainder by 16 become major and minor: 0x12 gives "1.2".
        return version/0x10 + "." + version%0x10;
    }

    public static byte calCRC(byte []data, int start, int end) {
        // Sums start..end inclusive as unsigned bytes and returns the complement of the low 8
        // bits: 0x01 and 0x02 sum to 3 and give 0xFC. end must be above 0 and below data.length.
        // Null data gives 0.
        int crc = 0;

        if (data != null) {
            if (end <= 0 || end >= data.length)
                throw new IndexOutOfBoundsException("The index is out of bounds.");

            for (int i = start; i <= end; i++) {
                crc += (data[i] & 0x0FF);
            }
            return (byte)(~crc);
        }

        return 0;
    }

    public static int getasInt(byte[] data, int start, int end) {
    	// Reads start..end inclusive, at most 4 bytes, little-endian: {0x34, 0x12} gives 0x1234.
    	// end = start - 1 reads nothing and gives 0.
    	final int len = end - start + 1;
    	
        Objects.requireNonNull(data, "The byte array is null.");

        if (data.length <= 0 || start < 0 || start >= data.length || len < 0 || len > 4)
            throw new IndexOutOfBoundsException("The index is out of bounds.");

        long value = 0;
        for (int i = 0; i < len; i++) {
            // The shift is done in int, so a fourth byte of 0x80 or more gives a negative value,
            // which the range check rejects.
            value |= ((data[start + i] & 0xFF) << (8 * i));
        }

        if (value > 0x7FFFFFFFL || value < 0)
            throw new NumberFormatException("The number is out of range!");

        return (int)(value & 0x7FFFFFFF);
    }
    
}
