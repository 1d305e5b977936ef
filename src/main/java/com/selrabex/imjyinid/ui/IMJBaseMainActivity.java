/*
 * Serves as the base for the app's main screen. It applies the saved language, registers the
 * activity with IMJApplication at each lifecycle step, and handles the results of the Bluetooth
 * and floating-window permission requests. attachBaseContext and onCreate both apply the locale
 * before any views exist. onConfigurationChanged recreates the screen when the app follows the
 * system language. checkAndCreateFloatingView picks a permission route by manufacturer, and the
 * settings screens it opens report back to onActivityResult, which shows the floating window once
 * permission is confirmed. onDestroy stops the print server and hides that window.
 */
package com.selrabex.imjyinid.ui;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.view.IMJBaseActivityWithStoragePermission;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.AppLanguageUtils;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class IMJBaseMainActivity extends IMJBaseActivityWithStoragePermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The locale is written into the Resources configuration before super.onCreate, so views
        // the parent inflates already use it.
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // 设置语言
        config.setLocale(IMJApplication.getInstance().m_locale);
        resources.updateConfiguration(config, dm);

        super.onCreate(savedInstanceState);
        // The add and setMain calls here pair with appStartActivity, appStopActivity and
        // appDestroyActivity in onStart, onStop and onDestroy.
        IMJApplication.appAddActivity(this);
        IMJApplication.setMain(this);

    }


    @Override
    protected void attachBaseContext(Context newBase) {

        // A null base context is passed to the parent unchanged, so no language lookup runs on it.
        if (newBase == null) {
            super.attachBaseContext(null);
            return;
        }


        // This block runs only on API 24 and up, where LocaleList exists. When no language is
        // saved, nothing is overridden and the system locale stands.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            String prefLanguage = AppIMJEditor.getInst().getAppLanguage(newBase);
            if (!IMJString.isEmpty(prefLanguage)) {
                // 如果存在设置的语言，在Android7.0之后，还是得通过applyOverrideConfiguration来改变语言
                Locale locale = AppLanguageUtils.getLocaleByLanguage(prefLanguage);
                Configuration config = new Configuration();
                config.setLocale(locale);
                config.setLocales(new LocaleList(locale));
                applyOverrideConfiguration(config);
            }
        }

        // The base context is wrapped on every API level, including those below 24 where the
        // override above is skipped. The preference is passed as is, even when it is empty.
        String prefLanguage = AppIMJEditor.getInst().getAppLanguage(newBase);
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, prefLanguage));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 如果是跟随系统，配置改变时重建页面
        if (AppIMJEditor.getInst().m_usedefault){
            this.recreate();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 显示此程序主页面标识
        IMJApplication.appStartActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Printer status is shown again each time the screen returns to the foreground.
        IMJEditorPrintHelper._showPrinterStatus();


    }

    /**
     * Cleanup runs before super.onDestroy, while the activity is still a usable context for hiding
     * the window.
     */
    @Override
    protected void onDestroy() {

        // 停止服务
        IMJEditorPrintHelper.stopServer();
        // 清除此程序标识
        IMJApplication.appDestroyActivity(this);
        // 关闭悬浮窗
        TopFloatingWindowFuncs.Hide(this);


        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // 清除标识
        IMJApplication.appStopActivity(this);
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1.用户打开蓝牙调用
        if (requestCode == IMJLibConfig.VV_OPENADAPTER) {
            // An OK result only shows a toast. On cancel, the waiting dialog is hidden as well.
            // Other result codes do neither.
            if (resultCode == RESULT_OK){
                IMJToast.show( "用户同意开启蓝牙");
            } else if(resultCode == RESULT_CANCELED) {
                IMJToast.show( "用户拒绝开启蓝牙");
                DialogWaiting.Hide();
            }
            return;
        }

        // 2.悬浮窗授权回调
        if (requestCode ==IMJLibConfig.VV_OPENFLOATINGWND){
            // The result code is not used here. The permission is checked again through app ops,
            // and the window is created only if that check passes.
            boolean success =IMJBaseMainActivity.isFloatWindowOpAllowed(this);
            if (success) {
                Clog.v("权限授权窗口成功返回");
                TopFloatingWindowFuncs.createAndShow(this);
            }else {
                IMJToast.show("开启权限申请失败");
            }
            return;
        }
        // This route asks Settings.canDrawOverlays instead of app ops, matching the overlay
        // settings screen that checkAndCreateFloatingView opens with this request code.
        if(requestCode== IMJLibConfig.VV_OPENFLOATINGWNDOTHER){
            if (Settings.canDrawOverlays(this.getApplicationContext())){
                Clog.v("悬浮窗授权成功返回");
                TopFloatingWindowFuncs.createAndShow(this);
            }else{
                IMJToast.show("权限授予失败,无法开启悬浮窗");
                return;
            }
        }

    }

    /**
     * check是否有权限
     *
     * @param context
     * @return true允许 false禁止
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        // From API 19, this asks AppOpsManager about op 24, which the inline note names as
        // OP_SYSTEM_ALERT_WINDOW. Older versions test bit 0x8000000 of the application flags
        // instead.
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24;
        } else {
            if ((context.getApplicationInfo().flags & 0x8000000) ==0x8000000)  {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Looks up checkOp(int, int, String) by reflection on the manager's runtime class and passes
     * this caller's uid and package. Any failure along the way, such as a missing method or denied
     * access, is printed and yields false, as does any API level below 19.
     */
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class spClazz = Class.forName(manager.getClass().getName());
                Method method = spClazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside an incoming binder call, getCallingUid returns this process's own uid.
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());

                Log.e("399", " property: " + property);
                // Only MODE_ALLOWED counts as permission. MODE_IGNORED, MODE_ERRORED and
                // MODE_DEFAULT all give false.
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("399", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * 请求用户给予悬浮窗的权限
     */
    private void requestPermissionFloatingWnd() {

        // If the permission is already held, nothing happens. Choosing 否 just closes the dialog.
        if (!IMJBaseMainActivity.isFloatWindowOpAllowed(this)) {
            new AlertDialog.Builder(this).setTitle("悬浮窗权限管理")
                    .setMessage("是否去开启悬浮窗权限？")
                    .setPositiveButton("是", (dialog, which) -> openPermissionSettingWindow())
                    .setNegativeButton("否", null)
                    .create()
                    .show();
        }
    }

    /**
     * 跳转到权限设置页
     */
    private void openPermissionSettingWindow() {

        // Tries the MIUI permission editor first and falls back to the app details page if it is
        // absent. Both use VV_OPENFLOATINGWND so onActivityResult checks the permission again.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());

            startActivityForResult(intent, IMJLibConfig.VV_OPENFLOATINGWND);

        } catch (ActivityNotFoundException e) {
            //Otherwise jump to application details
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the app details page at this app.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, IMJLibConfig.VV_OPENFLOATINGWND);
        }
    }


    /**
     * 创建悬浮窗时作校验
     */
    protected void checkAndCreateFloatingView(){
        // 遍历判断，由于申请权限的接口不同，在使用前需要进行判断，只有指定的厂商系统才调用
        if ("Xiaomi".equals(Build.MANUFACTURER)) { //小米手机
            // Build.MANUFACTURER is compared exactly, case included, against "Xiaomi" and "Meizu".
            // Any other value takes the overlay-settings route below.
            Clog.v("悬浮窗申请：小米手机");
            requestPermissionFloatingWnd();

        } else if ("Meizu".equals(Build.MANUFACTURER)) { //魅族手机
            Clog.v("悬浮窗申请：魅族手机");
            requestPermissionFloatingWnd();

        }else{
            // 另外的请求方法 Android M以上应用申请悬浮窗权限
            Clog.v("悬浮窗申请：其他手机");
            // When overlays are not yet allowed, this opens the system overlay settings with
            // VV_OPENFLOATINGWNDOTHER and returns. onActivityResult then creates the window if the
            // permission was granted.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent= new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult(intent, IMJLibConfig.VV_OPENFLOATINGWNDOTHER);
             return;
            }

        }
        // Reached for Xiaomi and Meizu right after the permission dialog is requested, and for
        // other makers only when overlays are already allowed.
        TopFloatingWindowFuncs.createAndShow(IMJBaseMainActivity.this);
    }

}
