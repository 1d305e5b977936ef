/*
 * Shows connection and print status in two views: mShowStatue is shown while connecting and hidden
 * on every disconnect outcome, and mShowData gets a status text. Both fields must be assigned
 * before any of these methods runs, since none checks for null.
 */
package com.selrabex.imjlib.imjwifi.handler;

import android.view.View;
import android.widget.TextView;

public class MyUIHandler extends UIHandler {
	public TextView mShowData;
	public View mShowStatue;

	public MyUIHandler() {
		// With a null callback, the inherited handleMessage returns at its null check, so posted
		// W_ messages are not routed to these methods through it.
		super(null);
	}

	public void onDisconnectError() {
		mShowStatue.setVisibility(View.GONE);
	}

	public void onDisconnectSuccess() {
		mShowStatue.setVisibility(View.GONE);
	}

	public void onDisconnecting() {
		mShowStatue.setVisibility(View.GONE);
	}

	public void onPrintError() {
		mShowData.setText("打印失败");
	}

	public void onPrinting() {
		mShowData.setText("打印中");
	}

	public void onPrintSuccess() {
		mShowData.setText("打印成功");
	}

	public void onConnectError() {
		mShowData.setText("连接失败");
	}

	public void onConnectSuccess() {
		mShowData.setText("连接成功");
	}

	public void onConnecting() {
		mShowStatue.setVisibility(View.VISIBLE);
		mShowData.setText("连接中");
	}
}
