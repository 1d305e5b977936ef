/*
 * Base for reader connections. A subclass's receiver writes raw bytes into ringBuffer under
 * lockRingBuffer. startProcess runs a pool thread that drains the buffer, splits the bytes into
 * frames with Message.parse and hands each frame to onMessageReceived. keepRecived must be true
 * before startProcess is called and set to false to stop the loop. Bytes of an unfinished frame
 * are carried over to the next pass.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.dal.communication;

import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.protocol.px.Message;
import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.utils.ThreadPoolUtils;

import java.net.Socket;
import java.util.Arrays;

/**
 * 读写器通讯的基类：接收线程把数据写入ringBuffer，处理线程(startProcess)从中切出各帧交给onMessageReceived
 */
public abstract class CommunicationInterface {
    /**
     * volatile so the processing thread sees a stop flag set from another thread.
     */
    protected volatile boolean keepRecived = false;
    protected final Object lockRingBuffer = new Object();
    protected final RingBuffer ringBuffer = new RingBuffer();
    protected byte[] rcvBuff = new byte[4096];
    public boolean isRs485 = false;
    public int rs485Address = 0;
    /**
     * Called on the pool thread, not on the main thread.
     */
    public HandlerMessageReceived onMessageReceived;

    public abstract boolean open(String param);

    public abstract boolean open(String device_name, int port);

    public abstract boolean open(String device_name, int port, int timeout);

    public abstract boolean open(Socket sConn);

    public abstract void close();

    public abstract void dispose();

    public abstract void send(byte[] bytes);

    public abstract void send(Message msg);

    public abstract int receive(byte[] bytes);

    public abstract boolean setBufferSize(int size);

    public int getRs485Address() {
        return rs485Address;
    }

    protected void startProcess() {
        ThreadPoolUtils.run(() -> {
            byte[] data = new byte[0];
            while (keepRecived) {
                synchronized (lockRingBuffer) {
                    try {
                        // The timed wait lets the loop recheck keepRecived at least once a second
                        // while no data arrives.
                        if (ringBuffer.getDataCount() == 0) lockRingBuffer.wait(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the processing thread at once.
                        return;
                    }
                    byte[] in = ringBuffer.ReadBuffer();
                    // Wakes any thread waiting on the lock once the buffer has been emptied.
                    lockRingBuffer.notifyAll();
                    // New bytes are appended to whatever was left over from the previous pass.
                    byte[] all = Arrays.copyOf(data, data.length + in.length);
                    System.arraycopy(in, 0, all, data.length, in.length);
                    data = all;
                }
                int off = 0;
                while (off < data.length) {
                    Message msg = new Message();
                    int n = msg.parse(data, off, data.length - off);
                    if (n == 0) break;          // 帧还没收全
                    if (n < 0) {                // 不是帧头或校验错，跳过一字节
                        off++;
                        continue;
                    }
                    off += n;
                    if (onMessageReceived != null) onMessageReceived.received(msg);
                }
                // Keeps only the unparsed bytes; for example, 10 bytes holding an 8-byte frame and
                // 2 bytes of the next frame leave those 2 bytes for the next pass.
                data = Arrays.copyOfRange(data, off, data.length);
            }
        });
    }
}
