/*
 * Enumerates printer connection kinds, each holding a Chinese display label set once in the
 * constructor.
 */
package com.selrabex.imjlib.imjcommon.helper;

/**
 * 连接方式类型
 *
 *
 */
public enum AddressType {
    None("未选打印机"), Unknown("未知打印机"), LSPP("传统打印机"),
    SPP("传统蓝牙"), Dual("双通设备"), BLE("BLE蓝牙"),
    WiFi("WIFI设备"), USB("USB端口"), Serial("串行口"), OTHER("其他");

    private String name;

    AddressType(String n) {
        name = n;
    }

    /**
     * Returns the label given to the constructor, not the constant's identifier, which name()
     * still provides.
     */
    public String Name() {
        return name;
    }
}
