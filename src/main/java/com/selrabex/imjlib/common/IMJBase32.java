/*
 * Converts bytes to and from unpadded base-32 text whose 32 symbols are '0'-'9' then 'A'-'V', five
 * bits each. encode packs every five bytes into eight symbols through toBase32Char and ends a 1-4
 * byte tail with 2, 4, 5 or 7 symbols; decode reverses this through toBase32Byte. Both return null
 * for null input, and decode also returns null for an impossible length or a symbol outside the
 * alphabet.
 */
package com.selrabex.imjlib.common;

import java.security.InvalidParameterException;

public abstract class IMJBase32 {

	public static String encode(byte[] binary) {
		if (binary == null)
			return null;

		StringBuilder sb = new StringBuilder((binary.length + 4) / 5 * 8);
		int i = 0;
		int currByte;

		// Each pass splits 40 bits into eight 5-bit values, high bits first; & 0xFF before a shift
		// keeps a negative byte's sign bits out, which the & 31 after a shift does for the other
		// values.
		while (i + 5 <= binary.length) {
			sb.append(toBase32Char((binary[i] & 0xFF) >>> 3));
			currByte = ((binary[i] & 7) << 2) | ((binary[i + 1] & 0xFF) >>> 6);
			sb.append(toBase32Char(currByte));
			sb.append(toBase32Char((binary[i + 1] >>> 1) & 31));
			currByte = ((binary[i + 1] & 1) << 4) | ((binary[i + 2] & 0xFF) >>> 4);
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i + 2] & 15) << 1) | ((binary[i + 3] & 0xFF) >>> 7);
			sb.append(toBase32Char(currByte));
			sb.append(toBase32Char((binary[i + 3] >>> 2) & 31));
			currByte = ((binary[i + 3] & 3) << 3) | ((binary[i + 4] & 0xFF) >>> 5);
			sb.append(toBase32Char(currByte));
			sb.append(toBase32Char(binary[i + 4] & 0x1F));
			i += 5;
		}

		// Missing low bits are zero-filled: a single byte 0xFF gives 31 ('V') and then 7 << 2 = 28
		// ('S'), so the text is "VS".
		switch (binary.length - i) {
		case 1:
			currByte = (binary[i] & 0xFF) >>> 3;
			sb.append(toBase32Char(currByte));
			currByte = (binary[i] & 7) << 2;
			sb.append(toBase32Char(currByte));
			break;
		case 2:
			currByte = (binary[i] & 0xFF) >>> 3;
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i] & 7) << 2) | ((binary[i + 1] & 0xFF) >>> 6);
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 1] >>> 1) & 31;
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 1] & 1) << 4;
			sb.append(toBase32Char(currByte));
			break;
		case 3:
			currByte = (binary[i] & 0xFF) >>> 3;
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i] & 7) << 2) | ((binary[i + 1] & 0xFF) >>> 6);
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 1] >>> 1) & 31;
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i + 1] & 1) << 4) | ((binary[i + 2] & 0xFF) >>> 4);
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 2] & 15) << 1;
			sb.append(toBase32Char(currByte));
			break;
		case 4:
			currByte = (binary[i] & 0xFF) >>> 3;
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i] & 7) << 2) | ((binary[i + 1] & 0xFF) >>> 6);
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 1] >>> 1) & 31;
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i + 1] & 1) << 4) | ((binary[i + 2] & 0xFF) >>> 4);
			sb.append(toBase32Char(currByte));
			currByte = ((binary[i + 2] & 15) << 1) | ((binary[i + 3] & 0xFF) >>> 7);
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 3] >>> 2) & 31;
			sb.append(toBase32Char(currByte));
			currByte = (binary[i + 3] & 3) << 3;
			sb.append(toBase32Char(currByte));
			break;
		}
		return sb.toString();
	}

	public static byte[] decode(String base32) {
		if (base32 == null)
			return null;

		int i = 0;
		int index = 0;
		int digit = 0;

		// Each full 8-symbol block holds 5 bytes, and a tail of 2, 4, 5 or 7 symbols holds 1 to 4;
		// tails of 1, 3 or 6 symbols cannot come from encode and return null.
		int nQuads = base32.length() / 8;
		int nBytes = nQuads * 5;
		switch (base32.length() % 8) {
		case 0:
			break;
		case 2:
			nBytes += 1;
			break;
		case 4:
			nBytes += 2;
			break;
		case 5:
			nBytes += 3;
			break;
		case 7:
			nBytes += 4;
			break;
		default:
			return null;
		}
		byte[] bytes = new byte[nBytes];
		byte[] temp = new byte[8];

		try {
			while (i + 8 <= base32.length()) {
				for (int j = 0; j < 8; j++)
					temp[j] = toBase32Byte(base32.charAt(i + j));
				bytes[index++] = (byte) (temp[0] << 3 | (temp[1] >>> 2) & 0x07);
				bytes[index++] = (byte) ((temp[1] & 0x03) << 6
						| temp[2] << 1
						| ((temp[3] >>> 4) & 0x01));
				bytes[index++] = (byte) ((temp[3] & 0x0F) << 4
						| ((temp[4] >>> 1) & 0x0F));
				bytes[index++] = (byte) ((temp[4] & 0x01) << 7
						| temp[5] << 2
						| ((temp[6] >>> 3) & 0x03));
				bytes[index++] = (byte) ((temp[6] & 0x07) << 5 | temp[7]);
				i += 8;
			}

			// Tail symbols fill temp from index 0; slots past the tail keep values from the last
			// full block, which the case below does not read.
			for (; i < base32.length(); i++)
				temp[digit++] = toBase32Byte(base32.charAt(i));

			// Leftover bits are dropped: "VS" gives 31 << 3 | 28 >>> 2 = 248 | 7 = 255, back to
			// 0xFF, and the low two bits of 28 are lost.
			switch (base32.length() % 8) {
			case 7:
				bytes[index + 0] = (byte) (temp[0] << 3 | (temp[1] >>> 2) & 0x07);
				bytes[index + 1] = (byte) ((temp[1] & 0x03) << 6
						| temp[2] << 1
						| ((temp[3] >>> 4) & 0x01));
				bytes[index + 2] = (byte) ((temp[3] & 0x0F) << 4
						| ((temp[4] >>> 1) & 0x0F));
				bytes[index + 3] = (byte) ((temp[4] & 0x01) << 7
						| temp[5] << 2
						| ((temp[6] >>> 3) & 0x03));
				break;

			case 5:
				bytes[index + 0] = (byte) (temp[0] << 3 | (temp[1] >>> 2) & 0x07);
				bytes[index + 1] = (byte) ((temp[1] & 0x03) << 6
						| temp[2] << 1
						| ((temp[3] >>> 4) & 0x01));
				bytes[index + 2] = (byte) ((temp[3] & 0x0F) << 4
						| ((temp[4] >>> 1) & 0x0F));
				break;

			case 4:
				bytes[index + 0] = (byte) (temp[0] << 3 | (temp[1] >>> 2) & 0x07);
				bytes[index + 1] = (byte) ((temp[1] & 0x03) << 6
						| temp[2] << 1
						| ((temp[3] >>> 4) & 0x01));
				break;

			case 2:
				bytes[index + 0] = (byte) (temp[0] << 3 | (temp[1] >>> 2) & 0x07);
				break;
			}
		} catch (InvalidParameterException e) {
			// One character outside 0-9, A-V and a-v makes toBase32Byte throw, so the whole result
			// is null.
			return null;
		}

		return bytes;
	}

	/**
	 * Values 0-9 give '0'-'9' and 10-31 give 'A'-'V'; anything else gives 'Z', which toBase32Byte
	 * rejects.
	 */
	public static char toBase32Char(int i) {
		char ch;

		if (i < 0 || i >= 1 << 5)
			return 'Z';

		if (i < 10)
			ch = (char) ('0' + i);
		else
			ch = (char) ('A' - 10 + i);
		return ch;
	}

	/**
	 * Letters are accepted in either case, so decoding ignores case.
	 */
	public static byte toBase32Byte(char ch)
			throws InvalidParameterException {
		byte b;

		if (ch >= '0' && ch <= '9')
			b = (byte) (ch - '0');
		else
			if (ch >= 'A' && ch <= 'V') {
				b = (byte) (ch - 'A' + 10);
			} else {
				if (ch >= 'a' && ch <= 'v') {
					b = (byte) (ch - 'a' + 10);
				} else {
					throw new InvalidParameterException();
				}
			}

		return b;
	}

	/**
	 * encode passes int expressions, so its calls bind to the int overload rather than this one.
	 */
	public static char toBase32Char(byte by) {
		char ch;

		if (by >= 1 << 5)
			return 'Z';

		if (by < 10)
			ch = (char) ('0' + by);
		else
			ch = (char) ('A' - 10 + by);
		return ch;
	}

}
