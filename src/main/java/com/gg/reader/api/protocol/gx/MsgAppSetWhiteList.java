/*
 * Builds and parses the message that carries one numbered packet of whitelist content. pack writes
 * a 32-bit packet number, a 16-bit length and the content bytes. The byte-array constructor reads
 * that same layout. ackUnpack reads the reply's packet number and a one-byte result code.
 */
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.utils.BitBuffer;

import java.util.Hashtable;

/**
 * 封装-设置白名单
 */
public class MsgAppSetWhiteList extends Message
{
	/** 白名单包序号 */
	private long whiteListPacketNumber;
	/** 白名单包内容 */
	private byte[] whiteListPacketContent;

	public MsgAppSetWhiteList()
	{
		try
		{
			msgType = new MsgType();
			msgType.mt_8_11 = "0100";
			msgType.msgId = (byte) 0xFF;
			// dataLen stays 0 until pack fills cData.
			dataLen = 0;
		}
		catch (Exception e)
		{
		}
	}

	public MsgAppSetWhiteList(byte[] cData)
	{
		this();
		try
		{
			// Null or empty input keeps the defaults: packet number 0 and null content.
			if (cData == null || cData.length <= 0)
			{
				return;
			}
			BitBuffer buffer = BitBuffer.wrap(cData);
			buffer.position(0);
			whiteListPacketNumber = buffer.getLongUnsigned(32);
			int len = buffer.getIntUnsigned(16);
			byte[] contect = new byte[len];
			// A zero length leaves content null, so a later pack writes length 0 again.
			if (len > 0)
			{
				whiteListPacketContent = buffer.get(contect);
			}
		}
		catch (Exception e)
		{
		}
	}

	public long getWhiteListPacketNumber()
	{
		return whiteListPacketNumber;
	}

	public void setWhiteListPacketNumber(long whiteListPacketNumber)
	{
		this.whiteListPacketNumber = whiteListPacketNumber;
	}

	public byte[] getWhiteListPacketContent()
	{
		return whiteListPacketContent;
	}

	public void setWhiteListPacketContent(byte[] whiteListPacketContent)
	{
		this.whiteListPacketContent = whiteListPacketContent;
	}

	@Override
	public void pack()
	{
		BitBuffer buffer = BitBuffer.allocateDynamic();
		buffer.putLong(whiteListPacketNumber, 32);
		if (whiteListPacketContent != null && whiteListPacketContent.length > 0)
		{
			// The 16-bit length field holds 0 to 65535.
			buffer.putInt(whiteListPacketContent.length, 16);
			buffer.put(whiteListPacketContent, 8);
		}
		else
		{
			buffer.putInt(0, 16);
		}
		cData = buffer.asByteArray();
		dataLen = cData.length;
	}

	@Override
	public void ackUnpack()
	{
		Hashtable<Byte, String> errdic = new Hashtable<Byte, String>()
		{
			{
				put((byte) 0x00, "Success.");
				put((byte) 0x01, "Fail.");
			}
		};
		if (cData != null && cData.length > 0)
		{
			BitBuffer buffer = BitBuffer.wrap(cData);
			buffer.position(0);
			whiteListPacketNumber = buffer.getLongUnsigned(32);
			byte code = (byte) buffer.getByteUnsigned(8);
			setRtCode(code);
			// Codes other than 0 and 1 still set rtCode but leave rtMsg unset.
			if (errdic.containsKey(code))
			{
				setRtMsg(errdic.get(code));
			}
		}
	}
}
