/*
 * readTTF loads a whole font into memory and closes the stream. parse then walks the table
 * directory to the name table and keeps the best full-name record it finds. getFullName returns
 * that record, or "" when no record has name id 4.
 */
package com.selrabex.imjlib.imjprintutils.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the naming table of a TrueType/OpenType font file. getFullName is the full font name
 * (name id 4): the Windows Unicode US-English record if present, else any Windows Unicode record,
 * else the Macintosh Roman one.
 */
public class FontFileReader {
	private String fullName = "";

	public static FontFileReader readTTF(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		in.close();
		FontFileReader r = new FontFileReader();
		r.parse(bo.toByteArray());
		return r;
	}

	public String getFullName() {
		return fullName;
	}

	private void parse(byte[] b) throws IOException {
		// Offsets follow the big-endian sfnt layout: the table count is at byte 4, and 16-byte
		// directory records start at byte 12, with the table offset 8 bytes into each.
		int numTables = u16(b, 4);
		for (int i = 0; i < numTables; i++) {
			int rec = 12 + i * 16;
			if (!"name".equals(new String(b, rec, 4, StandardCharsets.US_ASCII)))
				continue;
			int table = (int) u32(b, rec + 8);
			int count = u16(b, table + 2);
			int strings = table + u16(b, table + 4);
			int rank = 0;
			for (int j = 0; j < count; j++) {
				int r = table + 6 + j * 12;
				int platform = u16(b, r), lang = u16(b, r + 4), nameId = u16(b, r + 6);
				if (nameId != 4)
					continue;
				int len = u16(b, r + 8), off = strings + u16(b, r + 10);
				// Ranks are 3, 2 and 1. Any non-Windows platform, not only Macintosh, ranks 1, and
				// the strict greater test keeps the first record of the best rank.
				int thisRank = platform == 3 ? (lang == 0x0409 ? 3 : 2) : 1;
				if (thisRank > rank) {
					rank = thisRank;
					// Platform 1 is read as ISO-8859-1 and every other platform as UTF-16BE.
					fullName = new String(b, off, len, platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
				}
			}
			return;
		}
		throw new IOException("No name table");
	}

	private static int u16(byte[] b, int i) {
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	private static long u32(byte[] b, int i) {
		return ((long) u16(b, i) << 16) | u16(b, i + 2);
	}
}
