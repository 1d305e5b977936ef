package com.selrabex.imjyinid.imjwidget.wheelview;

/**
 * 监听项目的改变
 */
public interface OnWheelChangedListener {
	/**
	 * 从旧的项目更改成新项目的时候调用
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
