package com.selrabex.imjyinid.imjwidget.wheelview;

/**
 * 滚轮单击监听器接口
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method which is invoked when wheel item is clicked.
	 * @param wheel - the wheel view
	 * @param itemIndex - the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
