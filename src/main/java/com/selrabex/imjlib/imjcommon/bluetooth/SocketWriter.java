/*
 * Writes byte ranges to a stream in pieces of at most 256 bytes (half of BUFFER_SIZE). An
 * IOException is turned into a false return and is not thrown. flush only prints its failures.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class SocketWriter {
	protected final OutputStream mOutputStream;

	public SocketWriter(OutputStream outstream) {
		Objects.requireNonNull(outstream, "The outstream param is null.");
		mOutputStream = outstream;
	}

	public boolean write(byte[] buffer) {
		return write(buffer, 0, buffer.length);
	}

	public boolean write(byte[] buffer, int offset, int len) {
		// A null buffer or a non-positive length counts as success, with nothing written.
		if (buffer == null || len <= 0) {
			return true;
		}

		Clog.v("发送："  + IMJString.getShortStr(IMJString.bytesToHexStr(buffer), 40));
		try {

			// Example: 600 bytes go out as 256, 256 and then 88.
			while (len > SocketReader.BUFFER_SIZE / 2) {
				mOutputStream.write(buffer, offset, SocketReader.BUFFER_SIZE / 2);
				offset += SocketReader.BUFFER_SIZE / 2;
				len -= SocketReader.BUFFER_SIZE / 2;
			}

			if (len > 0) {
				mOutputStream.write(buffer, offset, len);
			}
		} catch (IOException e) {
			Clog.v("SOCKWRITE_写：" + e.getMessage());
			return false;
		}

		return true;
	}
	
	public void flush() {
		try {
			mOutputStream.flush();
		} catch (IOException e) {
			// The failure is only printed, so callers cannot tell whether the flush worked.
			e.printStackTrace();

		}
	}
}
