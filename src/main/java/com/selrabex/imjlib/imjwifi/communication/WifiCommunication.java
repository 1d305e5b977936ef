package com.selrabex.imjlib.imjwifi.communication;

import android.os.SystemClock;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjwifi.handler.UIHandler;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;
import com.selrabex.imjlib.imjwifi.protocol.BaseProtocol;

import java.io.IOException;
import java.net.Socket;

/**
 * Connects to a printer over TCP at the device's address and port. It makes up to five attempts
 * one second apart. The protocol state stays RECONNECT between attempts and becomes CONNECT or
 * DISCONNECT, and connectCallBack runs after either outcome.
 */
public class WifiCommunication extends BaseCommunication {

	private Socket mSocket;

	public WifiCommunication(BaseProtocol cProtocol) {
		super(cProtocol);
	}

	@Override
	public void connect(PrinterDevice pdev) {

		// Each attempt builds a new Socket, so a failed one leaves no socket to reuse.
		for (int retry = 0; retry < 5; retry++) {
			try {
				mSocket = new Socket(pdev.getAddr(), pdev.getPort());
				mOutputStream = mSocket.getOutputStream();
				mInputStream = mSocket.getInputStream();
				mProtocol.mState = IProtocol.STATE_CONNECT;
				mProtocol.sendMessageToUi(UIHandler.W_CONNECTED);
				break;
			} catch (IOException e) {
				// Index 4 is the fifth and last attempt. There mSocket is still null, so
				// disconnect reports DISCONNECTSUCCESS right after CONNECTFAIL.
				if (retry == 4) {
					mProtocol.mState = IProtocol.STATE_DISCONNECT;
					mProtocol.sendMessageToUi(UIHandler.W_CONNECTFAIL, e);
					disconnect();
				} else {
					mProtocol.mState = IProtocol.STATE_RECONNECT;
				}
				// Also sleeps after the final failure, before connectCallBack.
				SystemClock.sleep(1000);
			}
		}
		mProtocol.connectCallBack();

	}

	@Override
	public synchronized void disconnect() {

		// A missing socket still reports success; otherwise streams close first, and the socket is
		// nulled with state DISCONNECT even when closing fails.
		if (mSocket == null) {
			mProtocol.sendMessageToUi(UIHandler.W_DISCONNECTSUCCESS);
		} else {
			shutdownStream();
			try {
				mSocket.close();
				mProtocol.sendMessageToUi(UIHandler.W_DISCONNECTSUCCESS);
			} catch (IOException eIo) {
				mProtocol.sendMessageToUi(UIHandler.W_DISCONNECTFAIL,
						eIo);
			}
			mSocket = null;
			mProtocol.mState = IProtocol.STATE_DISCONNECT;
		}

	}

}
