/*
 * Holds one printer's identity (name, address, address type, printer type) together with
 * per-session details such as connection state, signal strength, status, battery and version.
 * Constructors fill the identity for Bluetooth SPP, BLE scan results or a WiFi host and port; some
 * infer the printer type from name and address via SupportedPrinters, others take it directly or
 * leave it NOPRINTER. Two instances are equal when their address types match and their addresses
 * match ignoring case, and hashCode lowercases the address to agree with that. Only identity and
 * connection state travel through a Parcel.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;

/**
 * IMJ Printer Dev's responsible for store the printer data object
 */
public class PrinterDevice implements Parcelable, Cloneable {
    private String  printerName; // printer name
    private PrinterType  printerType = PrinterType.NOPRINTER; // printer type
    private boolean bCompress;

    private String macaddr;
    private int port;     // for WiFi
    private AddressType addressType = AddressType.None;
    private String  style;
    private int   paperWidth;
    private int   dpi;        // 打印机分辨率
    private boolean  rfid;

    private PrinterConnStatus connStatus = PrinterConnStatus.Disconnected;
    private int rssi;

    private PrinterStatus printerStatus = PrinterStatus.Other;
    private int printerBattery = 0;
    private String     version;

    public String getStyle() {
        return style;
    }
    public void setStyle(String style) {
        this.style = style;
    }
    public int getPaperWidth() {
        return paperWidth;
    }
    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }
    public int getDpi() {
        return dpi;
    }
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
    public boolean isRfid() {
        return rfid;
    }
    public void setRfid(boolean rfid) {
        this.rfid = rfid;
    }
    public boolean isCompress() {
        return bCompress;
    }
    public void setCompress(boolean bCompress) {
        this.bCompress = bCompress;
    }

    /**
     * Name and address are null and the type comes from SupportedPrinters for null inputs, so
     * isNull() is true and isValid() is false.
     */
    public PrinterDevice() {
        this(null, null, AddressType.Unknown);
    }

    public PrinterDevice(String addr) {
        this(addr, AddressType.SPP);
    }
    public PrinterDevice(String name, String addr) {
        this(name, addr, AddressType.SPP);
    }

    public PrinterDevice(String addr, AddressType type) {
        this(null, addr, type);
    }
    /**
     * Printer type is inferred from name and address rather than passed in, so a later name or
     * address change needs checkType() to refresh it.
     */
    public PrinterDevice(String name, String addr, AddressType type) {
        this.printerName = name;
        macaddr = addr;
        setAddressType(type);
        this.printerType = SupportedPrinters.getPrinterType(name, addr);
    }
    public PrinterDevice(java.lang.String name, java.lang.String addr, PrinterType type, AddressType atype) {
        this.printerName = name;
        macaddr = addr;
        this.printerType = type;
        setAddressType(atype);
    }
    /**
     * Name and address are empty strings, so this placeholder is isNull() and not isValid() while
     * still carrying a type.
     */
    public PrinterDevice(PrinterType type) {
        this.printerName = "";
        macaddr = "";
        printerType = type;
        setAddressType(AddressType.SPP);
    }
    /**
     * The host string doubles as the name, and the printer type stays NOPRINTER.
     */
    public PrinterDevice(String addr, int port) {
        this.printerName = addr;
        this.macaddr = addr;
        this.port = port;
        setAddressType(AddressType.WiFi);
    }

    /**
     * Built from a BLE scan result; the type is not inferred and stays NOPRINTER until checkType()
     * runs.
     */
    public PrinterDevice(BluetoothDevice device, int rssi) {
        this.macaddr = device.getAddress();
		this.printerName = device.getName();
        this.rssi = rssi;
        this.setAddressType(AddressType.BLE);
    }


    public int getPort() {
        return port;
    }

    /**
     * Refreshes name and rssi only; address and type stay as they were.
     */
    public void setDetail(BluetoothDevice bluetoothDev, int rssi){
        this.printerName=bluetoothDev.getName();
        this.rssi=rssi;
    }

    /**
     * Copies only the identity fields, keeping this object's port, rssi, connection state and
     * status; a null source changes nothing.
     */
    public void assign(PrinterDevice pdev){
        if (pdev!=null){
            printerName=pdev.printerName;
            macaddr=pdev.macaddr;
            printerType=pdev.printerType;
            setAddressType(pdev.addressType);
        }
    }

    public void setprinter(String name, String addr){
        printerName = name;
        macaddr=addr;
    }
    public void setType(PrinterType ptype){
        printerType = ptype;
    }
    public PrinterType getType(){
        return printerType;
    }
    public void setAddressType(AddressType type){
        addressType = type;
    }
    public int getRssi() {
        return this.rssi;
    }
    public AddressType getAddressType(){ return addressType ;}

    public void setConnStatus(PrinterConnStatus state){
        connStatus = state;
    }
    public PrinterConnStatus getConnStatus(){
        return connStatus;
    }

    /**
     * Resets identity and connection state but keeps port, rssi, status, battery, version and
     * print settings.
     */
    public void clear() {
        printerType = PrinterType.NOPRINTER;
        printerName = macaddr = "";
        setAddressType(AddressType.Unknown);
        connStatus = PrinterConnStatus.Disconnected;
    }

	public boolean isT20Serial(){
        // True when the type is not T10 and either the name is null, or the name does not start
        // with t10 in any case while IMJLibConfig.bUseT20Serial is set; e.g. name T10A gives
        // false, and a null name gives true whatever the flag.
        return (printerType!=PrinterType.T10 && (printerName==null || (!printerName.toLowerCase().startsWith("t10") && IMJLibConfig.bUseT20Serial)));
    }
    /**
     * Checks the name, while isValid() checks the address, so a device can pass one and fail the
     * other.
     */
    public boolean isNull(){
        return printerName == null || printerName.equals("");
    }
    public void setstatus(PrinterStatus nstatus){
        this.printerStatus=nstatus;
    }
    public PrinterStatus getstatus(){
        return this.printerStatus;
    }
    public void setbattery(int battery){
        this.printerBattery=battery;
    }
    public int getbattery(){
        return this.printerBattery;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getName(){
        return this.printerName;
    }
    public String getAddr(){
        return this.macaddr;
    }
    public void setAddr(String addr){
        this.macaddr=addr;
    }
    public void checkType(){
        printerType = SupportedPrinters.getPrinterType(printerName, macaddr);
    }

    public boolean isValid() {
        return macaddr != null && !macaddr.isEmpty();
    }
    
    /**
     * Shallow copy, which suffices because every field is a primitive, a String or an enum.
     */
    @Override
    public PrinterDevice clone() {
        try {
            return (PrinterDevice) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public String toString() {
        String desp = printerName+"(";
        if (printerType != null) 
            desp += printerType.toString();
        if (addressType != null) 
            desp += ("/"+addressType.toString());
        desp += ")";
        if (connStatus != null) 
            desp += connStatus.toString();
        return desp;
    }

    /**
     * Like toString() but substitutes a fixed label for a null name and omits the connection
     * state.
     */
    public String getDesp() {
        String printerName = this.printerName;
        if (printerName == null)
            printerName = "未选打印机";

        String desp = printerName +"(";
        if (printerType != null)
            desp += printerType.toString();
        if (addressType != null)
            desp += ("/"+addressType.toString());
        desp += ")";
        return desp;
    }

    /**
     * Overload, not an override: matches a bare address against this device's address ignoring
     * case, and a null or empty argument never matches.
     */
    public boolean equals(String addr) {
        return !IMJString.isEmpty(addr) && addr.equalsIgnoreCase(macaddr);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) 
            return true;
        if (o == null) 
            return false;
        try {
            if (o instanceof PrinterDevice) {
                PrinterDevice other = (PrinterDevice) o;
                // Address type must match exactly; a null address equals only another null
                // address.
                return addressType == other.addressType &&
                        (macaddr==null ? other.macaddr==null : macaddr.equalsIgnoreCase(other.macaddr));
            } else if (o instanceof String) {
                // A String is compared with the address alone, without regard to address type.
                return macaddr!=null && macaddr.equalsIgnoreCase((String)o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = addressType == null ? 0 : addressType.hashCode();
        // Lowercasing with Locale.ROOT keeps the hash equal for addresses that equals() treats as
        // the same despite case.
        return 31 * h + (macaddr == null ? 0 : macaddr.toLowerCase(java.util.Locale.ROOT).hashCode());
    }

    @Override
	public int describeContents() {
		return 0;
	}

    public static final Creator<PrinterDevice> CREATOR = new Creator<PrinterDevice>() {  
        @Override  
        public PrinterDevice createFromParcel(Parcel source) {  
            return new PrinterDevice(source);  
        }  
  
        @Override  
        public PrinterDevice[] newArray(int size) {  
            return new PrinterDevice[size];  
        }  
    };


    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match the Parcel constructor; enums are written as names except printer
		// type, which goes as an ordinal, so both ends need the same PrinterType order. Port,
		// rssi, status and print settings are not written and come back as defaults.
		dest.writeString(printerName);
		dest.writeString(macaddr);
        dest.writeString(addressType.name());
        dest.writeString(connStatus.name());
        dest.writeInt(printerType.ordinal());
	}

    /**
     * Reads fields in the exact order writeToParcel wrote them; an unknown enum name makes valueOf
     * throw IllegalArgumentException.
     */
    public PrinterDevice( Parcel in){  
        printerName = in.readString();
        macaddr = in.readString();
        setAddressType(AddressType.valueOf(in.readString()));
        connStatus = PrinterConnStatus.valueOf(in.readString());
        printerType = PrinterType.values()[in.readInt()]; // printer type ordinal
	}
	
	
}
