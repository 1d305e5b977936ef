/*
 * Defines the byte codes of a framed command-and-response protocol and fills a PackageBuffer with
 * command packages for it. Outgoing frames start with HOST_TO_DEVICE_DATA_START and replies with
 * DEVICE_TO_HOST_DATA_START; DataPackage builds and parses those frames around these codes.
 * sendPrinterInitParamPackage queues data-less query commands, sendSetPrinterParamPackage queues
 * value-carrying set commands taken from a Bundle, and changeCMDValueToCMDName turns a code back
 * into a readable name.
 */
package com.selrabex.imjlib.imjprintapi;

import android.os.Bundle;

public final class CommandT10 extends Command{

	public static final byte HOST_TO_DEVICE_DATA_START = (byte) 0xAA;
	
	public static final byte DEVICE_TO_HOST_DATA_START = (byte) 0xBB;
	
	/**
	 * Within this class the CMD_PAGE_* codes are only named by changeCMDValueToCMDName; no
	 * packages for them are built here.
	 */
	public static final byte CMD_PAGE_START = 0x20;
	
	public static final byte CMD_PAGE_PRINT = 0x21;
	
	public static final byte CMD_PAGE_LINE = 0x22;
	
	public static final byte CMD_PAGE_CONTROL = 0x23;
	
	public static final byte CMD_PAGE_PARAM = 0x25;
	
	public static final byte CMD_PAGE_HEIGHT = 0x26;
	
	public static final byte CMD_PAGE_WIDTH = 0x27;
	
	public static final byte CMD_PAGE_END = 0x28;
	
	/**
	 * The setting codes 0x42 to 0x49 go out in two forms: sendSetPrinterParamPackage sends them
	 * with a value, sendPrinterInitParamPackage sends them with no data.
	 */
	public static final byte CMD_GAPTYPE = 0x42;
	
	public static final byte CMD_DENSITY = 0x43;
	
	public static final byte CMD_QUALITY = 0x46;
	
	public static final byte CMD_GAPLEN = 0x45;
	
	public static final byte CMD_SPEED = 0x44;
	
	public static final byte CMD_BUFFER_STATE = 0x76;
	
	public static final byte CMD_BUFFER_SIZE = 0x77;
	
	public static final byte CMD_DEVICE_TYPE = 0x78;
	
	public static final byte CMD_DEVICE_NAME = 0x79;
	
	public static final byte CMD_DEVICE_VERSION = 0x7A;
	
	public static final byte CMD_IS_PRINTABLE = 0x70;
	
	public static final byte CMD_PRINTER_DPI = 0x71;
	
	public static final byte CMD_PRINTER_WIDTH = 0x72;
	
	public static final byte CMD_MOTORMODE = 0x47;
	
	public static final byte CMD_AUTOPOWEROFF = 0x48;
	
	public static final byte CMD_LANGUAGE = 0x49;
	
	public static final byte CMD_SOFTWARE_VERSION = 0x7C;
	
	public static final byte CMD_DEVICE_BTINFO = 0x7D;
	
	/**
	 * Each CMD_CAP_* code is its setting code plus 0x10: 0x42 to 0x52, 0x47 to 0x57, 0x49 to 0x59.
	 */
	public static final byte CMD_CAP_GAPTYPE=0x52;
	
	public static final byte CMD_CAP_MOTORMODE=0x57;
	
	public static final byte CMD_CAP_LANGUAGE=0x59;
	
	/**
	 * Sent by sendSetPrinterParamPackage after all the set commands taken from the Bundle.
	 */
	public static final byte CMD_COMMIT_PARAM = 0x4F;
	
	/**
	 * sendPrinterInitParamPackage writes out its own sequence instead of reading this array, and
	 * that sequence also includes CMD_DEVICE_BTINFO and CMD_BUFFER_SIZE.
	 */
	public static final byte[] T10_INIT_CMDS = {
			CMD_DEVICE_TYPE,			CMD_DEVICE_NAME,			CMD_DEVICE_VERSION, 
			CMD_SOFTWARE_VERSION, 		CMD_PRINTER_DPI, 			CMD_PRINTER_WIDTH,
			CMD_DENSITY,
			CMD_SPEED,		
			CMD_QUALITY,
			CMD_GAPTYPE, 				CMD_GAPLEN,					CMD_MOTORMODE,
			CMD_AUTOPOWEROFF, 			CMD_LANGUAGE,		 CMD_CAP_GAPTYPE,
			CMD_CAP_MOTORMODE, CMD_CAP_LANGUAGE
	};
	
	public CommandT10() { }

