/*
 * Applies the application's chosen locale to this activity's resources before the activity is
 * created, so views built afterwards use that language. It also reports each lifecycle step to
 * IMJApplication.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selrabex.imjlib.common.IMJApplication;

public class IMJBaseActivity extends IMJBaseActivityWithStoragePermission {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //多语言切换，重启Activity的修改
        Resources resources = getResources();//获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();//获得设置对象
        config.setLocale(IMJApplication.getInstance().m_locale);
        // This must happen before super.onCreate, so that resources loaded during creation already
        // use the new locale.
        resources.updateConfiguration(config, dm);
        super.onCreate(savedInstanceState);
        Log.e(">>>currentActivity", this.getClass().getSimpleName());
        // Registered with the application after creation completes; onDestroy removes it again.
        IMJApplication.appAddActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both onStart and onResume report the activity as started, so IMJApplication receives
        // this call twice on a normal start.
        IMJApplication.appStartActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMJApplication.appStartActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity is deregistered before the framework teardown runs.
        IMJApplication.appDestroyActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        IMJApplication.appStopActivity(this);
        super.onStop();
    }
}
