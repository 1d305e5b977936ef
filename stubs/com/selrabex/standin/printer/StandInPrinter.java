package com.selrabex.standin.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for a label printer (a device, not rebuilt): it takes the bytes the app sends over a
 * link (Bluetooth socket streams, or TCP on 127.0.0.1 for the WiFi printer), answers the
 * requests the app's drivers send and keeps the pages it receives as bitmaps, each also written
 * as a PNG (target/printer-pages/ by default).
 * <p>
 * A printer whose name contains T10 or D20 speaks the framed T10 protocol (requests 0xAA cmd len
 * data crc, answers 0xBB cmd len data crc, pages as BitmapPackageT10 packages); any other the raw
 * T20 protocol (queries 0x10 ..., settings 0x1D 0x28 ..., pages 0x17 header + rows + 0x0C, answers
 * 0x1E code data), plus firmware upgrade (0x1D 'i' 80/81/82/83 with the 3DES challenge) and
 * CPCL/TSPL text pages ("! 0 200 200 h 1 ... PRINT", "SIZE ... PRINT 1,1").
 * <p>
 * Use: {@code StandInPrinter p = new StandInPrinter("T20-STANDIN");} then
 * {@code p.attach(fromApp, toApp)} for one link (the test side wires it to Robolectric's
 * ShadowBluetoothSocket streams), or {@code int port = p.listen(0)} for TCP; read
 * {@code p.pages()} / {@code p.awaitPages(n, ms)}; {@code p.close()} at the end.
 */
public class StandInPrinter {

	/** One received page: the bitmap, its PNG, and for text pages the command lines. */
	public static class Page {
		public final int number;
		public final Bitmap bitmap;
		public final File png;
		public final String commands;

		Page(int number, Bitmap bitmap, File png, String commands) {
			this.number = number;
			this.bitmap = bitmap;
			this.png = png;
			this.commands = commands;
		}
	}

	private static final byte[] UPGRADE_KEY = "IMJ-PRINTER-UPGRADE-KEY!".getBytes(StandardCharsets.US_ASCII);

	public final String name;
	public final boolean t10;
	public volatile String version;
	public volatile String style = "S_48_203_11";
	public volatile int battery = 8;
	/** T20 status code (0 ready, 1 no paper, 2 too hot, 4 head open, 5 cover open). */
	public volatile int status = 0;
	public volatile int density = 5, speed = 2, quality = 2, gapType = 2;
	public File pageDir = new File("target/printer-pages");
	/** Firmware received by the last finished upgrade, or null. */
	public volatile byte[] firmware;

	private final List<Page> pages = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private final List<Closeable> links = new ArrayList<>();
	private ServerSocket server;
	private int printedBytes;

	private interface Closeable {
		void close();
	}

	public StandInPrinter(String name) {
		this.name = name;
		this.t10 = name.contains("T10") || name.contains("D20");
		this.version = t10 ? "T10STD_V_1_A_010000" : "T20STD_V_1_A_014001_E2BA0781";
	}

	/** Serves one link on its own thread until fromApp ends. */
	public void attach(InputStream fromApp, OutputStream toApp) {
		Session s = new Session(fromApp, toApp);
		synchronized (links) {
			links.add(s::stop);
		}
		Thread t = new Thread(s, "StandInPrinter-" + name);
		t.setDaemon(true);
		t.start();
	}

