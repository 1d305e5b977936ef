/*
 * Base for printer command builders: commands are queued as byte arrays, strings being encoded
 * with LanguageEncode, and joinCmds turns the queue into one array and empties it. Writes and
 * reads go straight to the shared PrinterInstance singleton, with helpers to drain pending input
 * and to read a set number of bytes or within a time limit.
 */
package com.selrabex.imjlib.imjprintsdk.cpcl;

import com.selrabex.imjlib.imjprintpresent.PrinterInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class baseHelper {
	//打印机默认语言编码类型
	public String LanguageEncode = "gb2312";

	/**
	 * Pending commands in the order they were added; only joinCmds and clearCmds empty it.
	 */
	private ArrayList<byte[]> m_pcmdlist;


	public baseHelper() {
		m_pcmdlist = new ArrayList<>();
	}

	protected void clearCmds() {
		m_pcmdlist.clear();
	}

	protected byte[] joinCmds() {
		// Returns null when nothing was queued, because listToBytes treats an empty list that way.
		byte[] data = listToBytes(m_pcmdlist);
		clearCmds();
		return data;
	}

	protected int addCmd(byte[] data) {
		m_pcmdlist.add(data);
		return 1;
	}

	protected int addCmd(String data) {
		try {
			// Returns 0 and queues nothing when the charset is not supported.
			return addCmd(data.getBytes(LanguageEncode));
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}

	public static byte[] listToBytes(List<byte[]> list) {
		if (list == null || list.size() == 0)
			return null;
		// Bytes are boxed one by one into a list and then unboxed into the result.
		ArrayList<Byte> childbyte = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).length; j++) {
				childbyte.add(list.get(i)[j]);
			}
		}
		return byteListToByteArray(childbyte);
	}

	public static byte[] byteListToByteArray(List<Byte> list) {
		int len = list.size();
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = list.get(i);
		}
		return data;
	}

	protected byte[] istream2Bytes(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int get;
		// Reads one byte at a time until end of stream; the input stream is not closed here.
		while ((get = stream.read()) != -1) {
			output.write(get);
		}
		byte[] inBytes = output.toByteArray();
		output.close();
		return inBytes;
	}

	//基础二进制写基础函数
	protected int writeBytesToPrinter(byte[] Bytes) {
		return PrinterInstance.getInstance().sendBytesData(Bytes);
	}

	//基础二进制写基础函数
	protected int writeBytesToPrinter(String string) {
		try {
			// Returns 0 without sending anything when the charset name is not supported.
			byte[] b = string.getBytes(LanguageEncode);
			return PrinterInstance.getInstance().sendBytesData(b);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	//读数据返回函数
	protected int readBytesFromPrinter(byte[] recbuf) {
		return PrinterInstance.getInstance().readBytes(recbuf);
	}

	//清空输入返回缓冲区
	protected void clearPrinterInput() {
		while (PrinterInstance.getInstance().readBytesInTime(500).length != 0) ;
	}

	//从打印机读指定大小缓冲区
	public byte[] ReadDataFromPrinter(int nByte) {
		return PrinterInstance.getInstance().readBytesForNum(nByte);
	}

	//从打印机读最大nTime的缓冲区
	public byte[] ReadDataFromPrinterInTime(int nTime) {
		return PrinterInstance.getInstance().readBytesInTime(nTime);
	}


}
