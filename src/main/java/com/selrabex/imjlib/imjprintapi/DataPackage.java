/*
 * Holds one protocol message, a command byte plus optional data, and converts it to and from bytes
 * on the wire. toBytes frames the data with a start byte, the command, a one- or two-byte length
 * and a calcCRC checksum, except for command 0x00, whose data is sent as is. pkgOfT10 and pkgOfT20
 * parse reply bytes from a receive buffer into packages and return null while a reply is
 * incomplete. The pop methods then read values from the data: popByte advances the shared offset
 * field, while popShort and popEBV called without a position start from a fresh IMJInteger(0)
 * instead.
 */
package com.selrabex.imjlib.imjprintapi;

import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.common.IMJString;

import java.io.InvalidObjectException;
import java.util.Arrays;

public class DataPackage {
	public final byte mCMD;
	/**
	 * Read position used only by popByte; every constructor sets it to 0.
	 */
	public int offset;
	/**
	 * Null for a command without data; getDataLen reports that as length 0.
	 */
	public final byte[] mData;
	
	public DataPackage(final byte cmd) {
		mCMD = cmd;
		mData = null;
		offset = 0;
	}

	/**
	 * Stores a new array holding a copy of the caller's bytes.
	 */
	public DataPackage(final byte cmd, final byte[] data) {
		mCMD = cmd;
		mData = new byte[data.length];
		offset = 0;
		IMJByte.copyTo(mData, 0, data);
	}
	
	/**
	 * Joins two slices into one data array sized as (end_pos-look_pos)+(end_pos1-look_pos1), with
	 * the second slice written right after the first.
	 */
	public DataPackage(final byte cmd, final byte[] data, final int look_pos,
			int end_pos, final byte[] data1, final int look_pos1, int end_pos1) {
		mCMD = cmd;
		mData = new byte[end_pos-look_pos+end_pos1-look_pos1];
		offset = 0;
		IMJByte.copyTo(mData, 0, data, look_pos, end_pos);
		IMJByte.copyTo(mData, end_pos-look_pos, data1, look_pos1, end_pos1);
	}

	public DataPackage(final byte cmd, byte value) {
		mCMD = cmd;
		mData = new byte[1];
		mData[0] = value;
		offset = 0;
	}
	
	public DataPackage(final byte cmd, byte value1, byte value2) {
		mCMD = cmd;
		mData = new byte[2];
		mData[0] = value1;
		mData[1] = value2;
		offset = 0;
	}
	
	public DataPackage(final byte cmd, byte value1, byte value2, byte value3) {
		mCMD = cmd;
		mData = new byte[3];
		mData[0] = value1;
		mData[1] = value2;
		mData[2] = value3;
		offset = 0;
	}
	
	/**
	 * With ebv set, values up to 191 take one byte and larger ones two, the first carrying 0xC0
	 * plus the high bits, so 500 becomes 0xC1 0xF4; without ebv the value always takes two bytes,
	 * high byte first.
	 */
	public DataPackage(final byte cmd, short value, boolean ebv) {
		mCMD = cmd;
		if(ebv) {
			if(value >= 192) {
				mData = new byte[2];
				mData[0] = (byte) (0xC0|(value>>8));
				mData[1] = (byte) (value&0xFF);
			} else {
				mData = new byte[1];
				mData[0] = (byte) value;
			}
		}
		else {
			mData = new byte[2];
			mData[0] = (byte) (value>>8);
			mData[1] = (byte) (value&0xFF);
		}
		offset = 0;
	}
	
	public byte popByte() {
		return popByte((byte) 0);
	}
	/**
	 * Returns the next byte and advances offset, or def_v once all data has been read.
	 */
	public byte popByte(final byte def_v) {
		if(offset<getDataLen())
			return mData[offset++];
		return def_v;
	}
	public short popShort() {
		return popShort(new IMJInteger(0), (short) 0);
	}
	public short popShort(final short def_v) {
		return popShort(new IMJInteger(0), def_v);
	}
	/**
	 * Reads two bytes high first at pos and advances it by 2, so 0x01 0x2C gives 300. With one
	 * byte left it returns that byte unsigned and advances by 1; with none left or a null pos it
	 * returns def_v.
	 */
	public short popShort(final IMJInteger pos, final short def_v) {
		short re = def_v;
		if(null!=pos && pos.value+1<getDataLen()) {
			re = (short) ((IMJInteger.toInteger(mData[pos.value+0])<<8)|IMJInteger.toInteger(mData[pos.value+1]));
			pos.value += 2;
		} else {
			if(null!=pos && pos.value<getDataLen()) {
				re = (short) IMJInteger.toInteger(mData[pos.value]);
				++pos.value;
			}
		}
		return re;
	}
	public short popEBV() {
		return popEBV(new IMJInteger(0), (short) 0);
	}
	public short popEBV(final short def_v) {
		return popEBV(new IMJInteger(0), def_v);
	}
	/**
	 * A first byte with both top bits set, followed by another byte, is read as two bytes, its
	 * low 6 bits being the high part: 0xC1 0x2C gives 300. Otherwise the single byte is returned.
	 */
	public short popEBV(final IMJInteger pos, final short def_v) {
		short re = def_v;
		if(null!=pos && pos.value<getDataLen()) {
			re = (short) IMJInteger.toInteger(mData[pos.value]);
			// With only one byte left, a marked first byte is returned whole, top bits included,
			// so a lone 0xC1 gives 193.
			if((re&0xC0)==0xC0 && pos.value+1<getDataLen()) {
				re = (short) (((re&0x3F)<<8)|IMJInteger.toInteger(mData[pos.value+1]));
				pos.value += 2;
			} else {
				++pos.value;
			}
		}
		return re;
	}
	
