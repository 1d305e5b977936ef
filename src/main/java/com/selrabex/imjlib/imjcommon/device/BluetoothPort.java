/*
 * Wraps a Bluetooth RFCOMM socket to one remote device as a BasePrinterPort: open() connects,
 * write() and the two read() methods move bytes through the socket's streams, and close() releases
 * them. A connection attempt first tries a secure socket and, after a two-second pause, an
 * insecure one. mState records the outcome as 101 (connected), 102 (failed) or 103 (none), and
 * setState posts each change to the optional Handler as a message whose what is that code. Stream
 * methods return negative codes instead of throwing when no stream exists or I/O fails.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPort implements BasePrinterPort {
      private static final String TAG = "BluetoothPort";

      private BluetoothAdapter mAdapter;
      public  BluetoothDevice mDevice;
      private BluetoothSocket mSocket;


    // 101 - connected, 102 - connect failed, 103 - none
    private int mState;
    private Handler mMsgHandler;

    /**
     * Starts in state 103 without posting a message, because mState is assigned directly rather
     * than through setState.
     */
    public BluetoothPort(BluetoothDevice device, Handler msgHandler) {
            mMsgHandler = msgHandler;
            mDevice = device;
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            mState = 103;
     }

    /**
     * Resolves the device from its address through the default adapter; Android's getRemoteDevice
     * throws IllegalArgumentException for a malformed address.
     */
    public BluetoothPort(String address, Handler msgHandler) {
        mMsgHandler = msgHandler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
         mDevice = mAdapter.getRemoteDevice(address);
         mState = 103;
    }
    /**
     * Both arguments are ignored; the device chosen at construction is used.
     */
    @Override
    public boolean open(String deviceName, int port) {
        return open();
    }

    /**
     * Only a port in a state other than 101 or 103, such as 102 after a failed attempt, is closed
     * first; a still-live socket is then reused by connect2Device.
     */
    @Override
    public boolean open() {
        // 如果已连接则不需要重复连接
        if (mState!=101 && mState!=103)
            close();
        return connect2Device();
    }

    /**
     * start up
     */
    private boolean connect2Device() {
        // A live socket returns success at once, leaving mState and the streams unchanged.
        if (mSocket != null && mSocket.isConnected())
            return true;

        boolean connFailed = false;

        // Discovery is cancelled because an ongoing scan slows RFCOMM connections on Android.
        if (mAdapter.isDiscovering())
            mAdapter.cancelDiscovery();
        try {
            Clog.v( "联接SPP...");
            mSocket = mDevice.createRfcommSocketToServiceRecord(PRINTER_UUID);
            mSocket.connect();
        } catch (IOException e1) {
            Clog.v("失败. retry.");
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The failed socket is closed and the thread blocks two seconds before the insecure
            // retry; ReTryConnect returns true on failure, so its result maps straight onto
            // connFailed.
            IMJTask.Sleep(2000);// 2s
            connFailed = ReTryConnect();
        } catch (Exception e) {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            IMJTask.Sleep(2000);// 2s
            connFailed = ReTryConnect();
        }
        // 联接成功，设置IO的Stream
        if (!connFailed) {
            try {
                mInStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();
            } catch (IOException e) {
                Clog.e(TAG, "Get Stream failed");
                e.printStackTrace();
                connFailed = true;
            }
        }

        // State becomes 102 before close(), and close() leaves a 102 state alone, so the failure
        // is posted once and stays visible to open().
        if (connFailed) {
            setState(102);
            close();
        } else {
            setState(101);
        }
        return !connFailed;
    }
    @Override
    public void close() {
        Clog.I(TAG, "close()");
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            Clog.I(TAG, "close socket failed");
            e.printStackTrace();
        }
        // Streams and socket are dropped together, so write() returns -3 and read() returns -1
        // until the next successful connect.
        mOutStream = null;
        mInStream = null;
        mSocket = null;
        // A failed state is kept rather than overwritten with 103.
        if (mState!=102)
            setState(103);
    }

    @Override
    public boolean connected() {
        return (mSocket != null && mSocket.isConnected());
    }

    @Override
    public int write(byte[] buffer) {
        // Returns buffer.length on success, -3 without a stream, -1 on IOException and -2 on any
        // other exception; the flush pushes each write out immediately.
        int bytesWritten = buffer.length;
        try {
            if (mOutStream == null)
                bytesWritten = -3;
            else {
                mOutStream.write(buffer);
                mOutStream.flush();
            }
        } catch (IOException e) {
            bytesWritten = -1;
            Clog.w(TAG, "write error." + e.getMessage());
        } catch (Exception e) {
            bytesWritten = -2;
            Clog.w(TAG, "write error." + e.getMessage());
        }
        return bytesWritten;
    }
    @Override
    public int read(byte[] buffer) {
        // Non-blocking: returns -1 without a stream or on error, 0 when available() reports
        // nothing buffered, otherwise the count read into buffer.
        int bytesRead = -1;
        try {
            if (mInStream != null) {
                bytesRead = mInStream.available();
                if (bytesRead > 0) {
                    bytesRead = mInStream.read(buffer);
                }
            }
        } catch (IOException e) {
            bytesRead = -1;
            Clog.w(TAG, "read error"+e.getMessage());
        } catch (Exception e1) {
            bytesRead = -1;
            e1.printStackTrace();
        }
        return bytesRead;
    }
    @Override
    public int read(byte[] buffer, int timeout) {
        // Polls available() every 50 ms until data arrives or the timeout in milliseconds runs
        // out; e.g. timeout 120 sleeps three times (120, 70, 20, then -30) and returns -1, and a
        // timeout of 0 or less still waits one 50 ms step. Without a stream it returns -1 at once.
        int bytesRead = -1;
        try {
            while (true) {
                if (mInStream != null) {
                    bytesRead = mInStream.available();
                    if (bytesRead <= 0) {
                        IMJTask.Sleep(50);
                        timeout -= 50;
                    } else {
                        bytesRead = mInStream.read(buffer);
                        break;
                    }
                    if (timeout > 0) {
                        continue;
                    }
                    bytesRead = -1;
                }
                break;
            }
        } catch (IOException e) {
            bytesRead = -1;
        }
        return bytesRead;
    }
    ////////////////////////////////////////////////////

        private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        private OutputStream mOutStream;
        private InputStream mInStream;
 
        /**
         * Makes one attempt with an insecure RFCOMM socket, which skips link authentication; the
         * result is inverted, false meaning connected and true meaning failed.
         */
        private boolean ReTryConnect() {
            try {
                Clog.v("retryConnect...");
                mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(PRINTER_UUID);
                mSocket.connect();
                return false;
            } catch (Exception e) {
                Clog.e(TAG, "retryConnect failed:" + e.getMessage());
                if (mSocket != null) {
                    Clog.e(TAG, "retryConnect_close");
                    try {
                        mSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return true;//fail
        }

        /**
         * Synchronized so concurrent callers post each transition once; repeating the current
         * state sends nothing.
         */
        private synchronized void setState(int state){
            if(this.mState != state) {
                this.mState = state;
                if ((this.mMsgHandler != null))
                    this.mMsgHandler.obtainMessage(state).sendToTarget();
            }
        }


}
