package com.selrabex.imjlib.imjcommon.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintapi.Command;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintapi.PackageBuffer;
import com.selrabex.imjlib.imjprintapi.PackageT20;
import com.selrabex.imjlib.imjprintapi.PackageT20.T20DataPackage;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Driver of the T20 family (and of printers of unknown type) over SPP, BLE or WiFi. Requests are
 * the raw CommandT20 sequences; replies start with 0x1E and are cut by ReadPackageAsyncT20 into
 * T20DataPackages: 0x01 page printed (page number), 0x02 status (state, defect), 0x03 buffer
 * size, 0x05 cancel result, 0x06 name, 0x07 upgrade code, 0x08 model "style_width_dpi_rfid",
 * 0x09 battery, 0x0A version, 0x0B speed, 0x0C gap type, 0x0D firmware code, 0x0E density (or
 * quality, for a quality query), 0x20 ACK, 0x79 printed bytes. A page goes out as the
 * TaskDataT20 data of its bitmap after the print parameters of the job.
 */
public class SyncPrinterT20 extends SyncPrinter {
	private static SyncPrinterT20 mInstance;
	private static final long REPLY_TIMEOUT = 2000;

	private final PrinterReplies mReplies = new PrinterReplies(REPLY_TIMEOUT);
	private boolean mQualityAsked;
	private boolean mStyleAsked;
	private volatile boolean mAsyncRead = true;
	private volatile int mBattery = -1;

	public static synchronized SyncPrinter getInstance(Context context, IIMJPrinterCallback callback) {
		if (mInstance == null)
			mInstance = new SyncPrinterT20(context, callback);
		mInstance.m_context = context;
		mInstance.m_callback = callback;
		return mInstance;
	}

