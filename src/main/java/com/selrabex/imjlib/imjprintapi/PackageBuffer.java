package com.selrabex.imjlib.imjprintapi;

import com.selrabex.imjlib.common.IMJByte;

/**
 * (T20)最大打印数据报的缓冲区
 *
 */
public class PackageBuffer {
	/** 报文最大长度 */
	public final static int BUFFER_MAX_LENGTH = 1000;

	/**
	 * Fixed capacity. Only the first mBufLen bytes are content, and bytes past mBufLen are not
	 * part of it.
	 */
	public final byte[] mBuffer = new byte[BUFFER_MAX_LENGTH];
	public int mBufLen = 0;

	/**
	 * 装载数据报
	 * 
	 * @param dataPackage
	 */
	public boolean push(DataPackage dataPackage) {
		int tmpDataLen = dataPackage.getPackageLen();
		// All or nothing: a package that would overflow is not copied, and mBufLen stays the same.
		// With 990 bytes used, a 10-byte package still fits exactly, but an 11-byte one is
		// rejected.
		if (mBufLen + tmpDataLen > BUFFER_MAX_LENGTH) {
			return false;
		}
		// The write offset advances by getPackageLen(), so that value must equal the length of
		// toBytes().
		IMJByte.copyTo(mBuffer, mBufLen, dataPackage.toBytes());
		mBufLen += tmpDataLen;
		return true;
	}

	/**
	 * 装载数据命令
	 * 
	 * @param cmd
	 */
	public boolean push(byte cmd) {
		return push(new DataPackage(cmd));
	}

	/**
	 * 装载命令及数据
	 * 
	 * @param cmd
	 * @param data
	 */
	public boolean push(byte cmd, byte[] data) {
		return push(new DataPackage(cmd, data));
	}

	/**
	 * 装载命令及数据
	 * 
	 * @param cmd
	 * @param desc
	 */
	public boolean push(byte cmd, byte desc) {
		return push(new DataPackage(cmd, desc));
	}
	
	/**
	 * 装载命令及数据
	 * 
	 * @param cmd
	 * @param desc
	 * @param emphasize
	 */
	public boolean push(byte cmd, byte desc,  byte emphasize) {
		return push(new DataPackage(cmd, desc, emphasize));
	}
	
	/**
	 * 装载命令及数据
	 * 
	 * @param cmd
	 * @param desc
	 * @param emphasize
	 * @param textSize
	 */
	public boolean push(byte cmd, byte desc,  byte emphasize, byte textSize) {
		return push(new DataPackage(cmd, desc, emphasize, textSize));
	}
	
	/**
	 * 装载命令及数据
	 * @param cmd
	 * @param data
	 * @param isEbv true为EBV格式, false为USHORT格式
	 */
	public boolean push(byte cmd, short data, boolean isEbv) {
		return push(new DataPackage(cmd, data, isEbv));
	}
	
	/**
	 * 装载EBV命令及数据
	 * @param cmd
	 * @param data
	 */
	public boolean pushEBV(byte cmd, short data) {
		return push(new DataPackage(cmd, data, true));
	}

	/**
	 * 打包缓冲区内部数据大小
	 * 
	 * @return
	 */
	public int length() {
		return mBufLen;
	}

	@Override
	public String toString() {
		// Only the filled part of the buffer is printed.
		return IMJByte.toString(mBuffer, 0, mBufLen, IMJByte.HexSeperator.WithOx);
	}

}
