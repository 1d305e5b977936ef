package com.selrabex.imjlib.imjprintapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.IMJInteger;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

public interface IIMJApiMachine {
	
	public static final String DEFAULT_BOND_PASSWORD = "0000";

	/**
	 * API初始化
	 * 
	 * @param context
	 * @param printercallback
	 */
	public void do_init(Context context,
			IIMJPrinterCallback printercallback);

	/**
	 * API终结
	 */
	public void do_quit();

	/**
	 * 设置当前打印的参数
	 * 
	 * @param esPrintParam
	 *            打印参数
	 * @return 是否成功
	 */
	public boolean setPrinterParam(Bundle esPrintParam);

	/**
	 * 开始查找设备
	 * 
	 * @param addressType
	 *            地址类型
	 * @param doseNamesContains
	 *            设备名包含条件
	 */
	public void do_startDeviceDiscovery(AddressType addressType,
                                        String doseNamesContains);

	/**
	 * 取消打印
	 * 
	 */
	public void do_cancel();

	/**
	 * 取消打印
	 * @param printId
	 */
	public void do_cancel(int printId);
	
	/**
	 * 同步连接已绑定的打印机
	 * @param macAddress
	 * @return
	 */
	public boolean do_connectSync(String macAddress);

	/**
	 * 同步连接已绑定的打印机
	 * 
	 * @param printer
	 *            打印机信息
	 * @return 是否连接成功
	 */
	public boolean do_connectSync(PrinterDevice printer);
	
	/**
	 * 连接已绑定的打印机
	 * @param macAddress
	 * @return
	 */
	public boolean do_connect(String macAddress);
	
	/**
	 * 连接已绑定的打印机
	 * 
	 * @param printer
	 *            打印机信息
	 * @return 是否成功加入队列
	 */
	public boolean do_connect(PrinterDevice printer);

	/** 同步重连已连接的打印机-可在打印过程中执行 */
	public boolean do_reconnectSync();
	
	/** 重连上次已连接的打印机-可在打印过程中执行 */
	public boolean do_reconnect();

	/** 刷新MCU状态-可在打印过程中执行 */
	public boolean do_refresh();
	
	/**
	 * 绑定打印机
	 * 
	 * @param macAddress
	 *            MAC地址
	 * @param passwd
	 *            绑定密码
	 */
	public void do_bond(String macAddress, String passwd);
	
	/**
	 * 绑定打印机
	 * 
	 * @param macAddress
	 *            MAC地址
	 */
	public void do_bond(String macAddress);

	/** 断开连接 */
	public void do_disconnect();

	/**
	 * 打印图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param data
	 *            打印参数
	 * @return 是否成功加入打印队列
	 */
	public boolean do_print(Bitmap bitmap, Bundle data);
	
	/**
	 * 打印绘制的项目
	 * 
	 * @param drawPage
	 *            绘制项目
	 * @param data
	 *            打印参数
	 * @return 是否成功加入打印队列
	 */
	public boolean do_printDraws(IIMJDrawBase drawPage, Bundle data);

	/**
	 * 开始一个多页打印任务
	 * 
	 * @param batchPages
	 *            多页打印总页数,
	 * @param data
	 *            打印参数
	 * @return 是否成功加入打印队列
	 */
	public boolean do_batchStart(int batchPages, Bundle data);

	/**
	 * 打印图片, 此处的进度指总体进度
	 * 
	 * @param bitmap
	 *            图片
	 * @param batchIndex
	 *            页序号
	 * @return 是否成功加入打印队列
	 */
	public boolean do_batchPrint(Bitmap bitmap, int batchIndex);

	/**
	 * 完成多页打印任务
	 * 
	 * @return 是否成功加入打印队列
	 */
	public boolean do_batchFinish();

	/**
	 * 获取打印机信息
	 * 
	 * @return 打印机信息实例
	 */
	public PrinterDevice getPrinterInfo();

	/**
	 * 获取打印机参数
	 * 
	 * @return 打印参数实例
	 */
	public PrinterParam getPrinterParam();

	/**
	 * 获取打印机连接状态
	 * 
	 * @return 状态
	 */
	public PrinterConnStatus getPrinterConnStatus();

	/**
	 * 同步等待指定打印机连接状态
	 * 
	 * @param status
	 *            打印机连接状态
	 * @param ms
	 *            等待超时时间, 毫秒数
	 * 
	 * @return 在指定时间期望的状态到来是否成功, 否则失败
	 */
	public boolean do_waitPrinterConnStatus(PrinterConnStatus status, long ms);

