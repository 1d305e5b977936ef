/*
 * Checks the camera permission. The callback is stored in mcallback_camera before anything else,
 * so onRequestResult can find it. A held grant calls hasPermission(false) directly; otherwise a
 * request starts with REQUEST_CAMERA.
 */
package com.selrabex.imjlib.imjpermission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

// 实现基类中的权限申请方法
public class IMJPermissionCamera extends IMJPermissionBase {

    /**
     * 检查相机权限
     * @param activity  自己传自己。
     * @param percallback 回调方法
     */
    public static void check(Activity activity, IMJPermissionCameraCallBack percallback) {
        // 赋值回调交给全局变量
        mcallback_camera = percallback;

        // 先进行检查，有授权，则直接回调 不需要去申请
        if (PermissionUtils.hasSelfPermissions(activity, requestCamera)) {
            // On this path the stored callback is not cleared; it stays until a later result or
            // check replaces it.
            mcallback_camera.hasPermission(false);
        } else {
            // 申请权限，结果由onRequestResult处理
            ActivityCompat.requestPermissions(activity, requestCamera, REQUEST_CAMERA);
        }
    }
}
