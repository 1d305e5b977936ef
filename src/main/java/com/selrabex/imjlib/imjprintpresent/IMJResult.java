/*
 * Result codes for print operations, each carrying a Chinese description that toString returns
 * instead of the constant name.
 */
package com.selrabex.imjlib.imjprintpresent;

/**
 * 
 * Description: 打印结果返回值---定义为描述性内容
 * 
 */
public enum IMJResult {
	// 操作成功
	SUCCESS("打印成功"),
	// 操作失败
	FAIL("打印失败"),

	// 参数错误
	ERRORPARAMETER("参数错误"), DIFFDPI("分辨率不一致"),
	// 打印取消或暂停
	PRINTCANCEL("打印取消"), PAUSE("因缺纸等原因暂停"),
	// 连接打印机失败
	CONNECT_FAILURE("联接打印机失败"),
	// 打印过程中出现异常
	PRINTEXCEPTION("遇到异常，无法打印"),
	// 蓝牙设备问题及打印机状态错误
	BLUETOOTHERROR("蓝牙设备有问题，无法打印"), NOPAPER("缺纸"), HEADOPENED("打印头未锁住"), OTHERERR("打印头太热"),

	INITFAIL("打印接口初始化失败"), CLOSED("打印机未联接"), CONNECTING("正在联接打印机"), CONNECTED("打印机已就绪"), INIT("打印初始"), PROGRESSING(
			"打印进行中"),

	NOMODEL("无数据解析模型"), NODATA("无打印数据"), NOFILE("未找到标签模板"), NOPRINTTYPE("未发现打印类型"), NOPRINTER("无可用打印机");

	// 描述
	private String desp;

	// 构造
	IMJResult(String dsp) {
		this.desp = dsp;
	}

	@Override
	public String toString() {
		// Returns the description, so concatenation or logging shows the Chinese text rather than
		// SUCCESS or FAIL.
		return desp;
	}
}
