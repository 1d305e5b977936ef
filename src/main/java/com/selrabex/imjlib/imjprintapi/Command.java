package com.selrabex.imjlib.imjprintapi;

import com.selrabex.imjlib.imjcommon.device.PrinterParam;

/**
 * Thermal printer CMD Class.
 */
public class Command {

	/* Device Address Type bit mask - (DEVICE_TYPE & DEVICE) == ADDRTYPE */	
	/**
	 * Unknown address type.
	 */
	public static final int DEVICE_ADDRTYPE_UNKNOWN = 0x00;

	/**
	 * IMJ building bluetooth mode V2.0.
	 */
	public static final int DEVICE_ADDRTYPE_BOLU_2_0 = 0x10;

	/**
	 * IMJ building bluetooth BLE.
	 */
	public static final int DEVICE_ADDRTYPE_BOLU_BLE = 0x14;

	/**
	 * IMJ WI-FI address bit mask.
	 */
	public static final int DEVICE_ADDRTYPE_WIFI_MASK = 0xF0;

	/**
	 * IMJ WI-FI address bit type.
	 */
	public static final int DEVICE_ADDRTYPE_WIFI_TYPE = 0xF0;
	
	/* Device Type bit mask - (DEVICE_TYPE & DEVICE) == DEVICE */
	/**
	 * Invalid devive type.
	 */
	public static final int DEVICE_TYPE_INVALID_VALUE = 0x00; // 无效

	/**
	 * 热敏类型打印机
	 */
	public static final int DEVICE_TYPE_HEAT_SENSITIVE = 0x02;

	/**
	 * 热转类型打印机
	 */
	public static final int DEVICE_TYPE_HEAT_TRANSFER = 0x01;

	/**
	 * 打印机类型最大值(0-63)
	 */
	public static final int DEVICE_TYPE_PRINTER_MAX = 0x3F;

	/**
	 * Consumable Writer address bit type.
	 */
	public static final int DEVICE_TYPE_CONSUMABLE_WRITER = 0xF0;

	/**
	 * Other bit type
	 */
	public static final int DEVICE_TYPE_OTHER_DEVICE = 0xFF;

	/**
	 * Open-air printing mode of automatic.
	 */
	public static final int MOTOR_MODE_AUTO = 0;

	/**
	 * Open-air printing mode this parameter can adjust the motor drive voltage, that will adjust the motor drive force.
	 */
	public static final int MOTOR_MODE_MAX_POWER = 22;

	/**
	 * Open-air printing mode this parameter can adjust the motor drive voltage, that will adjust the motor drive force.
	 */
	public static final int MOTOR_MODE_ECONOMICAL = 12;

	/**
	 * Open-air printing mode this parameter can adjust the motor drive voltage, that will adjust the motor drive force.
	 */
	public static final int MOTOR_MODE_MIN_SOUND = 0x74;

	/**
	 * Minimum value for auto-shutdown.
	 */
	public static final int MIN_AUTO_POWEROFF = 0;

	/**
	 * Maximum print speed.
	 */
	public static final int MAX_PRINT_SPEED = 4;
	
	/**
	 * Chinese language.
	 */
	public static final int LANGUAGE_CHINESE = 0x11;

	/**
	 * English language. 
	 */
	public static final int LANGUAGE_ENGLISH = 0x01;

	/**
	 * Minimum value for language
	 */
	public static final int MIN_LANGUAGE = 0;
	
	/**
	 * 最小纸间距距离(mm)
	 */
	public static final int MIN_GAP_LEN = 0;

	/**
	 * 最大打印密度
	 */
	public static final int MAX_PRINT_DENSITY = 19;

	/**
	 * 最大标签纸类型间隙
	 */
	public static final int MAX_GAP_TYPE = 4;

	/**
	 * 最大打印质量
	 */
	public static final int MAX_PRINT_QUALITY = 2;

	/**
	 * 最小标签纸类型间隙
	 */
	public static final int MIN_GAP_TYPE = 0;

	/**
	 * 最小打印密度
	 */
	public static final int MIN_PRINT_DENSITY = 0;

	/**
	 * 最小打印质量
	 */
	public static final int MIN_PRINT_QUALITY = 0;

	/**
	 * 最小打印速度
	 */
	public static final int MIN_PRINT_SPEED = 0;

