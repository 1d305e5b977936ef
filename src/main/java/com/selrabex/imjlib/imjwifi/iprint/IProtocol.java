/*
 * Contract shared by the printer protocols: request codes sent through sendMessage, connection
 * state bits tested with checkIncludeState, and the printer operations each protocol supplies.
 * Interface fields are implicitly static and final, so PRINTLOCK is one lock shared by every
 * implementation and instance. The state bits are 1, 2 and 4, so several can be combined in one
 * int.
 */
package com.selrabex.imjlib.imjwifi.iprint;

import android.graphics.Bitmap;

import com.selrabex.imjlib.imjwifi.LockEvent;

public interface IProtocol {

	/** 传输类型 */
	enum ProtocolType {
		/** T10打印机 */
		T10,
		/** 普通打印机 */
		COMMON
	}

    enum ConnectType{
        /**蓝牙*/
        BLUETOOTH,
        /**Wifi*/
        WIFI
    }

	/** 锁定打印状态*/
	LockEvent PRINTLOCK = new LockEvent();

	/** 状态：已连接*/
	int STATE_CONNECT = 1 << 0;

	/** 状态：打印过程中是否出错，重新连接*/
	int STATE_RECONNECT = 1 << 1;

	/** 状态：打印机离线*/
	int STATE_DISCONNECT = 1 << 2;

	/**
	 * 重连间隔
	 */
	int RECONNECT_TIME = 5;

	/** 请求连接*/
	int HANDLER_CONNECT = 0;
	/** 请求打印*/
	int HANDLER_PRINT = 1;
	/** 请求断开连接*/
	int HANDLER_DISCONNECT = 2;

	/** 往队列中添加消息*/
	public void sendMessage(int what, Object obj);
	/** 退出协议处理队列*/
	public void quit();
	/** 终止连接状态*/
	public void abortConnect();

	/** 二进制转换成String类型的监听返回值*/
	public String byteToString(byte[] readValue, int len);
	/** 处理打印机打印的监听*/
	public void print(Bitmap bitmap);
	/** 检测打印机状态*/
	public boolean checkPrinterState();

    /** 检测当前状态是否包含指定状态位*/
    public boolean checkIncludeState(int checkState);

}
