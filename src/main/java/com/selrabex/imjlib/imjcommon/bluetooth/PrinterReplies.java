package com.selrabex.imjlib.imjcommon.bluetooth;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What a printer driver (SyncPrinterT10, SyncPrinterT20) waits for from its reader thread: the
 * reply to its one open request, the ACKs, and the raw bytes received since the last raw write.
 */
class PrinterReplies {
	private final long mTimeout;
	private final Object mReplyLock = new Object();
	private final Object mRequestLock = new Object();
	private int mReplyCmd = -1;
	private Object mReplyValue;
	private final LinkedBlockingQueue<Integer> mAcks = new LinkedBlockingQueue<>();
	private final LinkedBlockingQueue<Byte> mRaw = new LinkedBlockingQueue<>(4096);

	/** timeout: how long a request waits for its reply, in ms */
	PrinterReplies(long timeout) {
		mTimeout = timeout;
	}

	/** A reply under cmd from the reader; kept when the open request waits for cmd. */
	void reply(byte cmd, Object value) {
		synchronized (mReplyLock) {
			if (mReplyCmd == (cmd & 0xFF)) {
				mReplyValue = value;
				mReplyLock.notifyAll();
			}
		}
	}

	/** Sends by send and waits for the reply under replyCmd; null on timeout or a failed send. */
	Object request(int replyCmd, BooleanSupplier send) {
		// one question at a time: the reply slot holds the answer of one request
		synchronized (mRequestLock) {
			synchronized (mReplyLock) {
				mReplyCmd = replyCmd & 0xFF;
				mReplyValue = null;
			}
			if (!send.getAsBoolean())
				return null;
			synchronized (mReplyLock) {
				long end = System.currentTimeMillis() + mTimeout;
				try {
					while (mReplyValue == null && System.currentTimeMillis() < end)
						mReplyLock.wait(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				mReplyCmd = -1;
				return mReplyValue;
			}
		}
	}

	void ack(int value) {
		mAcks.offer(value);
	}

	void raw(byte data) {
		mRaw.offer(data);
	}

	void clearAcks() {
		mAcks.clear();
	}

	/** Drops the ACKs and raw bytes received so far. */
	void clear() {
		mAcks.clear();
		mRaw.clear();
	}

	/** Raw bytes received since the last clear, up to bufsize, waiting at most timeout ms. */
	int read(byte[] recvBuf, int bufsize, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		int n = 0;
		try {
			while (n < bufsize) {
				Byte b = mRaw.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (b == null)
					break;
				recvBuf[n++] = b;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return n;
	}

	/** The value of the next ACK, or -1 when none comes in waittime ms. */
	int nextAck(int waittime) {
		try {
			Integer ack = mAcks.poll(waittime, TimeUnit.MILLISECONDS);
			return ack == null ? -1 : ack;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
