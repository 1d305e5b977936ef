/*
 * Startup helpers that run against an activity. setupStorageEnvironment points IMJConfig at the
 * external storage root and initialises the label database. On first setup it copies the built-in
 * data and label assets and installs the common labels, then initialises the image loader and
 * starts the sync thread. firstRunForTheVersion clears SYS_DATA_INITED when the installed
 * versionCode is newer than the stored one, so calling it first makes the next setup copy the
 * assets again.
 */
package com.selrabex.imjyinid.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJAssets;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.personal.file.IMJLocalFileActivity;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class IMJEnviroment
{
	private static String[] PERMISSIONS_FLOATWINDOW = { Manifest.permission.SYSTEM_ALERT_WINDOW };

	public static void setupStorageEnvironment(Activity activity)
	{
		Clog.v("设置存取环境");
		IMJConfig.setContentPath(Environment.getExternalStorageDirectory().getAbsolutePath());
		IMJModelLabelDBSqlite.DBInit(activity);

		// Assets are copied only while the flag is unset and storage permission is granted;
		// without permission the copy is retried on a later call.
		if (!IMJIni.getInstance().getBool("SYS_DATA_INITED", false) && IMJPermissionStorage.hasStoragePerm(activity))
		{
			Clog.v("复制ASSET下内置数据与内置模板");
			boolean bData = IMJAssets.copyFilesFromAssets(activity, "data", IMJConfig.getDataPath(""), true); // 复制内置数据
			boolean bLabel = IMJAssets.copyFilesFromAssets(activity, "label", IMJConfig.getLabelPath(""), true); // 复制内置模板
			Clog.v("装入公共目录的标签");

			// && short-circuits, so installCommonLabels runs only after both copies succeed, and
			// any failure leaves the flag false for another attempt.
			if (bData && bLabel && IMJLocalFileActivity.installCommonLabels())
			{
				IMJIni.getInstance().setBool("SYS_DATA_INITED", true).commit();
			}
		}

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(activity);
		ImageLoader.getInstance().init(config);

		ThreadSyncData.startThread();
	}

	public static boolean firstRunForTheVersion(Activity activity)
	{
		try
		{
			PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			if (packInfo == null)
			{
				return false;
			}
			String versionName = packInfo.versionName;
			// Example: installed code 12 against stored 11 returns true, resets the flag and
			// stores 12, and the next call sees 12 > 12 and returns false. The stored default of 0
			// makes a fresh install return true.
			long versionCode = packInfo.versionCode;

			String oldVersionName = IMJIni.getInstance().getString("APPVERSIONNAME", "");
			if (versionCode > IMJIni.getInstance().getLong("APPVERSIONCODE", 0L))
			{
				Clog.v("版本更新：" + oldVersionName);
				IMJIni.getInstance().setBool("SYS_DATA_INITED", false).setLong("APPVERSIONCODE", versionCode).setStr("APPVERSIONNAME", versionName).commit();
				return true;
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private static void verifyFloatWindowPermission(Activity activity)
	{
		// Check 悬浮窗
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);

		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			Clog.v("申请浮窗权限");
			// Request code 4004 identifies this request in the activity's permission result
			// callback.
			activity.requestPermissions(PERMISSIONS_FLOATWINDOW, 4004);
		}
		else
		{
			Clog.v("权限检查完毕");
		}
	}

	private static void getOverlayPermission(Activity activity)
	{
		// When overlay drawing is not allowed, this opens the system overlay-permission screen for
		// this package with request code 0.
		if (!Settings.canDrawOverlays(activity.getApplicationContext()))
		{
			Clog.v("浮窗权限2");
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + activity.getPackageName()));
			activity.startActivityForResult(intent, 0);
		}
	}

}
