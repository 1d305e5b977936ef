package com.selrabex.imjlib.imjpermission.dispatcher;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public final class PermissionUtils {
    /**
     * The permissions the last hasSelfPermissions found missing, short names joined by '、'
     * (e.g. "CAMERA、ACCESS_FINE_LOCATION"); "" when all were granted.
     */
    public static String NoGrantedPermission = "";

    private PermissionUtils() {
    }

    /** True when there was at least one result and every one is PERMISSION_GRANTED. */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** True when the activity holds every permission; the missing ones go to NoGrantedPermission. */
    public static boolean hasSelfPermissions(Activity activity, String... permissions) {
        StringBuilder missing = new StringBuilder();
        if (activity != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (missing.length() > 0) missing.append('、');
                    missing.append(permission.substring(permission.lastIndexOf('.') + 1));
                }
            }
        }
        NoGrantedPermission = missing.toString();
        return activity != null && missing.length() == 0;
    }
}
