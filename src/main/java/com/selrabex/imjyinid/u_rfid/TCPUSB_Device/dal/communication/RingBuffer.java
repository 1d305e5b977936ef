/*
 * A growable byte queue for the receive path: WriteBuffer appends with wraparound, and ReadBuffer
 * drains everything in order. It has no locking of its own.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.dal.communication;

/**
 * 接收数据的环形缓冲，容量不够时自动扩大；调用者用lockRingBuffer同步
 */
public class RingBuffer {
    private byte[] buf = new byte[4096];
    private int head;
    private int count;

    public int getDataCount() {
        return count;
    }

    public void WriteBuffer(byte[] b, int off, int len) {
        if (count + len > buf.length) {
            // Grows to the larger of the size needed and double the current size, copying the data
            // so it starts at index 0; for example, 4000 bytes held plus 200 more in a 4096-byte
            // buffer gives 8192.
            byte[] nb = new byte[Math.max(count + len, buf.length * 2)];
            for (int i = 0; i < count; i++) nb[i] = buf[(head + i) % buf.length];
            buf = nb;
            head = 0;
        }
        for (int i = 0; i < len; i++) buf[(head + count + i) % buf.length] = b[off + i];
        count += len;
    }

    /** 取出全部数据 */
    public byte[] ReadBuffer() {
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) out[i] = buf[(head + i) % buf.length];
        // Emptying the buffer resets head, so the next write starts at index 0.
        head = 0;
        count = 0;
        return out;
    }
}
