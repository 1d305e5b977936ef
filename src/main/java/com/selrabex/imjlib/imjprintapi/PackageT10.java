/*
 * Frames outgoing commands behind a 0xAA prefix with a trailing checksum, and parses replies that
 * start with 0xBB back into T10DataPackage objects. A package is built from a command byte and
 * data, either directly or through generateDataPackage, which prepends encoded length values. pack
 * turns it into bytes, while a received buffer is checked with isBufferDataAPackage or rebuilt
 * with unpack. popEBV then walks a parsed reply's data using a cursor the caller holds. Packages
 * also pass through Parcel and clone, and the outer class only hands its stream to SocketWriter.
 */
package com.selrabex.imjlib.imjprintapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.imjcommon.bluetooth.SocketWriter;

import java.io.OutputStream;
import java.util.Arrays;

/** 这是T10的包装 */
public class PackageT10 extends SocketWriter {

	/**
	 * 包装数据包
	 * 
	 */
	public static class T10DataPackage implements Parcelable,
			Cloneable {
		/** 包头 */
		protected final static byte PREFIX = (byte) 0xAA;
		/** 最小字节数 */
		protected final static int MIN_PACKAGE_LENGTH = 4;

		/** 换前进至下一个页间隔标记 */
		protected static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 1;
		/** 暂停打印[并卷纸] */
		protected static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 2;

		/**
		 * mLen is the data length and is never negative after construction. mData is null when
		 * mLen is 0 and otherwise exactly mLen bytes long, which pack and writeToParcel rely on.
		 */
		public final byte mCMD;
		public int mLen;
		public final byte[] mData;

		/**
		 * 构建数据包
		 * 
		 * @param cmd
		 * @param len
		 * @param desc
		 */
		public T10DataPackage(byte cmd, int len, byte[] desc) {
			mCMD = cmd;

			// A negative len is treated as 0. When desc is shorter than mLen the remaining bytes
			// stay zero, and when it is longer only the first mLen bytes are kept. For example,
			// len 4 with a 2-byte desc carries those 2 bytes followed by two zeros.
			mLen = len < 0 ? 0 : len;
			if (mLen > 0) {
				byte[] tmpData = IMJByte.clear(new byte[mLen]);
				if (desc != null) {
					tmpData = IMJByte.copy(desc, 0, tmpData, 0,
							desc.length < mLen ? desc.length : mLen);
				}
				mData = tmpData;
			} else {
				mData = null;
			}
		}

		/**
		 * 在未转义的情况下大小
		 * 
		 * @return
		 */
		public int length() {
			// Counts the prefix, command and checksum bytes (MIN_PACKAGE_LENGTH - 1 = 3) plus the
			// length field and the data, before any escaping. pack instead sizes its array from
			// the bytes IMJByte.len2B actually returns.
			return MIN_PACKAGE_LENGTH - 1 + IMJByte.spaceoflen(mLen) + mLen;
		}

		/**
		 * 打包成数据
		 * 
		 * @return
		 */
		public byte[] pack() {
			// When IMJByte.len2B gives no encoding for mLen, the package cannot be framed and pack
			// returns null.
			byte[] tmpLenByte = IMJByte.len2B(mLen);

			if (tmpLenByte == null) {
				return null;
			}

			// Layout is 0xAA, command, length field, data, then one checksum byte.
			int tmpPackageLen = MIN_PACKAGE_LENGTH - 1 + tmpLenByte.length
					+ mLen;
			byte[] tdpPackage = IMJByte.clear(new byte[tmpPackageLen]);

			int index = 0;
			tdpPackage[index++] = PREFIX;
			tdpPackage[index++] = mCMD;

			for (int dataIndex = 0; dataIndex < tmpLenByte.length; dataIndex++, index++) {
				tdpPackage[index] = tmpLenByte[dataIndex];
			}
			for (int dataIndex = 0; dataIndex < mLen; dataIndex++, index++) {
				tdpPackage[index] = mData[dataIndex];
			}
            // CRC校验和
			byte crcValue = IMJByte.calCRC(tdpPackage, 1, index - 1);
			// The checksum is computed over index - 1 bytes starting at offset 1, which are the
			// command, length field and data but not the prefix. With a one-byte length field and
			// 2 data bytes, index is 5, so 4 bytes are fed to IMJByte.calCRC and the result goes
			// into slot 5.
			tdpPackage[index] = crcValue;

			return tdpPackage;
		}

		/**
		 * 缓冲区数据是否未一个完整的包
		 * 
		 * @param bufferData
		 * @param bufferLen
		 * @return
		 */
		public static boolean isBufferDataAPackage(byte[] bufferData,
				int bufferLen) {
			boolean isCompletePackage = false;
			if (bufferData == null || bufferData.length < bufferLen) {
				return isCompletePackage;
			}
			// Only the trailing checksum is verified, over bufferLen - 2 bytes from offset 1, and
			// the prefix byte is not inspected. A null buffer, an array shorter than bufferLen, or
			// fewer than MIN_PACKAGE_LENGTH bytes gives false.
			if (bufferLen >= MIN_PACKAGE_LENGTH
					&& bufferData[bufferLen - 1] == IMJByte.calCRC(bufferData,
							1, bufferLen - 2)) {
				isCompletePackage = true;
			}
			return isCompletePackage;
		}

		/**
		 * 缓冲区数据转换为一个包
		 * 
		 * @param bufferData
		 *            缓冲区
		 * @param bufferLen
		 *            数据长度
		 * @return 命令包
		 */
		public static T10DataPackage unpack(byte[] bufferData, int bufferLen) {
			T10DataPackage returnTdp = null;
			if (bufferData == null || bufferData.length < bufferLen) {
				return returnTdp;
			}
			// 应答包头为0xBB
			if (bufferLen < MIN_PACKAGE_LENGTH || bufferData[0] != (byte) 0xBB) {
				return returnTdp;
			}
			// 重新构建包
			byte cmdService = bufferData[1];
			int srcIndex = 2;
			// Bytes 2 and 3 are combined by IMJByte.toInt, and a value below 0xC0 is taken as a
			// one-byte length field, otherwise two bytes. The frame must be exactly header,
			// command, length field, data and checksum. A one-byte length of 3 requires bufferLen
			// 2 + 1 + 3 + 1 = 7, and any other size returns null.
			int lenValue = IMJByte.toInt(bufferData[srcIndex++],
					bufferData[srcIndex++]);
			int lenValueByteCount = lenValue < 0xC0 ? 1 : 2;
			if (2 + lenValueByteCount + lenValue + 1 != bufferLen) {
				return returnTdp;
			}

			byte[] dataValue = null;
			if (lenValue < 0) {
				lenValue = 0;
			} else if (lenValue > 0) {
				dataValue = new byte[lenValue];
			}

			// With a one-byte length field the cursor steps back to offset 3, where the data
			// begins.
			if (lenValueByteCount == 1) {
				srcIndex--;
			}
			for (int dataIndex = 0; dataIndex < lenValue; dataIndex++, srcIndex++) {
				dataValue[dataIndex] = bufferData[srcIndex];
			}

			// 包校验
			int crcVerifyValue = bufferData[srcIndex];
			// The reply is rebuilt only when its last byte matches the checksum of the bytes
			// between the header byte and that last byte; a mismatch returns null.
			if (crcVerifyValue == IMJByte.calCRC(bufferData, 1, srcIndex - 1)) {
				returnTdp = new T10DataPackage(cmdService, lenValue,
						dataValue);
			}

			return returnTdp;
		}

		/**
		 * 生成数据包
		 * 
		 * @param addIntLenList
		 * @param cmd
		 * @param desc
		 * @return
		 */
		public static T10DataPackage generateDataPackage(int[] addIntLenList,
				byte cmd, byte[] desc) {
			byte[] dataDesc = null;
			// The data is the IMJByte.len2B encoding of each addIntLenList entry in list order,
			// followed by desc, so list {a, b} with desc D gives len2B(a) + len2B(b) + D. Any
			// encoding that comes back null or empty aborts with null. Without a list, desc is
			// cloned on its own, and with neither the package has no data.
			if ((addIntLenList == null || addIntLenList.length <= 0)
					&& (desc == null || desc.length <= 0)) {
				// 不加附加数据及不加基础数据
				dataDesc = null;
			} else {
				if (addIntLenList != null && addIntLenList.length > 0) {
					
					int tmpBufIndex = 0, anotherBufIndex = 0;
					for (int index = 0; index < addIntLenList.length; index++) {
						int addLen = addIntLenList[index];
						if (dataDesc == null || dataDesc.length <= 0) {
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
					return new T10DataPackage(cmd, dataDesc.length,
							dataDesc);
				} else {
					dataDesc = desc.clone();
					return new T10DataPackage(cmd, dataDesc.length,
							dataDesc);
				}
			}
			return new T10DataPackage(cmd, 0, null);
		}
		
		/**
		 * 缓冲区转换为EBV长度
		 * 
		 * @param handleParams
		 * @param defaultData
		 * @return
		 */
		public short popEBV(IMJInteger handleParams, short defaultData) {
			// Reads one EBV value at the cursor in handleParams and advances the cursor. Unless
			// both top bits (0xC0) are set, the byte is the value and the cursor moves by 1.
			// Otherwise the low 6 bits form the high byte and the next byte the low byte: 0xC1
			// 0x02 gives 0x0102 = 258, and the cursor moves by 2. A null cursor, or one at or past
			// mLen, returns defaultData.
			if (handleParams == null || handleParams.value >= mLen) {
				return defaultData;
			}
			short returnData = (short) IMJInteger.toInteger(mData[handleParams.value]);
			// When mLen leaves no second byte, the first byte is returned whole and the cursor
			// moves by 1.
			if ((returnData & 0xC0) != 0xC0
					|| handleParams.value + 1 >= mLen) {
				handleParams.value += 1;
			} else {
				returnData = (short) (returnData & 0x3F);
				returnData <<= 8;
				short anotherData = (short) (IMJInteger.toInteger(mData[handleParams.value + 1]));
				returnData |= anotherData;
				handleParams.value += 2;
			}

			return returnData;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The byte array is written only when mLen is positive, and CREATOR reads the fields
			// back in the same order. readByteArray needs an array of the written length, which
			// holds because mData is exactly mLen bytes.
			dest.writeByte(mCMD);
			dest.writeInt(mLen);
			if (mLen > 0) {
				dest.writeByteArray(mData);
			}
		}

		public static final Parcelable.Creator<T10DataPackage> CREATOR = new Parcelable.Creator<T10DataPackage>() {
			public T10DataPackage createFromParcel(Parcel in) {
				byte mCMD = in.readByte();
				int mLen = in.readInt();
				byte[] mData = new byte[] {};
				if (mLen > 0) {
					mData = new byte[mLen];
					in.readByteArray(mData);
				}
				return new T10DataPackage(mCMD, mLen, mData);
			}

			public T10DataPackage[] newArray(int size) {
				return new T10DataPackage[size];
			}

		};

		@Override
		protected T10DataPackage clone() {
			T10DataPackage package2 = null;
			try {
				// Object.clone is shallow, so the copy shares the same mData array with this
				// package.
				package2 = (T10DataPackage) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return package2;
		}

		@Override
		public final String toString() {
			return "T10DataPackage [mCMD=" + mCMD + ", mLen=" + mLen
					+ ", mData=" + Arrays.toString(mData) + "]";
		}

		@Override
		public final int hashCode() {
			// Uses mCMD and mData, both of which equals also compares, so equal packages hash
			// alike.
			return 31 * mCMD + Arrays.hashCode(mData);
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			try {
				// An argument that is not a T10DataPackage throws ClassCastException here, which
				// is caught and yields false.
				T10DataPackage other = (T10DataPackage) obj;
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
	 * The stream is passed straight to SocketWriter; this class adds no state of its own.
	 */
	public PackageT10(OutputStream outstream) {
		super(outstream);
	}

}
