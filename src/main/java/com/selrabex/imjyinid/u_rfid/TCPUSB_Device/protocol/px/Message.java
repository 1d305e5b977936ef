/*
 * Encodes and decodes one reader frame. toBytes writes the head, the control word, an optional
 * RS485 address, the length, the data and a CRC over everything after the head. parse does the
 * reverse and checks the CRC. Its result tells the receive loop to wait (0), skip one byte (-1) or
 * advance by the frame length.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.protocol.px;

import java.io.ByteArrayOutputStream;

/**
 * 读写器的一帧消息。帧格式：0x5A，4字节协议控制字，[RS485地址1字节]，2字节数据长度，数据，
 * 2字节CRC16(CCITT，多项式0x1021，初值0，自控制字起算)
 */
public class Message {
    public static final int HEAD = 0x5A;
    public MsgType msgType = new MsgType();
    public int rs485Address;
    public int dataLen;
    public byte[] cData;

    /** 子类在此把参数写入cData/dataLen */
    public void pack() {
        // The base version only keeps dataLen in step with cData.
        dataLen = cData == null ? 0 : cData.length;
    }

    public byte[] toBytes(boolean isRs485) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int w = msgType.toWord();
        out.write(HEAD);
        // The control word is written big-endian; write(int) keeps only the low 8 bits of each
        // value.
        for (int s = 24; s >= 0; s -= 8) out.write(w >> s);
        if (isRs485) out.write(rs485Address);
        out.write(dataLen >> 8);
        out.write(dataLen);
        if (cData != null) out.write(cData, 0, dataLen);
        byte[] b = out.toByteArray();
        // The CRC starts after the 0x5A head byte.
        int crc = crc16(b, 1, b.length - 1);
        out.write(crc >> 8);
        out.write(crc);
        return out.toByteArray();
    }

    /**
     * 从buf[off]起解析一帧，返回帧长度；数据不够一帧返回0，不是合法帧返回-1
     */
    public int parse(byte[] buf, int off, int len) {
        // Seven bytes is the shortest header: the head, the 4-byte word and the 2-byte length.
        if (len < 7) return 0;
        if ((buf[off] & 0xFF) != HEAD) return -1;
        int w = ((buf[off + 1] & 0xFF) << 24) | ((buf[off + 2] & 0xFF) << 16) | ((buf[off + 3] & 0xFF) << 8) | (buf[off + 4] & 0xFF);
        msgType.fromWord(w);
        int p = off + 5;
        // The address byte is read only when bit 13 of the received word is set.
        if ("1".equals(msgType.mt_13)) rs485Address = buf[p++] & 0xFF;
        if (p + 2 > off + len) return 0;
        dataLen = ((buf[p] & 0xFF) << 8) | (buf[p + 1] & 0xFF);
        p += 2;
        // For example, dataLen 3 without an address needs 1+4+2+3+2 = 12 bytes.
        if (p + dataLen + 2 > off + len) return 0;
        cData = new byte[dataLen];
        System.arraycopy(buf, p, cData, 0, dataLen);
        p += dataLen;
        int crc = ((buf[p] & 0xFF) << 8) | (buf[p + 1] & 0xFF);
        return crc == crc16(buf, off + 1, p - off - 1) ? p + 2 - off : -1;
    }

    /**
     * Bitwise step: shift left, and xor 0x1021 whenever the top bit shifts out.
     */
    static int crc16(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
