/*
 * Checks the Bluetooth permission set for the base request kind and tolerates a null activity or
 * callback. The callback is stored first. A null activity reports refusal at once, and a held
 * grant reports hasPermission(false). Otherwise a request starts with REQUEST_BLUETOOTHBASE, and
 * onRequestResult delivers its result.
 */
package com.selrabex.imjlib.imjpermission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

// 蓝牙基本权限
public class IMJPermissionBluetoothBase extends IMJPermissionBase {
    public static void check(Activity activity, IMJPermissionBluetoothBaseCallBack percallback) {
        // 赋值回调交给全局变量
        mcallback_bluetoothbase = percallback;

        // 参数空值处理
        if (activity == null) {
            // Returning here keeps a null activity away from the permission check and the request
            // call.
            IMJToast.show("ACTIVITY 为空！");
            if(mcallback_bluetoothbase!= null) {
                mcallback_bluetoothbase.noPermission();
            }
            return;
        }

        //先进行检查，有授权，则直接回调，不用去申请
        if(PermissionUtils.hasSelfPermissions(activity, requestBluetoothall))
        {
            if(mcallback_bluetoothbase!= null) {
                mcallback_bluetoothbase.hasPermission(false);
            }
        }
        else
        {
            // 申请权限，结果由onRequestResult处理
            ActivityCompat.requestPermissions(activity, requestBluetoothall, REQUEST_BLUETOOTHBASE);
        }
    }
}
