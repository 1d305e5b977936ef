package com.selrabex.imjlib.lzo;

/**
 * LZO1X compressor for CPCL's compressed bitmap transfer (cpclHelper.printBitmapCPCL). The output
 * is a standard LZO1X stream: literal runs, M2/M3/M4 matches (minimum length 4, distance up to
 * 49151) and the 0x11 0x00 0x00 end marker, so any LZO1X decompressor restores the input.
 */
public class LZOCompress {
	private static final int HASH_BITS = 14;
	private static final int MIN_MATCH = 4;
	private static final int M2_MAX_OFFSET = 0x0800;
	private static final int M3_MAX_OFFSET = 0x4000;
	private static final int M4_MAX_OFFSET = 0xBFFF;

	private byte[] out;
	private int op;

	/**
	 * Compresses inLen bytes of in into out and stores the compressed length in outLen[0].
	 * workmem is not needed (the match table is allocated here). Returns 0, or -1 when out is too
	 * small (worst case inLen + inLen / 16 + 67 bytes).
	 */
	public int lzoCompressData(byte[] in, int inLen, byte[] out, int[] outLen, byte[] workmem) {
		this.out = out;
		op = 0;
		outLen[0] = 0;
		try {
			int[] head = new int[1 << HASH_BITS];
			java.util.Arrays.fill(head, -1);
			int lit = 0;            // start of the pending literals
			int ip = Math.min(MIN_MATCH, inLen);
			while (ip + MIN_MATCH <= inLen) {
				int h = hash(in, ip);
				int cand = head[h];
				head[h] = ip;
				int dist = ip - cand;
				if (cand < 0 || dist > M4_MAX_OFFSET || !same4(in, cand, ip)) {
					ip++;
					continue;
				}
				int len = MIN_MATCH;
				while (ip + len < inLen && in[cand + len] == in[ip + len])
					len++;
				storeRun(in, lit, ip - lit);
				storeMatch(len, dist);
				ip += len;
				lit = ip;
			}
			storeRun(in, lit, inLen - lit);
			out[op++] = 0x11;
			out[op++] = 0;
			out[op++] = 0;
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
		outLen[0] = op;
		return 0;
	}

	private static int hash(byte[] b, int i) {
		int v = (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
		return (v * 0x9E3779B1) >>> (32 - HASH_BITS);
	}

	private static boolean same4(byte[] b, int i, int j) {
		return b[i] == b[j] && b[i + 1] == b[j + 1] && b[i + 2] == b[j + 2] && b[i + 3] == b[j + 3];
	}

	private void storeRun(byte[] in, int start, int t) {
		if (t <= 0)
			return;
		if (op == 0 && t <= 238) {
			out[op++] = (byte) (17 + t);
		} else if (t <= 3) {
			out[op - 2] |= (byte) t;       // state bits of the previous match
		} else if (t <= 18) {
			out[op++] = (byte) (t - 3);
		} else {
			int tt = t - 18;
			out[op++] = 0;
			while (tt > 255) {
				tt -= 255;
				out[op++] = 0;
			}
			out[op++] = (byte) tt;
		}
		System.arraycopy(in, start, out, op, t);
		op += t;
	}

	private void storeMatch(int len, int dist) {
		if (len <= 8 && dist <= M2_MAX_OFFSET) {
			int d = dist - 1;
			out[op++] = (byte) (((len - 1) << 5) | ((d & 7) << 2));
			out[op++] = (byte) (d >> 3);
			return;
		}
		int d;
		if (dist <= M3_MAX_OFFSET) {
			d = dist - 1;
			storeLength(0x20, len, 31);
		} else {
			d = dist - 0x4000;
			storeLength(0x10 | ((d & 0x4000) >> 11), len, 7);
		}
		out[op++] = (byte) ((d & 63) << 2);
		out[op++] = (byte) ((d >> 6) & 0xFF);
	}

	/** The marker byte carries len - 2 when it fits in maxBits, else 0 and a zero-extended count. */
	private void storeLength(int marker, int len, int max) {
		if (len - 2 <= max) {
			out[op++] = (byte) (marker | (len - 2));
			return;
		}
		int m = len - 2 - max;
		out[op++] = (byte) marker;
		while (m > 255) {
			m -= 255;
			out[op++] = 0;
		}
		out[op++] = (byte) m;
	}
}
