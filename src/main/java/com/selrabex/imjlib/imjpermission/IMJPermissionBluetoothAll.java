/*
 * Checks the full Bluetooth permission set for an activity. The callback is stored in the shared
 * static slot first. It then either receives hasPermission(false) at once, or a system request
 * starts with REQUEST_BLUETOOTHALL, whose answer reaches the callback through
 * IMJPermissionBase.onRequestResult.
 */
package com.selrabex.imjlib.imjpermission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

// 实现基类中的权限申请方法
public class IMJPermissionBluetoothAll extends IMJPermissionBase {

    /**
     * 检查蓝牙全部权限
     * @param activity  自己传自己。
     * @param percallback 回调方法
     */
    public static void check(Activity activity, IMJPermissionBluetoothAllCallBack percallback) {
        // 赋值回调交给全局变量
        mcallback_bluetoothall = percallback;

        // 先进行检查，有授权，则直接回调 不需要去申请
        if (PermissionUtils.hasSelfPermissions(activity, requestBluetoothall)) {
            mcallback_bluetoothall.hasPermission(false);
        } else {
            // This toast appears each time a request is about to start, before the system dialog.
            IMJToast.show("尚无满足所有蓝牙权限");
            if(activity == null){
                IMJToast.show("Activity 为空");
            }
            // 申请权限，结果由onRequestResult处理
            ActivityCompat.requestPermissions(activity, requestBluetoothall, REQUEST_BLUETOOTHALL);
        }
    }
}
