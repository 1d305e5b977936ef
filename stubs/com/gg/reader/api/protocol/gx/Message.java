// Stand-in for the GG reader SDK's com.gg.reader.api.protocol.gx.Message (vendor SDK, not served): the
// base of the GX protocol messages that the app's MsgApp*WhiteList classes extend. Subclasses fill
// cData/dataLen in pack() and read the reply in ackUnpack(); the result code and text are kept here.
package com.gg.reader.api.protocol.gx;

public class Message {
    public MsgType msgType;
    public int dataLen;
    public byte[] cData;
    private byte rtCode = -1;
    private String rtMsg;

    /** A message without a body. */
    public void pack() {
        if (cData == null) cData = new byte[0];
        dataLen = cData.length;
    }

    public void ackPack() {
        pack();
    }

    public void ackUnpack() {
    }

    public void setRtCode(byte code) {
        rtCode = code;
    }

    public void setRtMsg(String msg) {
        rtMsg = msg;
    }
}
