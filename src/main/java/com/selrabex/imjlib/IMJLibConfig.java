/*
 * Shared constants for the label library: default label size in millimetres, a default font name,
 * integer codes for view actions, request results, permission requests and messages, and string
 * keys for settings and element attributes. A few fields are public, static and not final, so any
 * code in the process can change them for every other reader. Codes are grouped by purpose, but
 * values are not unique across groups: 2001 and 3001 are each used twice, so check existing values
 * before adding a code.
 */
package com.selrabex.imjlib;

public class IMJLibConfig {
	/**
	 * The default label is 80 mm wide and 50 mm tall, and the sizes are floats so millimetre
	 * arithmetic needs no casts.
	 */
	public static final float DEFAULT_LABEL_WIDTH = 80.0f;   // default width : mm
	public static final float DEFAULT_LABEL_HEIGHT = 50.0f;  // default height : mm
	public static final String DEFAULTFONT = "font_heiti";
	// view visible commands
	public static final int VV_TEXTMODE = 51;       // chinese or english mode
	public static final int VV_TEXTLINESPACE = 52;  // change text line space
	public static final int VV_FONTSIZE = 53;       // change text font size
	public static final int VV_HORZALIGN = 54;      // horizontal align
	public static final int VV_VERTALIGN = 55;      // vertical align
	public static final int VV_PAPERTYPE = 60;
	public static final int VV_PRINTDIRECT = 61;
	public static final int VV_PRINTPREVIEW = 62;
	public static final int VV_LOADBKGIMG = 88;	    // load bkg image
	public static final int VV_SELECTFONT = 95;
	// 编辑标签界面
	public static final int VV_SAVEANDEXIT = 97;    // save label and exit
	public static final int VV_SAVEANOTHER = 98;    // save label to another file
	public static final int VV_SAVESUCCESS = 99;    // save label successfully
	public static final int VV_EDITIMG = 103;	    // 标签编辑界面裁剪图像
	public static final int VV_SCANCODE = 104;	    // 二维码
	public static final int VV_SCANCODE_CONTENT = 108;	    // 二维码内容
	public static final int VV_IMPORTEXCEL = 105;   // 导入EXCEL界面
	public static final int VV_RECOGNISE = 106;     // 文字识别
	public static final int VV_IMPORTFILE_SCANCODE = 107;   // 导入，二维码
	// 数据库
	public static final int VV_DATADEFINE = 5;      // 数据定义
	public static final int VV_DATASOURCE = 77;	    // 设置数据源文件
	public static final int VV_DATASOURCESEL = 4;	// 设置数据源中某行为选中
	// request,result
	public static final int VV_OPENADAPTER = 201;   // 蓝牙选择
	public static final int VV_SELECTPRINTER = 202;  // 打印机型号选择
	public static final int VV_OPENFLOATINGWND = 1011;
	public static final int VV_CLOSEFLOATINGWND = 1012;
	public static final int VV_OPENFLOATINGWNDOTHER = 1013;
	public static final int VV_LOADFILE = 1014;
	public static final int MSG_REFRESH = 0;
	public static final int MSG_REFRESHCOMPLETE = 1;
	public static final int VV_IMPORTIMG = 101;     // 导入图像
	public static final int VV_REPLACEIMG = 102;    // 替换选中的图像
	public static final int VV_EDITREEDRAW = 112;    // 删除，重新手写

	public static final int VV_LOADSUCCESS = 191;   // 模板编辑界面返回值
	public static final int VV_NEWFREEDRAW = 111;   // 新建自由画板模式
	public static final int VV_LABELPROPERTY = 1999;  // 打开标签属性设置窗口
	public static final int VV_MANAGETOOLS = 2001;	  // 打开工具类属性设置窗口
	public static final int VV_MYLABELFILE = 3001;	  // 选中一个打印好的项目文件

	public static final int VV_CAMERA = 703;		//拍照功能
	public static final int VV_PHOTOZOOM = 705;	    //剪裁图片

