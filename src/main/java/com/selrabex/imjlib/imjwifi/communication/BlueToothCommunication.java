package com.selrabex.imjlib.imjwifi.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjwifi.handler.UIHandler;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;
import com.selrabex.imjlib.imjwifi.protocol.BaseProtocol;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to a printer over Bluetooth RFCOMM using the standard Serial Port Profile UUID, with
 * the device address as the remote MAC. connect makes up to five attempts one second apart. It
 * keeps the protocol state at RECONNECT between attempts and at DISCONNECT after the last failure,
 * and calls connectCallBack whatever the outcome.
 */
public class BlueToothCommunication extends BaseCommunication {

	private BluetoothSocket mBluetoothSocket;
    private static final int maxRetry = 5;
    
	public static final UUID UUID_BLUETOOTH_PRINT = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    
	public BlueToothCommunication(BaseProtocol cProtocol) {
		super(cProtocol);
	}

	@Override
	public void connect(PrinterDevice pdev) {
		// Uses the system's default Bluetooth adapter.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(pdev.getAddr());
		try {
			// A failure here is swallowed; with no socket, each connect attempt throws and is
			// counted as a failed retry.
			mBluetoothSocket = device
					.createRfcommSocketToServiceRecord(UUID_BLUETOOTH_PRINT);
		} catch (IOException e) {
			;
		}

		for (int retry = 0; retry < maxRetry; retry++) {
			try {
				mBluetoothSocket.connect();
				mInputStream = mBluetoothSocket.getInputStream();
				mOutputStream = mBluetoothSocket.getOutputStream();
				mProtocol.mState = IProtocol.STATE_CONNECT;
				mProtocol.sendMessageToUi(UIHandler.W_CONNECTED);
				break;
			} catch (Exception e1) {
				// On the last failure, CONNECTFAIL is reported before disconnect, which then
				// reports its own result.
				if (retry == (maxRetry - 1)) {
					mProtocol.mState = IProtocol.STATE_DISCONNECT;
					mProtocol.sendMessageToUi(UIHandler.W_CONNECTFAIL,e1);
					disconnect();
				} else {
					mProtocol.mState = IProtocol.STATE_RECONNECT;
				}

				// The one second pause also follows the final failure, so five failures take about
				// five seconds.
				SystemClock.sleep(1000);
				continue;

			}
		}
		// Runs after a success and after all retries fail, so the callback must read mState to
		// tell which.
		mProtocol.connectCallBack();
	}

	@Override
	public synchronized void disconnect () {

		// With no socket, a disconnect still reports success and leaves mState unchanged.
		// Otherwise streams close before the socket, and state drops to DISCONNECT even when the
		// close fails.
		if (mBluetoothSocket == null) {
			mProtocol.sendMessageToUi(UIHandler.W_DISCONNECTSUCCESS);
		} else {
			shutdownStream();
			try {
				mBluetoothSocket.close();
				mProtocol.sendMessageToUi(UIHandler.W_DISCONNECTSUCCESS);
			} catch (IOException eIo) {
				mProtocol.sendMessageToUi(UIHandler.W_DISCONNECTFAIL,eIo);
			}
			mBluetoothSocket = null;
			mProtocol.mState = IProtocol.STATE_DISCONNECT;
		}

	}

}
