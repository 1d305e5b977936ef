package com.selrabex.imjlib.imjcommon.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintapi.BitmapPackage;
import com.selrabex.imjlib.imjprintapi.BitmapPackageT10;
import com.selrabex.imjlib.imjprintapi.CommandT10;
import com.selrabex.imjlib.imjprintapi.DataPackage;
import com.selrabex.imjlib.imjprintapi.PackageBuffer;
import com.selrabex.imjlib.imjprintapi.PackageT10;
import com.selrabex.imjlib.imjprintapi.PackageT10.T10DataPackage;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Driver of the T10 family (T10, D20) over SPP, BLE or WiFi. Requests are framed packages (0xAA,
 * command, length, data, checksum) of CommandT10; replies are the same frames starting with 0xBB,
 * cut by ReadPackageAsyncT10: a query is answered under its own command code, 0x70 with the
 * status, 0x77 with the free buffer (EBV, in 512-byte units) and 0x5B with the number of each
 * printed page. A page is the BitmapPackageT10 of its bitmap, sent buffer by buffer as the printer
 * reports room for it.
 */
public class SyncPrinterT10 extends SyncPrinterTAll {
	private static final long REPLY_TIMEOUT = 3000;
	private static final byte CMD_PAGE_PRINTED = 0x5B;

	public SyncPrinterT10(Context context, IIMJPrinterCallback callback) {
		super(context, callback, REPLY_TIMEOUT);
		ask(Query.VERSION, CommandT10.CMD_SOFTWARE_VERSION);
		ask(Query.DENSITY, CommandT10.CMD_DENSITY);
		ask(Query.SPEED, CommandT10.CMD_SPEED);
		ask(Query.QUALITY, CommandT10.CMD_QUALITY);
		ask(Query.DATASIZE, CommandT10.CMD_BUFFER_STATE);
		ask(Query.GAPTYPE, CommandT10.CMD_GAPTYPE);
		ask(Query.NAME, CommandT10.CMD_DEVICE_NAME);
		ask(Query.BUFFER, CommandT10.CMD_BUFFER_SIZE);
		ask(Query.STYLE, CommandT10.CMD_DEVICE_TYPE);
		// the status comes with the free buffer
		PackageBuffer pb = new PackageBuffer();
		pb.push(CommandT10.CMD_IS_PRINTABLE, (byte) 0);
		pb.push(CommandT10.CMD_BUFFER_SIZE);
		ask(Query.STATUS, Arrays.copyOf(pb.mBuffer, pb.length()), CommandT10.CMD_IS_PRINTABLE);
		// T10 printers report no battery level and have no firmware upgrade over this link.
	}

	/** A query of cmd alone, answered under cmd. */
	private void ask(Query what, byte cmd) {
		PackageBuffer pb = new PackageBuffer();
		pb.push(cmd);
		ask(what, Arrays.copyOf(pb.mBuffer, pb.length()), cmd);
	}

	@Override
	void attach(InputStream in, OutputStream out) {
		mWriter = new PackageT10(out);
		mReader = new ReadPackageAsyncT10(in, this);
		setmBufferSize(0);
	}

	@Override
	void askFirst() {
		QueryParams();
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

	/** Replies from the reader thread. */
	public void onPackage(T10DataPackage pkg) {
		if (pkg != null)
			take(pkg.mCMD, pkg.mData);
	}

	@Override
	void onReply(byte cmd, byte[] d, int v, PrinterDevice dev) {
		Object value = v;
		switch (cmd) {
			case CMD_PAGE_PRINTED:
				pagePrinted(dev, v);
				break;
			case CommandT10.CMD_IS_PRINTABLE:
				status(dev, PrinterStatus.fromT10(v));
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
		mReplies.reply(cmd, value);
	}

	@Override
	boolean paramPackages(Bundle b, PackageBuffer pb) {
		return CommandT10.sendSetPrinterParamPackage(b, pb);
	}

	/** The gap length is given in cm and sent in mm. */
	@Override
	public void sendGapType(int gaptype, float gaplen) {
		Bundle b = new Bundle();
		b.putInt("GAP_TYPE", gaptype);
		if (gaplen > 0)
			b.putInt("GAP_LENGTH", Math.round(gaplen * 10));
		sendParams(b);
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
				if (tries >= 10 || request(Query.BUFFER) == null) {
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

	/** Stops the page and the motor. */
	@Override
	public void CancelPrint() {
		PackageBuffer pb = new PackageBuffer();
		pb.push(new DataPackage(CommandT10.CMD_PAGE_CONTROL, (byte) 2));
		send(pb);
		setPrinterWorkStatus(PrinterWorkStatus.NoPrinting);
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
	public void sendUpgrade(byte[] code) {
	}
}
