/*
 * Holds the settings and identity of one printer as a device reports them, and carries them
 * between Android components through the Parcelable contract. The constructor stores every value
 * and passes the three capability arrays through setters that copy them, so the object never
 * shares those arrays with its caller. writeToParcel and CREATOR must list the fields in exactly
 * the same order, because a Parcel is read back by position. equals and hashCode both compare
 * strings without regard to case, and clone gives each copy its own arrays.
 */
package com.selrabex.imjlib.imjcommon.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;

import java.util.Arrays;

/***
 * <h1>Comments</h1>
 * 打印機屬性<br>
 */
public class PrinterParam implements Parcelable, Cloneable {

	public int deviceType;
	public String deviceName;
	public String deviceVersion;
	public String softwareVersion;
	public String deviceAddress;
	/**
	 * Raw address-type code: getAddressType converts it to an AddressType, and toString prints it
	 * through IMJInteger.toHexString instead of as a decimal number.
	 */
	public int deviceAddrType;
	public int printerDPI;
	public int printCPCL;
	public int printerWidth;
	public int printDensity;
	public int printSpeed;
	public int printQuality;
	public int gapType;
	public int gapLength;
	public int motorMode;
	public int autoPowerOffMins;
	public int language;
	/**
	 * Once the constructor has run, these three arrays are non-null copies, because the setters
	 * turn null into an empty array; they are public, so code elsewhere can still reassign them
	 * directly.
	 */
	public int[] supportedGapTypes;
	public int[] supportedMotorModes;
	public int[] supportedLanguages;
	
	/**
	 * 
	 * Constructs a new instance.
	 */
	public PrinterParam(int deviceType,
			String deviceName,
			String deviceVersion,
			String softwareVersion,
			String deviceAddress,
			int deviceAddrType,
			int printerDPI,
			int printCPCL,
			int printerWidth,
			int printDensity,
			int printSpeed,
			int printQuality,
			int gapType,
			int gapLength,
			int motorMode,
			int autoPowerOffMins,
			int language,
			int[] supportedGapTypes,
			int[] supportedMotorModes,
			int[] supportedLanguages)
	{
		super();
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.deviceVersion = deviceVersion;
		this.softwareVersion = softwareVersion;
		this.deviceAddress = deviceAddress;
		this.deviceAddrType = deviceAddrType;
		this.printerDPI = printerDPI;
		this.printCPCL = printCPCL;
		this.printerWidth = printerWidth;
		this.printDensity = printDensity;
		this.printSpeed = printSpeed;
		this.printQuality = printQuality;
		this.gapType = gapType;
		this.gapLength = gapLength;
		this.motorMode = motorMode;
		this.autoPowerOffMins = autoPowerOffMins;
		this.language = language;
		// The arrays go through the setters rather than plain assignment, so each one is copied
		// and null becomes an empty array; a later change to the caller's array does not reach
		// this object.
		this.setSupportedGapTypes(supportedGapTypes);
		this.setSupportedMotorModes(supportedMotorModes);
		this.setSupportedLanguages(supportedLanguages);
	}


	/**
	 * Copies the given gap types; null or empty input yields an empty array.
	 */
	public void setSupportedGapTypes(int[] supportedGapTypes)
	{
		// Null and a zero-length array both take this branch and give a fresh empty array, for
		// example when createIntArray in CREATOR returns null.
		if (null == supportedGapTypes || supportedGapTypes.length <= 0) {
			this.supportedGapTypes = new int[0];
			return;
		}
		// A new array of the same length is allocated and filled by System.arraycopy, so the
		// stored array is independent of the argument; the other two setters work the same way.
		this.supportedGapTypes = new int[supportedGapTypes.length];
        System.arraycopy(supportedGapTypes, 0, this.supportedGapTypes, 0, supportedGapTypes.length);
	}

	/**
	 * Copies the given motor modes; null or empty input yields an empty array.
	 */
	public void setSupportedMotorModes(int[] supportedMotorModes)
	{
		if (null == supportedMotorModes || supportedMotorModes.length <= 0) {
			this.supportedMotorModes = new int[0];
			return;
		}
		this.supportedMotorModes = new int[supportedMotorModes.length];
        System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
	}

	
	/**
	 * Copies the given languages; null or empty input yields an empty array.
	 */
	public void setSupportedLanguages(int[] supportedLanguages)
	{
		if (null == supportedLanguages || supportedLanguages.length <= 0) {
			this.supportedLanguages = new int[0];
			return;
		}
		this.supportedLanguages = new int[supportedLanguages.length];
        System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
	}
	
