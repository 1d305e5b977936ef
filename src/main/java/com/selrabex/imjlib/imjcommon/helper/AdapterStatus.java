/*
 * Lists Bluetooth adapter power transitions and device pairing and bonding events as plain
 * constants with no extra data.
 */
package com.selrabex.imjlib.imjcommon.helper;

/**
 * 蓝牙适配器事件状态
 *
 *
 */
public enum AdapterStatus {
    AdapterEnabling, AdapterEnabled, AdapterDisabling, AdapterDisabled,
    DevicePairingRequest, DeviceBonding, DeviceBonded, DeviceUnbonded
}
