package com.selrabex.imjlib.imjprintsdk.cpcl;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte helpers for the CPCL command builder.
 */
public class Tools {
	/**
	 * Splits data into pieces of at most size bytes, in order; the last piece holds the rest.
	 */
	public static List<byte[]> addBytesToList(byte[] data, int size) {
		List<byte[]> list = new ArrayList<>();
		if (data == null || size <= 0)
			return list;
		for (int i = 0; i < data.length; i += size) {
			byte[] piece = new byte[Math.min(size, data.length - i)];
			System.arraycopy(data, i, piece, 0, piece.length);
			list.add(piece);
		}
		return list;
	}
}