	/**
	 * Hands the stored integer code to IIMJApiMachine.DeviceAddrTypeConverter on every call, so
	 * the result depends entirely on that converter.
	 */
	public AddressType getAddressType() {
		return IIMJApiMachine.DeviceAddrTypeConverter.type(deviceAddrType);
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Arrays.toString prints arrays by content, so two objects with equal arrays produce the
		// same text.
		return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + IMJInteger.toHexString(deviceAddrType, true, IMJByte.HexSeperator.WithOx) + ", printerDPI=" + printerDPI + ",printCPCL=" + printCPCL
				+ ", printerWidth=" + printerWidth + ", printDensity=" + printDensity
				+ ", printSpeed=" + printSpeed + ", printQuality=" + printQuality
				+ ", gapType=" + gapType + ", gapLength=" + gapLength + ", motorMode=" + motorMode + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes) + ", supportedMotorModes="
				+ Arrays.toString(supportedMotorModes) + ", supportedLanguages=" + Arrays.toString(supportedLanguages) + "]";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity is checked first and null next, so equals(null) returns false without reaching
		// the cast.
		if (this == obj)
			return true;
		if (null == obj)
			return false;
		// The cast is inside the try, so an object of another class throws ClassCastException,
		// which is caught, logged and answered with false.
		try {
			PrinterParam other = (PrinterParam) obj;
			if (autoPowerOffMins != other.autoPowerOffMins)
				return false;
			// The four string fields are compared with equalsIgnoreCase, so "t10" matches "T10";
			// two nulls match, but null never matches a non-null value.
			if (null == deviceName) {
				if (null != other.deviceName)
					return false;
			} else if (!deviceName.equalsIgnoreCase(other.deviceName))
				return false;
			if (deviceType != other.deviceType)
				return false;
			if (null == deviceVersion) {
				if (null != other.deviceVersion)
					return false;
			} else if (!deviceVersion.equalsIgnoreCase(other.deviceVersion))
				return false;
			if (null == deviceAddress) {
				if (null != other.deviceAddress)
					return false;
			} else if (!deviceAddress.equalsIgnoreCase(other.deviceAddress))
				return false;
			if (deviceAddrType != other.deviceAddrType)
				return false;
			if (gapLength != other.gapLength)
				return false;
			if (gapType != other.gapType)
				return false;
			if (language != other.language)
				return false;
			if (motorMode != other.motorMode)
				return false;
			if (printDensity != other.printDensity)
				return false;
			if (printQuality != other.printQuality)
				return false;
			if (printSpeed != other.printSpeed)
				return false;
			if (printerDPI != other.printerDPI)
				return false;
			if (printCPCL != other.printCPCL)
				return false;
			if (printerWidth != other.printerWidth)
				return false;
			if (null == softwareVersion) {
				if (null != other.softwareVersion)
					return false;
			} else if (!softwareVersion.equalsIgnoreCase(other.softwareVersion))
				return false;
			// Arrays.equals compares length and elements in order, so [1,2] and [2,1] are not
			// equal.
			if (!Arrays.equals(supportedGapTypes, other.supportedGapTypes))
				return false;
			if (!Arrays.equals(supportedLanguages, other.supportedLanguages))
				return false;
			if (!Arrays.equals(supportedMotorModes, other.supportedMotorModes))
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// String fields are hashed ignoring case to stay consistent with equals.
		int result = autoPowerOffMins;
		// Starts from autoPowerOffMins and folds in each field with the multiplier 31, covering
		// the same fields that equals compares, so equal objects get equal hashes; int overflow
		// simply wraps around.
		result = 31 * result + hashIgnoreCase(deviceName);
		result = 31 * result + deviceType;
		result = 31 * result + hashIgnoreCase(deviceVersion);
		result = 31 * result + hashIgnoreCase(deviceAddress);
		result = 31 * result + deviceAddrType;
		result = 31 * result + gapLength;
		result = 31 * result + gapType;
		result = 31 * result + language;
		result = 31 * result + motorMode;
		result = 31 * result + printDensity;
		result = 31 * result + printQuality;
		result = 31 * result + printSpeed;
		result = 31 * result + printerDPI;
		result = 31 * result + printCPCL;
		result = 31 * result + printerWidth;
		result = 31 * result + hashIgnoreCase(softwareVersion);
		result = 31 * result + Arrays.hashCode(supportedGapTypes);
		result = 31 * result + Arrays.hashCode(supportedLanguages);
		result = 31 * result + Arrays.hashCode(supportedMotorModes);
		return result;
	}

