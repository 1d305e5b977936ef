/*
 * Packs and unpacks the 32-bit control word, keeping bits 8 to 13 as binary digit strings.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.protocol.px;

/**
 * 协议控制字：位0-7消息ID，位8-11消息类别，位12上传标志，位13 RS485标志(每位以"0"/"1"表示)
 */
public class MsgType {
    public byte msgId;
    public String mt_8_11 = "0000";
    public String mt_12 = "0";
    public String mt_13 = "0";

    int toWord() {
        return (msgId & 0xFF) | (Integer.parseInt(mt_8_11, 2) << 8)
                | (Integer.parseInt(mt_12, 2) << 12) | (Integer.parseInt(mt_13, 2) << 13);
    }

    void fromWord(int w) {
        msgId = (byte) w;
        // Pads to four digits, so category 5 gives "101" and then "0101".
        mt_8_11 = String.format("%4s", Integer.toBinaryString((w >> 8) & 0xF)).replace(' ', '0');
        mt_12 = String.valueOf((w >> 12) & 1);
        mt_13 = String.valueOf((w >> 13) & 1);
    }
}
