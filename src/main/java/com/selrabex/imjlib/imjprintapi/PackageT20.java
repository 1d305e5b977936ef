/*
 * Parses printer replies that start with 0x1e and builds outgoing command packages for a
 * SocketWriter stream. To read a reply, posPREFIX finds the start byte and getPackage copies the
 * tail from there and calls unpack. Afterwards the static usedlen tells how many bytes the decoded
 * reply took. An outgoing package is either a command byte plus data or a raw byte run from the
 * byte[] constructor, and pack emits it with no prefix or checksum. generateDataPackage prepends
 * encoded length values to the data, and packages also pass through Parcel and clone.
 */
package com.selrabex.imjlib.imjprintapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.imjcommon.bluetooth.SocketWriter;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * 上位机-从机传输报文
 *
 */
public class PackageT20 extends SocketWriter {
	
	/**
	 * 找指令开始
	 * @param buffer
	 * @param bufferSize
	 * @return
	 */
	public static int posPREFIX(byte[] buffer, int bufferSize) {
		// Returns the index of the first 0x1e byte among the first bufferSize bytes. It returns -1
		// when there is none or bufferSize is 0 or less.
		for (int index = 0; index < bufferSize; index++) {
            if (buffer[index] == (byte) 0x1e) {
                return index;
            }
        }
		
		return -1;
	}
	
	/** 获取对应数据包 */
	public static T20DataPackage getPackage(byte[] buffer, int startIndex, int bufferSize) {
		// startIndex must not exceed bufferSize. The copy holds bufferSize - startIndex bytes so
		// that unpack sees the reply starting at offset 0.
		final byte[] tmpData = new byte[bufferSize - startIndex];
    	System.arraycopy(buffer, startIndex, tmpData, 0, tmpData.length);
    	return T20DataPackage.unpack(tmpData, tmpData.length);
	}

