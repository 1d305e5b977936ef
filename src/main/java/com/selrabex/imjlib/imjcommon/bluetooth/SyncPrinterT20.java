/*
 * Drives a T20-family printer through the shared base driver. The constructor registers each query
 * with the request bytes to send and, for most, the reply code a caller waits for. attach binds a
 * writer and reader to the link's streams, and the reader's packages reach onPackage. onReply then
 * decodes each reply code, updates the printer parameters and the device, reports through respond
 * and, for most codes, hands a value to mReplies so a waiting request returns. printSynchronous
 * rotates the bitmap, sends any job parameters, and sends the built page data in one write.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintapi.PackageBuffer;
import com.selrabex.imjlib.imjprintapi.PackageT20;
import com.selrabex.imjlib.imjprintapi.PackageT20.T20DataPackage;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Driver of the T20 family (and of printers of unknown type) over SPP, BLE or WiFi. Requests are
 * the raw CommandT20 sequences; replies start with 0x1E and are cut by ReadPackageAsyncT20 into
 * T20DataPackages: 0x01 page printed (page number), 0x02 status (state, defect), 0x03 buffer
 * size, 0x05 cancel result, 0x06 name, 0x07 upgrade code, 0x08 model "style_width_dpi_rfid",
 * 0x09 battery, 0x0A version, 0x0B speed, 0x0C gap type, 0x0D firmware code, 0x0E density (or
 * quality, for a quality query), 0x20 ACK, 0x79 printed bytes. A page goes out as the
 * TaskDataT20 data of its bitmap after the print parameters of the job.
 */
public class SyncPrinterT20 extends SyncPrinterTAll {
	/**
	 * One instance serves every caller; getInstance replaces its context and callback on each
	 * call, so the latest caller's callback gets the responses.
	 */
	private static SyncPrinterT20 mInstance;
	private static final long REPLY_TIMEOUT = 2000;

	/**
	 * Set by QueryQuality and QueryQualitySync and cleared by the next RESPOND_DENSITY reply,
	 * because a quality query is answered under the density code.
	 */
	private boolean mQualityAsked;
	/**
	 * Cleared on each attach, so the first status with a non-zero defect byte asks for the model
	 * once per connection.
	 */
	private boolean mStyleAsked;

	public static synchronized SyncPrinter getInstance(Context context, IIMJPrinterCallback callback) {
		if (mInstance == null)
			mInstance = new SyncPrinterT20(context, callback);
		mInstance.m_context = context;
		mInstance.m_callback = callback;
		return mInstance;
	}

	private SyncPrinterT20(Context context, IIMJPrinterCallback callback) {
		super(context, callback, REPLY_TIMEOUT);
		// Three-argument ask: the query, the bytes sent, and the reply code whose value a
		// synchronous request waits for.
		ask(Query.VERSION, CommandT20.CMD_DEVICE_VERSION, CommandT20.RESPOND_VERSION);
		ask(Query.BATTERY, CommandT20.ORDER_QUERY_BATTERY, CommandT20.RESPOND_BATTERY);
		ask(Query.DENSITY, CommandT20.CMD_CAP_DENSITY, CommandT20.RESPOND_DENSITY);
		ask(Query.SPEED, CommandT20.CMD_CAP_SPEED, CommandT20.RESPOND_SPEED);
		// a quality is answered as a density (mQualityAsked tells them apart)
		ask(Query.QUALITY, CommandT20.CMD_CAP_QUALITY, CommandT20.RESPOND_DENSITY);
		ask(Query.DATASIZE, CommandT20.CMD_CAP_DATASIZE, CommandT20.RESPOND_DATASIZE);
		ask(Query.GAPTYPE, CommandT20.CMD_CAP_GAPTYPE, CommandT20.RESPOND_GAPTYPE);
		// Answered under RESPOND_STATUS, whose case hands over mPrinterStatus rather than the raw
		// byte.
		ask(Query.STATUS, CommandT20.CMD_ASK_STATUS, CommandT20.RESPOND_STATUS);
		ask(Query.UPGRADE_CODE, CommandT20.CMD_CAP_GETUPGRADECODE, CommandT20.RESPOND_RANDOM);
		// asked without waiting: the replies come to onReply
		ask(Query.NAME, CommandT20.CMD_DEVICE_NAME);
		ask(Query.BUFFER, CommandT20.CMD_ASK_BUFFER);
		ask(Query.STYLE, CommandT20.CMD_DEVICE_STYLE);
	}