	/**
	 * 最小马达模式
	 */
	public static final int MIN_MOTOR_MODE = 0;

	/**
	 * 最小打印方向
	 */
	public static final int MIN_PRINT_DIRECTION = 0;

	/**
	 * 最大打印方向
	 */
	public static final int MAX_PRINT_DIRECTION = 270;

	/**
	 * Default device Name.
	 */
	public static final String Default_DeviceName = "IDXXX-XXXXXXXX";
	/**
	 * Default device Version. 设备硬件版本号
	 */
	public static final String Default_DeviceVersion = "1.0";
	/**
	 * Default software version.
	 */
	public static final String Default_SoftwareVersion = "1.0.2015.108";

	/**
	 * Default device address.
	 */
	public static final String Default_DeviceAddress = "";
	
	/**
	 * Default device address type:未知
	 */
	public static final int Default_DeviceAddrType = DEVICE_ADDRTYPE_UNKNOWN;
	/**
	 * Default Printer dpi:203 (dpi)
	 */	
	public static final int Default_PrinterDPI = 203;
	/**
	 * Default Printer width:384 (dot)
	 */	
	public static final int Default_PrinterWidth = 384;
	
	/**
	 * Default device type:热敏
	 */
	public static final int Default_DeviceType = DEVICE_TYPE_HEAT_SENSITIVE;	
	/**
	 * Default print CPCL:0
	 */
	public static final int Default_PrintCPCL = 0;

	/**
	 * 默认打印浓度:5
	 */
	public static final int DEFAULT_PRINT_DENSITY = 5;
	/**
	 * 默认打印浓度:5
	 */
	public static final int Default_PrintDensity = DEFAULT_PRINT_DENSITY;
	/**
	 * 默认打印质量:1
	 */
	public static final int DEFAULT_PRINT_QUALITY = 1;
	/**
	 * 默认打印质量:1
	 */
	public static final int Default_PrintQuality = DEFAULT_PRINT_QUALITY;
	/**
	 * 默认打印速度:2
	 */
	public static final int DEFAULT_PRINT_SPEED = 2;
	/**
	 * 默认打印速度:2
	 */
	public static final int Default_PrintSpeed = DEFAULT_PRINT_SPEED;

	/**
	 * 默认打印方向:0
	 */
	public static final int DEFAULT_PRINT_DIRECTION = 0;

	/**
	 * 默认标签纸类型:2
	 */
	public static final int DEFAULT_GAP_TYPE = 2;
	/**
	 * 默认标签纸类型:2
	 */
	public static final int Default_GapType = DEFAULT_GAP_TYPE;
	/**
	 * 默认标签纸长度(mm):300
	 */
	public static final int DEFAULT_GAP_LEN = 300;
	/**
	 * 默认标签纸长度(mm):300
	 */
	public static final int Default_GapLen = DEFAULT_GAP_LEN;

	/**
	 * 默认自动关机时间:15
	 */
	public static final int DEFAULT_AUTO_POWEROFF = 15;
	/**
	 * 默认自动关机时间:15
	 */
	public static final int Default_AutoPowerOff = DEFAULT_AUTO_POWEROFF;
	
	/**
	 * 默认语言:17
	 */
	public static final int DEFAULT_LANGUAGE = 0x11;
	/**
	 * 默认语言:17
	 */
	public static final int Default_Language = DEFAULT_LANGUAGE;

	/**
	 * 适用的所有标签纸类型
	 */
	public static final int[] Default_CapGapType = { MIN_GAP_TYPE, DEFAULT_GAP_TYPE };

	/**
	 * 适用的所有马达模式
	 */
	public static final int[] Default_CapMotorMode = { MOTOR_MODE_AUTO, MOTOR_MODE_MAX_POWER, MOTOR_MODE_ECONOMICAL };

	/**
	 * 适用的所有打印语言
	 */
	public static final int[] Default_CapLanguage = { LANGUAGE_CHINESE, LANGUAGE_ENGLISH };

	/**
	 * 默认马达模式:0
	 */
	public static final int DEFAULT_MOTOR_MODE = MOTOR_MODE_AUTO;
	/**
	 * 默认马达模式:0
	 */
	public static final int Default_MotorMode = MOTOR_MODE_AUTO;

