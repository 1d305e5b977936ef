package com.selrabex.imjlib.imjpermission;

/**
 * eventbus 工具，提醒有蓝牙相关授权发生变化
 */
public class EventPermissionBluetoothChange {
}
