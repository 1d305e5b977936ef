// Stand-in for the GG reader SDK's com.gg.reader.api.protocol.gx.MsgType (vendor SDK, not served): the
// message category bits (mt_8_11, as a 4-digit binary string) and message id of a GX frame.
package com.gg.reader.api.protocol.gx;

public class MsgType {
    public String mt_8_11 = "0000";
    public byte msgId;
}
