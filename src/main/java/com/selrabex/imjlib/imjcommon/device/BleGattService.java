/*
 * Static fields hold one connection shared by every instance: mBluetoothGatt, servicesDiscovered
 * and the notify queue always refer to the current link, so static readers need no service
 * reference. The expected order is initialize, then connect, then waiting for
 * ACTION_GATT_SERVICES_DISCOVERED before enabling notifications or writing characteristics. The
 * GATT callbacks run on a binder thread and hand results over only through the broadcasts, the
 * volatile flags and the synchronized queue.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selrabex.imjlib.common.Clog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service holding the GATT connection to a BLE printer for BleHelper. It broadcasts the
 * com.selrabex.imjlib.ble.ACTION_GATT_* actions BleHelper listens to, marks each finished
 * characteristic write in isBleSendFinish, takes the negotiated MTU as BleHelper's packet size and
 * queues the bytes the printer notifies, which the printer drivers read through getInputStream.
 */
@SuppressLint("MissingPermission")
public class BleGattService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.selrabex.imjlib.ble.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.selrabex.imjlib.ble.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.selrabex.imjlib.ble.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.selrabex.imjlib.ble.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.selrabex.imjlib.ble.EXTRA_DATA";
	/**
	 * The standard Client Characteristic Configuration descriptor; writing it turns the printer's
	 * notifications on or off.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Set by connect and cleared by close, so null means no GATT object is held.
	 */
	public static BluetoothGatt mBluetoothGatt;
	/** True once the services of the current connection are discovered, false after a disconnect. */
	public static volatile boolean servicesDiscovered;
	/**
	 * Set back to true after every completed write and when a write cannot be started, so code
	 * polling it is not left waiting for a callback that never comes.
	 */
	public volatile boolean isBleSendFinish = true;

	/**
	 * Replaced on each connect, so a new link starts with an empty queue.
	 */
	private static volatile NotifyStream sNotified = new NotifyStream();
	private BluetoothAdapter mBluetoothAdapter;
	private String mAddress;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BleGattService getService() {
			return BleGattService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releases the GATT when the last client unbinds.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * The bytes the printer sends by notification, in arrival order; read blocks until there are
	 * some.
	 */
	public static InputStream getInputStream() {
		return sNotified;
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Falls back to the default adapter when the system service is unavailable.
		mBluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null)
			return false;
		// Same device and a GATT object still held: it is reconnected instead of opening a new
		// one, but the queue is still replaced.
		if (address.equals(mAddress) && mBluetoothGatt != null) {
			sNotified = new NotifyStream();
			return mBluetoothGatt.connect();
		}
		BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// Closing first releases the previous GATT and closes its queue, so readers blocked on it
		// get -1.
		close();
		sNotified = new NotifyStream();
		// autoConnect false asks for a direct connection.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mAddress = address;
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		sNotified.close();
		servicesDiscovered = false;
		mAddress = null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? new ArrayList<>() : mBluetoothGatt.getServices();
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null)
			return false;
		// False means the write was not queued, so no onCharacteristicWrite will follow.
		boolean ok = mBluetoothGatt.writeCharacteristic(characteristic);
		if (!ok)
			isBleSendFinish = true;
		return ok;
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null)
			return;
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			// The descriptor write is asynchronous; its result arrives in a callback.
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	private void broadcast(String action, byte[] data) {
		Intent intent = new Intent(action);
		if (data != null)
			intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Clog.v("GATT: connected");
				broadcast(ACTION_GATT_CONNECTED, null);
				// Discovery starts right after connecting; the services broadcast follows only on
				// success.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Clog.v("GATT: disconnected");
				servicesDiscovered = false;
				// Wakes blocked readers, which drain the bytes still queued and then get -1.
				sNotified.close();
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				servicesDiscovered = true;
				broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				BleHelper.BLEPCKSIZEUSED = mtu - 3;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Runs for any status, failed writes included.
			isBleSendFinish = true;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			if (data == null)
				return;
			// Queued before broadcasting, so a receiver of ACTION_DATA_AVAILABLE can already read
			// the bytes.
			sNotified.add(data);
			broadcast(ACTION_DATA_AVAILABLE, data);
		}
	};

	/** A blocking byte queue read as a stream; after close, read returns -1 once it is empty. */
	private static class NotifyStream extends InputStream {
		/**
		 * Ring buffer: head indexes the oldest byte and count bytes follow it.
		 */
		private final byte[] buf = new byte[8192];
		private int head, count;
		private boolean closed;

		synchronized void add(byte[] data) {
			for (byte b : data) {
				// When full, the rest of this notification is dropped and nothing queued is
				// overwritten; with 8190 bytes queued, a 5-byte notification stores 2 and drops 3.
				if (count == buf.length)
					break;
				// The index wraps: with head 8190 and count 3, the byte goes to (8190 + 3) % 8192
				// = 1.
				buf[(head + count++) % buf.length] = b;
			}
			notifyAll();
		}

		@Override
		public synchronized void close() {
			closed = true;
			notifyAll();
		}

		@Override
		public synchronized int read() throws IOException {
			// The check repeats after each wake, since close wakes readers as well as add.
			while (count == 0) {
				if (closed)
					return -1;
				try {
					wait();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			// Masking gives 0..255, so a 0xFF byte is not mistaken for end of stream.
			int b = buf[head] & 0xFF;
			head = (head + 1) % buf.length;
			count--;
			return b;
		}

		@Override
		public synchronized int available() {
			return count;
		}
	}
}
