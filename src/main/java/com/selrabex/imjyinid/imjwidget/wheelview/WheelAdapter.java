package com.selrabex.imjyinid.imjwidget.wheelview;

/**
 * 为WheelView添加适配器
 */
public interface WheelAdapter {
	/**
	 * 得到最大WheelView长度
	 * 
	 */
	public int getMaximumLength();

	/**
	 * 得到项目数量
	 * 
	 */
    public int getItemsCount();
    
    /**
     * 通过索引得到项目
     * 
     */
    public String getItem(int index);
}
