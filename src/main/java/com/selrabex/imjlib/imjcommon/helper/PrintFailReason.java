package com.selrabex.imjlib.imjcommon.helper;

/**
 * 打印失败原因
 *
 *
 */
public enum PrintFailReason {
    /**
     * OK is the only success value; every other constant names a failure cause.
     */
    OK,             //成功
    IsPrinting,     //正在打印
    IsRotating,     //正在旋转
    VolTooLow,      //电压过低
    VolTooHigh,     //电压过高
    TphNotFound,    //未发现打印头
    TphTooHot,      //打印头温度太高
    TphOpened,      //打印头未锁紧
    CoverOpened,    //仓盖未合上
    NoPaper,        //纸张未发现
    Cancelled,      //打印被取消
    Timeout,        //打印超时
    Other           //其他原因
}
