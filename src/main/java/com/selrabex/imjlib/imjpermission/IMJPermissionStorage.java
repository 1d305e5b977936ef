/*
 * Checks storage access, with an extra step on Android R and later, where all-files access must be
 * granted before checkTradition checks the read and write runtime permissions. When that access is
 * missing, an activity of type IMJBaseActivityWithStoragePermission is sent through its
 * LauncherForStorageCheck to the system settings screen for this package. doCallback can later
 * resume the check with the stored callback. Below R, checkTradition runs directly.
 */
package com.selrabex.imjlib.imjpermission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJBaseActivityWithStoragePermission;
import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

// 实现基类中的权限申请方法
public class IMJPermissionStorage extends IMJPermissionBase {

    public static void check(Activity activity, IMJPermissionStorageCallBack percallback) {
        // 赋值回调交给全局变量
        mcallback_storage = percallback;

        // android版本至少R 则进行以下处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // 先检验是否有[管理外部存储]权限
            if (Environment.isExternalStorageManager()) {
                checkTradition(activity, percallback);
            }else {
                Clog.v("需要使用公共区权限，现申请");
                // For any other activity type nothing is launched, and the callback is not called
                // on this path.
                if(activity instanceof IMJBaseActivityWithStoragePermission){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    // The package URI scopes the settings screen to this app.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));

                    ((IMJBaseActivityWithStoragePermission) activity).LauncherForStorageCheck.launch(intent);

                }
            }
        }else {
            checkTradition(activity, percallback);
        }
    }
    /**
     * 检查存储权限
     * @param activity  自己传自己。
     */
    public static void doCallback(Activity activity) {
        // Uses the callback stored by the earlier check(); checkTradition stores it again before
        // using it.
        checkTradition(activity, mcallback_storage);
    }
    /**
     * 检查存储权限
     * @param activity  自己传自己。
     * @param percallback 回调方法
     */
    public static void checkTradition(Activity activity, IMJPermissionCallBack percallback) {
        // 赋值回调交给全局变量
        mcallback_storage = percallback;

        // 先进行检查，有授权，则直接回调 不需要去申请
        if (PermissionUtils.hasSelfPermissions(activity, requestStorage)) {
            mcallback_storage.hasPermission(false);
        } else {
            // 申请权限，结果由onRequestResult处理
            ActivityCompat.requestPermissions(activity, requestStorage, REQUEST_STORAGE);
        }
    }
}
