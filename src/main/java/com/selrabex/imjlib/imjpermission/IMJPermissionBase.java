/*
 * Holds the shared state and the result dispatch for runtime permission requests. Each subclass
 * check() stores its caller's callback in one of the static fields below. It then either reports
 * an existing grant at once or calls ActivityCompat.requestPermissions with one of the request
 * codes defined here. The host Activity's onRequestPermissionsResult must forward to
 * onRequestResult, which matches the code, takes and clears the stored callback, and reports a
 * grant or a refusal. Storage and Bluetooth grants are also posted on the default EventBus, so
 * that subscribers not tied to the request can react.
 */
package com.selrabex.imjlib.imjpermission;

import android.app.Activity;
import android.os.Build;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjpermission.dispatcher.PermissionUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 权限申请工具类 主要用于判断 或请求权限， 或在权限不满足时进行权限申请。
 * 进行权限申请结果通知，回调IMJPermissionCallBack. 界面需判断权限，需要权限时可以实现IMJPermissionCallBack回调。
 * 必须在Activity的回调方法onRequestPermissionsResult中调用onRequestResult方法
 */
public class IMJPermissionBase {

    // 蓝牙基本权限申请
    static final int REQUEST_BLUETOOTHBASE = 103;

    // 蓝牙全部权限申请
    static final int REQUEST_BLUETOOTHALL = 104;

    // 存储权限申请.
    static final int REQUEST_STORAGE = 102;

    // 相机权限申请
    static final int REQUEST_CAMERA = 101;

    // 分享
    static final int REQUEST_SHARE = 105;

    // 临时的全局变量IMJPermssionCallback 在请求返回时进行回调
    static IMJPermissionCallBack mcallback_bluetoothall;
    /**
     * The Bluetooth base slot is the only one whose use in onRequestResult is guarded against
     * null; IMJPermissionBluetoothBase.check also guards it before each call.
     */
    static IMJPermissionCallBack mcallback_bluetoothbase;
    static IMJPermissionCallBack mcallback_storage;
    static IMJPermissionCallBack mcallback_camera;
    static IMJPermissionCallBack mcallback_share;

    // 使用全称：android.permission.xxxxxx

    // 相机相关权限：
    // Manifest.permission.CAMERA
    protected static final String[] requestCamera = new String[]{
        "android.permission.CAMERA"
    };