	/**
	 * 获取打印机状态
	 * 
	 * @return 状态码
	 */
	public int do_getstatus();

	/** 获取已连接打印机的名称 */
	public String getPrinterName();

	/**
	 * NFC 连接设备操作
	 * 
	 * @param intent
	 */
	public void onNfcDiscovery(Intent intent);

	/**
	 * 绑定地址类型的转换
	 *
	 */
	public static abstract class DeviceAddrTypeConverter {
		/**
		 * 转换为绑定地址类型
		 * 
		 * @return
		 */
		public static int type(AddressType addressType) {
			// Maps to the bond address code: WiFi gives 0xF0, BLE gives 0x14, and SPP or any other
			// type, Unknown included, falls back to 0x10. The int overload reads 0xF0, 0x14 and
			// 0x10 back as WiFi, BLE and SPP.
			int abdressType = 0x10;
			switch (addressType) {
			case WiFi:
				abdressType = 0xF0;
				break;
			case BLE:
				abdressType = 0x14;
				break;
			default:
				break;
			}
			return abdressType;
		}

		/**
		 * 获取对应地址类型
		 * 
		 * @param addrType
		 * @return
		 */
		public static AddressType type(byte addrType) {
			// The byte is widened with IMJInteger.toInteger and then mapped by the int overload,
			// so both overloads follow one rule.
			return type(IMJInteger.toInteger(addrType));
		}

		/**
		 * 获取对应地址类型
		 * 
		 * @param addrType
		 * @return
		 */
		public static AddressType type(int addrType) {
			// WiFi is tested first, so a code with all of 0xF0 set is WiFi even when bit 0x04 is
			// also set. For example, 0xF4 gives WiFi, 0x14 gives BLE, and 0x10 or 0x00 give SPP.
			// This method never returns Unknown.
			AddressType type = AddressType.SPP;
			if ((addrType & 0xF0) == 0xF0)
				type = AddressType.WiFi;
			else if ((addrType & 4) == 4)
				type = AddressType.BLE;
			return type;
		}
	}

	/**
	 * 处理打印结果
	 * 
	 */
	public static enum GeneralProgress {
		/** 开始打印 */
		Start,
		/** 一段阶段成功 */
		Success,
		/** 整个打印任务成功 */
		Success2,
		/** 打印失败 */
		Failed,
		/** 打印取消 */
		Cancelled,
		/** 打印超时 */
		Timeout,
		/** 打印信息 */
		Info;
	}

	/**
	 * 打印失败的原因
	 */
	public static enum PrintFailReason {
		/**
		 * toString returns the Chinese description, so string concatenation shows that text rather
		 * than the constant name. Use name() where a stable identifier is needed.
		 */
		OK("正常"), IsPrinting("正在打印"), IsRotating("正在旋转"), VolTooLow("电量太低"), VolTooHigh(
				"电量太高"), TphNotFound("打印头未找到"), TphTooHot("打印头发热"), TphOpened("打印头打开了"), CoverOpened(
				"盖子打开"), NoPaper("缺纸"), Cancelled("已取消"), Timeout("超时"), Disconnected(
				"未联接打印机"), ErrorJob("打印页错误"), Other("其他状况");

		private String desp;

		private PrintFailReason(String desp) {
			this.desp = desp;
		}

		@Override
		public String toString() {
			return desp;
		}

	}
	
	/**
	 * IIMJApiMachine 工厂
	 *
	 */
	public static class Factory {
		/**
		 * 获取IIMJApiMachine实例
		 * 
		 * @return 
		 */
		public static IIMJApiMachine getInstance() {
			return IMJApiMachine.getInstance();
		}
		
		/**
		 * 蓝牙设备是否支持
		 * @param btDevice
		 * @return
		 */
		public static boolean isPrinterSupported(BluetoothDevice btDevice) {
			// Any address type other than Unknown counts as supported.
			return BluetoothUtils.getPrinterAddressType(btDevice) == AddressType.Unknown? false: true;
		}
		
		/**
		 * 蓝牙设备是否支持
		 * @param macAddress
		 * @return
		 */
		public static boolean isPrinterSupported(String macAddress) {
			// Same rule as the BluetoothDevice overload, looked up by the MAC address string.
			return BluetoothUtils.getPrinterAddressType(macAddress) == AddressType.Unknown? false: true;
		}
	}
}
