/*
 * Collects bytes from the SocketReader thread into T20 packages that begin with 0x1e and passes
 * each package that unpacks to SyncPrinterT20.onPackage. Every byte first stamps the printer's
 * last receive time. Bytes before a start byte, and bytes inside a 400 ms window after such a
 * stray byte, are dropped. Once three or more bytes are buffered, parsing is tried after each
 * byte. The end of the stream disconnects the printer.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.imjprintapi.PackageT20.T20DataPackage;

import java.io.InputStream;

public class ReadPackageAsyncT20 extends SocketReader {
	private SyncPrinterT20 m_T20;

	public ReadPackageAsyncT20(InputStream is, SyncPrinterT20 T20) {
		super(is);
		m_T20 = T20;
	}

	@Override
	protected void onReadData(byte data) {
		// Stamped before any filtering, so dropped bytes still count as link activity for
		// getLastRecvTime.
		m_T20.setLastRecvTime();

		long curTick = System.currentTimeMillis();
		if (curTick <= mErrorTimeout) {
			mErrorTimeout = curTick + 400;
			return;
		}

		if (mRevDataBufferOffset <= 0 && data != (byte) 0x1e) {
			mErrorTimeout = curTick + 400;
			return;
		}

		// If the buffer ends in 0x1e 0x01, this 0x1e is appended and the package is unpacked. In
		// every case the buffer is then cleared, and the 0x1e falls through to become the first
		// byte of the next package.
		if (data == (byte) 0x1e && mRevDataBufferOffset > 0) {
			// a 0x1e 0x01 0x1e sequence completes the pending package
			if (mRevDataBufferOffset >= 2
					&& mRevDataBuffer[mRevDataBufferOffset - 2] == (byte) 0x1e 
					&& mRevDataBuffer[mRevDataBufferOffset - 1] == (byte) 0x01) {
				mRevDataBuffer[mRevDataBufferOffset++] = data;
				T20DataPackage tdp = T20DataPackage.unpack(mRevDataBuffer,
						mRevDataBufferOffset);
				if (tdp != null)
					m_T20.onPackage(tdp);
				mRevDataBufferOffset = 0;
			}

			T20DataPackage tdp = T20DataPackage.unpack(mRevDataBuffer,
					mRevDataBufferOffset);
			if (tdp != null)
				m_T20.onPackage(tdp);

			mRevDataBufferOffset = 0;
		}

		if (mRevDataBuffer == null) {
			mRevDataBuffer = new byte[REV_BUFFER_SIZE];
			mRevDataBufferOffset = 0;
		}

		if (mRevDataBufferOffset >= mRevDataBuffer.length) {
			byte[] tmp = new byte[mRevDataBuffer.length + BUFFER_SIZE];
			mRevDataBuffer = IMJByte.copy(mRevDataBuffer, tmp,
					mRevDataBuffer.length);
		}

		mRevDataBuffer[mRevDataBufferOffset++] = data;

		// Unlike T10, the offset is reset only when unpack succeeds, so a partial package keeps
		// collecting bytes until it parses.
		if (mRevDataBufferOffset >= 3) {
			T20DataPackage tdp = T20DataPackage.unpack(mRevDataBuffer,
					mRevDataBufferOffset);
			if (tdp != null) {
				m_T20.onPackage(tdp);
				mRevDataBufferOffset = 0;
			}
		}
	}

	@Override
	protected void onReadEnd() {
		m_T20.disConnectSynchronous();
	}
}