	@Override
	void attach(InputStream in, OutputStream out) {
		// Each new connection gets a fresh writer and reader over its streams.
		mWriter = new PackageT20(out);
		mReader = new ReadPackageAsyncT20(in, this);
		mStyleAsked = false;
	}

	@Override
	void askFirst() {
		QueryStatus();
	}

	/** Replies from the reader thread. */
	public void onPackage(T20DataPackage pkg) {
		if (pkg != null)
			take(pkg.mCMD, pkg.mData);
	}

	@Override
	void onReply(byte cmd, byte[] d, int v, PrinterDevice dev) {
		switch (cmd) {
			case CommandT20.RESPOND_PROGRESS:
				pagePrinted(dev, v);
				mReplies.reply(cmd, v);
				break;
			case CommandT20.RESPOND_STATUS: {
				// A defect byte asks for the model once per connection.
				if (d != null && d.length > 1 && d[1] != 0 && !mStyleAsked) {
					mStyleAsked = true;
					queryPrinterStyle();
				}
				status(dev, PrinterStatus.fromT20(v));
				mReplies.reply(cmd, mPrinterStatus);
				break;
			}
			case CommandT20.RESPOND_BUFFERSIZE: {
				// Sixteen-bit size with the second data byte as the high byte: v 0x34 with d[1]
				// 0x12 gives 0x1234, 4660.
				int size = v | ((d != null && d.length > 1 ? d[1] & 0xFF : 0) << 8);
				setmBufferSize(size);
				respond(PrinterRespond.BUFFERSIZE, size);
				mReplies.reply(cmd, size);
				break;
			}
			case CommandT20.RESPOND_CANCEL:
				setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
				respond(PrinterRespond.CANCELED, v);
				break;
			case CommandT20.RESPOND_PRINTERNAME: {
				String name = text(d);
				respond(PrinterRespond.NAME, name);
				mReplies.reply(cmd, name);
				break;
			}
			case CommandT20.RESPOND_RANDOM:
				mReplies.reply(cmd, d);
				break;
			case CommandT20.RESPOND_STYLE: {
				String style = text(d);
				setStyle(dev, style);
				respond(PrinterRespond.STYLE, style);
				mReplies.reply(cmd, style);
				break;
			}
			case CommandT20.RESPOND_BATTERY:
				mBattery = v;
				if (dev != null)
					dev.setbattery(v);
				respond(PrinterRespond.BATTERY, v);
				mReplies.reply(cmd, v);
				break;
			case CommandT20.RESPOND_VERSION: {
				String version = text(d);
				if (dev != null)
					dev.setVersion(version);
				mSyncPrinterParam.deviceVersion = version;
				respond(PrinterRespond.VERSION, version);
				mReplies.reply(cmd, version);
				break;
			}
			case CommandT20.RESPOND_SPEED:
				mSyncPrinterParam.printSpeed = v;
				respond(PrinterRespond.SPEED, v);
				mReplies.reply(cmd, v);
				break;
			case CommandT20.RESPOND_GAPTYPE:
				mSyncPrinterParam.gapType = v;
				respond(PrinterRespond.GAPTYPE, v);
				mReplies.reply(cmd, v);
				break;
			case CommandT20.RESPOND_COMPOSITE:
				// The first four data bytes as eight hex digits, e.g. bytes 01 02 0A FF give
				// "01020AFF".
				mSyncPrinterParam.softwareVersion = String.format("%02X%02X%02X%02X", d[0], d[1], d[2], d[3]);
				break;
			case CommandT20.RESPOND_DENSITY:
				// The flag tells a quality reply from a density reply, since both share this code.
				if (mQualityAsked) {
					mQualityAsked = false;
					mSyncPrinterParam.printQuality = v;
					respond(PrinterRespond.QUALITY, v);
				} else {
					mSyncPrinterParam.printDensity = v;
					respond(PrinterRespond.DENSITY, v);
				}
				mReplies.reply(cmd, v);
				break;
			case CommandT20.RESPOND_ACK:
				mReplies.ack(v);
				respond(PrinterRespond.ACK, v);
				break;
			case CommandT20.RESPOND_DATASIZE: {
				// Little-endian 32-bit count: bytes 00 10 00 00 give 4096.
				int size = (d[0] & 0xFF) | (d[1] & 0xFF) << 8 | (d[2] & 0xFF) << 16 | (d[3] & 0xFF) << 24;
				respond(PrinterRespond.DATASIZE, size);
				mReplies.reply(cmd, size);
				break;
			}
			default:
				break;
		}
	}

