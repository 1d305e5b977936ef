package com.selrabex.imjlib.imjcommon.utils;

/**
 * crc32 校验方式
 */
public class crc32 {

	static final long CRC_POLY_16
		=	0x0000A001;		// CRC-16 Polynomial.
	static final long CRC_POLY_32
		=	0xEDB88320L;		// 32 Bit Polynomial.
	static final long CRC_POLY_CCITT
		=	0x00001021;		// CCITT Polynomial.
	static final long CRC_POLY_DNP
		=	0x0000A6BC;		// CRC-16 polynomial for DNP
	static final long CRC_POLY_KERMIT
		=	0x00008408;		// kermit polynomial
	static final long CRC_POLY_SICK
		=	0x00008005;		// SICK Polynomial

	static final long CRC_START_8
		=	0x00000000;
	static final long CRC_START_MODBUS
		=	0x0000FFFF;		// Start of Modbus CRC-16
	static final long CRC_START_16
		=	0x00000000;		// Start of CRC-16
	static final long CRC_START_CCITT_1D0F
		=	0x00001D0F;		// Start of CCITT CRC-16.
	static final long CRC_START_CCITT_FFFF
		=	0x0000FFFF;		// Start of CCITT CRC-16.
	static final long CRC_START_DNP
		=	0x00000000;		// Start of DNP
	static final long CRC_START_KERMIT
		=	0x00000000;		// Start of Kermit
	static final long CRC_START_SICK
		=	0x00000000;		// Start of SICK
	static final long CRC_START_XMODEM
		=	0x00000000;		// Start of XMODEM

	static final long CRC_START_32
		=	0xFFFFFFFFL;

	/**
	 * The table is built on first use by either CRC method.
	 */
	static boolean crc_tab32_init = false;
	static long[] crc_tab32 = new long[256];

	/**
	 * 计算字符串的CRC值
	 * @param str
	 * @param len
	 * @return
	 */
	public static long crc_32(byte[] str,int len){
		long			crc = CRC_START_32;
		long			ix;
		if (!crc_tab32_init)
			init_crc32_tab();
		if (str != null)
			for (int i = 0; i < len; i++) {
				// The mask stops sign extension, so byte -1 becomes index 255.
				ix = (crc ^ (str[i] & 0x00000000000000FF)) & 0xFF;
				crc = (crc >> 8) ^ crc_tab32[(int) ix];
			}
		crc = crc ^ CRC_START_32;
		return crc & 0x00000000FFFFFFFFL;
	}

	/**
	 * 计算8位的CRC值
	 * @param previousCrc
	 * @param data
	 * @return
	 */
	public static long update_crc_32 (long previousCrc, byte data) {
		long ix;
		long tmp;
		long crc = previousCrc;
		tmp = data & 0x00000000000000FF;
		if (!crc_tab32_init)
			init_crc32_tab();
		ix = (crc ^ tmp) & 0xFF;
		crc = (crc >> 8) ^ crc_tab32[(int) ix];
		return crc & 0x00000000FFFFFFFFL;
	}

	/**
	 * 初始化CRC转换表
	 */
	public static void init_crc32_tab() {
		int i, j;
		long crc;
		for (i = 0; i < 256; i++) {
			crc = i;
			for (j = 0; j < 8; j++) {
				if ((crc & 0x0000000000000001) != 0)
					crc = ((crc >> 1) ^ CRC_POLY_32);
				else
					crc = crc >> 1;
			}
			crc_tab32[i] = crc;
		}
		crc_tab32_init = true;
	}
	
}