	private SyncPrinterT20(Context context, IIMJPrinterCallback callback) {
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
			// 联接期间被取消
			closeLink();
			return false;
		}
		mWriter = new PackageT20(mOutputStream);
		mReader = newReader(mInputStream);
		mStyleAsked = false;
		mPrinterStatus = PrinterStatus.Other;
		setLastRecvTime();
		setPrinterConnStatus(PrinterConnStatus.Connected);
		send(CommandT20.CMD_ASK_STATUS);
		return true;
	}

	/** The reader tees raw bytes for readdata and reports its end only while it is current. */
	private SocketReader newReader(InputStream in) {
		return new ReadPackageAsyncT20(in, this) {
			@Override
			protected void onReadData(byte data) {
				mReplies.raw(data);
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

	/** Replies from the reader thread. */
	public void onPackage(T20DataPackage pkg) {
		if (!mAsyncRead || pkg == null)
			return;
		byte[] d = pkg.mData;
		PrinterDevice dev = mPPPdevice;
		int v = (d != null && d.length > 0) ? (d[0] & 0xFF) : 0;
		switch (pkg.mCMD) {
			case CommandT20.RESPOND_PROGRESS:
				if (m_callback != null)
					m_callback.onPrintProgress(dev, null, PrintProgress.PrintPageSuccess, v);
				mReplies.reply(pkg.mCMD, v);
				break;
			case CommandT20.RESPOND_STATUS: {
				mPrinterStatus = PrinterStatus.fromT20(v);
				if (dev != null)
					dev.setstatus(mPrinterStatus);
				// A defect byte asks for the model once per connection.
				if (d != null && d.length > 1 && d[1] != 0 && !mStyleAsked) {
					mStyleAsked = true;
					queryPrinterStyle();
				}
				if (m_callback != null)
					m_callback.onPrinterStateChange(dev, mPrinterStatus, null);
				mReplies.reply(pkg.mCMD, mPrinterStatus);
				break;
			}
			case CommandT20.RESPOND_BUFFERSIZE: {
				int size = v | ((d != null && d.length > 1 ? d[1] & 0xFF : 0) << 8);
				setmBufferSize(size);
				respond(PrinterRespond.BUFFERSIZE, size);
				mReplies.reply(pkg.mCMD, size);
				break;
			}
			case CommandT20.RESPOND_CANCEL:
				setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
				respond(PrinterRespond.CANCELED, v);
				break;
			case CommandT20.RESPOND_PRINTERNAME: {
				String name = text(d);
				respond(PrinterRespond.NAME, name);
				mReplies.reply(pkg.mCMD, name);
				break;
			}
			case CommandT20.RESPOND_RANDOM:
				mReplies.reply(pkg.mCMD, d);
				break;
			case CommandT20.RESPOND_STYLE: {
				String style = text(d);
				setStyle(dev, style);
				respond(PrinterRespond.STYLE, style);
				mReplies.reply(pkg.mCMD, style);
				break;
			}
			case CommandT20.RESPOND_BATTERY:
				mBattery = v;
				if (dev != null)
					dev.setbattery(v);
				respond(PrinterRespond.BATTERY, v);
				mReplies.reply(pkg.mCMD, v);
				break;
			case CommandT20.RESPOND_VERSION: {
				String version = text(d);
				if (dev != null)
					dev.setVersion(version);
				mSyncPrinterParam.deviceVersion = version;
				respond(PrinterRespond.VERSION, version);
				mReplies.reply(pkg.mCMD, version);
				break;
			}
			case CommandT20.RESPOND_SPEED:
				mSyncPrinterParam.printSpeed = v;
				respond(PrinterRespond.SPEED, v);
				mReplies.reply(pkg.mCMD, v);
				break;
			case CommandT20.RESPOND_GAPTYPE:
				mSyncPrinterParam.gapType = v;
				respond(PrinterRespond.GAPTYPE, v);
				mReplies.reply(pkg.mCMD, v);
				break;
			case CommandT20.RESPOND_COMPOSITE:
				mSyncPrinterParam.softwareVersion = String.format("%02X%02X%02X%02X", d[0], d[1], d[2], d[3]);
				break;
			case CommandT20.RESPOND_DENSITY:
				if (mQualityAsked) {
					mQualityAsked = false;
					mSyncPrinterParam.printQuality = v;
					respond(PrinterRespond.QUALITY, v);
				} else {
					mSyncPrinterParam.printDensity = v;
					respond(PrinterRespond.DENSITY, v);
				}
				mReplies.reply(pkg.mCMD, v);
				break;
			case CommandT20.RESPOND_ACK:
				mReplies.ack(v);
				respond(PrinterRespond.ACK, v);
				break;
			case CommandT20.RESPOND_DATASIZE: {
				int size = (d[0] & 0xFF) | (d[1] & 0xFF) << 8 | (d[2] & 0xFF) << 16 | (d[3] & 0xFF) << 24;
				respond(PrinterRespond.DATASIZE, size);
				mReplies.reply(pkg.mCMD, size);
				break;
			}
			default:
				break;
		}
	}

	/** "S_48_203_11": style, paper width (mm), dpi, RFID ("11" = yes); the print width follows. */
	private void setStyle(PrinterDevice dev, String style) {
		String[] parts = style.split("_");
		if (dev == null)
			return;
		if (parts.length >= 4) {
			try {
				dev.setStyle(parts[0]);
				dev.setPaperWidth(Integer.parseInt(parts[1]));
				dev.setDpi(Integer.parseInt(parts[2]));
				dev.setRfid("11".equals(parts[3]));
				mSyncPrinterParam.printerDPI = dev.getDpi();
				mSyncPrinterParam.printerWidth = Math.round(dev.getPaperWidth() * dev.getDpi() / 25.4f);
			} catch (NumberFormatException e) {
				dev.setStyle(style);
			}
		} else {
			dev.setStyle(style);
		}
	}

	private static String text(byte[] d) {
		if (d == null)
			return "";
		int n = 0;
		while (n < d.length && d[n] != 0)
			n++;
		return new String(d, 0, n, StandardCharsets.UTF_8).trim();
	}

	private void respond(PrinterRespond what, Object value) {
		if (m_callback != null)
			m_callback.onPrinterRespond(mPPPdevice, what, String.valueOf(value));
	}

	/** Sends cmd and waits for the reply package replyCmd; null on timeout or a failed write. */
	private Object request(byte[] cmd, int replyCmd) {
		return mReplies.request(replyCmd, () -> send(cmd));
	}

	private boolean send(byte[] data) {
		return data != null && send(data, data.length);
	}

	private boolean send(byte[] data, int len) {
		if (!chkwrite(data, 0, len))
			return false;
		chkflush();
		return true;
	}

	private boolean sendParam(String key, int value) {
		Bundle b = new Bundle();
		b.putInt(key, value);
		PackageBuffer pb = new PackageBuffer();
		return CommandT20.sendSetPrinterParamPackage(b, pb) && send(pb.mBuffer, pb.length());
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

	/** T20 printers take only the gap type; the gap length is measured by the printer. */
	@Override
	public void sendGapType(int gaptype, float gaplen) {
		sendParam("GAP_TYPE", gaptype);
	}

	@Override
	public boolean printSynchronous(Bitmap source, Bundle param) {
		if (source == null || getPrinterConnStatus() != PrinterConnStatus.Connected)
			return false;
		int rotate = param == null ? 0 : param.getInt("PRINT_DIRECTION", 0);
		int total = param == null ? 1 : Math.max(1, param.getInt("PRINT_PAGES", 1));
		int page = param == null ? 1 : Math.max(1, param.getInt("PAGE_IDX", 1));
		Bitmap bmp = rotate(source, rotate);
		PackageBuffer pb = new PackageBuffer();
		if (param != null && CommandT20.sendSetPrinterParamPackage(param, pb) && pb.length() > 0
				&& !send(pb.mBuffer, pb.length()))
			return false;
		boolean compress = mPPPdevice != null && mPPPdevice.isCompress();
		byte[] data = new TaskDataT20(bmp).buildPageData(bmp.getWidth(), mSyncPrinterParam.printerDPI, total, page, compress);
		if (data == null)
			return false;
		setPrinterWorkStatus(PrinterWorkStatus.Printing);
		Clog.v("T20发送第" + page + "/" + total + "页，" + data.length + "字节");
		if (!send(data, data.length)) {
			setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
			return false;
		}
		return true;
	}

	/** Direction as index (1-3) or degrees (90, 180, 270), as in the print bundles. */
	static Bitmap rotate(Bitmap source, int direction) {
		switch (direction) {
			case 1:
			case 90:
				return IMJBitmap.bmpRotate(source, 90);
			case 2:
			case 180:
				return IMJBitmap.bmpRotate(source, 180);
			case 3:
			case 270:
				return IMJBitmap.bmpRotate(source, -90);
			default:
				return source;
		}
	}

	@Override
	public void QueryVersion() {
		send(CommandT20.CMD_DEVICE_VERSION);
	}

	@Override
	public String QueryVersionSync() {
		Object v = request(CommandT20.CMD_DEVICE_VERSION, CommandT20.RESPOND_VERSION);
		return v == null ? "" : (String) v;
	}

	@Override
	public void QueryBattery() {
		send(CommandT20.ORDER_QUERY_BATTERY);
	}

	@Override
	public int QueryBatterySync() {
		Object v = request(CommandT20.ORDER_QUERY_BATTERY, CommandT20.RESPOND_BATTERY);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryDensity() {
		send(CommandT20.CMD_CAP_DENSITY);
	}

	@Override
	public int QueryDensitySync() {
		Object v = request(CommandT20.CMD_CAP_DENSITY, CommandT20.RESPOND_DENSITY);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QuerySpeed() {
		send(CommandT20.CMD_CAP_SPEED);
	}

	@Override
	public int QuerySpeedSync() {
		Object v = request(CommandT20.CMD_CAP_SPEED, CommandT20.RESPOND_SPEED);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryQuality() {
		mQualityAsked = true;
		send(CommandT20.CMD_CAP_QUALITY);
	}

	@Override
	public int QueryQualitySync() {
		mQualityAsked = true;
		Object v = request(CommandT20.CMD_CAP_QUALITY, CommandT20.RESPOND_DENSITY);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryDatasize() {
		send(CommandT20.CMD_CAP_DATASIZE);
	}

	@Override
	public int QueryDatasizeSync() {
		Object v = request(CommandT20.CMD_CAP_DATASIZE, CommandT20.RESPOND_DATASIZE);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryGaptype() {
		send(CommandT20.CMD_CAP_GAPTYPE);
	}

	@Override
	public int QueryGaptypeSync() {
		Object v = request(CommandT20.CMD_CAP_GAPTYPE, CommandT20.RESPOND_GAPTYPE);
		return v == null ? -1 : (Integer) v;
	}

	@Override
	public void QueryStatus() {
		send(CommandT20.CMD_ASK_STATUS);
	}

	/** NoRespond when no status arrives within 2 s. */
	@Override
	public PrinterStatus QueryStatusSync() {
		Object v = request(CommandT20.CMD_ASK_STATUS, CommandT20.RESPOND_STATUS);
		if (v == null) {
			mPrinterStatus = PrinterStatus.NoRespond;
			return PrinterStatus.NoRespond;
		}
		return (PrinterStatus) v;
	}

	@Override
	public void CancelPrint() {
		send(CommandT20.CMD_CANCEL_PRINT);
	}

	@Override
	public void QueryName() {
		send(CommandT20.CMD_DEVICE_NAME);
	}

	@Override
	public void QueryBuffer() {
		send(CommandT20.CMD_ASK_BUFFER);
	}

	@Override
	public void QueryParams() {
		send(CommandT20.CMD_CAP_DENSITY);
		send(CommandT20.CMD_CAP_SPEED);
		send(CommandT20.CMD_CAP_GAPTYPE);
		send(CommandT20.CMD_CAP_COMPOSITE);
	}

	@Override
	public void queryPrinterStyle() {
		send(CommandT20.CMD_DEVICE_STYLE);
	}

	@Override
	public void stopAsyncRead() {
		mAsyncRead = false;
	}

	@Override
	public void startAsyncRead() {
		mAsyncRead = true;
	}

	/** The printer's random challenge for a firmware upgrade; empty when it does not answer. */
	@Override
	public byte[] QueryUpgradeCodeSync() {
		Object v = request(CommandT20.CMD_CAP_GETUPGRADECODE, CommandT20.RESPOND_RANDOM);
		return v == null ? new byte[0] : (byte[]) v;
	}

	@Override
	public void sendUpgrade(byte[] code) {
		byte[] cmd = new byte[CommandT20.CMD_CAP_SETUPGRADECODE.length + 4];
		System.arraycopy(CommandT20.CMD_CAP_SETUPGRADECODE, 0, cmd, 0, CommandT20.CMD_CAP_SETUPGRADECODE.length);
		if (code != null)
			System.arraycopy(code, 0, cmd, CommandT20.CMD_CAP_SETUPGRADECODE.length, Math.min(4, code.length));
		mReplies.clearAcks();
		send(cmd);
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
