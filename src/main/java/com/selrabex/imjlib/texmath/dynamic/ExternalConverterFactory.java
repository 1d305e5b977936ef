package com.selrabex.imjlib.texmath.dynamic;

/**
 * 
 * 公式转换接口
 * Interface that the ExternalConverter factory must implement.
 */

public interface ExternalConverterFactory {
	
	/**
	 * 获取公式转换器
	 */
	public ExternalConverter getExternalConverter();

}