    // 存储相关权限：
    // Manifest.permission.READ_EXTERNAL_STORAGE,
    // Manifest.permission.WRITE_EXTERNAL_STORAGE
    // android.R.level >= 30 还需要申请管理外部存储权限（见IMJPermissionStorage）
    protected static final String[] requestStorage =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
            new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
            }
            : new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        };

    // 蓝牙的全部权限。
    // Manifest.permission.ACCESS_FINE_LOCATION
    // Manifest.permission.ACCESS_COARSE_LOCATION
    // Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    // android.R.level >= 31，添加蓝牙3个权限：
    // Manifest.permission.BLUETOOTH_SCAN
    // Manifest.permission.BLUETOOTH_ADVERTISE
    // Manifest.permission.BLUETOOTH_CONNECT
    protected static final String[] requestBluetoothall =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
            new String[]{
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            }
            :
            new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            };

    // 分享相关权限
    protected static final String[] requestShare = new String[]{
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.ACCESS_FINE_LOCATION",
    };

    // 处理权限申请结果
    // 必须在界面回调方法onRequestPermissionsResult中调用该方法
    public static void onRequestResult(Activity activity, int requestCode, int[] grantResults) {

        // Dispatches on the code each check() passed to requestPermissions; codes other than 101
        // to 105 are ignored. Each branch calls the callback stored by the last check() of that
        // kind, so that callback must be non-null, except the Bluetooth base one, which may be
        // null. A second check of the same kind before the result arrives replaces the first
        // callback.
        Clog.v( "应答权限=" + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The callback is copied to a local and its static slot cleared before it is
                // invoked. That way, a callback that starts a new camera check keeps the callback
                // it stores, and the slot is not wiped afterwards.
                IMJPermissionCallBack cameraCallback = mcallback_camera;
                mcallback_camera = null;
                // PermissionUtils.verifyPermissions judges from grantResults alone. hasPermission
                // receives true here to mark a grant won by this request, while every check()
                // passes false when the permission was already held.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    cameraCallback.hasPermission(true);
                }
                else {
                    // 如果不能使用了，看看是否勾选：如果没有勾选，则继续提醒申请
                    if (!PermissionUtils.hasSelfPermissions(activity, requestCamera)) {
                        ;
                    }
                    ;
                    // A refusal reaches noPermission, which in the abstract callback classes shows
                    // a settings prompt unless a subclass overrides it.
                    cameraCallback.noPermission();
                }
                break;

            case REQUEST_STORAGE:
                IMJPermissionCallBack storageCallback = mcallback_storage;
                mcallback_storage = null;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The EventBus post comes before the requester's own callback runs.
                    sendBroadPermitStorage();
                    storageCallback.hasPermission(true);
                }
                else {
                    // 如果不能使用了，看看是否勾选：如果没有勾选，则继续提醒申请
                    if (!PermissionUtils.hasSelfPermissions(activity, requestStorage)) {
                        ;
                    }
                    ;
                    storageCallback.noPermission();
                }
                break;


            // Base and full Bluetooth requests both ask for the requestBluetoothall set; only the
            // request code and the stored callback differ.
            case REQUEST_BLUETOOTHBASE:
                IMJPermissionCallBack bluetoothBaseCallback = mcallback_bluetoothbase;
                mcallback_bluetoothbase = null;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Both Bluetooth branches post the same EventPermissionBluetoothChange, so
                    // subscribers cannot tell which kind of request was granted.
                    sendBroadCastPermitBluetooth();
                    if (bluetoothBaseCallback != null) bluetoothBaseCallback.hasPermission(true);

                }
                else {
                    // 如果不能使用了，看看是否勾选：如果没有勾选，则继续提醒申请
                    if (!PermissionUtils.hasSelfPermissions(activity, requestBluetoothall)) {
                        ;
                    }
                    ;
                    if (bluetoothBaseCallback != null) bluetoothBaseCallback.noPermission();
                }
                break;

            case REQUEST_BLUETOOTHALL:
                IMJPermissionCallBack bluetoothAllCallback = mcallback_bluetoothall;
                mcallback_bluetoothall = null;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    sendBroadCastPermitBluetooth();
                    bluetoothAllCallback.hasPermission(true);

                }
                else {
                    // 如果不能使用了，看看是否勾选：如果没有勾选，则继续提醒申请
                    if (!PermissionUtils.hasSelfPermissions(activity, requestBluetoothall)) {
                        ;
                    }
                    ;
                    bluetoothAllCallback.noPermission();
                }
                break;

            // Share requests include a location permission beside the two storage ones, yet a
            // grant here posts no EventBus event.
            case REQUEST_SHARE:
                IMJPermissionCallBack shareCallback = mcallback_share;
                mcallback_share = null;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    shareCallback.hasPermission(true);
                }
                else {
                    // 如果不能使用了，看看是否勾选：如果没有勾选，则继续提醒申请
                    if (!PermissionUtils.hasSelfPermissions(activity, requestShare)) {
                        ;
                    }
                    ;
                    shareCallback.noPermission();
                }
                break;


        }
    }

    // 判断是否有相机权限
    public static boolean hasCameraPerm(Activity activity) {
        // These checks only read the current grant state; they neither store a callback nor start
        // a request.
        return PermissionUtils.hasSelfPermissions(activity, requestCamera);
    }

    // 判断是否有存储权限
    public static boolean hasStoragePerm(Activity activity) {
        return PermissionUtils.hasSelfPermissions(activity, requestStorage);
    }

    // 判断是否有蓝牙基本权限
    public static boolean hasBluetoothBasePerm(Activity activity) {
        // The base and full Bluetooth checks query the same array, so for one activity at one
        // moment they give the same answer.
        return PermissionUtils.hasSelfPermissions(activity, requestBluetoothall);
    }

    // 判断是否有蓝牙全部权限
    public static boolean hasBluetoothAllPerm(Activity activity) {
        return PermissionUtils.hasSelfPermissions(activity, requestBluetoothall);
    }

    // 提醒注册了Eventbus广播的对象，有存储权限变化
    public static void sendBroadPermitStorage() {
        // The event is posted with post rather than postSticky, so only subscribers registered at
        // that moment receive it.
        EventBus.getDefault().post(new EventPermissionStorageChange());
    }

    // 提醒注册了Eventbus广播的对象，有蓝牙权限变化
    public static void sendBroadCastPermitBluetooth() {
        EventBus.getDefault().post(new EventPermissionBluetoothChange());
    }

}
