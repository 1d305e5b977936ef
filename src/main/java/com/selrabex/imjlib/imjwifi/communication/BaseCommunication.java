/*
 * Holds the stream input and output shared by the connection types. Each subclass opens its socket
 * in connect and stores the socket's streams here. Any write or read failure disconnects and
 * reports W_PRINTFAIL to the protocol's UI channel.
 */
package com.selrabex.imjlib.imjwifi.communication;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjwifi.handler.UIHandler;
import com.selrabex.imjlib.imjwifi.protocol.BaseProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseCommunication {
	BaseProtocol mProtocol; //控制类
	OutputStream mOutputStream; //输出流
	InputStream mInputStream; //输入流 
	

    public abstract void connect(PrinterDevice pdev);
    
    public abstract void disconnect();
    
	public BaseCommunication(BaseProtocol cProtocol) {
		mProtocol = cProtocol;
	}    
    
	/**
	 * Catches every Exception, so a write before connect, when the stream is null, also ends in
	 * disconnect and W_PRINTFAIL.
	 */
	public synchronized void write(byte[] buffer) {
		
		try {
			mOutputStream.write(buffer);
			mOutputStream.flush();
		} catch (Exception e) {
			disconnect();
			mProtocol.sendMessageToUi(UIHandler.W_PRINTFAIL,e);
		}
		
	}   
    	

	public synchronized String read() {

		// A single read of at most 120 bytes; readcount, which is -1 at end of stream, goes
		// unchanged to byteToString.
		byte[] readbuf = new byte[120];
		int readcount;

		try {
			readcount = mInputStream.read(readbuf);
			return mProtocol.byteToString(readbuf, readcount);

		} catch (IOException e) {
			disconnect();
			mProtocol.sendMessageToUi(UIHandler.W_PRINTFAIL,e);
		}
		return null;
	}
    
	/**
	 * Close errors are ignored, and both fields are nulled even when a close fails.
	 */
	public void shutdownStream() {
	
		try {
			mInputStream.close();
		} catch (Exception e) {
			;
		}
	
		try {
			mOutputStream.close();
		} catch (Exception e) {
			;
		}
	
		mInputStream = null;
		mOutputStream = null;
		
	}
    
}
