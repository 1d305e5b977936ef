/*
 * Checks the share permission set, which mixes storage and fine location. Each permission not yet
 * granted is logged one by one, and then the set as a whole decides. A full grant calls
 * hasPermission(false) at once, and any gap starts a REQUEST_SHARE request that is answered
 * through onRequestResult.
 */
package com.selrabex.imjlib.imjpermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

// 实现基类中的权限申请方法
public class IMJPermissionShare extends IMJPermissionBase {

    public static void check(Activity activity, IMJPermissionShareCallBack percallback) {
        // 赋值回调交给全局变量
        mcallback_share = percallback;

        // 逐个记录未授权的权限
        for(String oneperm: requestShare){
            // PermissionChecker is used here only for logging; the decision below comes from
            // PermissionUtils.
            if(PermissionChecker.checkSelfPermission(activity, oneperm) != PackageManager.PERMISSION_GRANTED){
                Clog.v( "权限 " + oneperm + " 未授权!");
            }
        }
        // 先进行检查，有授权，则直接回调 不需要去申请
        if (PermissionUtils.hasSelfPermissions(activity, requestShare)) {
            mcallback_share.hasPermission(false);
        } else {
            // 申请权限，结果由onRequestResult处理
            ActivityCompat.requestPermissions(activity, requestShare, REQUEST_SHARE);
        }
    }
}
