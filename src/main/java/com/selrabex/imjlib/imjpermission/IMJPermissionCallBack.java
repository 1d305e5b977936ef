package com.selrabex.imjlib.imjpermission;

// 提供给外部的回调方法
public interface IMJPermissionCallBack {

    // 有权限
    // bNew = （原先没有权限，经申请后获得授权，则是true）
    void hasPermission(boolean bNew);

    // 无权限
    void noPermission();
}