	/*************************************** 设备默认设置 **************************************/
	public static final PrinterParam Default_PrinterParam = new PrinterParam(Default_DeviceType, Default_DeviceName,
			Default_DeviceVersion, Default_SoftwareVersion, Default_DeviceAddress, Default_DeviceAddrType, Default_PrinterDPI, Default_PrintCPCL,
			Default_PrinterWidth, Default_PrintDensity, Default_PrintSpeed, Default_PrintQuality, Default_GapType, Default_GapLen, Default_MotorMode,
			Default_AutoPowerOff, Default_Language, Default_CapGapType, Default_CapMotorMode, Default_CapLanguage);

	
	/**
	 * 纸张类型: 0 - 连续纸
	 */
	public static final int GAP_NONE = 0;

	/**
	 * 纸张类型: 1 - 间隙纸(打孔)
	 */
	public static final int GAP_HOLE = 1;

	/**
	 * 纸张类型: 2 - 间隙纸(不打孔)
	 */
	public static final int GAP_GAP = 2;

	/**
	 * 纸张类型: 3 - 黑标纸
	 */
	public static final int GAP_BLACK = 3;

	/**
	 * 未知类型
	 */
	public static final int GAP_UNSET = 4;

	/**
	 * 低打印质量
	 */
	public static final int PRINT_QUALITY_LOW = 0;

	/**
	 * 中打印质量
	 */
	public static final int PRINT_QUALITY_MID = 1;

	/**
	 * 高打印质量
	 */
	public static final int PRINT_QUALITY_HIGH = 2;

	/**
	 * Normal positive
	 */
	public static final int DIR_HORIZONTAL = 0;

	/**
	 * 90 degrees to rotate right (clockwise)
	 */
	public static final int DIR_ROTATERIGHT90 = 1;

	/**
	 * 180 degrees to rotate right (clockwise)
	 */
	public static final int DIR_ROTATE180 = 2;

	/**
	 * 270 degrees to rotate right (clockwise)
	 */
	public static final int DIR_ROTATELEFT90 = 3;

	/**
	 * 90 degrees to rotate right (clockwise)
	 */
	public static final int DIR_ROTATERIGHT90_ANGLE = DIR_ROTATERIGHT90 * 90;

	/**
	 * 180 degrees to rotate right (clockwise)
	 */
	public static final int DIR_ROTATE180_ANGLE = DIR_ROTATE180 * 90;

	/**
	 * 270 degrees to rotate right (clockwise)
	 */
	public static final int DIR_ROTATELEFT90_ANGLE = DIR_ROTATELEFT90 * 90;

	/**
	 * Printer is ready to print
	 */
	public static final byte IMJIP_PRINTABLE = 0x00;

	/**
	 * Printer is printing
	 */
	public static final byte IMJIP_ISPRINTING = 0x01;

	/**
	 * Printer is rotating after printing
	 */
	public static final byte IMJIP_ISROTATING = 0x02;

	/**
	 * No print job 
	 */
	public static final byte IMJIP_NOJOB = 0x0A;

	/**
	 * Page is not ready for print
	 */
	public static final byte IMJIP_PAGENOTREADY = 0x0B;

	/**
	 * Printer is not ready for print job
	 */
	public static final byte IMJIP_ENVNOTREADY = 0x14;

	/**
	 * Open-Air Printer Power VOL LOW warring
	 */
	public static final byte IMJIP_VOLTOOLOW = 0x1E;

	/**
	 * Open-Air Printer Power VOL HEIGH warring
	 */
	public static final byte IMJIP_VOLTOOHIGH = 0x1F;

	/**
	 * Printer open-air Cant find the print head or the print head damaged
	 */
	public static final byte IMJIP_TPHNOTFOUND = 0x20;

	/**
	 * Printer open-air TPH too hot
	 */
	public static final byte IMJIP_TPHTOOHOT = 0x21;

	/**
	 * Printer open-air Cover opened
	 */
	public static final byte IMJIP_COVEROPENED = 0x22;

	/**
	 * Printer open-air No paper found in printer or paper is not installed
	 */
	public static final byte IMJIP_NOPAPER = 0x23;

	/**
	 * Printer open-air TPH open or loose
	 */
	public static final byte IMJIP_TPHOPENED = 0x24;

	/**
	 * Continue to the next bottom Paper (Do not copy page memory)
	 */
	public static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 0x01;

	/**
	 * Stop Print and stop paper Moto
	 */
	public static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 0x02;

}
