/*
 * Rounds floats to a fixed number of decimal places as plain text.
 */
package com.selrabex.imjlib.imjrfid;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式工具
 */
public class NumberTool {
    /**
     * 保留num位小数（四舍五入），例如 (1, 2.46f) 得 "2.5"
     */
    public static String getPointDouble(int num, float value) {
        // Float.toString keeps 1.005f as "1.005", so two places give "1.01".
        return new BigDecimal(Float.toString(value)).setScale(num, RoundingMode.HALF_UP).toPlainString();
    }
}