	/**
	 * 数据包，用于封装发送、接收包
	 * 
	 */
	public static class T20DataPackage implements Cloneable,
			Parcelable {
		/** 上次解包所用的字节数 */
		public static int usedlen = 0;
		public final static byte[][] PRINTER_PARAM_CMD_LIST = new byte[][] {};
		/** 命令 */
		public final byte mCMD;
		/** 数据 */
		public final byte[] mData;
		/** 数据长度 */
		public int mLen;

		/**
		 * 构建字节长度为1的包
		 * 
		 * @param cmd
		 *            命令
		 * @param data
		 *            字节数据
		 */
		public T20DataPackage(byte cmd, byte data) {
			mCMD = cmd;
			mData = new byte[1];
			mData[0] = data;
			mLen = 1;
		}

		/**
		 * 构建网络包
		 * 
		 * @param cmd
		 *            命令
		 * @param len
		 *            数据长度
		 * @param data
		 *            数据
		 */
		public T20DataPackage(byte cmd, int len, byte[] data) {
			// A negative len becomes 0 with null mData. Otherwise data is zero-padded or truncated
			// to exactly mLen bytes.
			mCMD = cmd;
			mLen = len < 0 ? 0 : len;
			
			if (mLen > 0) {
				byte[] tmpData = IMJByte.clear(new byte[mLen]);
				if(data != null){
					tmpData = IMJByte.copy(data, 0, tmpData, 0, data.length < mLen? data.length :mLen);
				}				
				mData = tmpData;
			} else {
				mData = null;
			}
		}
		
		/**　指定多条指令的包 */
		public T20DataPackage(byte[] cmds) {
			// mCMD 0 marks a raw run of bytes, which pack writes without a command byte. mLen is
			// assigned inside the array size expression, before the last copy argument is read, so
			// all of cmds is copied. An empty cmds gives a zero-length mData, not null.
			mCMD = 0;
			mData = IMJByte.copy(cmds, 0, IMJByte.clear(new byte[this.mLen = cmds.length]), 0, mLen);
		}

		/**
		 * 命令包长度
		 * 
		 * @return
		 */
		public int length() {
			return 1 + 1 + mLen;
		}

		/**
		 * 打包成数据
		 * 
		 * @return
		 */
		public byte[] pack() {
			// The command byte is emitted only when mCMD is nonzero. Command 0x10 with data {0x01,
			// 0x02} packs to {0x10, 0x01, 0x02}, and a raw package built from those three bytes
			// packs identically.
			int tmpPackageLen = mLen + (mCMD == 0 ? 0 : 1);
			byte[] tdpPackage = IMJByte.clear(new byte[tmpPackageLen]);

			int index = 0;

			if (mCMD != 0) {
				tdpPackage[index++] = mCMD;
			}

			for (int dataIndex = 0; dataIndex < mLen; dataIndex++, index++) {
				tdpPackage[index] = mData[dataIndex];
			}
			return tdpPackage;
		}

		/**
		 * 包数据转换
		 * @param bufferData
		 * @param len
		 * @return
		 */
		public static T20DataPackage unpack(byte[] bufferData, int len) {
			if(bufferData == null){
				return null;
			}
			
			// bufferData must hold at least one byte, since byte 0 is read before any length
			// check; byte 1 is read only when len is at least 2. len is the count of valid bytes.
			if(bufferData[0] == 0x1e){
				T20DataPackage dataPackage = null;
				byte cmd = len < 2 ? 0 : bufferData[1];
				// usedlen is static and shared by every caller. Because it is reset here, an
				// unknown command or a reply too short for its command returns null with usedlen
				// 0. A buffer without 0x1e at byte 0 leaves the previous value untouched. When len
				// is below 2 the command is read as 0, which matches no case.
				usedlen = 0;
				
				switch (cmd) {
				// Commands 0x01, 0x04, 0x05, 0x09, 0x0b, 0x0c, 0x0e and 0x20 take three bytes:
				// prefix, command and one value byte.
				case (byte) 0x01:
					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x01,
							(byte) (bufferData[2] & 0xff));
					break;
				// 0x02 and 0x03 carry two value bytes after the command, four bytes in all.
				case (byte) 0x02:
					if(len < 4){
						return null;
					}
					usedlen = 4;
					byte[] data = IMJByte.copy(bufferData, 2, new byte[2], 2);
					dataPackage = new T20DataPackage((byte) 0x02,
							2, data);

					break;
				case (byte) 0x03:
					if(len < 4){
						return null;
					}
					usedlen = 4;
					data = IMJByte.copy(bufferData, 2, new byte[2], 2);
					dataPackage = new T20DataPackage((byte) 0x03,
							2, data);
					break;
				case (byte) 0x04:
					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x04,
							bufferData[2]);
					break;
				case (byte) 0x05:

					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x05,
							bufferData[2]);

					break;
				case (byte) 0x06:
					if(len < 3){
						return null;
					}
					// Byte 2 is an unsigned count of the bytes that follow. The bytes 1e 06 03 01
					// 02 03 give data {01, 02, 03} and usedlen 6, and a count of 0xff needs 258
					// bytes.
					int lenValue = bufferData[2] & 0xff;
					if(len < 3 + lenValue){
						return null;
					}
					data = new byte[lenValue];
					usedlen = 3 + lenValue;

					data = IMJByte.copy(bufferData, 3, data, lenValue);
					dataPackage = new T20DataPackage((byte) 0x06,
							lenValue, data);

					break;
				case (byte) 0x07:

					// 0x07, 0x0d and 0xff carry four value bytes after the command, six bytes in
					// all.
					if(len < 6){
						return null;
					}
					data = new byte[4];
					usedlen  = 6;
					data = IMJByte.copy(bufferData, 2, data, 4);
					dataPackage = new T20DataPackage((byte) 0x07,
							4, data);

					break;
				case (byte) 0x08:
					if(len < 3){
						return null;
					}
					// Same count-prefixed form as 0x06: byte 2 gives how many data bytes follow.
					int blobCount = bufferData[2] & 0xff;
					if(len < 3 + blobCount){
						return null;
					}
					data = new byte[blobCount];
					usedlen  = 3 + blobCount;
					data = IMJByte.copy(bufferData, 3, data, blobCount);
					dataPackage = new T20DataPackage((byte) 0x08,
							blobCount, data);

					break;
				case (byte) 0x09:

					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x09,
							bufferData[2]);

					break;
				case (byte) 0x0a:
					
					// 0x0a takes everything from byte 2 up to len, which must be more than three
					// bytes and end in a 0x00 byte; the terminator stays in the data. For 1e 0a 41
					// 42 00 with len 5, the data is {41, 42, 00} and usedlen is 5, the whole of
					// len.
					if(len <= 3){
						return null;
					}
					if(bufferData[len-1] != 0x00){
						return null;
					}
				
					usedlen = len - 2 + 2;
					data = new byte[len - 2];
					data = IMJByte.copy(bufferData, 2, data, len - 2);
					dataPackage = new T20DataPackage((byte) 0x0a,
							len - 2, data);

