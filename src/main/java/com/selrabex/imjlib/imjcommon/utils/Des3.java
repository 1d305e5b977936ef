package com.selrabex.imjlib.imjcommon.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES answer to the printer's firmware-upgrade challenge: the random code the printer
 * reports is padded with zeros to one 8-byte block, encrypted (ECB, no padding) with the upgrade
 * key and cut back to its own length. The printer computes the same and acknowledges a match.
 */
public class Des3 {
	private static final byte[] UPGRADE_KEY = "IMJ-PRINTER-UPGRADE-KEY!".getBytes(StandardCharsets.US_ASCII);
	private static Cipher cipher;

	public static void printer_update_sec_setup() {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UPGRADE_KEY, "DESede"));
			cipher = c;
		} catch (Exception e) {
			cipher = null;
		}
	}

	/**
	 * Returns an empty array for a null or empty challenge, or when the key was not set up.
	 */
	public static byte[] printer_update_random_encrypt(byte[] random) {
		if (random == null || random.length == 0 || cipher == null)
			return new byte[0];
		int blocks = (random.length + 7) / 8;
		byte[] in = new byte[blocks * 8];
		System.arraycopy(random, 0, in, 0, random.length);
		try {
			byte[] out = cipher.doFinal(in);
			byte[] re = new byte[random.length];
			System.arraycopy(out, 0, re, 0, re.length);
			return re;
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
