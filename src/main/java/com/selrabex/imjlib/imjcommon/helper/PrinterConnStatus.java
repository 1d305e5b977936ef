/*
 * Enumerates the states of a printer connection; toString returns the Chinese label, so logs and
 * displays show it instead of the identifier.
 */
package com.selrabex.imjlib.imjcommon.helper;

/**
 * 连接状态
 *
 *
 */
public enum PrinterConnStatus {

    Disconnected("未联接"),
    Connecting("联接中..."),
    Connected("已联接"),
    Connected2("已联接2"),
    Disconnecting("断开中...");

    private String desp;

    PrinterConnStatus(String desp) {
        this.desp = desp;
    }

    @Override
    public String toString() {
        return desp;
    }


}
