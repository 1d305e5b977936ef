/*
 * Default share refusal handler that shows a settings hint; subclasses supply hasPermission.
 */
package com.selrabex.imjlib.imjpermission;

import com.selrabex.imjlib.dialog.DialogPrompt;

/**
 * 提供给外部的回调方法
 */
 public  abstract class IMJPermissionShareCallBack implements IMJPermissionCallBack {

    // 提醒没有授权，需用户在应用权限中进行授权
    @Override
    public void noPermission() {
        DialogPrompt.Prompt("要能分享或登录，请在设置-应用-权限管理-目印-权限中开启存储、位置及手机账号权限");
    }
}
