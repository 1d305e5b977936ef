/*
 * Holds a variable's name, its value as text and an integer type code.
 */
package com.selrabex.imjlib.imjprintsdk.eval;

/**
 * 自定义变量类，由变量名、类型和值组成。
 */
class IMJVariable {
    String name;
    String val;
    int type;
}
