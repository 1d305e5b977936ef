package com.selrabex.imjlib.imjcommon.bluetooth;

import android.content.Context;
import android.os.Bundle;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintapi.Command;
import com.selrabex.imjlib.imjprintapi.PackageBuffer;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;

/**
 * What the T10 and T20 drivers share: the link around the driver's writer and reader, the
 * replies they wait for (PrinterReplies), the raw writes and reads, and the queries. A driver
 * names for each Query the request it sends and the reply package that answers it (ask); a
 * query it names no request for sends nothing and answers -1 (or empty).
 */
abstract class SyncPrinterTAll extends SyncPrinter {
	enum Query { VERSION, BATTERY, DENSITY, SPEED, QUALITY, DATASIZE, GAPTYPE, STATUS, NAME, BUFFER, STYLE, UPGRADE_CODE }

	final PrinterReplies mReplies;
	volatile int mBattery = -1;
	private volatile boolean mAsyncRead = true;
	private final EnumMap<Query, byte[]> mRequests = new EnumMap<>(Query.class);
	private final EnumMap<Query, Integer> mReplyCmds = new EnumMap<>(Query.class);
	private volatile LinkInput mLinkIn;
	private final ThreadLocal<LinkInput> mReadingFrom = new ThreadLocal<>();

	/** replyTimeout: how long a query waits for its reply, in ms */
	SyncPrinterTAll(Context context, IIMJPrinterCallback callback, long replyTimeout) {
		super(context, callback);
		mReplies = new PrinterReplies(replyTimeout);
		mDeviceConnStatus = PrinterConnStatus.Disconnected;
		mDeviceWorkStatus = PrinterWorkStatus.NoPrinting;
		mPrinterStatus = PrinterStatus.Other;
		setPrinterParamValue(Command.Default_PrinterParam);
	}

	/**
	 * Sets mWriter and mReader (which hands each reply package to take) on a new link, and resets
	 * what the driver keeps of a link; the link counts as connected after this.
	 */
	abstract void attach(InputStream in, OutputStream out);

	/** What the driver asks first on a new link. */
	abstract void askFirst();

	/** Handles the reply package cmd with data d; v is its first data byte (0 without data). */
	abstract void onReply(byte cmd, byte[] d, int v, PrinterDevice dev);

	/** Fills pb with the driver's packages that set the values of b; false when there are none. */
	abstract boolean paramPackages(Bundle b, PackageBuffer pb);

	/** request is sent to ask for what, and the reply package replyCmd answers it. */
	void ask(Query what, byte[] request, int replyCmd) {
		ask(what, request);
		mReplyCmds.put(what, replyCmd);
	}

	/** request is sent to ask for what; its reply is not waited for. */
	void ask(Query what, byte[] request) {
		mRequests.put(what, request);
	}

	@Override
	public boolean connectSynchronous(PrinterDevice device) {
		if (device == null || device.getAddr() == null || device.getAddressType() == null)
			return false;
		if (isConnecting())
			return false;
		disConnectSynchronous();
		setPrinterDevice(device);
		setPrinterConnStatus(PrinterConnStatus.Connecting);
		if (!openLink(device)) {
			disConnectSynchronous();
			return false;
		}
		if (getPrinterConnStatus() != PrinterConnStatus.Connecting) {
			// 联接期间被取消
			closeLink();
			return false;
		}
		mLinkIn = new LinkInput(mInputStream);
		attach(mLinkIn, mOutputStream);
		mPrinterStatus = PrinterStatus.Other;
		setLastRecvTime();
		setPrinterConnStatus(PrinterConnStatus.Connected);
		askFirst();
		return true;
	}

	/** Closes the link; the reader of an older link, ending, leaves the open one alone. */
	@Override
	public void disConnectSynchronous() {
		LinkInput from = mReadingFrom.get();
		if (from != null && from != mLinkIn)
			return;
		boolean wasOpen;
		synchronized (Lock) {
			wasOpen = mWriter != null || mDeviceConnStatus != PrinterConnStatus.Disconnected;
			closeLink();
			mLinkIn = null;
			mDeviceWorkStatus = PrinterWorkStatus.NoPrinting;
		}
		if (wasOpen)
			setPrinterConnStatus(PrinterConnStatus.Disconnected);
	}

	/** The input of one link: each byte read counts as received and is kept for readdata. */
	private final class LinkInput extends InputStream {
		private final InputStream mIn;

		LinkInput(InputStream in) {
			mIn = in;
		}

		@Override
		public int read() throws IOException {
			mReadingFrom.set(this);
			int b = mIn.read();
			if (b >= 0) {
				mReplies.raw((byte) b);
				setLastRecvTime();
			}
			return b;
		}
	}

	/** A reply package from the reader thread; dropped while reading is stopped. */
	void take(byte cmd, byte[] d) {
		if (mAsyncRead)
			onReply(cmd, d, (d != null && d.length > 0) ? (d[0] & 0xFF) : 0, mPrinterDevice);
	}

	void pagePrinted(PrinterDevice dev, int page) {
		if (m_callback != null)
			m_callback.onPrintProgress(dev, null, PrintProgress.PrintPageSuccess, page);
	}

	/** A status reply: kept, set on the device and reported. */
	void status(PrinterDevice dev, PrinterStatus status) {
		mPrinterStatus = status;
		if (dev != null)
			dev.setstatus(status);
		if (m_callback != null)
			m_callback.onPrinterStateChange(dev, status, null);
	}

