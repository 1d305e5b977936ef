/*
 * Keeps one shared printer connection over a Bluetooth, USB, serial or WiFi port, and sends it
 * commands and print data. Each factory creates the shared instance only when none exists;
 * otherwise it returns the existing one whatever its port. sendBytesData and sendBytesDataBLE
 * split outgoing bytes into groups of up to 512 bytes with 20 ms pauses, and obey the static stop
 * and pause flags. On Bluetooth, a background thread reads the port, rebuilds T20 packages and
 * passes them to the callback, updating mcurrStatus and mcurrProgress, which
 * syncGetT20PrinterState polls. Most other queries send a command and read the reply themselves
 * with readBytes; closing, freeing or a failed open ends the thread and clears the shared
 * instance.
 */
package com.selrabex.imjlib.imjprintpresent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.bluetooth.TaskDataT20;
import com.selrabex.imjlib.imjcommon.device.BasePrinterPort;
import com.selrabex.imjlib.imjcommon.device.BluetoothPort;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SerialPort;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.device.USBPort;
import com.selrabex.imjlib.imjcommon.device.WiFiPort;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintapi.PackageT20;
import com.selrabex.imjlib.imjprintcenter.IMJPrintT10Sync;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;
import com.selrabex.imjlib.imjprintutils.IPrimitivePrintStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrinterInstance implements IPrimitivePrintStatement {

    private static final String TAG = "PrinterInstance";

    /**
     * Static, so shared by every instance and every sending thread; both send methods check these
     * after each chunk or group. Pause makes them spin until it is cleared, and stop makes them
     * return -3.
     */
    public static boolean ispausewritedata = false;
    public static boolean isstopwritedata = false;
    /**
     * Set by the factories only while null; openConnection failure, closeConnection and
     * freeInstance put it back to null. The receive thread idles whenever it is not the instance
     * that owns the thread.
     */
    private static PrinterInstance mInstance;
    /**
     * Chunk size in sendBytesData and the group limit in sendBytesDataBLE.
     */
    private static final int PACKSIZE = 512;
    private BasePrinterPort myPrinterPort;
    /**
     * Set only in getBluetoothInstance from the device name; when true, printBitmap takes the T10
     * path and ignores the label sizes.
     */
    private boolean bUsingT10 = false;
    /**
     * Stays false until the first model reply (command 8). Until then, a ready status whose second
     * data byte is 1 triggers a model request instead of a state callback.
     */
    private boolean mStyleRespond = false;
    private IIMJPrinterCallback receiveCallHandler = null;
    /**
     * Count of valid bytes in receiverbuf that are not yet consumed as a package. It is reset to 0
     * on resume, on an exception, or when the buffer would grow past 200 bytes.
     */
    private int receiverlen = 0;
    private byte[] receiverbuf;
    /**
     * Guards only the reset of mcurrStatus in syncGetT20PrinterState.
     */
    protected final String Lock = "T1-20SynchronousLock2";
    /**
     * Written by the receive thread for each command 2 package. syncGetT20PrinterState sets it to
     * Other and waits for the thread to change it.
     */
    private PrinterStatus mcurrStatus;
    private int mcurrProgress;
    /**
     * While false, the receive thread does not read, so a direct readBytes call gets the reply
     * bytes. It is written under mReceiveLock.
     */
    private boolean bInAsyncRespond;
    private PrinterDevice m_pdev;
    /**
     * Held by the receive thread for a whole read-and-dispatch pass, so pauseAsyncRespond returns
     * only after any pass in progress has finished.
     */
    private final Object mReceiveLock = new Object();
    /**
     * Once true, the receive loop exits; nothing in this class starts a new thread for the same
     * instance.
     */
    private volatile boolean bReceiveEnded = false;
    //同步读写采用这个 每接收到10个字节，都写入一个data中。
    public static byte[] data2 = new byte[10];
    //同步读写，用于保存读取数据的大小。
    public static int len2;
    /**
     * Number of reads made by the last getPrinterStatus or queryPrintingStatus loop. Together with
     * data2 and len2 it keeps the last read of that loop.
     */
    public static int times2;
    public static byte[] receiveData;

    /**
     * Null before any factory call and after close or free. The static query methods call it
     * without checking, so a shared instance must exist before they run.
     */
    public static synchronized PrinterInstance getInstance() {
        return mInstance;
    }

    /**
     * Stops the receive thread of the current instance but does not close its port.
     */
    public static synchronized void freeInstance() {
        if (mInstance != null)
            mInstance.bReceiveEnded = true;
        mInstance = null;
    }

    /**
     * When no instance exists, pdev is used for its address before any null check, so it must be
     * non-null then. In both paths bUsingT10 and m_pdev are refreshed from pdev, even when the
     * existing instance uses another port.
     */
    public static synchronized PrinterInstance getBluetoothInstance(PrinterDevice pdev, Handler rawhandler, IIMJPrinterCallback receivecall) {
        if (mInstance == null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice bthDevice = bluetoothAdapter.getRemoteDevice(pdev.getAddr());
            mInstance = new PrinterInstance(bthDevice, rawhandler, receivecall);
        }
        if (pdev != null) {
            String printername = pdev.getName();
            mInstance.bUsingT10 = SupportedPrinters.isT10Printer(printername, "");
        }
        mInstance.m_pdev = pdev;
        return mInstance;
    }

    /**
     * Starts the receive thread at once. The thread idles until the factory stores the new object
     * in mInstance after this constructor returns.
     */
    private PrinterInstance(BluetoothDevice bthDevice, Handler rawhandler, IIMJPrinterCallback receivecall) {
        myPrinterPort = new BluetoothPort(bthDevice, rawhandler);
        receiveCallHandler = receivecall;
        bInAsyncRespond = true;
        checkReceiveData();
    }

    /**
     * No receive thread is started, so bInAsyncRespond stays false and replies must be read with
     * readBytes.
     */
    private PrinterInstance(Context cxt, UsbDevice usbDevice, Handler rawhandler) {
        myPrinterPort = new USBPort(cxt, usbDevice, rawhandler);
    }

    /**
     * If opening the port throws, myPrinterPort stays null, so sends and reads return -1 and
     * openConnection returns false.
     */
    public PrinterInstance(File device, int baudrate, int flags, Handler rawhandler) {
        try {
            myPrinterPort = new SerialPort(device, baudrate, flags, rawhandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the USB constructor: no receive thread, replies are read directly.
     */
    private PrinterInstance(String ipAddress, int ipPort, Handler rawhandler) {
        myPrinterPort = new WiFiPort(ipAddress, ipPort, rawhandler);
    }

    /**
     * The result depends on this instance's receive thread decoding a command 2 package. If none
     * arrives, Other is returned when time runs out. The field is polled every 50 ms, so a timeout
     * of 1000 gives at most 20 checks; a timeout of 0 or less returns Other right after sending.
     */
    public PrinterStatus syncGetT20PrinterState(int timeout) {
        if (mInstance == null)
            return PrinterStatus.Fail;
        synchronized (Lock) {
            mcurrStatus = PrinterStatus.Other;
        }
        // 发送状态查询，等待异步接收线程更新状态或超时。
        sendBytesData(CommandT20.CMD_ASK_STATUS);
        while (mcurrStatus == PrinterStatus.Other && timeout > 0) {
            IMJTask.Sleep(50);
            timeout -= 50;
        }
        Clog.v("时间到，返回！" + mcurrStatus.getStatusText());
        return mcurrStatus;
    }

    /**
     * Reads the reply directly instead of through the receive thread, which is paused first so it
     * cannot take the status bytes. Pausing waits for a receive read in progress. The timeout is
     * checked only after each read, and a read can block up to 2000 ms, so the call can last about
     * timeout + 4000 ms. The reply must start at
     * byte 0 as 0x1e 0x02 with the status in the third byte, and anything else gives Fail.
     */
    public PrinterStatus syncGetT20PrinterState2(int timeout) {
        PrinterStatus status;
        if (mInstance == null)
            return PrinterStatus.Fail;
        //停止异步数据接收。
        pauseAsyncRespond();
        //获取当前时间，便于计算时间差。
        long startTime = System.currentTimeMillis();
        //发送读取指令。
        mInstance.sendBytesData(CommandT20.CMD_ASK_STATUS);
        byte[] result;
        //不断读取数据。
        do {
            //定义一个byte[10]用于接收数据。
            result = new byte[10];
            //从接口读是一个同步的方法。
            int ret = readBytes(result);
            //如果读到的字节数大于0，判断是不是返回是状态标识，如果是则直接进入状态处理程序。
            if (ret > 0) {
                if (result[0] == 0x1e && result[1] == 0x02) {
                    break;
                }
            }
            if (System.currentTimeMillis() - startTime > timeout) {
                //如果读到时间超时，就直接返回如果没有读到正确的数据，就不用读了.直接结束。
                break;
            }
        } while (true);

        // Resuming sets receiverlen to 0, so bytes the receive thread buffered before the pause
        // are dropped and not joined with later data.
        resumeAsyncRespond();

        // result holds the last read, so after a timeout it is checked one more time and usually
        // gives Fail.
        if (result[0] == 0x1e && result[1] == 0x02) {
            status = PrinterStatus.fromT20(result[2]);
        } else {
            status = PrinterStatus.Fail;
        }
        return status;
    }


    /**
     * These setters change the static flags, so they affect a send running in any thread, not only
     * this instance's sends.
     */
    public static void startWrite() {
        isstopwritedata = false;
    }

    public static void stopWrite() {
        isstopwritedata = true;
    }

    public static void resumeWrite() {
        ispausewritedata = false;
    }

    public static void pauseWrite() {
        ispausewritedata = true;
    }

    /**
     * Taking mReceiveLock waits for the receive thread's current pass, which can block in a read
     * of up to 2000 ms.
     */
    public void pauseAsyncRespond() {
        synchronized (mReceiveLock) {
            bInAsyncRespond = false;
        }
        Clog.v("pauseAsyncRespond");
    }

    /**
     * Clearing receiverlen under the lock keeps stale partial packages from mixing with new bytes.
     */
    public void resumeAsyncRespond() {
        synchronized (mReceiveLock) {
            bInAsyncRespond = true;
            Clog.v("resumeAsyncRespond");
            receiverlen = 0;
        }
    }

    /**
     * Receive thread, started only by the Bluetooth constructor. It runs until the instance is
     * closed or freed and sleeps in 100 ms steps while async receive is paused or this instance is not
     * the shared one (a later instance reads with its own thread). It swallows every exception so
     * one bad package or callback does not end it.
     */
    private void checkReceiveData() {
        Clog.v("启动T20接收（checkReceiveData)!");
        new Thread(() -> {
            while (!bReceiveEnded) {
                // This check runs without the lock so an idle thread sleeps without blocking
                // pauseAsyncRespond. It is repeated under the lock because a pause may happen in
                // between.
                if (bInAsyncRespond == false || mInstance != this) {
                    IMJTask.Sleep(100);
                    continue;
                }
                synchronized (mReceiveLock) {
                // This continue releases the lock and loops again without sleeping; the outer
                // check then does the sleep.
                if (bInAsyncRespond == false || mInstance != this)
                    continue;
                try {
                    byte[] result = new byte[100];
                    int ret = mInstance.readBytes(result);
                    if (ret <= 0) {
                        continue;
                    } else {
                        // If pending plus new bytes would pass 200, the pending bytes are dropped
                        // and only the new read is kept. For example, 150 pending plus 60 new is
                        // 210, so the buffer restarts with those 60 bytes.
                        if (receiverlen + ret > 200) {
                            receiverlen = 0;
                        }
                        //T20不是按包接收的，只能按字节处理。
                        byte newtmpbuf[] = new byte[receiverlen + ret];
                        int poss = 0;
                        if (receiverlen > 0) {
                            System.arraycopy(receiverbuf, 0, newtmpbuf, poss, receiverlen);
                            poss += receiverlen;
                        }
                        //copy新接收到的数据
                        System.arraycopy(result, 0, newtmpbuf, poss, ret);
                        receiverbuf = newtmpbuf;
                        receiverlen += ret;
                        Clog.v("接收数据:" + IMJString.bytesToHexStr(receiverbuf, receiverlen));
                        // Takes out packages until no prefix is found or getPackage gives null;
                        // the bytes left stay buffered for the next read.
                        do {
                            int pos = PackageT20.posPREFIX(receiverbuf, receiverlen);
                            if (pos < 0) //没有找到包头
                                break;
                            PackageT20.T20DataPackage tdp = PackageT20.getPackage(receiverbuf, pos, receiverlen);
                            if (tdp == null)
                                break;
                            // Number of bytes this package took up from pos. It is used below to
                            // remove the package from the buffer.
                            int usedlen = PackageT20.T20DataPackage.usedlen;
                            Clog.v("接收一个包" + (int) tdp.mCMD);
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("result", result);
                            switch (tdp.mCMD) {
                                case 1:  //打印进度
                                    // Progress is the first data byte as a signed Java byte.
                                    mcurrProgress = tdp.mData[0];
                                    mInstance.receiveCallHandler.onPrintProgress(m_pdev, null, PrintProgress.PrintPageSuccess, mcurrProgress);
                                    break;
                                case 2:  //回复状态
                                {
                                    mcurrStatus = PrinterStatus.fromT20(tdp.mData[0]);
                                    // While ready with a second data byte of 1 and no model reply
                                    // yet, the state callback is held back and the model is
                                    // requested; case 8 later reports the state.
                                    if (mcurrStatus == PrinterStatus.P_IsReady && tdp.mData[1] == 1 && mStyleRespond == false)
                                        mInstance.sendBytesData(CommandT20.CMD_DEVICE_STYLE);
                                    else {
                                        Clog.v("状态" + mcurrStatus.getStatusText());
                                        mInstance.receiveCallHandler.onPrinterStateChange(m_pdev, mcurrStatus, null);
                                    }
                                }
                                break;
                                case 4:
                                case 5:
                                    //不处理
                                    break;
                                case 8:   //回复机器型号
                                    // Reports the model text, then the status kept from the last
                                    // status package, which ends the deferral started in case 2.
                                    mStyleRespond = true;
                                    Clog.v("状态" + mcurrStatus.getStatusText());
                                    mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.STYLE, new String(tdp.mData));
                                    mInstance.receiveCallHandler.onPrinterStateChange(m_pdev, mcurrStatus, null);
                                    break;
                                case 9: {
                                    // The battery byte is passed on raw, with no scaling.
                                    byte battery = tdp.mData[0];
                                    mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.BATTERY, battery);
                                }
                                break;
                                case 10: {
                                    String strRet = new String(tdp.mData);
                                    mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.VERSION, strRet);
                                }
                                break;
                                case 11: {
                                    String strRet = new String(tdp.mData);
                                    mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.SPEED, strRet);
                                }
                                break;
                                case 12: {
                                    String strRet = new String(tdp.mData);
                                    mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.GAPTYPE, strRet);
                                }
                                break;
                                case 14: {
                                    String strRet = new String(tdp.mData);
                                    mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.DENSITY, strRet);
                                }
                                break;
                                // Any other command is reported as state Other. Every branch uses
                                // receiveCallHandler, so a null callback throws, which the handler
                                // below turns into a buffer reset.
                                default:
                                    mInstance.receiveCallHandler.onPrinterStateChange(m_pdev, PrinterStatus.Other, null);
                                    break;
                            }
                            // Removes everything up to the end of this package, including any
                            // bytes before pos. For example, pos 2, usedlen 7 and receiverlen 12
                            // give newposs 9, so the 3 bytes from 9 to 11 are kept.
                            int newposs = pos + usedlen;
                            int remainlen = receiverlen - newposs;
                            byte[] newresultbuf = new byte[remainlen];
                            if (remainlen > 0) {
                                System.arraycopy(receiverbuf, newposs, newresultbuf, 0, remainlen);
                            }
                            receiverbuf = newresultbuf;
                            receiverlen = remainlen;
                            Clog.v("剩余" + IMJString.bytesToHexStr(receiverbuf));
                        } while (true);
                    }
                } catch (Exception e) {
                    // Any exception drops all pending bytes; the loop keeps running.
                    receiverlen = 0;
                }
                }
            }
        }).start();
    }

    /**
     * The reply comes only through the receive thread and the callback. The command is sent only
     * when a callback was given, which happens only in the Bluetooth constructor.
     */
    public void chkPrinterStatusAsync() {
        if (receiveCallHandler != null)
            mInstance.sendBytesData(CommandT20.CMD_ASK_STATUS);
    }

    public BasePrinterPort getConnectDevice() {
        return this.myPrinterPort;
    }

    /**
     * A shared instance must already exist.
     */
    synchronized public static void setPrinter(PrinterDevice pdev) {
        mInstance.m_pdev = pdev;
    }

    /**
     * Returns any existing instance unchanged, and the arguments are then ignored; the same holds
     * for the WiFi and serial factories.
     */
    synchronized public static PrinterInstance getUsbInstance(Context cxt, UsbDevice usbDevice, Handler rawhandler) {
        if (mInstance == null) {
            mInstance = new PrinterInstance(cxt, usbDevice, rawhandler);
        }
        return mInstance;
    }

    synchronized public static PrinterInstance getWifiInstance(String ipaddress, int port, Handler rawhandler) {
        if (mInstance == null) {
            mInstance = new PrinterInstance(ipaddress, port, rawhandler);
        }
        return mInstance;
    }

    synchronized public static PrinterInstance getSerialInstance(File device, int baudrate, int flags, Handler rawhandler) {
        if (mInstance == null)
            mInstance = new PrinterInstance(device, baudrate, flags, rawhandler);
        return mInstance;
    }

    /**
     * Must succeed before any send or read. On failure it clears the shared instance even when
     * that is another object, and stops this instance's receive thread.
     */
    public boolean openConnection() {
        if (myPrinterPort == null) {
            Clog.e("printer", "no do_init the printer and myPrinterPort is null");
            mInstance = null;
            return false;
        } else {
            if (myPrinterPort.open() == false) {
                bReceiveEnded = true;
                mInstance = null;
                return false;
            }
        }
        return true;
    }

    /**
     * The thread stop and the instance clear happen even when there is no port.
     */
    public void closeConnection() {
        if (myPrinterPort == null) {
            Clog.e("printer", "close failed! myPrinterPort is null");
        } else {
            myPrinterPort.close();
        }
        bReceiveEnded = true;
        mInstance = null;
    }

    /**
     * Joins the arrays into groups of up to 512 bytes without splitting an array. For example,
     * sizes 300, 300 and 100 give groups of 300 and 400. The result is the number of arrays, not
     * bytes.
     */
    public int sendBytesDataBLE(ArrayList<byte[]> srcData) {
        if (myPrinterPort == null) {
            Clog.e(TAG, "sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        if (srcData == null || srcData.size() == 0) {
            Clog.w(TAG, "sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        }

        //先拼接数组，后分包。
        ArrayList<byte[]> datas = new ArrayList<>();
        byte[] totalbyte = new byte[0];
        int totallength = 0;
        for (byte[] data : srcData) {
            if (totallength + data.length > PACKSIZE) {
                datas.add(totalbyte);
                totalbyte = new byte[0];
                totallength = 0;
            }
            totallength += data.length;
            byte[] newData = new byte[totalbyte.length + data.length];
            System.arraycopy(totalbyte, 0, newData, 0, totalbyte.length);
            System.arraycopy(data, 0, newData, totalbyte.length, data.length);
            totalbyte = newData;
        }
        if (totalbyte.length > 0) {
            datas.add(totalbyte);
        }

        // Each group is written and followed by a 20 ms pause. Write results are not checked here;
        // only the stop flag can give -3, and the pause flag spins until it is cleared.
        int ii = 0;
        for (byte[] packet : datas) {
            myPrinterPort.write(packet);
            ii++;
            Clog.v("发送数据" + ii + "/" + datas.size());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isstopwritedata) {
                return -3;
            }
            while (ispausewritedata) {
                if (isstopwritedata) {
                    return -3;
                }
            }
        }
        return srcData.size();
    }

    /**
     * Returns the byte count, -1 with no port, -2 for empty input, or -3 when stopped or when the
     * single or final write is negative. For example, 1300 bytes give times 2: two 512-byte
     * chunks, then a 276-byte remainder.
     */
    public int sendBytesData(byte[] srcData) {
        if (myPrinterPort == null) {
            Clog.e(TAG, "sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        if (srcData == null || srcData.length == 0) {
            Clog.w(TAG, "sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        }
        Log.d("PrinterInstance", "分包大小:" + PACKSIZE);
        int times = srcData.length / PACKSIZE;
        byte[] newbyte = new byte[PACKSIZE];
        byte[] lastbyte = new byte[srcData.length - times * PACKSIZE];
        // Input under 512 bytes is written in one call, without the pause or the flag checks.
        if (times < 1) {
            if (myPrinterPort.write(srcData) < 0)
                return -3;
            else
                return srcData.length;
        }
        // The stop and pause flags are checked only after each full chunk, not after the
        // remainder.
        for (int i = 0; i <= times - 1; i++) {
            System.arraycopy(srcData, i * PACKSIZE, newbyte, 0, PACKSIZE);
            myPrinterPort.write(newbyte);
            //延时20ms，防止发送字节太多了,打印机处理不过来。
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isstopwritedata) {
                return -3;
            }
            while (ispausewritedata) {
                if (isstopwritedata) {
                    return -3;
                }
            }
        }

        System.arraycopy(srcData, times * PACKSIZE, lastbyte, 0, srcData.length - times * PACKSIZE);
        if (myPrinterPort.write(lastbyte) < 0)
            return -3;

        return srcData.length;
    }

    /**
     * Blocks for up to 2000 ms in the port read. It returns -1 without a port, -2 for a null or
     * empty buffer, otherwise the port's result.
     */
    public int readBytes(byte[] desData) {
        if (myPrinterPort == null) {
            Clog.v("readBytes failed! myPrinterPort is null");
            return -1;
        }
        if (desData == null || desData.length == 0) {
            Clog.v("readBytes failed: buffer is null");
            return -2;
        }
        return myPrinterPort.read(desData, 2000);
    }

    /**
     * 读取打印机响应
     */
    public byte[] readBytesInTime(int timeout) {
        // The read count is not returned; the caller gets the whole 100-byte array, where bytes
        // not written stay 0.
        byte[] readbuff = new byte[100];
        myPrinterPort.read(readbuff, timeout);
        return readbuff;
    }

    /**
     * 读取打印机响应，固定读取到100字节的缓冲中。
     */
    public byte[] readBytesForNum(int num) {
        byte[] readbuff = new byte[100];
        myPrinterPort.read(readbuff, 2000);
        return readbuff;
    }

    //20代获取打印机状态
    public int getPrinterStatus(int type) {
        if (mInstance == null)
            return -1;
        if (type > 4 || type < 1)
            return -1;
        byte[] data = new byte[]{0x10, 0x04, (byte) type};
        PrinterInstance.getInstance().sendBytesData(data);
        byte[] _data2 = new byte[10];
        PrinterInstance.times2 = 0;
        int trymax = 15;
        while (trymax-- > 0) {
            IMJTask.Sleep(200);
            int currlen2 = PrinterInstance.getInstance().readBytes(_data2);
            PrinterInstance.times2++;
            // Every read is copied to the static fields, so they keep the last attempt even on
            // failure.
            System.arraycopy(_data2, 0, PrinterInstance.data2, 0, 10);
            PrinterInstance.len2 = currlen2;
            if (currlen2 == 1 && _data2[0] != -1 && _data2[0] != 0) {
                return _data2[0];
            }
        }
        return -1;
    }

    /**
     * Pixel sizes divided by 8 are passed as label millimetres; a 384×240 bitmap becomes 48×30.
     */
    public boolean printBitmap(Bitmap bmp) {
        return printBitmap(bmp, bmp.getWidth() / 8, bmp.getHeight() / 8, 1, 1);
    }

    /**
     * 按标签宽高与图片方向决定打印方向，固定打印一张。
     * \param bmp          图片的bitmap，内部会自动转换。
     * \param widthmm      标签的宽度
     * \param heightmm     标签的高度
     * \param times        未使用
     * \param labelcontent 未使用
     */
    public boolean printBitmap(Bitmap bmp, int widthmm, int heightmm, int times, int labelcontent) {
        if (bUsingT10) {
            IMJPrintT10Sync printT10 = new IMJPrintT10Sync();
            printT10.doPrint(bmp, null);
        } else {
            // On the T20 path, a landscape bitmap gets the larger label side as width and a
            // portrait one gets the smaller. For example, a 40×60 label with a 600×400 bitmap
            // prints as 60×40. Density 203 is passed, and the result is true on both paths.
            if (widthmm < heightmm) {
                if (bmp.getHeight() < bmp.getWidth())
                    mInstance.printT20Label(bmp, heightmm, widthmm, 203, 1, 1, null);
                else
                    mInstance.printT20Label(bmp, widthmm, heightmm, 203, 1, 1, null);
            } else {
                if (bmp.getHeight() < bmp.getWidth())
                    mInstance.printT20Label(bmp, widthmm, heightmm, 203, 1, 1, null);
                else
                    mInstance.printT20Label(bmp, heightmm, widthmm, 203, 1, 1, null);
            }
        }
        return true;
    }

    public boolean printT20Label(Bitmap bmp, int widthmm, int heightmm, float density, List<byte[]> extra) {
        return printT20Label(bmp, widthmm, heightmm, density, 1, 1, extra);
    }

    public boolean printT20Label(Bitmap bmp, int widthmm, int heightmm, float density) {
        return printT20Label(bmp, widthmm, heightmm, density, 1, 1, null);
    }

    /**
     * Only widthmm reaches the page builder, and extra commands are sent before the page.
     * An exception while building or sending gives false.
     */
    public boolean printT20Label(Bitmap bmp, int widthmm, int heightmm, float density, int times, int labelcontent, List<byte[]> extra) {
        // labelcontent 0 is turned into 1. Data is sent through the shared instance, not
        // necessarily this one.
        if (PrinterInstance.mInstance == null)
            return false;
        TaskDataT20 printT20New = new TaskDataT20(bmp);
        if (labelcontent == 0)
            labelcontent = 1;
        try {
            byte[] byteLabel = printT20New.buildPageData(widthmm, density, times, labelcontent, false);
            if (extra != null) {
                if (extra.size() > 0) {
                    for (int i = 0; i < extra.size(); i++) {
                        byte[] onebyte = extra.get(i);
                        Clog.v("打印指令：" + IMJString.bytesToHexStr(onebyte));
                        PrinterInstance.getInstance().sendBytesData(onebyte);
                    }
                }
            }
            PrinterInstance.getInstance().sendBytesData(byteLabel);
            int olen = byteLabel.length;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * @brief 判断打印机是否连接上
     * @details 判断打印机是否连接上
     **/
    public boolean isPrinterOpen() {
        return (myPrinterPort.connected());
    }

    /**
     * \brief 请求打印机缓存
     * \details 请求打印机缓存
     **/
    public int[] queryLen() {
        // Returns null with no instance. The reply must be exactly 4 bytes holding two
        // little-endian 16-bit values, otherwise {-1, -1}. For example, bytes 0x10 0x27 0x00 0x01
        // give 16 + 39×256 = 10000 and 1×256 = 256.
        if (mInstance == null)
            return null;
        PrinterInstance.getInstance().sendBytesData(CommandT20.ORDER_QUERY_LEN);
        byte[] imjTT = new byte[10];
        int nRet = PrinterInstance.getInstance().readBytes(imjTT);
        if (nRet != 4) {
            return new int[]{-1, -1};
        }
        int[] lenData = new int[2];
        lenData[0] = (imjTT[0] & 0xFF) + (imjTT[1] & 0xFF) * 256;
        lenData[1] = (imjTT[2] & 0xFF) + (imjTT[3] & 0xFF) * 256;
        return lenData;
    }

    //发送 10 06 n 查询打印状态，最多重试15次，接收1字节。
    public static int queryPrintingStatus(int type) {
        // Same retry loop and static-field updates as getPrinterStatus, but type is not
        // range-checked and no instance check is made.
        byte[] data = new byte[]{0x10, 0x06, (byte) type};
        PrinterInstance.getInstance().sendBytesData(data);
        byte[] _data2 = new byte[10];
        PrinterInstance.times2 = 0;
        int trymax = 15;
        while (trymax-- > 0) {
            IMJTask.Sleep(200);
            int currlen2 = PrinterInstance.getInstance().readBytes(_data2);
            PrinterInstance.times2++;
            System.arraycopy(_data2, 0, PrinterInstance.data2, 0, 10);
            PrinterInstance.len2 = currlen2;
            if (currlen2 == 1 && _data2[0] != -1 && _data2[0] != 0) {
                return _data2[0];
            }
        }
        return -1;
    }

    public static String sendFindPrint(int type) {
        // The reply bytes are turned into text with the platform default charset.
        byte[] data = {(byte) 0x1D, (byte) 0x49, (byte) type};
        PrinterInstance.getInstance().sendBytesData(data);
        byte[] _data = new byte[100];
        // One read of up to 2000 ms. A negative result gives an empty string.
        int length = PrinterInstance.getInstance().readBytes(_data);
        return new String(_data, 0, Math.max(length, 0));
    }

    /**
     * The reply must be exactly 2 bytes, returned raw; any other length gives null.
     */
    public static byte[] queryBattery() {
        PrinterInstance.getInstance().sendBytesData(CommandT20.ORDER_QUERY_BATTERY);
        byte[] batterydata = new byte[10];
        int nRet = PrinterInstance.getInstance().readBytes(batterydata);
        if (nRet != 2) {
            return null;
        }
        byte[] battery = new byte[2];
        battery[0] = batterydata[0];
        battery[1] = batterydata[1];
        return battery;
    }

    /**
     * Bit 0 is set when the first reply byte is 1 and bit 1 when the second is 1, so 01 01 gives 3
     * and 00 01 gives 2. A reply of the wrong length gives 0, the same as neither.
     */
    public static int queryConnectStatus() {
        PrinterInstance.getInstance().sendBytesData(CommandT20.ORDER_QUERY_CONNECT_TYPE);
        byte[] connectdata = new byte[10];
        int nRet = PrinterInstance.getInstance().readBytes(connectdata);
        if (nRet != 2) {
            return 0;
        }

        int status = 0;
        byte BLE = connectdata[0];
        byte Wire = connectdata[1];
        if (BLE == 1) {
            status |= 0x01;
        }
        if (Wire == 1) {
            status |= 0x02;       //有线
        }
        return status;
    }

    /**
     * Does nothing and always returns true.
     */
    @Override
    public boolean startPage() {
        return true;
    }
}
