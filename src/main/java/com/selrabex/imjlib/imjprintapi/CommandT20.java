/*
 * Holds the byte codes of a second printer protocol in which commands go out as raw byte
 * sequences. Queries and settings are byte arrays pushed under CMD_T20, whose value 0x00 makes
 * DataPackage.toBytes send the bytes alone, with no header, length or checksum. Replies begin with
 * DEVICE_TO_HOST_DATA_START and carry a RESPOND_* type in their second byte, which
 * DataPackage.pkgOfT20 reads to build packages keyed by command codes. sendPrinterInitParamPackage
 * and sendSetPrinterParamPackage fill a PackageBuffer like their CommandT10 counterparts.
 */
package com.selrabex.imjlib.imjprintapi;

import android.os.Bundle;

public final class CommandT20 extends Command{
	
	
	public CommandT20(){
		
	}
	
	/**
	 * Same value as CommandT10's start byte, which DataPackage.toBytes uses for framed packages.
	 */
	protected static final byte HOST_TO_DEVICE_DATA_START = (byte) 0xAA;
	
	public static final int MAX_WIDTH = 48;

	/**********************命令代码*******************************/
	public final static byte CMD_RESP_STATUS = 0x1E;		//0-ACK 1->BUSY 2->OFFLINE 3->ERROR 4->PaperRoll
	/**
	 * pkgOfT20 labels progress replies with this code, the progress value being the package's only
	 * data byte.
	 */
	public final static byte CMD_PRINT_STEP = 0x5B;		//打印担指定行高的空白行
	/**
	 * pkgOfT20 labels cancel replies with this code and drops their status byte.
	 */
	public final static byte CMD_PRINT_CANCEL = 0x5E;		//取消
	/**
	 * pkgOfT20 turns a USB-control reply of 0 into CMD_FLOW_OFF and 1 into CMD_FLOW_ON; any other
	 * value gives null.
	 */
	public final static byte CMD_FLOW_OFF = 0x5C;
	public final static byte CMD_FLOW_ON  = 0x5D;
	public final static byte CMD_SET_PARMS = 0x1D;
	
	/**
	 * Command value 0x00, for which DataPackage sends the data bytes bare;
	 * CommandT10.changeCMDValueToCMDName also names it.
	 */
	public   static final byte CMD_T20 = (byte)0x00;
	
