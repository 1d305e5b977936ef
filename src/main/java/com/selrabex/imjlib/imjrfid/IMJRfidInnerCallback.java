/*
 * DialogUHFbleSelect calls setDevice once, with the name first, then the address.
 */
package com.selrabex.imjlib.imjrfid;

/**
 * 选择RFID读写器后的回调：设备名称与地址
 */
public interface IMJRfidInnerCallback {
    void setDevice(String name, String mac);
}