	/** "S_48_203_11": style, paper width (mm), dpi, RFID ("11" = yes); the print width follows. */
	private void setStyle(PrinterDevice dev, String style) {
		// Fewer than four parts, or a non-number in the width or dpi, leaves the whole string as
		// the style.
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
				// Print width in dots from millimetres: 48 mm at 203 dpi is 48 * 203 / 25.4 =
				// 383.6, rounded to 384.
				mSyncPrinterParam.printerWidth = Math.round(dev.getPaperWidth() * dev.getDpi() / 25.4f);
			} catch (NumberFormatException e) {
				dev.setStyle(style);
			}
		} else {
			dev.setStyle(style);
		}
	}

	@Override
	boolean paramPackages(Bundle b, PackageBuffer pb) {
		return CommandT20.sendSetPrinterParamPackage(b, pb);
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
		// Job parameters go out before the page only when the bundle yields bytes; a failed send
		// returns false before the work status changes.
		if (param != null && CommandT20.sendSetPrinterParamPackage(param, pb) && pb.length() > 0
				&& !send(pb))
			return false;
		boolean compress = mPrinterDevice != null && mPrinterDevice.isCompress();
		// The page data is built from the rotated bitmap's width, the printer dpi last reported,
		// and the page number and count.
		byte[] data = new TaskDataT20(bmp).buildPageData(bmp.getWidth(), mSyncPrinterParam.printerDPI, total, page, compress);
		if (data == null)
			return false;
		// Marked Printing only once the data is built; a failed send sets it back to NoPrinting.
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
		// Index 3 and 270 degrees both rotate by -90; any other value keeps the source bitmap.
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
	public void QueryQuality() {
		// Set before the query goes out so the density-coded reply is read as quality.
		mQualityAsked = true;
		super.QueryQuality();
	}

	@Override
	public int QueryQualitySync() {
		mQualityAsked = true;
		return super.QueryQualitySync();
	}

	@Override
	public void CancelPrint() {
		// No status change here; RESPOND_CANCEL sets NoPrinting when the printer answers.
		send(CommandT20.CMD_CANCEL_PRINT);
	}

	@Override
	public void QueryParams() {
		// Fire-and-forget: the replies update the parameters in onReply, and the composite one
		// sets softwareVersion.
		send(CommandT20.CMD_CAP_DENSITY);
		send(CommandT20.CMD_CAP_SPEED);
		send(CommandT20.CMD_CAP_GAPTYPE);
		send(CommandT20.CMD_CAP_COMPOSITE);
	}

	private boolean send(byte[] data) {
		return data != null && send(data, data.length);
	}

	@Override
	public void sendUpgrade(byte[] code) {
		// The fixed command followed by four code bytes; a short or null code leaves the rest
		// zero.
		byte[] cmd = new byte[CommandT20.CMD_CAP_SETUPGRADECODE.length + 4];
		System.arraycopy(CommandT20.CMD_CAP_SETUPGRADECODE, 0, cmd, 0, CommandT20.CMD_CAP_SETUPGRADECODE.length);
		if (code != null)
			System.arraycopy(code, 0, cmd, CommandT20.CMD_CAP_SETUPGRADECODE.length, Math.min(4, code.length));
		// Old ACKs are dropped first so the next ACK read answers this upgrade command.
		mReplies.clearAcks();
		send(cmd);
	}
}
