/*
 * A mutable int holder plus static helpers that format a byte or int as hex with an optional
 * prefix and combine two bytes into an unsigned 16-bit int.
 */
package com.selrabex.imjlib.common;

public final class IMJInteger {
	public int value;

	public IMJInteger() {
		value = 0;
	}

	public IMJInteger(int num) {
		value = num;
	}

	/**
	 * 转换为16进制字符串, 单字节
	 */
	public static String toHexString(byte b) {
		return toHexString(b, false);
	}

	public static String toHexString(byte b, boolean uppercase) {
		return toHexString(b, uppercase, IMJByte.HexSeperator.None);
	}

	public static String toHexString(byte b, boolean uppercase, IMJByte.HexSeperator seperator) {
		// Masking maps the signed byte to 0..255, so (byte) -1 gives "ff" instead of "ffffffff".
		return toHexString((b & 0xff), uppercase, seperator);
	}

	/**
	 * 转换为16进制字符串, 整数
	 */
	public static String toHexString(int i) {
		return toHexString(i, false);
	}

	public static String toHexString(int i, boolean uppercase) {
		return toHexString(i, uppercase, IMJByte.HexSeperator.None);
	}

	public static String toHexString(int i, boolean uppercase, IMJByte.HexSeperator seperator) {
		String hSeperator = "";
		// 按分隔符枚举的序号选择前缀
		switch (seperator.ordinal()) {
		case 2:
			hSeperator = " ";
			break;
		case 3:
			hSeperator = "0x";
			break;
		default:
			break;
		}

		// %02 pads to at least two digits and larger values grow: 255 gives "ff", 4096 gives
		// "1000", and ordinal 3 with uppercase turns 10 into "0x0A".
		return String.format(hSeperator + "%02" + (uppercase ? "X" : "x"), i);
	}

	/**
	 * 2个字节转换为整数
	 */
	public static int combineToInteger(byte hi, byte lo) {
		int result = 0;
		// Example: hi 0x12 and lo (byte) -1 give 0x12FF, 4863; masking stops the negative low byte
		// from setting high bits.
		result |= (toInteger(hi) << 8);
		result |= (toInteger(lo) << 0);
		return result;
	}

	/***
	 * 将字节转换为整数
	 */
	public static int toInteger(byte b) {
		return b & 0xff;
	}

}
