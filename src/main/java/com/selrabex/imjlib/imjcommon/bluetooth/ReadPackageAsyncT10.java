/*
 * Collects bytes from the SocketReader thread into T10 packages in the inherited buffer and passes
 * each package that unpacks to SyncPrinterT10.onPackage. A package must begin with 0xbb. It ends
 * when isBufferDataAPackage reports it complete or when the next 0xbb arrives. Stray bytes open a
 * 400 ms error window, and the end of the stream disconnects the printer.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.imjprintapi.PackageT10.T10DataPackage;

import java.io.InputStream;

public class ReadPackageAsyncT10 extends SocketReader {
	private SyncPrinterT10 m_T10;

	public ReadPackageAsyncT10(InputStream is, SyncPrinterT10 T10) {
		super(is);
		m_T10 = T10;
	}

	@Override
	protected void onReadData(byte data) {
		long curTick = System.currentTimeMillis();
		// Each byte that arrives while the error window is open pushes the window 400 ms further,
		// so the line must stay quiet for 400 ms before a new package can start.
		if (curTick <= mErrorTimeout) {
			mErrorTimeout = curTick + 400;
			return;
		}

		// With an empty buffer only 0xbb may begin a package; any other byte is dropped and opens
		// the error window.
		if (mRevDataBufferOffset <= 0 && data != (byte) 0xbb) {
			mErrorTimeout = curTick + 400;
			return;
		}

		if (data == (byte) 0xbb && mRevDataBufferOffset > 0) {
			// a new start byte ends the pending package
			T10DataPackage tdp = T10DataPackage.unpack(mRevDataBuffer,
					mRevDataBufferOffset);
			if (tdp != null) {
				Clog.v("T10-PKG:", tdp.toString());
				m_T10.onPackage(tdp);
			}

			// The offset is reset even when unpack returned null, so a malformed pending package
			// is discarded.
			mRevDataBufferOffset = 0;
		}

		if (mRevDataBuffer == null) {
			mRevDataBuffer = new byte[REV_BUFFER_SIZE];
			mRevDataBufferOffset = 0;
		}

		// A full buffer grows by BUFFER_SIZE, for example from 512 to 1024 bytes.
		if (mRevDataBufferOffset >= mRevDataBuffer.length) {
			byte[] tmp = new byte[mRevDataBuffer.length + BUFFER_SIZE];
			mRevDataBuffer = IMJByte.copy(mRevDataBuffer, tmp,
					mRevDataBuffer.length);
		}

		mRevDataBuffer[mRevDataBufferOffset++] = data;

		// Checked after every byte so a complete package is delivered without waiting for the next
		// start byte.
		if (T10DataPackage.isBufferDataAPackage(mRevDataBuffer,
				mRevDataBufferOffset)) {
			T10DataPackage tdp = T10DataPackage.unpack(mRevDataBuffer,
					mRevDataBufferOffset);
			if (tdp != null)
				m_T10.onPackage(tdp);
			mRevDataBufferOffset = 0;
		}
	}

	@Override
	protected void onReadEnd() {
		m_T10.disConnectSynchronous();
	}
}