	/**
	 * Works like String.hashCode on case-folded characters: each char is uppercased and then
	 * lowercased, the same per-character folding equalsIgnoreCase relies on. For "ABC" this gives
	 * 97, then 97*31+98 = 3105, then 3105*31+99 = 96354, the same result as for "abc".
	 */
	private static int hashIgnoreCase(String s) {
		// A null string hashes to 0, which fits equals, where two nulls are equal.
		if (null == s)
			return 0;
		int h = 0;
		for (int i = 0; i < s.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		return h;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		// No field holds a file descriptor, so no special contents are flagged.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order is the wire format: createFromParcel reads the same fields in the same
		// order. Any field added, removed or moved must change in both places, or later values are
		// read into the wrong fields.
		dest.writeInt(deviceType);
		dest.writeString(deviceName);
		dest.writeString(deviceVersion);
		dest.writeString(softwareVersion);
		dest.writeString(deviceAddress);
		dest.writeInt(deviceAddrType);
		dest.writeInt(printerDPI);
		dest.writeInt(printCPCL);
		dest.writeInt(printerWidth);
		dest.writeInt(printDensity);
		dest.writeInt(printSpeed);
		dest.writeInt(printQuality);
		dest.writeInt(gapType);
		dest.writeInt(gapLength);
		dest.writeInt(motorMode);
		dest.writeInt(autoPowerOffMins);
		dest.writeInt(language);
		// writeIntArray writes the length before the elements, which lets createIntArray rebuild
		// each array on the reading side.
		dest.writeIntArray(supportedGapTypes);
		dest.writeIntArray(supportedMotorModes);
		dest.writeIntArray(supportedLanguages);
	}

	/**
	 * Parcelable requires this static field; Android uses it to rebuild PrinterParam objects from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<PrinterParam> CREATOR = new Parcelable.Creator<PrinterParam>() {

		@Override
		public PrinterParam createFromParcel(Parcel source)
		{
			// Each read mirrors one write in writeToParcel; the object is then built through the
			// constructor, so the arrays pass through the copying setters again.
			int deviceType = source.readInt();
			String deviceName = source.readString();
			String deviceVersion = source.readString();
			String softwareVersion = source.readString();
			String deviceAddress = source.readString();
			int deviceAddrType = source.readInt();
			int printerDPI = source.readInt();
			int printCPCL = source.readInt();
			int printerWidth = source.readInt();
			int printDensity = source.readInt();
			int printSpeed = source.readInt();
			int printQuality = source.readInt();
			int gapType = source.readInt();
			int gapLength = source.readInt();
			int motorMode = source.readInt();
			int autoPowerOffMins = source.readInt();
			int language = source.readInt();
			int[] supportedGapTypes = source.createIntArray();
			int[] supportedMotorModes = source.createIntArray();
			int[] supportedLanguages = source.createIntArray();
			return new PrinterParam(deviceType,
					deviceName,
					deviceVersion,
					softwareVersion,
					deviceAddress,
					deviceAddrType,
					printerDPI,
					printCPCL,
					printerWidth,
					printDensity,
					printSpeed,
					printQuality,
					gapType,
					gapLength,
					motorMode,
					autoPowerOffMins,
					language,
					supportedGapTypes,
					supportedMotorModes,
					supportedLanguages);
		}

		@Override
		public PrinterParam[] newArray(int size)
		{
			// Returns an array of null slots for the framework to fill.
			return new PrinterParam[size];
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public PrinterParam clone() {
		try {
			// Object.clone copies every field value, and the three arrays are then copied so the
			// clone does not share them; this class implements Cloneable, so the catch is not reached.
			PrinterParam copy = (PrinterParam) super.clone();
			copy.supportedGapTypes = null == supportedGapTypes ? null : supportedGapTypes.clone();
			copy.supportedMotorModes = null == supportedMotorModes ? null : supportedMotorModes.clone();
			copy.supportedLanguages = null == supportedLanguages ? null : supportedLanguages.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