	/**
	 * Pushes one set command for each Bundle key holding a value of 0 or more; absent keys read as
	 * -1 and are skipped. Returns false at the first push the buffer refuses, leaving earlier
	 * commands queued. Byte values keep only their low 8 bits, so 300 is sent as 44.
	 */
	public static boolean sendSetPrinterParamPackage(Bundle printerparam,
			final PackageBuffer package_buffer) {
		int i;
		if(0 <= (i=printerparam.getInt("PRINT_QUALITY", -1))) {
			if(!package_buffer.push(CMD_QUALITY, (byte)i))
				return false;
		}
		if(0 <= (i=printerparam.getInt("PRINT_DENSITY", -1))) {
			if(!package_buffer.push(CMD_DENSITY, (byte)i))
				return false;
		}
		if(0 <= (i=printerparam.getInt("PRINT_SPEED", -1))) {
			if(!package_buffer.push(CMD_SPEED, (byte)i))
				return false;
		}
		if(0 <= (i=printerparam.getInt("GAP_TYPE", -1))) {
			if(!package_buffer.push(CMD_GAPTYPE, (byte)i))
				return false;
		}
		// GAP_LENGTH goes as a short in EBV form: DataPackage stores 100 as the single byte 0x64
		// and 1000 as 0xC3 0xE8.
		if(0 <= (i=printerparam.getInt("GAP_LENGTH", -1))) {
			if(!package_buffer.push(CMD_GAPLEN, (short)i, true))
				return false;
		}
		if(0 <= (i=printerparam.getInt("MOTOR_MODE", -1))) {
			if(!package_buffer.push(CMD_MOTORMODE, (byte)i))
				return false;
		}
		// Same EBV form as GAP_LENGTH, so values from 192 upward take two data bytes.
		if(0 <= (i=printerparam.getInt("AUTO_POWEROFF", -1))) {
			if(!package_buffer.push(CMD_AUTOPOWEROFF, (short)i, true))
				return false;
		}
		if(0 <= (i=printerparam.getInt("LANGUAGE", -1))) {
			if(!package_buffer.push(CMD_LANGUAGE, (byte)i))
				return false;
		}
		// The commit and then the buffer-size query are queued even when the Bundle holds none of
		// the keys above.
		if(!package_buffer.push(CMD_COMMIT_PARAM))
			return false;
		if(!package_buffer.push(CMD_BUFFER_SIZE))
			return false;
		return true;
	}
	
	/**
	 * Queues query commands with no data in this fixed order, ending with CMD_BUFFER_SIZE; returns
	 * false as soon as one push fails.
	 */
	protected static boolean sendPrinterInitParamPackage(final PackageBuffer package_buffer){
		if(!package_buffer.push(CMD_DEVICE_TYPE))
			return false;
		if(!package_buffer.push(CMD_DEVICE_NAME))
			return false;
		if(!package_buffer.push(CMD_DEVICE_VERSION))
			return false;
		if(!package_buffer.push(CMD_SOFTWARE_VERSION))
			return false;
		if(!package_buffer.push(CMD_DEVICE_BTINFO))
			return false;
		if(!package_buffer.push(CMD_PRINTER_DPI))
			return false;
		if(!package_buffer.push(CMD_PRINTER_WIDTH))
			return false;
		
		// The setting codes appear here without a value, unlike in sendSetPrinterParamPackage.
		if(!package_buffer.push(CMD_QUALITY))
			return false;
		if(!package_buffer.push(CMD_DENSITY))
			return false;
		if(!package_buffer.push(CMD_SPEED))
			return false;
		if(!package_buffer.push(CMD_GAPTYPE))
			return false;
		if(!package_buffer.push(CMD_GAPLEN))
			return false;
		if(!package_buffer.push(CMD_MOTORMODE))
			return false;
		if(!package_buffer.push(CMD_AUTOPOWEROFF))
			return false;
		if(!package_buffer.push(CMD_LANGUAGE))
			return false;
		if(!package_buffer.push(CMD_CAP_GAPTYPE))
			return false;
		if(!package_buffer.push(CMD_CAP_MOTORMODE))
			return false;
		if(!package_buffer.push(CMD_CAP_LANGUAGE))
			return false;
		if(!package_buffer.push(CMD_BUFFER_SIZE))
			return false;
		return true;
	}
	
	/**
	 * Returns the readable name for a command code, or null for any code not listed. 0x00 has no
	 * constant in this class but still gets a name, and CMD_IS_PRINTABLE, which
	 * DataPackage.pkgOfT20 uses for status replies, is listed too.
	 */
	public static String changeCMDValueToCMDName(byte cmd){
		
		switch(cmd){
		case CMD_BUFFER_SIZE:	return "BufferSize";
		case CMD_DEVICE_TYPE:	return "DeviceType";
		case CMD_DEVICE_NAME:	return "DeviceName";
		case CMD_DEVICE_VERSION:return "DeviceVersion";
		case	CMD_MOTORMODE:	return "MotorMode";
		case	CMD_AUTOPOWEROFF:	return  "AutoPowerOffTime";
		case	CMD_LANGUAGE:	return "Language" ;
		case	CMD_COMMIT_PARAM:	return "CommitParam";
		
		case CMD_IS_PRINTABLE:	return "IsPrintable";
		case CMD_PRINTER_DPI: 	return "PrinterDPI" ;
		case CMD_PRINTER_WIDTH:	return "PrinterWidth";
		case CMD_QUALITY  : 	return "PrintQuality";
		case	CMD_DENSITY:	return "PrintDensity";
		case CMD_SPEED     :	return "PrintSpeed";
		case CMD_GAPTYPE   :	return "GapType";
		case CMD_GAPLEN    :	return "GapLen";
		case CMD_SOFTWARE_VERSION	:	return "SoftwareVersion";
		case CMD_DEVICE_BTINFO  : 	return "DeviceBTInfo" ;
		
		case CMD_CAP_GAPTYPE    :	return "CapGapType" ;
		case CMD_CAP_MOTORMODE	:	return "CapMotorMode";
		case CMD_CAP_LANGUAGE	:	return "CapLanguage";	
		
		
		case	0x00:	return "isAllParamGetCmd";
		case 	CMD_PAGE_START:		return "PageStart";
		case	CMD_PAGE_PRINT:		return "PagePrint";
		case	CMD_PAGE_LINE:		return "PageLine";
		case	CMD_PAGE_CONTROL:	return "PageControl";
		case	CMD_PAGE_PARAM:		return "PageParam";
		case	CMD_PAGE_HEIGHT:	return "PageHeight";
		case	CMD_PAGE_WIDTH:		return "PageWidth";
		case	CMD_PAGE_END:		return "PageEnd";
		
		}
		
		return null;

	}
	
}