	/** Accepts TCP links on 127.0.0.1 (port 0 = any free port); returns the bound port. */
	public int listen(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket c = server.accept();
					synchronized (links) {
						links.add(() -> {
							try {
								c.close();
							} catch (IOException e) {
								// closed
							}
						});
					}
					attach(c.getInputStream(), c.getOutputStream());
				} catch (IOException e) {
					break;
				}
			}
		}, "StandInPrinter-listen");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void close() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closed
		}
		synchronized (links) {
			for (Closeable c : links)
				c.close();
			links.clear();
		}
	}

	public List<Page> pages() {
		synchronized (pages) {
			return new ArrayList<>(pages);
		}
	}

	/** Waits until at least n pages arrived or timeoutMs passed; returns the pages so far. */
	public List<Page> awaitPages(int n, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (pages) {
			while (pages.size() < n && System.currentTimeMillis() < end) {
				try {
					pages.wait(20);
				} catch (InterruptedException e) {
					break;
				}
			}
			return new ArrayList<>(pages);
		}
	}

	/** Names of the requests answered so far ("status", "version", "battery", ...). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void log(String request) {
		synchronized (requests) {
			requests.add(request);
		}
	}

	private void addPage(Bitmap bmp, String commands) {
		synchronized (pages) {
			int n = pages.size() + 1;
			File png = null;
			try {
				if (pageDir.isDirectory() || pageDir.mkdirs()) {
					png = new File(pageDir, name + "-page-" + n + ".png");
					try (FileOutputStream out = new FileOutputStream(png)) {
						bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
			} catch (IOException e) {
				png = null;
			}
			pages.add(new Page(n, bmp, png, commands));
			pages.notifyAll();
		}
	}

	/** The link to the app: reads its bytes, answers and collects pages. */
	private class Session implements Runnable {
		private final InputStream in;
		private final OutputStream out;
		private volatile boolean stopped;
		// firmware upgrade state
		private byte[] challenge;
		private boolean authorized;
		private ByteArrayOutputStream upgrade;
		private long upgradeSize;
		private long crc;

		Session(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		void stop() {
			stopped = true;
			try {
				in.close();
			} catch (IOException e) {
				// closed
			}
			try {
				out.close();        // the app's reads end
			} catch (IOException e) {
				// closed
			}
		}

		private int next() throws IOException {
			int b = in.read();
			if (b < 0)
				throw new IOException("link closed");
			return b;
		}

		private byte[] next(int n) throws IOException {
			byte[] r = new byte[n];
			for (int i = 0; i < n; i++)
				r[i] = (byte) next();
			return r;
		}

		private void send(byte... data) throws IOException {
			out.write(data);
			out.flush();
		}

		@Override
		public void run() {
			try {
				while (!stopped) {
					int b = next();
					if (t10) {
						if (b == 0xAA)
							t10Frame();
					} else {
						t20Command(b);
					}
				}
			} catch (IOException e) {
				// the app closed the link
			}
		}

		// ---------------------------------------------------------------- T20

		private void t20Reply(int code, byte... data) throws IOException {
			byte[] r = new byte[2 + data.length];
			r[0] = 0x1E;
			r[1] = (byte) code;
			System.arraycopy(data, 0, r, 2, data.length);
			send(r);
		}

		private void t20Command(int b) throws IOException {
			switch (b) {
				case 0x10: {
					int c = next();
					if (c == 0x04) {
						next();
						log("status");
						t20Reply(0x02, (byte) status, (byte) 1);
					} else if (c == 0x07) {
						int what = next();
						if (what == 0x01) {
							log("name");
							byte[] n = name.getBytes(StandardCharsets.UTF_8);
							byte[] d = new byte[n.length + 1];
							d[0] = (byte) n.length;
							System.arraycopy(n, 0, d, 1, n.length);
							t20Reply(0x06, d);
						} else if (what == 0x03) {
							log("version");
							byte[] v = version.getBytes(StandardCharsets.UTF_8);
							byte[] d = new byte[v.length + 1];
							System.arraycopy(v, 0, d, 0, v.length);
							t20Reply(0x0A, d);
						} else if (what == 0x04) {
							log("style");
							byte[] s = style.getBytes(StandardCharsets.UTF_8);
							byte[] d = new byte[s.length + 1];
							d[0] = (byte) s.length;
							System.arraycopy(s, 0, d, 1, s.length);
							t20Reply(0x08, d);
						}
					} else if (c == 0x05) {
						next();
						log("cancel");
						t20Reply(0x05, (byte) 1);
					} else if (c == 0x1B) {
						next(6);                    // 10 1B 20 16 09 30
						int len = next();
						capability(next(len));
					}
					break;
				}
				case 0x1D: {
					int c = next();
					if (c == 0x28) {
						int kind = next();
						byte[] l = next(2);
						byte[] p = next((l[0] & 0xFF) | (l[1] & 0xFF) << 8);
						setOrQuery(kind, p);
					} else if (c == 'i') {
						upgrade(next());
					}
					break;
				}
				case 0x17:
					t20Page();
					break;
				default:
					if (b == '!' || (b >= 'A' && b <= 'Z'))
						textPage(b);
					break;
			}
		}

		private void capability(byte[] p) throws IOException {
			int what = p.length > 1 ? p[1] & 0xFF : 0;
			switch (what) {
				case 0x50:
					log("buffer");
					t20Reply(0x03, (byte) 0x00, (byte) 0x10);
					break;
				case 0x51:
					log("quality");
					t20Reply(0x0E, (byte) quality);
					break;
				case 0x52:
					log("battery");
					t20Reply(0x09, (byte) battery);
					break;
				case 0x53:
					log("density");
					t20Reply(0x0E, (byte) density);
					break;
				case 0x54:
					log("speed");
					t20Reply(0x0B, (byte) speed);
					break;
				case 0x55:
					log("gaptype");
					t20Reply(0x0C, (byte) gapType);
					break;
				case 0x56:
					log("firmware");
					t20Reply(0x0D, (byte) 1, (byte) 4, (byte) 0, (byte) 1);
					break;
				case 0x57:
					log("datasize");
					t20Reply(0xFF, (byte) printedBytes, (byte) (printedBytes >> 8), (byte) (printedBytes >> 16), (byte) (printedBytes >> 24));
					break;
				case 0x58: {
					log("upgradecode");
					challenge = new byte[4];
					Random r = new Random();
					for (int i = 0; i < 4; i++) {
						do {
							challenge[i] = (byte) r.nextInt(256);
						} while (challenge[i] == 0x1E);
					}
					t20Reply(0x07, challenge);
					break;
				}
				case 0x59: {
					log("upgradeauth");
					byte[] answer = new byte[4];
					System.arraycopy(p, 2, answer, 0, Math.min(4, p.length - 2));
					authorized = challenge != null && java.util.Arrays.equals(answer, expectedAnswer(challenge));
					t20Reply(0x20, (byte) (authorized ? 0 : 1));
					break;
				}
				default:
					break;
			}
		}

		/** 3DES (ECB) of the zero-padded challenge, cut to its length: what the app must answer. */
		private byte[] expectedAnswer(byte[] c) {
			try {
				Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UPGRADE_KEY, "DESede"));
				byte[] block = java.util.Arrays.copyOf(c, 8);
				return java.util.Arrays.copyOf(cipher.doFinal(block), c.length);
			} catch (Exception e) {
				return new byte[0];
			}
		}

		private void setOrQuery(int kind, byte[] p) throws IOException {
			int which = p.length > 0 ? p[0] & 0xFF : 0;
			if (kind == 0x4B && p.length >= 3) {
				int v = p[2] & 0xFF;
				if (which == 0x30) density = v;
				else if (which == 0x31) speed = v;
				else if (which == 0x32) quality = v;
				else if (which == 0x33) gapType = v;
				log("set");
			} else if (kind == 0x48) {
				if (which == 0x31) {
					log("length");
					send((byte) 0x00, (byte) 0x10, (byte) 0x00, (byte) 0x10);
				} else if (which == 0x32) {
					log("battery");
					t20Reply(0x09, (byte) battery);
				}
			}
		}

		private void upgrade(int step) throws IOException {
			switch (step) {
				case 80: {
					byte[] s = next(4);
					upgradeSize = (s[0] & 0xFFL) | (s[1] & 0xFFL) << 8 | (s[2] & 0xFFL) << 16 | (s[3] & 0xFFL) << 24;
					upgrade = new ByteArrayOutputStream();
					crc = 0xFFFFFFFFL;
					log("upgradestart");
					t20Reply(0x20, (byte) (authorized ? 0 : 1));
					break;
				}
				case 81: {
					byte[] l = next(2);
					byte[] data = next((l[0] & 0xFF) | (l[1] & 0xFF) << 8);
					if (upgrade != null) {
						upgrade.write(data, 0, data.length);
						for (byte d : data)
							crc = crc32(crc, d);
					}
					break;
				}
				case 82:
				case 83: {
					byte[] c = next(4);
					long sent = (c[0] & 0xFFL) | (c[1] & 0xFFL) << 8 | (c[2] & 0xFFL) << 16 | (c[3] & 0xFFL) << 24;
					boolean ok = authorized && upgrade != null && upgrade.size() == upgradeSize && sent == crc;
					if (ok) {
						firmware = upgrade.toByteArray();
						log("upgraded");
					}
					t20Reply(0x20, (byte) (ok ? 0 : 1));
					break;
				}
				default:
					break;
			}
		}

		/** CRC-32 (reflected, polynomial 0xEDB88320) step without the final inversion. */
		private long crc32(long c, byte b) {
			c ^= (b & 0xFF);
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320L : c >>> 1;
			return c;
		}

		private void t20Page() throws IOException {
			byte[] h = next(12);
			int lines = (h[0] & 0xFF) | (h[1] & 0xFF) << 8;
			int space = (h[2] & 0xFF) | (h[3] & 0xFF) << 8;
			int widthMm = h[4] & 0xFF;
			int pageNo = h[7] & 0xFF;
			List<int[]> rows = new ArrayList<>();       // {y, byteIndex, value}
			int y = space;
			int maxBytes = 0;
			int bytes = 13;
			for (;;) {
				int c = next();
				bytes++;
				if (c == 0x0C)
					break;
				if (c == 0x15) {
					y += next();
					bytes++;
				} else if (c == 0x16) {
					int n = next();
					bytes += n + 1;
					for (int i = 0; i < n; i++)
						rows.add(new int[]{y, i, next()});
					maxBytes = Math.max(maxBytes, n);
					y++;
				} else if (c == 0x18) {
					int x = 0;
					for (int g = next(); g != 0; g = next()) {
						bytes++;
						if ((g & 0x80) != 0) {
							int v = next();
							bytes++;
							for (int i = 0; i < (g & 0x7F); i++)
								rows.add(new int[]{y, x++, v});
						} else {
							for (int i = 0; i < g; i++) {
								rows.add(new int[]{y, x++, next()});
								bytes++;
							}
						}
					}
					bytes++;
					maxBytes = Math.max(maxBytes, x);
					y++;
				}
			}
			int width = Math.max(widthMm * 8, maxBytes * 8);
			Bitmap bmp = raster(Math.max(1, width), Math.max(1, Math.max(lines + space, y)), rows);
			printedBytes += bytes;
			addPage(bmp, null);
			t20Reply(0x01, (byte) pageNo);
		}

		// ---------------------------------------------------------------- T10

		private int t10Width, t10Height, t10Y, t10Page;
		private List<int[]> t10Rows;

		private void t10Reply(int cmd, byte... data) throws IOException {
			byte[] r = new byte[data.length + 4];
			r[0] = (byte) 0xBB;
			r[1] = (byte) cmd;
			r[2] = (byte) data.length;
			System.arraycopy(data, 0, r, 3, data.length);
			int sum = 0;
			for (int i = 1; i < r.length - 1; i++)
				sum += r[i] & 0xFF;
			r[r.length - 1] = (byte) ~sum;
			send(r);
		}

		private int ebv(byte[] d, int i) {
			int v = d[i] & 0xFF;
			return (v & 0xC0) == 0xC0 ? ((v & 0x3F) << 8) | (d[i + 1] & 0xFF) : v;
		}

		private void t10Frame() throws IOException {
			int cmd = next();
			int len = next();
			int sum = cmd + len;
			if ((len & 0xC0) == 0xC0) {
				int lo = next();
				sum += lo;
				len = ((len & 0x3F) << 8) | lo;
			}
			byte[] d = next(len);
			for (byte x : d)
				sum += x & 0xFF;
			if ((byte) ~sum != (byte) next())
				return;                                 // checksum error: ignored
			int v = len > 0 ? d[0] & 0xFF : -1;
			switch (cmd) {
				case 0x70: log("status"); t10Reply(0x70, (byte) (status == 0 ? 0 : 35)); break;
				case 0x76: t10Reply(0x76, (byte) 0); break;
				case 0x77: log("buffer"); t10Reply(0x77, (byte) 16); break;
				case 0x78: t10Reply(0x78, (byte) 1); break;
				case 0x79: log("name"); t10Reply(0x79, name.getBytes(StandardCharsets.UTF_8)); break;
				case 0x7A: t10Reply(0x7A, (byte) 0x12); break;
				case 0x7C: log("version"); t10Reply(0x7C, version.getBytes(StandardCharsets.UTF_8)); break;
				case 0x71: t10Reply(0x71, (byte) 0, (byte) 203); break;
				case 0x72: t10Reply(0x72, (byte) 1, (byte) 0x80); break;
				case 0x42: if (v >= 0) gapType = v; t10Reply(cmd, (byte) gapType); break;
				case 0x43: if (v >= 0) density = v; t10Reply(cmd, (byte) density); break;
				case 0x44: if (v >= 0) speed = v; t10Reply(cmd, (byte) speed); break;
				case 0x46: if (v >= 0) quality = v; t10Reply(cmd, (byte) quality); break;
				case 0x4F: log("set"); t10Reply(0x4F, (byte) 0); break;
				case 0x20:
					t10Rows = new ArrayList<>();
					t10Y = 0;
					break;
				case 0x27: t10Width = ebv(d, 0); break;
				case 0x26: t10Height = ebv(d, 0); break;
				case 0x22: t10Y += ebv(d, 0) + 1; break;
				case 0x21: {
					// EBV(repeat - 1), EBV(bytes skipped), the bytes of the line
					int repeat = ebv(d, 0) + 1;
					int i = (d[0] & 0xC0) == 0xC0 ? 2 : 1;
					int skip = ebv(d, i);
					i += (d[i] & 0xC0) == 0xC0 ? 2 : 1;
					for (int r = 0; r < repeat; r++, t10Y++)
						for (int k = i; k < d.length; k++)
							t10Rows.add(new int[]{t10Y, skip + k - i, d[k] & 0xFF});
					break;
				}
				case 0x28:
					if (t10Rows != null) {
						addPage(raster(Math.max(8, t10Width * 8), Math.max(1, Math.max(t10Height, t10Y)), t10Rows), null);
						t10Rows = null;
						t10Reply(0x5B, (byte) ++t10Page);
					}
					break;
				default:
					break;
			}
		}

		// ---------------------------------------------------------------- CPCL / TSPL

		/** Collects text command lines up to PRINT and draws them. */
		private void textPage(int first) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			buf.write(first);
			List<String> lines = new ArrayList<>();
			for (;;) {
				int c = next();
				if (c == '\n') {
					String line = new String(buf.toByteArray(), Charset.forName("GBK")).trim();
					buf.reset();
					if (!line.isEmpty())
						lines.add(line);
					if (line.startsWith("PRINT"))
						break;
				} else if (c != '\r') {
					buf.write(c);
				}
			}
			log("text");
			addPage(TextPage.render(lines), String.join("\n", lines));
		}

		private Bitmap raster(int width, int height, List<int[]> cells) {
			int[] px = new int[width * height];
			java.util.Arrays.fill(px, Color.WHITE);
			for (int[] c : cells) {
				for (int bit = 0; bit < 8; bit++) {
					int x = c[1] * 8 + bit;
					if ((c[2] & (0x80 >> bit)) != 0 && x < width && c[0] < height)
						px[c[0] * width + x] = Color.BLACK;
				}
			}
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.setPixels(px, 0, width, 0, 0, width, height);
			return bmp;
		}
	}
}