	public final static byte[] ORDER_QUERY_LEN = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x31, 0x30,};
	
	public final static byte ORDER_SPACE_LINE = 0x15;		
	
	public final static byte ORDER_SAME_LINE = 0x1A;
	/**********返回值（设备-=>电脑）****************************/
	
	public final static byte DEVICE_TO_HOST_DATA_START = 0x1E;
	
	/**
	 * pkgOfT20 decodes only the PROGRESS, STATUS, CANCEL, STYLE, BUFFERSIZE and USBCTRL types; any
	 * other type yields null.
	 */
	public final static byte RESPOND_PROGRESS 		= 0x01;	//打印进度Data[1]: 0~100 打印进度	
	
	public final static byte RESPOND_STATUS   		=0x02;	//设备状态 Data[1]: 0-ACK 1-Busy 2-offline 3-error 4-PaperRoll
	
	public final static byte RESPOND_BUFFERSIZE		= 0x03;	//返回缓存大小 Data[1]: length
	
	public final static byte RESPOND_COMPOSITE 		= 0x0D;	//固件版本
	
	public final static byte RESPOND_DATASIZE 		= 0x79;	//返回打印缓存大小 
	
	public final static byte RESPOND_USBCTRL 		= 0x04;	//是否支持流打印
	
	public final static byte RESPOND_DENSITY 		= 0x0E;	//返回打印浓度 Data[1]: 返回打印浓度
	
	public final static byte RESPOND_SPEED			= 0x0B;	//返回打印速度 Data[1]: 返回打印速度
	
	public final static byte RESPOND_GAPTYPE		= 0x0C;	//返回打印间隙模式 Data[1]: 返回打印模式 0-黑标 1-间隙 2-连续
	
	public final static byte RESPOND_CANCEL			= 0x05;	//返回取消打印状态 Data[1]: 返回状态 0-正常 1-取消打印成功(不接收后续数据) 2-无需取消 

	public final static byte RESPOND_STYLE 			= 0x08; //固件种类 Data[1]: 1:T10;2:T20	
	
	public final static byte RESPOND_VERSION 		= 0x0A; //设备固件版本号;	
	
	public final static byte RESPOND_PRINTERNAME 	= 0x06; //返回打印机名称;
	
	public final static byte RESPOND_RANDOM			= 0x07;
	
	public final static byte RESPOND_ACK			= 0x20;
	
	public final static byte RESPOND_BATTERY 		= 0x09;	//返回电量信息 Data[1]: 电量 Data[2]: 充电对接判断
	
	
	/**
	 * These four queries share 0x10 0x04 and differ only in the last byte.
	 */
	public static final byte[] CMD_ASK_STATUS = { 0x10, 0x04, 0x01, };		//询问当前打印机状态是否可打印
	public static final byte[] CMD_ASK_OFFSTATUS = { 0x10, 0x04, 0x02, };
	public static final byte[] CMD_ASK_ERRSTATUS = { 0x10, 0x04, 0x03, };
	public static final byte[] CMD_ASK_PAPERSTATUS = { 0x10, 0x04, 0x04, };
	public static final byte[] CMD_ASK_BUFFER = { 0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x50, };		//查询自带内存大小
	public static final byte[] CMD_DEVICE_NAME = {0x10, 0x07, 0x01,};				//查询设备名称
	public static final byte[] CMD_DEVICE_VERSION = {0x10, 0x07, 0x03,};			//查询设备版本号
	public static final byte[] CMD_DEVICE_STYLE = {0x10, 0x07, 0x04,};			//查询设备种类
	public static final byte[] CMD_CANCEL_PRINT	= {0x10, 0x05, 0x01,};			//取消打印
	
	/**
	 * The capability queries share their first ten bytes with CMD_ASK_BUFFER and differ in the
	 * last; CMD_CAP_SETUPGRADECODE also differs at index 8.
	 */
	public static final byte[] CMD_CAP_QUALITY = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x51,};	//查询支持打印浓度范围
	public static final byte[] CMD_CAP_BATTERY = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x52,};		//查询支持电量报告
	public static final byte[] CMD_CAP_DENSITY = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x53,};	//查询支持打印对比度范围
	public static final byte[] CMD_CAP_SPEED = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x54,};		//查询支持打印速度范围
	public static final byte[] CMD_CAP_GAPTYPE = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x55,};	//查询纸卷检测模式
	public static final byte[] CMD_CAP_COMPOSITE = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x56,};	//获取设备固件版本号
	public static final byte[] CMD_CAP_DATASIZE = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x57,};	//获取支持打印缓存大小
	public static final byte[] CMD_CAP_GETUPGRADECODE = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x58,};	//获取当前支持升级码
	public static final byte[] CMD_CAP_SETUPGRADECODE = {0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x06, 0x10, 0x59,};	//设置升级码
	
	
	
	/**
	 * These share their first five bytes with ORDER_QUERY_LEN and differ only at index 5.
	 */
	public static final byte[] ORDER_QUERY_BATTERY = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x30,};
	public static final byte[] ORDER_QUERY_CONNECT_TYPE = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x33, 0x30,};
	public static final byte[] ORDER_ONE_SPACELINE = {0x15, 0x01,};		//打印一行空行
	public static final byte[] ORDER_END_CMD = {0x0C,};	//打印结束

	public static final int MIN_PACKAGE_LENGTH = 3;

	/**
	 * Reads only PRINT_QUALITY, PRINT_DENSITY, PRINT_SPEED and GAP_TYPE; other keys CommandT10
	 * handles, such as GAP_LENGTH or LANGUAGE, are ignored, and no commit or buffer-size query
	 * follows. Each value of 0 or more becomes an 8-byte sequence ending in that value cut to 8
	 * bits, and the first failed push returns false.
	 */
	public static boolean sendSetPrinterParamPackage(Bundle printerparam,
			final PackageBuffer package_buffer) {
		int i;
		if(0 <= (i=printerparam.getInt("PRINT_QUALITY", -1))) {
			// Index 5 is the only byte that differs among the four sequences (0x32, 0x30, 0x31,
			// 0x33), so it selects which setting the trailing value applies to.
			byte[] _t20_cmds = {0x1D, 0x28, 0x4B, 0x03, 0x00, 0x32, 0x30, (byte)i, };		//设置打印浓度
			if(!package_buffer.push(CMD_T20, _t20_cmds))
				return false;
		}
		if(0 <= (i=printerparam.getInt("PRINT_DENSITY", -1))) {
			byte[] _t20_cmds = {0x1D, 0x28, 0x4B, 0x03, 0x00, 0x30, 0x30, (byte)i, };		//设置打印对比度
			if(!package_buffer.push(CMD_T20, _t20_cmds))
				return false;
		}
		if(0 <= (i=printerparam.getInt("PRINT_SPEED", -1))) {
			byte[] _t20_cmds = {0x1D, 0x28, 0x4B, 0x03, 0x00, 0x31, 0x30, (byte)i, };		//设置打印速度
			if(!package_buffer.push(CMD_T20, _t20_cmds))
				return false;
		}
		if(0 <= (i=printerparam.getInt("GAP_TYPE", -1))) {
			byte[] _t20_cmds = {0x1D, 0x28, 0x4B, 0x03, 0x00, 0x33, 0x30, (byte)i, };		//设置缝隙模式加上各自参数(0-黑标 1-间隙 2-连续)
			if(!package_buffer.push(CMD_T20, _t20_cmds))
				return false;
		}
		return true;
	}
	
	/**
	 * Initialisation here queues a single status query; unlike CommandT10, no device details or
	 * settings are requested.
	 */
	static boolean sendPrinterInitParamPackage(final PackageBuffer package_buffer){
		if(!package_buffer.push(CMD_T20, CMD_ASK_STATUS))
			return false;
		return true;
	}
	
}
