package com.selrabex.imjlib.imjcommon.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintapi.BitmapPackage;
import com.selrabex.imjlib.imjprintapi.BitmapPackageT10;
import com.selrabex.imjlib.imjprintapi.Command;
import com.selrabex.imjlib.imjprintapi.CommandT10;
import com.selrabex.imjlib.imjprintapi.DataPackage;
import com.selrabex.imjlib.imjprintapi.PackageBuffer;
import com.selrabex.imjlib.imjprintapi.PackageT10;
import com.selrabex.imjlib.imjprintapi.PackageT10.T10DataPackage;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Driver of the T10 family (T10, D20) over SPP, BLE or WiFi. Requests are framed packages (0xAA,
 * command, length, data, checksum) of CommandT10; replies are the same frames starting with 0xBB,
 * cut by ReadPackageAsyncT10: a query is answered under its own command code, 0x70 with the
 * status, 0x77 with the free buffer (EBV, in 512-byte units) and 0x5B with the number of each
 * printed page. A page is the BitmapPackageT10 of its bitmap, sent buffer by buffer as the printer
 * reports room for it.
 */
public class SyncPrinterT10 extends SyncPrinter {
	private static final long REPLY_TIMEOUT = 3000;
	private static final byte CMD_PAGE_PRINTED = 0x5B;

	private final PrinterReplies mReplies = new PrinterReplies(REPLY_TIMEOUT);
	private volatile boolean mAsyncRead = true;