	public String popString() {
		return popString(null);
	}
	/**
	 * Converts the whole data array and ignores offset; def_v is returned for empty data or when
	 * the helper returns null.
	 */
	public String popString(final String def_v) {
		if(getDataLen()<=0L) return def_v;
		final String re = IMJString.createStringWithTailZero(mData);
		return null==re?def_v:re;
	}
	
	/**
	 * Each byte becomes its unsigned value, 0xFF giving 255; empty data gives null, not an empty
	 * array.
	 */
	public int[] popIntArray() {
		final int data_len = getDataLen();
		if(data_len<=0) return null;
		final int[] array = new int[data_len];
		for(int i=0; i<array.length; ++i) array[i] = IMJInteger.toInteger(mData[i]);
		return array;
	}

	public int getDataLen() {
		return null==mData?0:mData.length;
	}

	/**
	 * Matches the layout toBytes writes (start byte, command, length field, data, checksum), so 5
	 * data bytes give 9 and 200 give 205.
	 */
	public int getPackageLen() {
		if(mCMD==0x00) {
			return getDataLen();
		}
		if(getDataLen()>=192) {
			return 1+1+2+getDataLen()+1;
		}
		return 1+1+1+getDataLen()+1;
	}
	public byte[] toBytes() {
		final int pkg_len = getPackageLen();
		final int data_len = getDataLen();
		byte[] package_data = new byte[pkg_len];
		if(mCMD==0x00) {
			IMJByte.copyTo(package_data, 0, mData, 0, data_len);
		} else {
			package_data[0] = CommandT10.HOST_TO_DEVICE_DATA_START;
			package_data[1] = mCMD;
			// Lengths of 192 or more take two length bytes in the pushEBV form, which moves the
			// data to index 4.
			if(data_len>=192) {
				package_data[2] = (byte) (0xC0|(data_len>>8));
				package_data[3] = (byte) (data_len&0xFF);
				IMJByte.copyTo(package_data, 4, mData, 0, data_len);
				// The checksum covers index 1 up to the byte before it: command, length and data,
				// but not the start byte.
				package_data[2+1+1+data_len] = calcCRC(package_data, 0x01, 2+1+1+data_len);
			} else {
				package_data[2] = (byte) data_len;
				IMJByte.copyTo(package_data, 3, mData, 0, data_len);
				package_data[2+1+0+data_len] = calcCRC(package_data, 0x01, 2+1+0+data_len);
				
			}
		}
		return package_data;
	}

	@Override
	public String toString() {
		return IMJByte.toString(toBytes(), IMJByte.HexSeperator.WithOx);
	}
	
	// Checksum: bitwise complement of the unsigned byte sum
	public static byte calcCRC(byte[] package_data, int look_pos, int end_pos) {
		int sum = 0x00;
		// Sums the bytes as unsigned values and keeps only the low 8 bits of the complement, so
		// 0x10, 0x01, 0x05 (sum 0x16) give 0xE9.
		for(; look_pos<end_pos; ++look_pos) sum += IMJInteger.toInteger(package_data[look_pos]);
		return (byte) ~sum;
	}
	
	public static final float DPI_300 = 300F;
	
	/**
	 * Largest value that fits in 14 bits (0x3FFF): 6 bits in the first EBV byte and 8 in the
	 * second.
	 */
	public static final int MAX_EBV_VALUE = 16383;
	
	/**
	 * Writes the value in the same one- or two-byte form as the ebv constructor and returns the
	 * offset just past it; buffer needs room for two bytes at offset.
	 */
	public static int pushEBV(byte[] buffer, int offset, short value) {
		if(value >= 192) {
			buffer[offset+0] = (byte) (0xC0|(value>>8));
			buffer[offset+1] = (byte) (value&0xFF);
			offset = offset+2;
		} else {
			buffer[offset+0] = (byte) value;
			offset = offset+1;
		}
		return offset;
	}
	
