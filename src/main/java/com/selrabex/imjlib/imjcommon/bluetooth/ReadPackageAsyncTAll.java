/*
 * Splits one byte stream into T20 packages (first byte 0x1e), T10 packages (first byte 0xbb) and
 * text commands ended by NUL, CR or LF, and passes them to the subclass through onReadPackage or
 * onReadCommand. Packages are built in a fixed 512-byte buffer of its own rather than the growable
 * inherited one. The signed timer mReadUptimeMillis is the one piece of state: positive means a
 * deadline 10 s after the last accepted byte, after which unfinished bytes are dropped; negative
 * means the end of a 1 s window in which input is ignored. Any parse error clears the buffer and
 * opens that window.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import android.os.SystemClock;

import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintapi.DataPackage;

import java.io.InputStream;
import java.io.InvalidObjectException;

public abstract class ReadPackageAsyncTAll extends SocketReader {
	protected static final long mReadTimeoutMillis = 10000;
	protected static final long mReadIgnoreMillis = 1000;
	
	protected final byte[] mPackageBuffer = new byte[MAX_PACKAGE_SIZE];
	protected int mPackageBufLen = 0;
	protected long mReadUptimeMillis = 0; // positive: 重置缓存的时间
										  // negative: 暂停处理数据的时间
	
	public ReadPackageAsyncTAll(InputStream inputStream) {
		super(inputStream);
	}

	public ReadPackageAsyncTAll(InputStream inputStream, int priority) {
		super(inputStream, priority);
	}

	@Override
	protected void onReadData(byte nb) {
		final long curTick = SystemClock.uptimeMillis();
		
		// Example: deadline 20000, a byte at 20500 drops the pending bytes, is itself ignored, and
		// sets the window to -21500. A byte at 25000 clears the buffer but is then processed
		// normally.
		if (mReadUptimeMillis != 0) {
			if (mReadUptimeMillis > 0) {
				if (curTick >= mReadUptimeMillis) {
					if (mPackageBufLen != 0) {
						Log.e("忽略: " + IMJByte.toString(mPackageBuffer, 0, mPackageBufLen));	
						mPackageBufLen = 0;
					}
					if (curTick < mReadUptimeMillis + mReadIgnoreMillis) {
						// 暂时忽略
						Log.e("忽略: 0x" + IMJInteger.toHexString(nb));
						mReadUptimeMillis = -(curTick + mReadIgnoreMillis);
						return;
					}
				}
			} else if (curTick < -mReadUptimeMillis) {
				// 暂时忽略
				Log.e("忽略: 0x" + IMJInteger.toHexString(nb));
				// Every ignored byte pushes the window forward, so ignoring ends only after 1 s of
				// silence.
				mReadUptimeMillis = -(curTick + mReadIgnoreMillis);
				return;
			}
		}

		if (appendAndProcessData(nb)) {
			if (mPackageBufLen > 0) {
				// Bytes are still pending, so the 10 s deadline restarts; once a package or
				// command empties the buffer the timer is switched off.
				mReadUptimeMillis = curTick + mReadTimeoutMillis;
			} else {
				mReadUptimeMillis = 0;
			}
		} else {
			// Overflow, an invalid package or a bad first byte lands here: the buffer is dropped
			// and input is ignored for 1 s.
			mReadUptimeMillis = -(curTick + mReadIgnoreMillis);
			mPackageBufLen = 0;
		}
	}

	protected abstract void onReadCommand(String command);

	protected abstract void onReadPackage(DataPackage pkg);

	protected boolean appendAndProcessData(byte nb) {
		Log.v("IN####:" + nb);
		// Checked before appending, so at most 512 bytes are ever held.
		if (mPackageBufLen >= MAX_PACKAGE_SIZE) {
			Log.e("输入包长度溢出!");
			return false;
		}

		// Either start byte in the middle of the buffer starts a new package, discarding the bytes
		// that were pending.
		if ((nb == (byte) 0xbb || nb == (byte) 0x1e) && mPackageBufLen > 0) {
			mPackageBufLen = 0;
		}

		mPackageBuffer[mPackageBufLen++] = nb;

		if (mPackageBuffer[0] == (byte) 0x1e) {
			try {
				// A null result leaves the bytes buffered and waits for more; only
				// InvalidObjectException counts as a failure.
				DataPackage dp = DataPackage.pkgOfT20(mPackageBuffer, 0,
						mPackageBufLen);
				if (dp != null) {
					if (Log.vEnabled()) Log.v("onReadPackage: " + IMJByte.toString(mPackageBuffer, 0, mPackageBufLen));
					onReadPackage(dp);
					mPackageBufLen = 0;
				}
			} catch (InvalidObjectException e) {
				Log.e("Invalid package: "
						+ IMJByte.toString(mPackageBuffer, 0, mPackageBufLen));
				return false;
			}
		} else if (mPackageBuffer[0] == (byte) 0xbb) {

			try {
				DataPackage dp = DataPackage.pkgOfT10(mPackageBuffer, 0,
						mPackageBufLen);
				if (dp != null) {
					if (Log.vEnabled()) Log.v("onReadPackage: " + IMJByte.toString(mPackageBuffer, 0, mPackageBufLen));
					onReadPackage(dp);
					mPackageBufLen = 0;
				}
			} catch (InvalidObjectException e) {
				Log.e("Invalid package: "
						+ IMJByte.toString(mPackageBuffer, 0, mPackageBufLen));
				return false;
			}
		} else if (mPackageBuffer[0] < 0 || mPackageBuffer[0] == 0x7f) {
			Log.e("Invalid leading byte: "
					+ IMJByte.toString(mPackageBuffer, 0, mPackageBufLen));
			return false;
		} else if (nb == 0 || nb == (byte)'\r' || nb == (byte)'\n') {
			doCommand(mPackageBuffer, mPackageBufLen);
			mPackageBufLen = 0;
		}

		return true;
	}

	private void doCommand(byte[] buf, int len) {
		// A length of 1 is the terminator alone, so empty lines produce no command.
		if (len <= 1) {
			return;
		}

		String str = IMJString.createStringWithTailZero(buf, 0, len);
		if (str == null) {
			// 非法的命令
			Log.e("Invalid command: " + IMJByte.toString(buf, 0, len));
			return;
		}

		// trim removes the terminator and surrounding whitespace, so a line of whitespace only is
		// skipped as well.
		str = str.trim();

		if (IMJString.isEmpty(str)) {
			return;
		}

		if (Log.vEnabled()) Log.v("onReadCommand: " + str);
		onReadCommand(str);
	}
}
