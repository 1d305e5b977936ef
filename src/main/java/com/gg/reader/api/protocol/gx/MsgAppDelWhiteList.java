/*
 * Builds a whitelist-delete message with no request payload and reads its reply as a one-byte
 * result code. The default constructor sets the message type and a zero data length. The frame
 * constructor chains to it and reads no fields, so the result matches a default instance. pack
 * relies on the base class, and ackUnpack turns the reply byte into a code and text.
 */
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.utils.BitBuffer;

import java.util.Hashtable;

public class MsgAppDelWhiteList extends Message{

    public MsgAppDelWhiteList()
    {
        try
        {
            this.msgType=new MsgType();
            this.msgType.mt_8_11="0001";
            this.msgType.msgId=(byte)0xFF;
            this.dataLen=0;
        }
        catch (Exception ex)
        {
        }
    }

    public MsgAppDelWhiteList(byte[] frame)
    {
        this();
        if (frame!=null)
        {
            try {
                if (frame.length>0) {
                    BitBuffer bb = BitBuffer.wrap(frame);
                    bb.position(0);
                }
            } catch (Exception ex) {
            }
        }
    }

    public void pack()
    {
        super.pack();
    }

    public  void ackUnpack()
    {
        // The table holds the two known reply codes and is rebuilt on each call.
        final Hashtable<Byte,String> rtMSGDic = new Hashtable<Byte,String>() {
            {
                put((byte) 0x00, "Success.");
                put((byte) 0x01, "Del Fail.");
            }
        };
        if (this.cData!=null) {
            // A reply of any other length, including an empty one, leaves both the return code and
            // the message unset.
            if (this.cData.length == 1) {
                this.setRtCode(this.cData[0]);
                // A code outside the table is still stored as rtCode, but rtMsg stays unchanged.
                if (rtMSGDic.containsKey(this.cData[0]))
                    this.setRtMsg(rtMSGDic.get(this.cData[0]));
            }
        }
    }
}
