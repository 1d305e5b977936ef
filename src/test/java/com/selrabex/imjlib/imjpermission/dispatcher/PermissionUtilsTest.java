/*
 * Robolectric tests of the permission helpers on a real Activity, whose grants are set through the
 * application's shadow. hasSelfPermissions is checked together with the static NoGrantedPermission
 * field. That field names the missing permission without its android.permission prefix, or is
 * empty once all are granted. verifyPermissions is checked for all-granted, mixed and empty
 * results, and the Bluetooth check is driven through a request and its result with no callback.
 */
package com.selrabex.imjlib.imjpermission.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionBluetoothBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    static final String CAMERA = "android.permission.CAMERA";
    static final String LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    @Test
    public void missingPermissionsAreNamedUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        // CAMERA is granted but LOCATION is not, so the whole check fails.
        assertFalse(PermissionUtils.hasSelfPermissions(activity, CAMERA, LOCATION));
        // The field is static and set by the latest call, so each check rewrites it, as the empty
        // value further down shows.
        assertEquals("ACCESS_FINE_LOCATION", PermissionUtils.NoGrantedPermission);

        Shadows.shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        assertTrue(PermissionUtils.hasSelfPermissions(activity, CAMERA, LOCATION));
        assertEquals("", PermissionUtils.NoGrantedPermission);
    }

    @Test
    public void requestResultsCountOnlyWhenAllGranted() {
        assertTrue(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        assertFalse(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        // An empty result array counts as not granted.
        assertFalse(PermissionUtils.verifyPermissions(new int[0]));
    }

    @Test
    public void bluetoothBaseCheckWithoutCallbackTakesItsResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is null, yet the check still issues a request, which the shadow records.
        IMJPermissionBluetoothBase.check(activity, null);

        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED
        IMJPermissionBase.onRequestResult(activity, request.requestCode, granted);
        // A second check after the grant, then a denied result for the same request code; the test
        // passes as long as neither call throws.
        IMJPermissionBluetoothBase.check(activity, null);
        IMJPermissionBase.onRequestResult(activity, request.requestCode, new int[]{PackageManager.PERMISSION_DENIED});
    }
}