					break;
				case (byte) 0x0b:

					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x0b,
							bufferData[2]);

					break;
				case (byte) 0x0c:

					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x0c,
							bufferData[2]);

					break;
				case (byte) 0x0d:
					
					if(len < 6){
						return null;
					}
					usedlen = 6;
					data = new byte[4];
					data = IMJByte.copy(bufferData, 2, data, 4);
					dataPackage = new T20DataPackage((byte) 0x0d,
							4, data);

					break;
				case (byte) 0x0e:

					if(len < 3){
						return null;
					}
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x0e,
							bufferData[2]);

					break;
				case (byte) 0x20:

					if(len < 3){
						return null;
					}	
					usedlen = 3;
					dataPackage = new T20DataPackage((byte) 0x20,
							bufferData[2]);

					break;
				case (byte) 0xff:

					if(len < 6){
						return null;
					}
					
					data = IMJByte.copy(bufferData, 2, new byte[4], 4);
					usedlen = 6;
					// 0xff应答以0x79命令包返回
					dataPackage = new T20DataPackage((byte) 0x79,
							4, data);

					break;
				default:
					break;
				}
				return dataPackage;
			}
			
			return null;
		}

		/**
		 * 生成数据包
		 * 
		 * @param addIntLenList
		 * @param cmd
		 * @param desc
		 * @return
		 */
		public static T20DataPackage generateDataPackage(int[] addIntLenList,
				byte cmd, byte[] desc) {
			// Works as in the T10 package: the data is len2B of each addIntLenList entry in order,
			// then desc. A null or empty encoding returns null, desc alone is cloned, and with
			// neither the package carries no data.
			byte[] dataDesc = null;
			if ((addIntLenList == null || addIntLenList.length <= 0)
					&& (desc == null || desc.length <= 0)) {
				// 不加附加数据及不加基础数据
				dataDesc = null;
			} else {
				if (addIntLenList != null && addIntLenList.length > 0) {
					
					int tmpBufIndex = 0, anotherBufIndex = 0;
					for (int index = 0; index < addIntLenList.length; index++) {
						int addLen = addIntLenList[index];
						if (dataDesc == null) {
							dataDesc = IMJByte.len2B(addLen);
						} else {
							byte[] tmpLen = IMJByte.len2B(addLen);
							if (tmpLen == null || tmpLen.length <= 0) {
								return null;
							}
							byte[] tmpBuf = dataDesc;
							dataDesc = new byte[tmpBuf.length + tmpLen.length];
							
							tmpBufIndex = 0;
							anotherBufIndex = 0;
							while (tmpBufIndex < tmpBuf.length) {
								dataDesc[anotherBufIndex] = tmpBuf[tmpBufIndex];
								tmpBufIndex++;
								anotherBufIndex++;
							}
							tmpBufIndex = 0;
							while (tmpBufIndex < tmpLen.length) {
								dataDesc[anotherBufIndex] = tmpLen[tmpBufIndex];
								tmpBufIndex++;
								anotherBufIndex++;
							}
						}
						if (dataDesc == null || dataDesc.length <= 0) {
							return null;
						}
					}
					// 最终转换数据
					if (desc != null && desc.length > 0) {
						byte[] tmpBuf = dataDesc;
						dataDesc = new byte[tmpBuf.length + desc.length];
						
						tmpBufIndex = 0;
						anotherBufIndex = 0;
						while (tmpBufIndex < tmpBuf.length) {
							dataDesc[anotherBufIndex] = tmpBuf[tmpBufIndex];
							tmpBufIndex++;
							anotherBufIndex++;
						}
						tmpBufIndex = 0;
						while (tmpBufIndex < desc.length) {
							dataDesc[anotherBufIndex] = desc[tmpBufIndex];
							tmpBufIndex++;
							anotherBufIndex++;
						}
					}
					return new T20DataPackage(cmd, dataDesc.length,
							dataDesc);
				} else {
					dataDesc = desc.clone();
					return new T20DataPackage(cmd, dataDesc.length,
							dataDesc);
				}
			}
			return new T20DataPackage(cmd, 0, null);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match CREATOR. When mLen is 0 no array is written, and CREATOR
			// passes null data, which the constructor ignores for zero length.
			dest.writeByte(mCMD);
			dest.writeInt(mLen);
			if (mLen > 0) {
				dest.writeByteArray(mData);
			}
		}

		public static final Parcelable.Creator<T20DataPackage> CREATOR = new Parcelable.Creator<T20DataPackage>() {
			public T20DataPackage createFromParcel(Parcel in) {
				byte mCMD = in.readByte();
				int mLen = in.readInt();
				byte[] mData = null;
				if (mLen > 0) {
					mData = new byte[mLen];
					in.readByteArray(mData);
				}
				return new T20DataPackage(mCMD, mLen, mData);
			}

			public T20DataPackage[] newArray(int size) {
				return new T20DataPackage[size];
			}

		};

		@Override
		protected T20DataPackage clone() {
			T20DataPackage package2 = null;
			try {
				// The copy is shallow, so the clone shares mData with this package.
				package2 = (T20DataPackage) super.clone();
			} catch (CloneNotSupportedException e) {
			}
			return package2;
		}

		@Override
		public final String toString() {
			return "T20DataPackage [mCMD=" + mCMD + ", mLen=" + mLen
					+ ", mData=" + Arrays.toString(mData) + "]";
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			try {
				// An argument that is not a T20DataPackage throws ClassCastException here, which
				// is caught and yields false.
				T20DataPackage other = (T20DataPackage) obj;
				if (mCMD != other.mCMD)
					return false;
				if (!Arrays.equals(mData, other.mData))
					return false;
				if (mLen != other.mLen)
					return false;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * The stream goes straight to SocketWriter; this class keeps no state of its own.
	 */
	public PackageT20(OutputStream outstream) {
		super(outstream);
	}

}
