/*
 * An AppCompatActivity base that registers, at creation, a launcher for starting an activity for a
 * result as part of the storage permission check. When that activity returns on Android 11 or
 * later, the handler checks all-files access. If access is granted it resumes through
 * IMJPermissionStorage.doCallback; otherwise it only logs.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;

public class IMJBaseActivityWithStoragePermission extends AppCompatActivity {
    public ActivityResultLauncher<Intent> LauncherForStorageCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen during onCreate, because the Activity Result API rejects
        // launchers registered after the activity has started.
        LauncherForStorageCheck = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // On versions below Android 11 the returned result is ignored entirely; the
                    // result code itself is never checked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            Clog.v("已有公共区权限，继续申请私有区权限");
                            IMJPermissionStorage.doCallback(IMJBaseActivityWithStoragePermission.this);
                        }else {
                            Clog.d("权限->", "获取权限失败");
                        }
                    }
                });
    }
}