	void respond(PrinterRespond what, Object value) {
		if (m_callback != null)
			m_callback.onPrinterRespond(mPrinterDevice, what, String.valueOf(value));
	}

	/** The text up to the first 0 byte, trimmed. */
	static String text(byte[] d) {
		if (d == null)
			return "";
		int n = 0;
		while (n < d.length && d[n] != 0)
			n++;
		return new String(d, 0, n, StandardCharsets.UTF_8).trim();
	}

	boolean send(byte[] data, int len) {
		if (!chkwrite(data, 0, len))
			return false;
		chkflush();
		return true;
	}

	boolean send(PackageBuffer pb) {
		return send(pb.mBuffer, pb.length());
	}

	boolean send(Query what) {
		byte[] request = mRequests.get(what);
		return request != null && send(request, request.length);
	}

	/** Asks for what and waits for the answer; null on timeout, a failed write or no request. */
	Object request(Query what) {
		byte[] request = mRequests.get(what);
		Integer replyCmd = mReplyCmds.get(what);
		if (request == null || replyCmd == null)
			return null;
		return mReplies.request(replyCmd, () -> send(request, request.length));
	}

	private int requestInt(Query what) {
		Object v = request(what);
		return v == null ? -1 : (Integer) v;
	}

	boolean sendParams(Bundle b) {
		PackageBuffer pb = new PackageBuffer();
		return paramPackages(b, pb) && send(pb);
	}

	boolean sendParam(String key, int value) {
		Bundle b = new Bundle();
		b.putInt(key, value);
		return sendParams(b);
	}

	@Override
	public void sendPrintQulity(int quality) {
		sendParam("PRINT_QUALITY", quality);
	}

	@Override
	public void sendPrintDensity(int density) {
		sendParam("PRINT_DENSITY", density);
	}

	@Override
	public void sendPrintSpeed(int speed) {
		sendParam("PRINT_SPEED", speed);
	}

	@Override
	public void QueryVersion() {
		send(Query.VERSION);
	}

	@Override
	public String QueryVersionSync() {
		Object v = request(Query.VERSION);
		return v == null ? "" : (String) v;
	}

	@Override
	public void QueryBattery() {
		send(Query.BATTERY);
	}

	@Override
	public int QueryBatterySync() {
		return requestInt(Query.BATTERY);
	}

	@Override
	public void QueryDensity() {
		send(Query.DENSITY);
	}

	@Override
	public int QueryDensitySync() {
		return requestInt(Query.DENSITY);
	}

	@Override
	public void QuerySpeed() {
		send(Query.SPEED);
	}

	@Override
	public int QuerySpeedSync() {
		return requestInt(Query.SPEED);
	}

	@Override
	public void QueryQuality() {
		send(Query.QUALITY);
	}

	@Override
	public int QueryQualitySync() {
		return requestInt(Query.QUALITY);
	}

	@Override
	public void QueryDatasize() {
		send(Query.DATASIZE);
	}

	@Override
	public int QueryDatasizeSync() {
		return requestInt(Query.DATASIZE);
	}

	@Override
	public void QueryGaptype() {
		send(Query.GAPTYPE);
	}

	@Override
	public int QueryGaptypeSync() {
		return requestInt(Query.GAPTYPE);
	}

	@Override
	public void QueryStatus() {
		send(Query.STATUS);
	}

	/** NoRespond when no status arrives within the reply timeout. */
	@Override
	public PrinterStatus QueryStatusSync() {
		Object v = request(Query.STATUS);
		if (v == null) {
			mPrinterStatus = PrinterStatus.NoRespond;
			return PrinterStatus.NoRespond;
		}
		return (PrinterStatus) v;
	}

	@Override
	public void QueryName() {
		send(Query.NAME);
	}

	@Override
	public void QueryBuffer() {
		send(Query.BUFFER);
	}

	@Override
	public void queryPrinterStyle() {
		send(Query.STYLE);
	}

	/** The printer's random challenge for a firmware upgrade; empty when it does not answer. */
	@Override
	public byte[] QueryUpgradeCodeSync() {
		Object v = request(Query.UPGRADE_CODE);
		return v == null ? new byte[0] : (byte[]) v;
	}

	@Override
	public void stopAsyncRead() {
		mAsyncRead = false;
	}

	@Override
	public void startAsyncRead() {
		mAsyncRead = true;
	}

	/** Raw write; earlier ACKs and raw replies are dropped first. Returns len or -1. */
	@Override
	public int writedata(byte[] b, int len, long timeout) {
		mReplies.clear();
		return send(b, len) ? len : -1;
	}

	/** Raw bytes received since the last writedata, up to bufsize, waiting at most timeout ms. */
	@Override
	public int readdata(byte[] recvBuf, int bufsize, long timeout) {
		return mReplies.read(recvBuf, bufsize, timeout);
	}

	/** The status byte of the next ACK (0 = accepted), or -1 when none comes in waittime ms. */
	@Override
	public int getACK(int waittime) {
		return mReplies.nextAck(waittime);
	}

	@Override
	public void notifyWait(boolean b) {
		onBondResult(b);
	}

	@Override
	public int getBattery() {
		return mBattery;
	}
}
