/*
 * Three printer activity states, preparing data, printing and not printing, whose toString returns
 * the Chinese label instead of the constant name.
 */
package com.selrabex.imjlib.imjcommon.helper;

/**
 * 打印机状态枚举
 * <p>
 * Preparing、正在准备数据
 * Printing、正在打印
 * NoPrinting、未在打印
 *
 */
public enum PrinterWorkStatus {

    Preparing("正在准备数据"),
    Printing("正在打印"),
    NoPrinting("未在打印");

    private String desp;

    PrinterWorkStatus(String desp) {
        this.desp = desp;
    }

    @Override
    public String toString() {
        return desp;
    }
}