	/**
	 * The element edit codes run from 2000 to 2005, and EDITVIEW_DBLCLICK shares 2001 with
	 * VV_MANAGETOOLS.
	 */
	public static final int VV_ELEMENTATTR = 2000;	// 修改元素属性参数，返回
	public static final int EDITVIEW_UPDATE = 2005;	// 更新元素属性参数
	public static final int EDITVIEW_MOVEORSIZE = 2004;	// 移动或改变大小
	public static final int EDITVIEW_CLICKNULL = 2003;	// 点击空白区域
	public static final int EDITVIEW_CLICK = 2002;	// 点击选中
	public static final int EDITVIEW_DBLCLICK = 2001;	// 双击

	// 选择连接蓝牙打印机
	public static final int VV_PERMISSIONSTORAGE = 4001;  // 读取SD卡图片操作
	/**
	 * The permission request codes fill 4000 to 4005, with VV_PERMISSIONSTORAGE taking 4001
	 * between them.
	 */
	public static final int VV_PERMISSIONREQUEST0 = 4000;	// 选中连接蓝牙
	public static final int VV_PERMISSIONREQUEST2 = 4002;	// 选中连接蓝牙
	public static final int VV_PERMISSIONREQUEST3 = 4003;	// 选中连接蓝牙
	public static final int VV_PERMISSIONREQUEST4 = 4004;	// 选中连接蓝牙
	public static final int VV_PERMISSIONREQUEST5 = 4005;	// 选中连接蓝牙
	
	/**
	 * These keys are plain strings, and the SYS_ ones carry a leading underscore in their value
	 * that is not in the constant name.
	 */
	public static final String SYS_DEBUG = "_S_DEBUG";
	public static final String SYS_NEWVERSION = "_NEWVERSION";
	public static final String KEEPCONNECTION = "KEEPCONNECTION";
	/**
	 * This field is mutable, shared process-wide and starts as null, so readers must handle null
	 * until an error has been stored.
	 */
	public static String g_error;
	/**
	 * The value includes the leading dot, so it is appended directly to a base name, and because
	 * it is not final, changing it affects every later user.
	 */
	public static String labelimgext = ".imj";
	//导入文字
	public static final int IMPORTTEXTASTABLE = 5001;	// 以表格形式导入
	public static final int IMPORTTEXTASELEMENTS = 5002;// 文字解析以独立元素形式导入
	// 字符串中的数字添加标识符后运行过程中改变成字符串格式
	public static final String ELEMENT_FONTSIZE = "_E_SIZE";
	public static final String ELEMENT_FONTNAME = "_E_FONT";
	public static final String ELEMENT_USEDOTFONT = "_E_DOT";
	public static final String ELEMENTTEXT_WIDTH = "_ET_WIDTH";
	public static final String ELEMENTTEXT_HEIGHT = "_ET_HEIGHT";
	// 连续打印消息使用定义
	public static final int MSG_BANNER_NEEDUPDATE = 2011; // 需要更新打印界面的数据区域
	public static final int MSG_BANNER_READY = 2012;      // 数据区域准备完毕
	public static final int MSG_LABELS_NEEDUPDATE = 2021; // 需要更新打印界面的标签区域
	public static final int MSG_LABELS_READY = 2022;      // 标签区域准备完毕
	/**
	 * MSG_SELECTCHANGE has the same value as VV_MYLABELFILE, 3001.
	 */
	public static final int MSG_SELECTCHANGE = 3001;      // 选择的模板属性

	/**
	 * Each of these key values equals its constant name.
	 */
	public static final String PRINTER_CHKBATTERY = "PRINTER_CHKBATTERY";
	public static final String PRINTER_CHKSTATUS = "PRINTER_CHKSTATUS";
	public static final String SAVEPRINTHIS = "SAVEPRINTHIS";

	/**
	 * These process-wide switches are both on by default, and assigning either one changes it for
	 * every later reader.
	 */
	public static boolean bCopyWithIncreaseSerial = true;
	public static boolean bUseT20Serial = true;
}
