/*
 * Drives one Bluetooth LE printer link through a shared instance: it scans for devices, holds the
 * bound GATT service, tracks connection state from broadcasts, picks write characteristics and
 * sends data in packet-sized chunks. init must run first so the context is set and the internal
 * receiver is registered; finish unregisters that receiver and stops the queue thread. Scans stop
 * themselves after ten seconds through a main-looper handler. When the GATT service reports its
 * services discovered, the receiver records the write characteristics and requests a larger MTU.
 * After that, write and syncwrite split buffers into BLEPCKSIZEUSED-byte packets, waiting on the
 * service's send-finished flag before each packet.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
public class BleHelper implements Serializable {
	/**
	 * Created lazily by the first getInstance call and returned by every later call.
	 */
	private static BleHelper m_instance;
	//
	private boolean bdefRegisted = false;
	/**
	 * May be null on hardware without Bluetooth; searchStart returns false in that case before any
	 * other step.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	//连接状态
	public int connect_state = 0;
	/*
		0 未连接
		2 连接成功
		3 断开连接
	*/
	public boolean isBLEWriteWithResponse = true;//是否BLE带响应
	public BluetoothDevice device;
	private Context m_context;
	private static final String TAG = "BleHelper";
	public BleGattService gattService;
	private IntentFilter intentFilter;
	/**
	 * BLEPCKSIZENEED is the MTU requested after service discovery, while BLEPCKSIZEUSED is the
	 * chunk size for every write and buffered write; the two are separate fields.
	 */
	public static int BLEPCKSIZENEED = 128;
	public static int BLEPCKSIZEUSED = 128;
	public static int BLEPRINTDELAY = 20;
	public BLE_item ble_item = new BLE_item();
	/**
	 * Bound to the main looper, so the delayed scan-stop runnable always runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
	};
	//搜索
	public ScanCallback scanCallback;
	public BluetoothAdapter.LeScanCallback leScanCallback;
	/**
	 * Built once by setupRunnable and reused, so searchStop can cancel exactly the pending
	 * auto-stop that doBLEScanStart posted.
	 */
	private Runnable stopBLEScanRunnable;
	//列表
	public ArrayList<PrinterDevice> bleDevicelist = new ArrayList<>();
	/**
	 * Kept index-aligned with bleDevicelist by addDevice, and cleared together with it by
	 * searchStart.
	 */
	public ArrayList<String> bleDeviceaddrs = new ArrayList<>();
	//写线程
	private byte[] syncPkg;//数据包缓存
	/**
	 * Holds at most 100 pending packets for the queue thread; syncStart empties it.
	 */
	BlockingQueue<byte[]> syncQueue = new ArrayBlockingQueue<byte[]>(100);
	/**
	 * Volatile because syncStart and finish set it from other threads while the queue thread reads
	 * it in its loop.
	 */
	volatile boolean syncRunning = false;
	private Thread syncThread;

	/**
	 * When the service binds, it connects to any device that connect stored earlier, so connect
	 * may be called before binding completes.
	 */
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			Clog.v("GATT: onBLE---ServiceConnected");
			gattService = ((BleGattService.LocalBinder) iBinder).getService();
			if (!gattService.initialize()) {
				Clog.v("Unable to initialize Bluetooth");
			}
			// 在BLE Driver本地端连接BLE Device
			if (device != null)
				gattService.connect(device.getAddress());
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			gattService = null;
		}
	};

	public static BleHelper getInstance() {
		if (m_instance == null) {
			m_instance = new BleHelper();
		}
		return m_instance;
	}

	private BleHelper() {
	}

	//初始化广播
	public void init(Context context, BroadcastReceiver receiver) {
		// The caller's receiver is registered on every call, but the internal receiver only once,
		// guarded by bdefRegisted until finish resets it.
		this.m_context = context;
		if (receiver != null) {
			m_context.registerReceiver(receiver, getIntentFilter());
		}
		if (!bdefRegisted) {
			m_context.registerReceiver(bledefreceiver, getIntentFilter());
			Clog.v("注册BLE顶层服务");
			bdefRegisted = true;
		}
	}

	/**
	 * Only fills in a context that is still missing; it registers no receivers.
	 */
	public void reinit(Context context, BroadcastReceiver receiver) {
		if (this.m_context == null) {
			this.m_context = context;
		}
	}

	/**
	 * Assumes init ran, since it unregisters the internal receiver through the stored context.
	 */
	public void finish() {
		m_context.unregisterReceiver(bledefreceiver);
		bdefRegisted = false;
		syncRunning = false;
	}

	/**
	 * Built once and shared by the caller's receiver and the internal one, so both see the same
	 * adapter, ACL and GATT actions.
	 */
	public IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			intentFilter.addAction("com.selrabex.imjlib.ble.ACTION_GATT_CONNECTED");
			intentFilter.addAction("com.selrabex.imjlib.ble.ACTION_GATT_DISCONNECTED");
			intentFilter.addAction("com.selrabex.imjlib.ble.ACTION_GATT_SERVICES_DISCOVERED");
			intentFilter.addAction("com.selrabex.imjlib.ble.ACTION_DATA_AVAILABLE");
		}
		return intentFilter;
	}

	/**
	 * Keeps connect_state and the write characteristics in step with the link; any action it does
	 * not handle is only logged.
	 */
	private final BroadcastReceiver bledefreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
					|| "com.selrabex.imjlib.ble.ACTION_GATT_CONNECTED".equals(action)) {
				// 蓝牙连接中
				connect_state = 2;
			} else if ((BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
					&& (device == null || device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))))
					|| "com.selrabex.imjlib.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
				// 蓝牙断开中
				ble_item.write_characteristic = null;
				// Clearing both characteristics makes isWritable false and write return 0 until
				// services are discovered again; an ACL disconnect only counts when no device is
				// stored or the broadcast's device equals the stored one, while every GATT
				// disconnect counts.
				ble_item.write_characteristic_NoRe = null;
				connect_state = 0;//断开
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				Clog.v("BLE事件: STATE_CHANGED:");
				int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (bluetoothState) {
					case BluetoothAdapter.STATE_OFF:
						Clog.v("蓝牙关闭");
						break;
				}
				// Every adapter state change resets the state to 0, including the adapter turning
				// on.
				connect_state = 0;
			} else if ("com.selrabex.imjlib.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Clog.v("BLE事件: GATT_SERVICES_DISCOVERED");
				// 获取服务信息列表
				setServiceUUID(gattService.getSupportedGattServices());
				// The MTU request happens only after setServiceUUID has chosen characteristics,
				// and after a 300 ms pause on the receiver's thread.
				int nsize = BLEPCKSIZENEED;
				IMJTask.Sleep(300);

				Clog.v("SET MTU" + nsize);
				if (ActivityCompat.checkSelfPermission(IMJApplication.getMain(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				// requestMtu is retried while it returns false, 100 ms apart; with ntry starting
				// at 10 that is at most 11 calls before giving up silently.
				int ntry = 10;
				while (!BleGattService.mBluetoothGatt.requestMtu(nsize)) {
					if (ntry <= 0) break;
					Clog.v("SET MTU 失败" + (ntry - 1));
					IMJTask.Sleep(100);
					ntry--;
				}
			} else if ("com.selrabex.imjlib.ble.ACTION_DATA_AVAILABLE".equals(action)) {
				Clog.v("BLE事件: ACTION_DATA_AVAILABLE");
			} else {
				if (action != null)
					Clog.v("BLE事件:其他-" + action);
			}
		}
	};


	// scan
	/**
	 * 开始蓝牙搜索
	 */
	public boolean searchStart() {
		if (bluetoothAdapter == null) return false;
		setupRunnable();
		// searchStop must succeed first, so a scan cannot start without a scan callback or the
		// BLUETOOTH_SCAN permission.
		if (!searchStop()) return false;
		if (bleDevicelist != null) {
			bleDevicelist.clear();
			bleDeviceaddrs.clear();
		}
		return doBLEScanStart();
	}

	private boolean doBLEScanStart() {
		if (stopBLEScanRunnable == null) return false;
		// The auto-stop is posted before the scan begins, so it stays pending even when the
		// permission check below returns false.
		mHandler.postDelayed(stopBLEScanRunnable, 10 * 1000);
		// scanCallback takes precedence; leScanCallback is used only when scanCallback is null,
		// and with neither set the call returns false.
		if (scanCallback != null) {
			BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
			if (scanner != null) {
				Clog.v("StartScan");
				if (ActivityCompat.checkSelfPermission(IMJApplication.getMain(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
				scanner.startScan(scanCallback);
				return true;
			}
		} else if (leScanCallback != null) {
			Clog.v("StartLeScan");
			return bluetoothAdapter.startLeScan(leScanCallback);
		}
		return false;
	}

	private void setupRunnable() {
		if (stopBLEScanRunnable == null) {
			stopBLEScanRunnable = () -> {
				if (ActivityCompat.checkSelfPermission(IMJApplication.getMain(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				if (scanCallback != null) {
					BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
					if (scanner != null) {
						scanner.stopScan(scanCallback);
					}
				} else if (leScanCallback != null) {
					bluetoothAdapter.stopLeScan(leScanCallback);
				}
			};
		}
	}

	/**
	 * Cancels the pending ten-second auto-stop, then stops the scan at once; returns false before
	 * any scan has been set up.
	 */
	public synchronized boolean searchStop() {
		if (stopBLEScanRunnable != null) {
			mHandler.removeCallbacks(stopBLEScanRunnable);
			return doBLEScanStop();
		}
		return false;
	}

	private boolean doBLEScanStop() {
		// Returns true only when a callback exists to stop, even when the scanner itself is
		// unavailable.
		if (ActivityCompat.checkSelfPermission(IMJApplication.getMain(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (scanCallback != null) {
			BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
			if (scanner != null) {
				scanner.stopScan(scanCallback);
			}
			return true;
		} else if (leScanCallback != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
			return true;
		}
		return false;
	}

	/**
	 * Appends to both lists so an address and its device share an index; duplicates are not
	 * filtered here.
	 */
	public void addDevice(PrinterDevice deviceDetail) {
		bleDevicelist.add(deviceDetail);
		bleDeviceaddrs.add(deviceDetail.getAddr());
	}

	/**
	 * 连接选中的蓝牙设备
	 *
	 * @param device
	 */
	public synchronized boolean connect(BluetoothDevice device) {
		return BLEConnect(device);
	}

	/**
	 * The device is stored before the null check so onServiceConnected can connect to it once the
	 * service binds.
	 */
	private boolean BLEConnect(BluetoothDevice device) {
		this.device = device;
		if (gattService == null) return false;
		return gattService.connect(device.getAddress());
	}

	/**
	 * 断开蓝牙连接
	 */
	public synchronized void disConnect() {
		// State 3 is set at once; the disconnect call runs on its own thread, and the later
		// disconnect broadcast sets the state back to 0.
		connect_state = 3;
		new Thread(() -> {
			if (gattService != null) {
				gattService.disconnect();
				Clog.v("断开 BLE");
			}
		}).start();

	}

	/**
	 * True once the services of the connected printer are read and a write characteristic is
	 * chosen.
	 */
	public boolean isWritable() {
		// Becomes false again when a disconnect broadcast clears the characteristic.
		return ble_item.write_characteristic != null;
	}

	/**
	 * Returns the number of bytes whose writeCharacteristic call returned true. For 300 bytes with
	 * 128-byte chunks, the loop sends 128 and 128, then the tail sends 44; for 256 bytes it sends
	 * one 128 in the loop and 128 as the tail. Full chunks always use write_characteristic. An
	 * empty buffer still waits for the flag, then returns 0. buff must be non-null.
	 */
	public int write(final byte[] buff) {
		if (ble_item.write_characteristic == null) return 0;
		int ntotal = 0;
		int sendsize = buff.length;
		int chunkSize = BLEPCKSIZEUSED;
		byte[] bbuf = new byte[chunkSize];
		int k = 0, nn;

		while (sendsize > chunkSize) {
			//等发数据
			nn = 0;
			// Waits up to 20 polls of 100 ms for the previous write to finish, then sends anyway;
			// the flag is cleared before each send.
			while (!gattService.isBleSendFinish && nn < 20) {
				IMJTask.Sleep(100);
				nn++;
			}
			Clog.v("等待可写！" + nn);
			gattService.isBleSendFinish = false;
			System.arraycopy(buff, k, bbuf, 0, chunkSize);
			ble_item.write_characteristic.setValue(bbuf);
			if (gattService.writeCharacteristic(ble_item.write_characteristic)) {
				ntotal += chunkSize;
			}
			k += chunkSize;
			sendsize -= chunkSize;
		}
		//发尾包
		nn = 0;
		// The tail wait is shorter, up to 20 polls of 20 ms.
		while (!gattService.isBleSendFinish && nn < 20) {
			IMJTask.Sleep(20);
			nn++;
		}
		Clog.v("等待可写！" + nn);
		gattService.isBleSendFinish = false;
		if (sendsize > 0) {
			byte[] bb = new byte[sendsize];
			System.arraycopy(buff, k, bb, 0, sendsize);
			Clog.v("BLE-WRITE:" + ble_item.write_characteristic.getUuid() + ":" + IMJString.bytesToHexStr(buff));
			// Only the tail may use the no-response characteristic, and only when responses are
			// off and one was found.
			if (this.isBLEWriteWithResponse || ble_item.write_characteristic_NoRe == null) {
				ble_item.write_characteristic.setValue(bb);
				if (gattService.writeCharacteristic(ble_item.write_characteristic)) {
					ntotal += sendsize;
				}
			} else {
				ble_item.write_characteristic_NoRe.setValue(bb);
				if (gattService.writeCharacteristic(ble_item.write_characteristic_NoRe)) {
					ntotal += sendsize;
				}
			}
		}
		return ntotal;
	}

	/**
	 * Clears old packets and reuses a live thread instead of starting a second one.
	 */
	public synchronized boolean syncStart() {
		syncQueue.clear();
		syncRunning = true;
		if (syncThread == null || !syncThread.isAlive())
			syncWriteThreadStart();
		return true;
	}

	private void syncWriteThreadStart() {
		syncPkg = null;
		// Each dequeued packet goes through write, so packets larger than BLEPCKSIZEUSED are still
		// split.
		syncThread = new Thread(() -> {
			while (syncRunning && !Thread.currentThread().isInterrupted()) {
				byte[] pkg;
				try {
					// The 100 ms poll timeout lets the loop notice syncRunning turning false.
					// An interrupt also ends the loop.
					pkg = syncQueue.poll(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ie) {
					break;
				}
				if (pkg == null) continue;
				write(pkg);
			}
			// 将剩余数据写入
			if (!syncRunning) {
				// Runs only when syncRunning was cleared, not when the loop ended by interrupt,
				// and flushes bytes left in syncPkg.
				if (syncPkg != null && syncPkg.length > 0) {
					write(syncPkg);
				}
			}
		});
		syncThread.start();
	}

	//按包大小缓冲写入
	private boolean bufferedWrite(byte[] buff) {
		// Joins carried-over syncPkg bytes with new bytes into full BLEPCKSIZEUSED packets. With
		// 128-byte packets, 50 carried and 200 new: remain is 250, one packet of 50+78 is sent,
		// 122 new bytes stay, the loop ends and those 122 become syncPkg.
		int buffLen = syncPkg != null ? syncPkg.length : 0;
		if (buffLen > BLEPCKSIZEUSED)
			buffLen = BLEPCKSIZEUSED;
		int newBuffLen = buff != null ? buff.length : 0;
		int remain = buffLen + newBuffLen;
		while (remain >= BLEPCKSIZEUSED) {
			byte[] b = new byte[BLEPCKSIZEUSED];
			int cpylen = 0;
			if (buffLen > 0) {
				System.arraycopy(syncPkg, 0, b, cpylen, buffLen);
				cpylen += buffLen;
			}
			if (newBuffLen > 0) {
				int cln = BLEPCKSIZEUSED - buffLen;
				cln = cln > newBuffLen ? newBuffLen : cln;
				if (cln > 0)
					System.arraycopy(buff, 0, b, cpylen, cln);
				newBuffLen -= cln;
				byte[] newbuff = new byte[newBuffLen];
				System.arraycopy(buff, cln, newbuff, 0, newBuffLen);
				buff = newbuff;
			}
			syncwrite(b);
			remain -= BLEPCKSIZEUSED;
			buffLen = 0;
		}
		if (newBuffLen > 0)
			syncPkg = buff;
		return true;
	}

	/**
	 * Same chunking and waiting as write(byte[]), returning the count of bytes whose write call
	 * succeeded.
	 */
	public int syncwrite(final byte[] buff) {
		if (ble_item.write_characteristic == null) return 0;
		int ntotal = 0;
		int sendsize = buff.length;
		int chunkSize = BLEPCKSIZEUSED;
		byte[] bbuf = new byte[chunkSize];
		int k = 0, nn;

		while (sendsize > chunkSize) {
			//等发数据
			nn = 0;
			while (!gattService.isBleSendFinish && nn < 20) {
				IMJTask.Sleep(100);
				nn++;
			}
			Clog.v("等待可写！" + nn);
			gattService.isBleSendFinish = false;
			System.arraycopy(buff, k, bbuf, 0, chunkSize);
			ble_item.write_characteristic.setValue(bbuf);
			if (gattService.writeCharacteristic(ble_item.write_characteristic)) {
				ntotal += chunkSize;
			}
			k += chunkSize;
			sendsize -= chunkSize;
		}
		//发尾包
		nn = 0;
		while (!gattService.isBleSendFinish && nn < 20) {
			IMJTask.Sleep(20);
			nn++;
		}
		Clog.v("等待可写！" + nn);
		gattService.isBleSendFinish = false;
		if (sendsize > 0) {
			byte[] bb = new byte[sendsize];
			System.arraycopy(buff, k, bb, 0, sendsize);
			Clog.v("BLE-WRITE:" + ble_item.write_characteristic.getUuid() + ":" + IMJString.bytesToHexStr(buff));
			if (this.isBLEWriteWithResponse || ble_item.write_characteristic_NoRe == null) {
				ble_item.write_characteristic.setValue(bb);
				if (gattService.writeCharacteristic(ble_item.write_characteristic)) {
					ntotal += sendsize;
				}
			} else {
				ble_item.write_characteristic_NoRe.setValue(bb);
				if (gattService.writeCharacteristic(ble_item.write_characteristic_NoRe)) {
					ntotal += sendsize;
				}
			}
		}
		return ntotal;
	}

	/**
	 * Copies the slice first; an offset or length outside buff makes System.arraycopy throw.
	 */
	public int write(byte[] buff, int noffset, int ndatalen) {
		byte[] bb = new byte[ndatalen];
		System.arraycopy(buff, noffset, bb, 0, bb.length);
		return write(bb);
	}

	public int write(String sc) {
		if (sc.length() < 1) return 0;
		// An empty string returns 0 without waiting; the text is encoded with the platform default
		// charset.
		byte[] bb = sc.getBytes();
		return write(bb);
	}

	private void setServiceUUID(List<BluetoothGattService> gattServices) {
		String uuid;
		// Runs first so any characteristic addService picks keeps priority over the first-writable
		// choice below.
		for (BluetoothGattService gattService : gattServices) {
			ble_item.addService(gattService);
		}

		//获取通道
		Clog.v("检查Gatt");
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
			Clog.v("gatt-service：%s", uuid);
			List<BluetoothGattCharacteristic> gattCharacteristics =
					gattService.getCharacteristics();

			// Loops through available Characteristics.
			for (BluetoothGattCharacteristic gattCharacteristic :
					gattCharacteristics) {
				int properties = gattCharacteristic.getProperties();
				String charinfo = "";
				if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
					charinfo += "|读通道";
				}
				if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					charinfo += "|应答通道";
					// Every notify-capable characteristic gets notifications enabled through the
					// bound service.
					this.gattService.setCharacteristicNotification(gattCharacteristic, true);
				}
				if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
					charinfo += "|写通道";
					// Only the first writable characteristic is taken, and only when none is set
					// yet; later matches are logged without the stars.
					if (ble_item.write_characteristic == null) {
						charinfo += "**";
						ble_item.write_characteristic = gattCharacteristic;
					}
				}
				if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
					charinfo += "|写无应答通道";
					if (ble_item.write_characteristic_NoRe == null) {
						charinfo += "**";
						ble_item.write_characteristic_NoRe = gattCharacteristic;
					}
				}
				Clog.v("%s-->%s", gattCharacteristic.getUuid(), charinfo);
			}
		}
		Clog.v("写通道:" + (ble_item.write_characteristic != null ? ble_item.write_characteristic.getUuid() : null));
	}

	/**
	 * Inner class, so addService uses the enclosing helper's gattService to enable notifications.
	 */
	class BLE_item {
		BluetoothGattCharacteristic write_characteristic;
		BluetoothGattCharacteristic write_characteristic_NoRe;
		ArrayList<String> arr_serviceUUID = new ArrayList<>();
		ArrayList<BluetoothGattService> arr_services = new ArrayList<>();

		void addService(BluetoothGattService service) {
			String uuid = service.getUuid().toString();
			arr_services.add(service);
			// Keeps characters 4 to 7 of the UUID string, so "0000abcd-..." is stored as "abcd".
			arr_serviceUUID.add(uuid.substring(4, 8));
			List<BluetoothGattCharacteristic> gattCharacteristics =
					service.getCharacteristics();
			// Loops through available Characteristics.
			for (BluetoothGattCharacteristic gattCharacteristic :
					gattCharacteristics) {
				uuid = gattCharacteristic.getUuid().toString();
				uuid = uuid.substring(4, 8);
				// A characteristic whose short form contains "2af0" gets notifications enabled.
				if (uuid.toLowerCase().contains("2af0")) {
					gattService.setCharacteristicNotification(gattCharacteristic, true);
				}
				// Assigned without a null check, so the last characteristic containing "2af1"
				// wins.
				if (uuid.toLowerCase().contains("2af1")) {
					write_characteristic = gattCharacteristic;
				}
			}
		}

	}

}
