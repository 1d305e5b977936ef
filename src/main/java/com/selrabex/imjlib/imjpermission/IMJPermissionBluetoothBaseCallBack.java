/*
 * Supplies a default refusal handler for base Bluetooth checks, so subclasses need to implement
 * only hasPermission.
 */
package com.selrabex.imjlib.imjpermission;

import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

/**
 * 提供给外部的回调方法
 */
 public  abstract class IMJPermissionBluetoothBaseCallBack implements IMJPermissionCallBack {

    // 提醒没有授权，需用户在应用权限中进行授权
    @Override
    public void noPermission() {
        // The dialog text ends with the value PermissionUtils.NoGrantedPermission holds when the
        // prompt opens.
        DialogPrompt.Prompt("要正常使用打印功能，请在设置-应用-目印-权限中开启" + PermissionUtils.NoGrantedPermission);
    }
}
