/*
 * Carries printer details in public fields: type code, name, address, address type, DPI and paper
 * width. It is built from a PrinterDevice, from raw values, or from the payload of an NFC NDEF
 * message in an Intent, and getPrinterDevice turns it back into a PrinterDevice. Parcelling writes
 * the address type as an ordinal and reads it back through the int constructor, which maps it with
 * IIMJApiMachine.DeviceAddrTypeConverter.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;

public class PrinterInfo implements Parcelable, Cloneable {
    
    public int             deviceType;
    public String          deviceName;
    public String          deviceAddress;
    public AddressType     deviceAddrType;
    public int             deviceDPI;
    public int             deviceWidth;

    /**
     * Copies only name, address and address type; type, DPI and width stay 0, and a null device
     * leaves every field at its default.
     */
    public PrinterInfo(PrinterDevice pdev) {
        if (pdev != null) {
            this.deviceName = pdev.getName();
            this.deviceAddress = pdev.getAddr();
            this.deviceAddrType = pdev.getAddressType();
        }
    }

    public PrinterInfo(int type, String name, String addr, int addrType, int dpi, int width) {
        this.deviceType = type;
        this.deviceName = name;
        this.deviceAddress = addr;
        this.deviceDPI = dpi;
        this.deviceWidth = width;
        // The integer address type is mapped to AddressType by the converter, not by an ordinal
        // lookup here.
        this.deviceAddrType = IIMJApiMachine.DeviceAddrTypeConverter.type(addrType);
    }

    public PrinterDevice getPrinterDevice() {
        // Type, DPI and width are dropped; PrinterDevice infers its own printer type from name and
        // address.
        return new PrinterDevice(this.deviceName, this.deviceAddress, deviceAddrType);
    }
    /**
     * Returns null unless the Intent holds an NDEF message whose first record's payload passes the
     * frame checks; only that first record is read.
     */
    public static PrinterInfo valueOf(Intent intent) {
        if (intent == null)
            return null;
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // only one message sent during the beam
        if (rawMsgs == null || rawMsgs.length<1 || rawMsgs[0]==null)
            return null;
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        NdefRecord record = msg.getRecords()[0];
        // The frame check needs byte 1 to equal the payload length minus 3, e.g. 46 for a 49-byte
        // payload; payloads shorter than 49 bytes are then still rejected, since the name field
        // reaches byte 47.
        byte[] data = record.getPayload();
        // framed as 0xAA, length, ..., 0xBB
        if (data==null || data.length<9 || data[0]!=(byte)0xAA || data[data.length-1]!=(byte)0xBB ||
                IMJInteger.toInteger(data[1])!=data.length-3)
            return null;
        if (data.length < 49)
            return null;
        // The six address bytes sit at offsets 2 to 7 in reverse order, so data[7] becomes the
        // first colon-separated uppercase hex pair.
        String btmac = String.format(
                "%02X:%02X:%02X:%02X:%02X:%02X",
                IMJInteger.toInteger(data[7]),
                IMJInteger.toInteger(data[6]),
                IMJInteger.toInteger(data[5]),
                IMJInteger.toInteger(data[4]),
                IMJInteger.toInteger(data[3]),
                IMJInteger.toInteger(data[2]));
        // The name is read from the 24 bytes at offsets 24 to 47 by
        // IMJString.createStringWithTailZero.
        String bname = IMJString.createStringWithTailZero(data, 24, 24);
        // Type comes from byte 10, DPI from bytes 11 and 12, width from bytes 13 and 14, and
        // address type from byte 15.
        return new PrinterInfo(
                IMJInteger.toInteger(data[10]),  // type
                bname,      // name
                btmac,
                IMJInteger.toInteger(data[15]),  // address type
                IMJInteger.combineToInteger(data[12],data[11]),  // dpi
                IMJInteger.combineToInteger(data[14],data[13]));  // width
    }
    
    
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all six fields, with name and address matched ignoring case and a null matching
     * only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PrinterInfo))
            return false;
        try {
            PrinterInfo other = (PrinterInfo) o;
            if (deviceAddrType != other.deviceAddrType)
                return false;
            if (deviceName == null) {
                if (other.deviceName != null)
                    return false;
            } else if (!deviceName.equalsIgnoreCase(other.deviceName))
                return false;
            if (deviceAddress == null) {
                if (other.deviceAddress != null)
                    return false;
            } else if (!deviceAddress.equalsIgnoreCase(other.deviceAddress))
                return false;
            if (deviceDPI != other.deviceDPI)
                return false;
            if (deviceType != other.deviceType)
                return false;
            if (deviceWidth != other.deviceWidth)
                return false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final Creator<PrinterInfo> CREATOR = new Creator<PrinterInfo>() {  
        @Override  
        public PrinterInfo createFromParcel(Parcel source) {  
        	
        	 // Reads in the order writeToParcel writes, then rebuilds through the six-argument
        	 // constructor so the address type passes through the converter.
        	 int deviceType = source.readInt();
	         String deviceName = source.readString();
	         String deviceAddress = source.readString();
	         int deviceAddrType = source.readInt();
	         int deviceDPI = source.readInt();
	         int deviceWidth = source.readInt();
	             
            return new PrinterInfo(deviceType, deviceName,deviceAddress,deviceAddrType,deviceDPI,deviceWidth);  
        }  
  
        @Override  
        public PrinterInfo[] newArray(int size) {  
            return new PrinterInfo[size];  
        }  
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        // deviceAddrType must be non-null here; it is written as its ordinal.
        dest.writeInt(deviceAddrType.ordinal());
        dest.writeInt(deviceDPI);
        dest.writeInt(deviceWidth);
    }
    
    /**
     * Shallow copy; because the class is Cloneable, super.clone() does not actually throw.
     */
    @Override
    public PrinterInfo clone() throws CloneNotSupportedException {
        return (PrinterInfo) super.clone();
    }
    
    @Override
    public String toString() {
        return "IMJPrinterInfo [deviceType=" + deviceType + 
                ", deviceName=" + deviceName + 
                ", deviceAddress=" + deviceAddress
                + ", deviceAddrType=" + deviceAddrType
                + ", deviceDPI=" + deviceDPI + 
                ", deviceWidth=" + deviceWidth
                + "]";
    }
}