	/**
	 * Parses one framed reply at begin, with avaliable as the end index of the bytes received.
	 * Throws when the start byte is wrong or the checksum fails, and returns null while too few
	 * bytes have arrived for the length field, data and checksum.
	 */
	public static DataPackage pkgOfT10(final byte[] buffer, final int begin, final int avaliable) throws InvalidObjectException {
		int len;
		if(buffer[begin] != CommandT10.DEVICE_TO_HOST_DATA_START) throw new InvalidObjectException("Package should start with 0x"+IMJInteger.toHexString(CommandT10.DEVICE_TO_HOST_DATA_START));
		if(avaliable-begin<3+1L) return null;
		if((len=IMJInteger.toInteger(buffer[begin+2]))>=192) {
			if(avaliable-begin<3+1+1L) return null;
			// The length bytes 0xC1 0x2C give 300, so the whole reply needs 3+1+300+1 = 305 bytes.
			len = ((len&~0xC0)<<8)+IMJInteger.toInteger(buffer[begin+3]);
			if(avaliable-begin<3+1+len+1L) return null;
			// The range includes the received checksum byte, so a valid reply sums to 0xFF and its
			// complement is 0x00, as with 0x16 plus a stored 0xE9.
			int crc = calcCRC(buffer, begin+0x01, begin+2+1+1+len+1);
			if(crc != 0x00) throw new InvalidObjectException("Package CRC error!");
			return len<=0 ? new DataPackage(buffer[begin+0x01]) : new DataPackage(buffer[begin+0x01], Arrays.copyOfRange(buffer, begin+0x04, begin+len+0x04));
		} else {
			if(avaliable-begin<3+len+0x01L) return null;
			int crc = calcCRC(buffer, begin+0x01, begin+2+1+0+len+1);
			if(crc != 0x00) throw new InvalidObjectException("Package CRC error!");
			return len<=0 ? new DataPackage(buffer[begin+0x01]) : new DataPackage(buffer[begin+0x01], Arrays.copyOfRange(buffer, begin+0x03, begin+len+0x03));
		}
	}
	
	
	/**
	 * Here avaliable-begin is the number of bytes received from begin. The method returns null
	 * both when a reply is incomplete and when its type is not decoded, so the result alone cannot
	 * tell these cases apart.
	 */
	public static DataPackage pkgOfT20(final byte[] buffer, final int begin, final int avaliable) throws InvalidObjectException {
		if(buffer[begin] != CommandT20.DEVICE_TO_HOST_DATA_START) throw new InvalidObjectException("Package should start with 0x"+IMJInteger.toHexString(CommandT20.DEVICE_TO_HOST_DATA_START));
		int len;
		len = avaliable-begin;
		// Map each T20 response type to the matching command package
		if(len<2)
			return null;
		switch(buffer[begin+1]){
		case CommandT20.RESPOND_PROGRESS:{
			if(len<3)
				return null;
			return new DataPackage(CommandT20.CMD_PRINT_STEP, buffer[begin+2]);
		}
		case CommandT20.RESPOND_STATUS:{
			if(len<4)
				return null;
			// The two status bytes become the data of a CMD_IS_PRINTABLE package, the code used by
			// CommandT10.
			return new DataPackage(CommandT10.CMD_IS_PRINTABLE, buffer[begin+2], buffer[begin+3]);
		}
		case CommandT20.RESPOND_CANCEL:{
			if(len<3)
				return null;
			return new DataPackage(CommandT20.CMD_PRINT_CANCEL);
		}
		case CommandT20.RESPOND_STYLE:{
			if(len<3)
				return null;
			// In this length-prefixed reply, byte 2 gives the data length, so a value of 2 needs 5
			// bytes in total.
			int dataLenth = IMJInteger.toInteger(buffer[begin+2]);
			if(len<3+dataLenth)
				return null;
			byte[] data  = new byte[dataLenth];
			System.arraycopy(buffer, begin+3, data, 0, dataLenth);
			return new DataPackage(CommandT20.RESPOND_STYLE,data);
		}
		case CommandT20.RESPOND_BUFFERSIZE:{
			if(len<4)
				return null;
			// Both bytes become the data of a CMD_BUFFER_SIZE package, which popShort reads high
			// byte first.
			return new DataPackage(CommandT10.CMD_BUFFER_SIZE, buffer[begin+2], buffer[begin+3]);
		}
		case CommandT20.RESPOND_USBCTRL:{
			if(len<3)
				return null;
			if(buffer[begin+2] == 0x00)
				return new DataPackage(CommandT20.CMD_FLOW_OFF);
			if(buffer[begin+2] == 0x01)
				return new DataPackage(CommandT20.CMD_FLOW_ON);
			return null;
		}
		
		}
		return null;
	}
}
