package com.selrabex.imjyinid.sjform.annotation;

/**
 * Each constant combines a level (same or child) with a single value or an array.
 */
public enum ColumnType {
    Own,//同层自己的
    Child,//自己子层
    ArrayOwn,//同层数组
    ArrayChild,//子层数组
}
