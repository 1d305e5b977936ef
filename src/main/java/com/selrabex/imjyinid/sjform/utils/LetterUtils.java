/*
 * Converts a positive integer to spreadsheet-style column letters and offers two small object type
 * checks.
 */
package com.selrabex.imjyinid.sjform.utils;

public class LetterUtils {
    /**
     * 将数字转换成26字母
     */
    public static String ToNumberSystem26(int num) {
        int x;
        String code = "";
        for (; num > 0; num = (num - x) / 26) { // 进制转换通用方法
            x = num % 26;
            // With no zero digit, remainder 0 becomes 26, which is 'Z': 26 gives "Z" and 27 gives
            // "AA", while a num of 0 or less returns "".
            if (x == 0) {
                x = 26;
            }
            code = (char) (x + 64) + code;
        }
        return code;
    }

    public static boolean isBasicType(Object o) {
        return o != null && o instanceof Number;
    }

    public static boolean isNumber(Object o) {
        return !(o instanceof Float) && !(o instanceof Double);
    }
}
