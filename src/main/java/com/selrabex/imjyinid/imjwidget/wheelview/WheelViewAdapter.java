package com.selrabex.imjyinid.imjwidget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 为WheelView添加适配器
 */
public interface WheelViewAdapter {
	/**
	 * 获取此适配器包含的项目数
	 */
	public int getItemsCount();
	
	/**
	 * 获取一个特定项目的视图
	 * 
	 * @param convertView 　可重用的视图
	 * @return 该项目相关联的视图
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 当显示给定视图的项目上没有更多的数据的时候调用
	 * 
	 * @return 与空数据项相关联的视图
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册一个观察数据集更改的观察者
	 * 
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 注销之前通过调用registerDataSetObserver注册的该数据集观察者
	 * 
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
