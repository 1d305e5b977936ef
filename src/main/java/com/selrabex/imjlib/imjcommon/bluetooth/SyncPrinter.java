/*
 * Abstract base for printer drivers. It holds the connection state, work state, device and
 * parameters under one shared lock and declares the query, print and setting operations that
 * drivers implement. openLink chooses a transport from the device's address type: TCP for WiFi, a
 * USB serial port, a BLE GATT link, or a classic RFCOMM socket. It stores the resulting streams,
 * and closeLink closes them and clears every link field. A device that is still pairing blocks
 * openLink in waitBond until onBondResult reports the result or 15 s pass. Connection state
 * changes are reported through the callback.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.device.BleGattService;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;
import com.selrabex.imjlib.imjcommon.device.USBPort;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

import com.selrabex.sjusb.driver.UsbSerialDriver;
import com.selrabex.sjusb.driver.UsbSerialPort;
import com.selrabex.sjusb.driver.UsbSerialProber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

public abstract class SyncPrinter {

	/**
	 * closeLink reads its address type to decide whether a BLE disconnect is needed.
	 */
	public volatile PrinterDevice mPrinterDevice;
	/**
	 * This is a string literal, which Java interns, so every instance synchronizes on the same
	 * object.
	 */
	protected final String Lock = "T1-20SynchronousLock";

	protected volatile byte[] mRevDataBuffer;
	protected volatile int mRevDataBufferOffset;
	protected volatile long mErrorTimeout;
	protected volatile PrinterStatus mPrinterStatus;
	protected volatile int mBufferSize;


	/**
	 * openLink fills these link fields and closeLink sets them back to null.
	 */
	protected volatile BluetoothSocket mBluetoothSocket = null;
	protected volatile InputStream mInputStream = null;
	protected volatile OutputStream mOutputStream = null;
	protected volatile SocketWriter mWriter = null;
	protected volatile SocketReader mReader = null;

	protected static final String LOG_TAG = "TXX_Synchronous";
	protected volatile PrinterConnStatus mDeviceConnStatus;
	protected volatile PrinterWorkStatus mDeviceWorkStatus;

	protected volatile PrinterParam mSyncPrinterParam;
	/**
	 * Multiplier used by sGetLinesOfMMNum.
	 */
	protected static final int MM_NUMBER = 3;
    protected Context m_context;
    IIMJPrinterCallback m_callback;
    /**
     * A SystemClock.elapsedRealtime stamp that stays 0 until the first setLastRecvTime, so
     * getLastRecvTime returns the time since boot until a byte arrives.
     */
    private long LastRecvTime;

	public abstract boolean connectSynchronous(PrinterDevice device);// 连接
	public abstract void disConnectSynchronous();// 断开连接
	public abstract boolean printSynchronous(Bitmap bitmap, Bundle bundle);// 打印
	public abstract void QueryVersion();
	public abstract void QueryBattery();// 查询电池电量
	public abstract int QueryBatterySync();
	public abstract void QueryDensity();// 查询浓度
	public abstract int QueryDensitySync();
	public abstract void QuerySpeed();// 查询打印速度
	public abstract int QuerySpeedSync();

	public abstract void QueryQuality();// 质量
	public abstract int QueryQualitySync();

	public abstract void QueryDatasize();// 标签类型
	public abstract int QueryDatasizeSync();

	public abstract void QueryGaptype();// 间隙类型
	public abstract int QueryGaptypeSync();

	public abstract void QueryStatus();// 打印机状态
	public abstract PrinterStatus QueryStatusSync();

	public abstract void CancelPrint();


	public abstract String QueryVersionSync();// 版本号

	public abstract void QueryName();// 查询打印机名字
	public abstract void QueryBuffer();// 查询打印机缓冲区大小
	public abstract void QueryParams();// 查询打印机参数

	public SyncPrinter(Context context, IIMJPrinterCallback callback) {
        m_context = context;
        m_callback = callback;
	}

	public SyncPrinter(){
		this(null, null);
	}

	protected void setPrinterConnStatus(PrinterConnStatus state) {
		// The callback runs on the caller's thread while Lock is held, always with an empty
		// message, so other lock users wait until it returns.
		synchronized (Lock) {
			mDeviceConnStatus = state;
            if (m_callback != null)
                m_callback.onConnStateChange(mPrinterDevice, state, "");
        }
	}

	public PrinterConnStatus getPrinterConnStatus() {
		synchronized (Lock) {
			return mDeviceConnStatus;
		}
	}

	public PrinterWorkStatus getPrinterWorkStatus() {
		synchronized (Lock) {
			return mDeviceWorkStatus;
		}
	}

	protected void setPrinterWorkStatus(PrinterWorkStatus state) {
		synchronized (Lock) {
			mDeviceWorkStatus = state;
		}
	}
	public PrinterStatus getPrinterStatus() {
		return mPrinterStatus;
	}

	/**
	 * True only in the Connecting state.
	 */
	public boolean isConnecting() {
		synchronized (Lock) {
			return mDeviceConnStatus != null
					&& mDeviceConnStatus == PrinterConnStatus.Connecting;
		}
	}

	protected void setPrinterParamValue(PrinterParam printerparam) {
		synchronized (Lock) {
			// A null argument throws NullPointerException at clone().
			mSyncPrinterParam = printerparam.clone();
		}
	}

	public PrinterParam getPrinterParam() {
		synchronized (Lock) {
			// Returns null unless the printer is connected; calling getPrinterConnStatus takes
			// Lock again, which Java monitors allow.
			if (getPrinterConnStatus() == PrinterConnStatus.Connected) {
				return mSyncPrinterParam;
			}
			return null;
		}
	}

	public abstract void stopAsyncRead();

	public PrinterDevice getPrinterDevice() {
		synchronized (Lock) {
			return mPrinterDevice;
		}
	}

	protected void setPrinterDevice(PrinterDevice printerdevice) {
		synchronized (Lock) {
			mPrinterDevice = printerdevice;
		}
	}

	public abstract void startAsyncRead();

	protected void setmBufferSize(int size) {
		mBufferSize = size;
	}

	protected int getmBufferSizeValue() {
		return mBufferSize;
	}

	protected OutputStream getOutputStream() {

		try {
			// With no Bluetooth socket this returns null, not mOutputStream; mOutputStream is
			// returned only when getOutputStream throws.
			return mBluetoothSocket == null ? null : mBluetoothSocket
					.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mOutputStream;
	}

	protected InputStream getInputStream() {

		try {
			// Same as getOutputStream: null without a Bluetooth socket, and mInputStream only when
			// the socket throws.
			return mBluetoothSocket == null ? null : mBluetoothSocket
					.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mInputStream;
	}

	public boolean isActivated() {
		return true;
	}

	/**
	 * Converts millimetres with millimetre / 25.4 * MM_NUMBER, rounded; for example 100 mm gives
	 * 11.81, which rounds to 12. A negative input returns -100.
	 */
	protected static int sGetLinesOfMMNum(int millimetre) {
		if (millimetre < 0) {
			return -100;
		}
		// 1mm=1/25.4inch;
		final double v = millimetre / 25.4 * MM_NUMBER;
		long lines = Math.round(v);
		if (lines >= Integer.MAX_VALUE || lines < 0) {
			return Integer.MAX_VALUE;
		}
		return (int) lines;
	}

	protected boolean chkwrite(byte[] buff) {
		// False when no writer is set or the write failed.
		return mWriter != null && mWriter.write(buff);
	}

	protected boolean chkwrite(byte[] buff, int offset, int len) {
		return mWriter != null && mWriter.write(buff, offset, len);
	}

	/**
	 * True whenever a writer exists, even if the flush failed, because SocketWriter.flush swallows
	 * errors.
	 */
	protected boolean chkflush() {
		if (mWriter == null) {
			return false;
		}
		mWriter.flush();
		return true;
	}

	/**
	 * The standard Bluetooth Serial Port Profile UUID used for RFCOMM.
	 */
	protected static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected volatile Socket mTcpSocket = null;
	protected volatile USBPort mUsbPort = null;
	private final Object mBondWait = new Object();
	/**
	 * Null while a pairing wait is open; read and written only under mBondWait.
	 */
	private Boolean mBondResult;

	/**
	 * Opens the byte link to the printer by its address type and sets mInputStream and
	 * mOutputStream: a TCP socket for WiFi (host = name, port = getPort() or the address), the
	 * GATT link of BleHelper for BLE, USBPort for USB, an RFCOMM (SPP) socket otherwise. A device still pairing is
	 * waited for (notifyWait ends the wait). Returns false when no link can be made.
	 */
	protected boolean openLink(PrinterDevice device) {
		try {
			if (device.getAddressType() == AddressType.WiFi) {
				// A positive getPort() wins; otherwise the address text is parsed as the port, and
				// a non-numeric address throws NumberFormatException, so the link fails.
				int port = device.getPort() > 0 ? device.getPort() : Integer.parseInt(device.getAddr().trim());
				Socket s = new Socket();
				// Gives up after 3 s if the host does not accept.
				s.connect(new InetSocketAddress(device.getName(), port), 3000);
				mTcpSocket = s;
				mInputStream = s.getInputStream();
				mOutputStream = s.getOutputStream();
				return true;
			}
			if (device.getAddressType() == AddressType.USB)
				return openUsb(device.getAddr());
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// An absent or switched-off adapter fails without an exception.
			if (adapter == null || !adapter.isEnabled())
				return false;
			// An active discovery is cancelled first because it slows down Bluetooth connections.
			if (adapter.isDiscovering())
				adapter.cancelDiscovery();
			BluetoothDevice bt = adapter.getRemoteDevice(device.getAddr());
			// Only a device in BOND_BONDING waits, for up to 15 s; unbonded and bonded devices go
			// straight on.
			if (bt.getBondState() == BluetoothDevice.BOND_BONDING && !waitBond(15000))
				return false;
			if (device.getAddressType() == AddressType.BLE)
				return openBle(bt);
			BluetoothSocket socket = bt.createRfcommSocketToServiceRecord(SPP_UUID);
			mBluetoothSocket = socket;
			// Blocks until connected; a failure throws IOException and is handled by the catch
			// below.
			socket.connect();
			mInputStream = socket.getInputStream();
			mOutputStream = socket.getOutputStream();
			return true;
		} catch (Exception e) {
			Clog.v("打印机联接失败：" + e.getMessage());
			// Closes any half-opened socket and clears the fields so no partial link is left
			// behind.
			closeLink();
			return false;
		}
	}

	/** Binds BleGattService on first use and waits up to 10 s for a writable GATT link. */
	private boolean openBle(BluetoothDevice bt) {
		BleHelper ble = BleHelper.getInstance();
		// Called with null as the second argument.
		ble.init(m_context, null);
		ble.device = bt;
		// The first use only binds the service; later uses connect the device directly, and a
		// failed connect returns false at once.
		if (ble.gattService == null)
			m_context.bindService(new Intent(m_context, BleGattService.class), ble.serviceConnection, Context.BIND_AUTO_CREATE);
		else if (!ble.connect(bt))
			return false;
		// Polls every 100 ms, at most 100 times (about 10 s), until services are discovered and
		// the link is writable.
		for (int i = 0; i < 100 && !(BleGattService.servicesDiscovered && ble.isWritable()); i++)
			IMJTask.Sleep(100);
		if (!ble.isWritable())
			return false;
		mInputStream = BleGattService.getInputStream();
		mOutputStream = new OutputStream() {
			@Override
			public void write(int b) {
				// The result of a single-byte write is not checked.
				ble.write(new byte[]{(byte) b});
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// A short write is turned into an IOException, so SocketWriter reports false.
				if (ble.write(b, off, len) < len)
					throw new IOException("BLE write failed");
			}
		};
		return true;
	}

	/** A USB printer by the serial (or device name) DialogDeviceUsbSelect gave, through USBPort. */
	private boolean openUsb(String serial) {
		UsbManager manager = (UsbManager) m_context.getSystemService(Context.USB_SERVICE);
		// Walks every port of every attached driver and opens the first one whose serial matches;
		// no match returns false.
		for (UsbSerialDriver driver : UsbSerialProber.getDefaultProber().findAllDrivers(manager)) {
			for (UsbSerialPort port : driver.getPorts()) {
				if (!port.getSerial().equals(serial))
					continue;
				USBPort usb = new USBPort(m_context, driver.getDevice(), null);
				if (!usb.open())
					return false;
				mUsbPort = usb;
				mInputStream = new InputStream() {
					// Holds up to 512 bytes from one usb.read, which read() returns one at a time.
					private final byte[] buf = new byte[512];
					private int pos, len;

					@Override
					public int read() {
						while (pos >= len) {
							// Once closeLink clears mUsbPort or a new port replaces it, read
							// returns -1, which ends the SocketReader thread.
							if (mUsbPort != usb)
								return -1;
							len = usb.read(buf);
							pos = 0;
							// A read fails on a timeout too (no reply for 3 s): only a gone device ends the stream.
							if (len < 0 && !manager.getDeviceList().containsKey(driver.getDevice().getDeviceName()))
								return -1;
						}
						// Masking with 0xFF keeps byte values 0x80 to 0xff from looking like -1,
						// the end of the stream; a negative len with the device still attached
						// loops and reads again.
						return buf[pos++] & 0xFF;
					}
				};
				mOutputStream = new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						write(new byte[]{(byte) b}, 0, 1);
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						// The range is copied into its own array because usb.write takes a whole
						// array.
						byte[] data = new byte[len];
						System.arraycopy(b, off, data, 0, len);
						if (usb.write(data) < 0)
							throw new IOException("USB write failed");
					}
				};
				return true;
			}
		}
		return false;
	}

	/** Closes whichever link is open; the reader of a closed link ends by itself. */
	protected void closeLink() {
		try {
			// Closed first; an IOException here is ignored.
			if (mOutputStream != null)
				mOutputStream.close();
		} catch (IOException e) {
			// 已关闭
		}
		try {
			if (mBluetoothSocket != null)
				mBluetoothSocket.close();
			if (mTcpSocket != null)
				mTcpSocket.close();
		} catch (IOException e) {
			Clog.v("关闭联接：" + e.getMessage());
		}
		// Whether a BLE disconnect is needed depends on mPrinterDevice's address type.
		if (mPrinterDevice != null && mPrinterDevice.getAddressType() == AddressType.BLE)
			BleHelper.getInstance().disConnect();
		if (mUsbPort != null)
			mUsbPort.close();
		// With every field cleared, chkwrite and chkflush fail and the USB input stream ends until
		// openLink runs again.
		mUsbPort = null;
		mBluetoothSocket = null;
		mTcpSocket = null;
		mInputStream = null;
		mOutputStream = null;
		mWriter = null;
		mReader = null;
	}

	private boolean waitBond(long timeout) {
		synchronized (mBondWait) {
			// Cleared before waiting so a result from an earlier wait is not reused.
			mBondResult = null;
			long end = SystemClock.elapsedRealtime() + timeout;
			// Wakes every 100 ms to check the deadline; elapsedRealtime is not affected by changes
			// to the wall clock.
			while (mBondResult == null && SystemClock.elapsedRealtime() < end) {
				try {
					mBondWait.wait(100);
				} catch (InterruptedException e) {
					// An interrupt counts as a failed pairing.
					return false;
				}
			}
			// A timeout leaves the result null, which counts as false.
			return Boolean.TRUE.equals(mBondResult);
		}
	}

	/** Ends a wait for pairing with its result (the drivers' notifyWait). */
	protected void onBondResult(boolean bonded) {
		synchronized (mBondWait) {
			mBondResult = bonded;
			// notifyAll wakes waitBond so it can return this result.
			mBondWait.notifyAll();
		}
	}

	public abstract byte[] QueryUpgradeCodeSync();

	public abstract void sendUpgrade(byte[] code);

	public abstract int writedata(byte[] b, int size, long timeout);

    public abstract int readdata(byte[] recvBuf, int bufsize, long timeout);

    public abstract int getACK(int waittime);

	public abstract void notifyWait(boolean b);

	public void setLastRecvTime(){
		// Called by the T20 reader for each received byte.
		LastRecvTime = SystemClock.elapsedRealtime();
	}

	public long getLastRecvTime(){
		// Returns the milliseconds since the last received byte, not the stamp itself.
		return SystemClock.elapsedRealtime() - LastRecvTime;
	}

	public abstract int getBattery();

    public abstract void queryPrinterStyle();

    public abstract void sendPrintQulity(int quality);
	public abstract void sendPrintDensity(int density);
	public abstract void sendPrintSpeed(int speed);

	public abstract void sendGapType(int gaptype, float gaplen);

}