	public SyncPrinterT10(Context context, IIMJPrinterCallback callback) {
		super(context, callback);
		mDeviceConnStatus = PrinterConnStatus.Disconnected;
		mDeviceWorkStatus = PrinterWorkStatus.NoPrinting;
		mPrinterStatus = PrinterStatus.Other;
		setPrinterParamValue(Command.Default_PrinterParam);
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
			closeLink();
			return false;
		}
		mWriter = new PackageT10(mOutputStream);
		mReader = newReader(mInputStream);
		mPrinterStatus = PrinterStatus.Other;
		setmBufferSize(0);
		setLastRecvTime();
		setPrinterConnStatus(PrinterConnStatus.Connected);
		QueryParams();
		return true;
	}

	private SocketReader newReader(InputStream in) {
		return new ReadPackageAsyncT10(in, this) {
			@Override
			protected void onReadData(byte data) {
				mReplies.raw(data);
				setLastRecvTime();
				super.onReadData(data);
			}

			@Override
			protected void onReadEnd() {
				if (mReader == this)
					super.onReadEnd();
			}
		};
	}

	@Override
	public void disConnectSynchronous() {
		boolean wasOpen;
		synchronized (Lock) {
			wasOpen = mWriter != null || mDeviceConnStatus != PrinterConnStatus.Disconnected;
			closeLink();
			mDeviceWorkStatus = PrinterWorkStatus.NoPrinting;
		}
		if (wasOpen)
			setPrinterConnStatus(PrinterConnStatus.Disconnected);
	}

	private static int ebv(byte[] d, int i) {
		if (d == null || i >= d.length)
			return 0;
		int v = d[i] & 0xFF;
		if ((v & 0xC0) == 0xC0 && i + 1 < d.length)
			v = ((v & 0x3F) << 8) | (d[i + 1] & 0xFF);
		return v;
	}

	private static int u16(byte[] d) {
		return d == null || d.length < 2 ? 0 : ((d[0] & 0xFF) << 8) | (d[1] & 0xFF);
	}

	private static String text(byte[] d) {
		if (d == null)
			return "";
		int n = 0;
		while (n < d.length && d[n] != 0)
			n++;
		return new String(d, 0, n, StandardCharsets.UTF_8).trim();
	}

	/** Replies from the reader thread. */
	public void onPackage(T10DataPackage pkg) {
		if (!mAsyncRead || pkg == null)
			return;
		byte[] d = pkg.mData;
		int v = (d != null && d.length > 0) ? (d[0] & 0xFF) : 0;
		PrinterDevice dev = mPPPdevice;
		Object value = v;
		switch (pkg.mCMD) {
			case CMD_PAGE_PRINTED:
				if (m_callback != null)
					m_callback.onPrintProgress(dev, null, PrintProgress.PrintPageSuccess, v);
				break;
			case CommandT10.CMD_IS_PRINTABLE:
				mPrinterStatus = PrinterStatus.fromT10(v);
				if (dev != null)
					dev.setstatus(mPrinterStatus);
				if (m_callback != null)
					m_callback.onPrinterStateChange(dev, mPrinterStatus, null);
				value = mPrinterStatus;
				break;
			case CommandT10.CMD_BUFFER_SIZE:
				setmBufferSize(ebv(d, 0) * 512);
				value = getmBufferSizeValue();
				respond(PrinterRespond.BUFFERSIZE, value);
				break;
			case CommandT10.CMD_BUFFER_STATE:
				respond(PrinterRespond.DATASIZE, v);
				break;
			case CommandT10.CMD_DEVICE_TYPE:
				mSyncPrinterParam.deviceType = v;
				respond(PrinterRespond.STYLE, v);
				if (dev != null)
					dev.setStyle(String.valueOf(v));
				break;
			case CommandT10.CMD_DEVICE_NAME:
				value = mSyncPrinterParam.deviceName = text(d);
				respond(PrinterRespond.NAME, value);
				break;
			case CommandT10.CMD_DEVICE_VERSION:
				mSyncPrinterParam.deviceVersion = (v >> 4) + "." + (v & 0x0F);
				break;
			case CommandT10.CMD_SOFTWARE_VERSION:
				value = mSyncPrinterParam.softwareVersion = text(d);
				if (dev != null)
					dev.setVersion((String) value);
				respond(PrinterRespond.VERSION, value);
				break;
			case CommandT10.CMD_PRINTER_DPI:
				mSyncPrinterParam.printerDPI = u16(d);
				break;
			case CommandT10.CMD_PRINTER_WIDTH:
				mSyncPrinterParam.printerWidth = u16(d);
				break;
			case CommandT10.CMD_QUALITY:
				mSyncPrinterParam.printQuality = v;
				respond(PrinterRespond.QUALITY, v);
				break;
			case CommandT10.CMD_DENSITY:
				mSyncPrinterParam.printDensity = v;
				respond(PrinterRespond.DENSITY, v);
				break;
			case CommandT10.CMD_SPEED:
				mSyncPrinterParam.printSpeed = v;
				respond(PrinterRespond.SPEED, v);
				break;
			case CommandT10.CMD_GAPTYPE:
				mSyncPrinterParam.gapType = v;
				respond(PrinterRespond.GAPTYPE, v);
				break;
			case CommandT10.CMD_GAPLEN:
				mSyncPrinterParam.gapLength = ebv(d, 0);
				break;
			case CommandT10.CMD_MOTORMODE:
				mSyncPrinterParam.motorMode = v;
				break;
			case CommandT10.CMD_AUTOPOWEROFF:
				mSyncPrinterParam.autoPowerOffMins = ebv(d, 0);
				break;
			case CommandT10.CMD_LANGUAGE:
				mSyncPrinterParam.language = v;
				break;
			case CommandT10.CMD_COMMIT_PARAM:
				mReplies.ack(v);
				respond(PrinterRespond.ACK, v);
				break;
			default:
				break;
		}
		mReplies.reply(pkg.mCMD, value);
	}

	private void respond(PrinterRespond what, Object value) {
		if (m_callback != null)
			m_callback.onPrinterRespond(mPPPdevice, what, String.valueOf(value));
	}

	private Object request(byte cmd) {
		PackageBuffer pb = new PackageBuffer();
		pb.push(cmd);
		return request(pb, cmd);
	}

	/** Sends pb and waits for the reply under replyCmd; null on timeout or a failed write. */
	private Object request(PackageBuffer pb, byte replyCmd) {
		return mReplies.request(replyCmd, () -> send(pb));
	}

	private boolean send(PackageBuffer pb) {
		if (!chkwrite(pb.mBuffer, 0, pb.length()))
			return false;
		chkflush();
		return true;
	}

	private void send(byte cmd) {
		PackageBuffer pb = new PackageBuffer();
		pb.push(cmd);
		send(pb);
	}

	private void sendParam(String key, int value) {
		Bundle b = new Bundle();
		b.putInt(key, value);
		PackageBuffer pb = new PackageBuffer();
		if (CommandT10.sendSetPrinterParamPackage(b, pb))
			send(pb);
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

	/** The gap length is given in cm and sent in mm. */
	@Override
	public void sendGapType(int gaptype, float gaplen) {
		Bundle b = new Bundle();
		b.putInt("GAP_TYPE", gaptype);
		if (gaplen > 0)
			b.putInt("GAP_LENGTH", Math.round(gaplen * 10));
		PackageBuffer pb = new PackageBuffer();
		if (CommandT10.sendSetPrinterParamPackage(b, pb))
			send(pb);
	}

	@Override
	public boolean printSynchronous(Bitmap source, Bundle param) {
		if (source == null || getPrinterConnStatus() != PrinterConnStatus.Connected)
			return false;
		int total = param == null ? 1 : Math.max(1, param.getInt("PRINT_PAGES", 1));
		int page = param == null ? 1 : Math.max(1, param.getInt("PAGE_IDX", 1));
		BitmapPackage pk = new BitmapPackageT10(mSyncPrinterParam);
		if (!pk.print(source, param, page, total))
			return false;
		setPrinterWorkStatus(PrinterWorkStatus.Printing);
		Clog.v("T10发送第" + page + "/" + total + "页，" + pk);
		for (PackageBuffer pb = pk.getHead(); pb != null; pb = pk.getNext(pb)) {
			// 等打印机缓冲区有空间
			for (int tries = 0; getmBufferSizeValue() < pb.length(); tries++) {
				if (tries >= 10 || request(CommandT10.CMD_BUFFER_SIZE) == null) {
					setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
					return false;
				}
			}
			if (!send(pb)) {
				setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
				return false;
			}
			setmBufferSize(getmBufferSizeValue() - pb.length());
		}
		return true;
	}

	@Override
	public void QueryVersion() {
		send(CommandT10.CMD_SOFTWARE_VERSION);
	}

	@Override
	public String QueryVersionSync() {
		Object v = request(CommandT10.CMD_SOFTWARE_VERSION);
		return v == null ? "" : (String) v;
	}

	/** T10 printers report no battery level. */
	@Override
	public void QueryBattery() {
	}

	@Override
	public int QueryBatterySync() {
		return -1;
	}

	@Override
	public void QueryDensity() {
		send(CommandT10.CMD_DENSITY);
	}

	@Override
	public int QueryDensitySync() {
		Object v = request(CommandT10.CMD_DENSITY);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QuerySpeed() {
		send(CommandT10.CMD_SPEED);
	}

	@Override
	public int QuerySpeedSync() {
		Object v = request(CommandT10.CMD_SPEED);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryQuality() {
		send(CommandT10.CMD_QUALITY);
	}

	@Override
	public int QueryQualitySync() {
		Object v = request(CommandT10.CMD_QUALITY);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryDatasize() {
		send(CommandT10.CMD_BUFFER_STATE);
	}

	@Override
	public int QueryDatasizeSync() {
		Object v = request(CommandT10.CMD_BUFFER_STATE);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryGaptype() {
		send(CommandT10.CMD_GAPTYPE);
	}

	@Override
	public int QueryGaptypeSync() {
		Object v = request(CommandT10.CMD_GAPTYPE);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryStatus() {
		PackageBuffer pb = new PackageBuffer();
		pb.push(CommandT10.CMD_IS_PRINTABLE, (byte) 0);
		pb.push(CommandT10.CMD_BUFFER_SIZE);
		send(pb);
	}

	/** Asks for the status and the free buffer; NoRespond after 3 s without a status. */
	@Override
	public PrinterStatus QueryStatusSync() {
		PackageBuffer pb = new PackageBuffer();
		pb.push(CommandT10.CMD_IS_PRINTABLE, (byte) 0);
		pb.push(CommandT10.CMD_BUFFER_SIZE);
		Object v = request(pb, CommandT10.CMD_IS_PRINTABLE);
		if (v == null) {
			mPrinterStatus = PrinterStatus.NoRespond;
			return PrinterStatus.NoRespond;
		}
		return (PrinterStatus) v;
	}

	/** Stops the page and the motor. */
	@Override
	public void CancelPrint() {
		PackageBuffer pb = new PackageBuffer();
		pb.push(new DataPackage(CommandT10.CMD_PAGE_CONTROL, (byte) 2));
		send(pb);
		setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
	}

	@Override
	public void QueryName() {
		send(CommandT10.CMD_DEVICE_NAME);
	}

	@Override
	public void QueryBuffer() {
		send(CommandT10.CMD_BUFFER_SIZE);
	}

	/** Asks for every setting and ability the printer reports (CommandT10.T10_INIT_CMDS). */
	@Override
	public void QueryParams() {
		PackageBuffer pb = new PackageBuffer();
		for (byte cmd : CommandT10.T10_INIT_CMDS)
			pb.push(cmd);
		pb.push(CommandT10.CMD_BUFFER_SIZE);
		send(pb);
	}

	@Override
	public void queryPrinterStyle() {
		send(CommandT10.CMD_DEVICE_TYPE);
	}

	@Override
	public void stopAsyncRead() {
		mAsyncRead = false;
	}

	@Override
	public void startAsyncRead() {
		mAsyncRead = true;
	}

	/** T10 printers have no firmware upgrade over this link. */
	@Override
	public byte[] QueryUpgradeCodeSync() {
		return new byte[0];
	}

	@Override
	public void sendUpgrade(byte[] code) {
	}

	@Override
	public int writedata(byte[] b, int len, long timeout) {
		mReplies.clear();
		if (!chkwrite(b, 0, len))
			return -1;
		chkflush();
		return len;
	}

	@Override
	public int readdata(byte[] recvBuf, int bufsize, long timeout) {
		return mReplies.read(recvBuf, bufsize, timeout);
	}

	/** The result byte of the next commit acknowledgement, or -1 after waittime ms. */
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
		return -1;
	}
}
