/*
 * Default camera refusal handler that shows a settings hint; subclasses supply hasPermission.
 */
package com.selrabex.imjlib.imjpermission;

import com.selrabex.imjlib.dialog.DialogPrompt;

/**
 * 提供给外部的回调方法
 */
 public  abstract class IMJPermissionCameraCallBack implements IMJPermissionCallBack {

    // 提醒没有授权，需用户在应用权限中进行授权
    @Override
    public void noPermission() {
        DialogPrompt.Prompt("在设置-应用-目印-权限中开启拍照权限，以正常使用扫码拍照功能");
    }
}
