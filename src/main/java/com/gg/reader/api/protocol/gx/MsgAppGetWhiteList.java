/*
 * Asks for a whitelist packet by its 32-bit number and carries back that number with
 * length-prefixed packet bytes. pack writes only the number, giving 4 bytes. ackPack writes the
 * number, a 16-bit length and then the bytes. The frame constructor and ackUnpack read that same
 * layout back into the two shared fields.
 */
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.utils.BitBuffer;

public  class MsgAppGetWhiteList extends Message {

    private long whiteListPacketNumber;
    public long getWhiteListPacketNumber()
    {
        return whiteListPacketNumber;
    }
    public void setWhiteListPacketNumber(long whiteListPacketNumber)
    {
        this.whiteListPacketNumber=whiteListPacketNumber;
    }

    private byte[] whiteListPacketContent;
    public byte[] getWhiteListPacketContent()
    {
        return whiteListPacketContent;
    }
    public void setWhiteListPacketContent(byte[] whiteListPacketContent)
    {
        this.whiteListPacketContent=whiteListPacketContent;
    }

    public MsgAppGetWhiteList()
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

    public MsgAppGetWhiteList(byte[] frame)
    {
        this();
        if (frame!=null)
        {
            // Exceptions from a short or malformed frame are swallowed, and fields read before the
            // failure keep their values.
            try {
                if (frame.length>0)
                {
                    BitBuffer bb = BitBuffer.wrap(frame);
                    bb.position(0);

                    // Reads the first 32 bits as unsigned, which is why the field is a long.
                    whiteListPacketNumber=bb.getLongUnsigned(32);

                    int whiteListPacketContentLen=bb.getIntUnsigned(16);
                    byte[] tmp=new byte[whiteListPacketContentLen];
                    // With a length of 0 the content is not assigned and stays null on a new
                    // instance.
                    if (whiteListPacketContentLen>0)
                        whiteListPacketContent=bb.get(tmp);
                }
            } catch (Exception ex) {
            }
        }
    }

    public void pack()
    {
        try
        {
            BitBuffer bb = BitBuffer.allocateDynamic();

            // The request carries only the packet number, so cData and dataLen come out at 4
            // bytes.
            bb.putLong(whiteListPacketNumber,32);

            cData = bb.asByteArray();
            dataLen = cData.length;
        }
        catch (Exception ex)
        {
        }
    }

    public void ackPack()
    {
        try
        {
            BitBuffer bb = BitBuffer.allocateDynamic();

            bb.putLong(whiteListPacketNumber,32);

            // For example, 10 content bytes give 4 + 2 + 10 = 16 payload bytes.
            if (whiteListPacketContent!=null && whiteListPacketContent.length>0)
            {
                bb.putInt(whiteListPacketContent.length, 16);
                bb.put(whiteListPacketContent, 8);
            }
            else
            {
                // Null or empty content still writes a zero length, so the reply always has its
                // 6-byte header.
                bb.putInt(0, 16);
            }

            cData = bb.asByteArray();
            dataLen = cData.length;
        }
        catch (Exception ex)
        {
        }
    }

    public  void ackUnpack()
    {
        if (this.cData!=null) {
            if (this.cData.length>0) {
                BitBuffer bb = BitBuffer.wrap(this.cData);
                bb.position(0);

                whiteListPacketNumber=bb.getLongUnsigned(32);

                // The length prefix follows the packet number, matching the order ackPack writes.
                int len =bb.getIntUnsigned(16);
                byte[] temp = new byte[len];
                if (len>0)
                    whiteListPacketContent=bb.get(temp);

                // The return code is set to 0 only after the number and content have been read,
                // and nothing in the payload sets any other code.
                this.setRtCode((byte)0x00);
            }
        }
    }
}
