/*
 * Static helpers that test whether a string is a real date in a given SimpleDateFormat pattern,
 * with null counting as not a date.
 */
package com.selrabex.imjyinid.imjwidget.wheelview;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * 日期判断类
 *
 */
@SuppressLint("SimpleDateFormat")
public class JudgeDate {

	/**
	 * 判断字符串是否为指定格式的日期
	 * @param value
	 * @param format
	 */
	public static boolean isDate(String value,String format) {
		if(!isNull(value)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Strict parsing rejects out-of-range fields such as month 13, which lenient mode
			// would roll into the next year; any parse failure returns false.
			sdf.setLenient(false);
			try {
				sdf.format(sdf.parse(value));
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 字符串检测是不是Null
	 * @param t
	 */
	public static boolean isNull(String t) {
		if(t==null) {
			return true;
		} else {
			return false;
		}
	}
	
}
