package com.selrabex.imjlib.texmath.dynamic;

/**
 * Interface that all external converter must implement.
 */

public interface ExternalConverter {
	
	/**
	 * 传入原始公式文本, 返回转成LaTeX形式的字符串(如"$\\frac{1}{2}+\\frac{5}{4}$")
	 * @param str 原始公式文本
	 * @return 返回修改后的字符串
	 */
	public String getLaTeXString(String str);
}
