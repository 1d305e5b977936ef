/*
 * Captures device and app details into public static fields on the first init call; later calls
 * are ignored because the stored context is already set. Brand, model, SDK level and release come
 * from android.os.Build, and the version name and code come from the package manager for this
 * app's own package. getIccid passes the device's ANDROID_ID joined with Build.SERIAL to
 * IMJString.stringToMD5.
 */
package com.selrabex.imjlib.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;


public class Ctm
{
	public static int SYSTEM_VERSION_CODE;
	public static String SYSTEM_VERSION_NAME = "1.0";
	public static String SDK_LEVEL = "";
	public static String SDK_RELEASE = "";
	public static String MODEL = "";
	public static String BRAND = "";
	public static String CHANNEL = "";

	private static Context m_context;

	public static final  void init(Context context)
	{
		// The context is kept for getIccid, which returns "" until init has stored one.
		if(m_context != null) return;
		m_context = context;
		BRAND = getBrand();
		MODEL = getModel();
		SDK_LEVEL = getSDKLevel();
		SDK_RELEASE = getSDKRelease();
		SYSTEM_VERSION_NAME = getSystemVersionName(context);
		SYSTEM_VERSION_CODE = getSystemVersionCode(context);
	}

	public static String getBrand()
	{
		return android.os.Build.BRAND;
	}

	public static String getModel()
	{
		return android.os.Build.MODEL;
	}

	public static String getSDKLevel()
	{
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	public static String getSDKRelease()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns 0 when the package is not found; unlike getSystemVersionName it does not check
	 * context for null.
	 */
	public static int getSystemVersionCode(Context context){
		int versionCode = 0;
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns "" for a null context or an unknown package.
	 */
	public static String getSystemVersionName(Context context)
	{
		String versionName = "";
		if(context != null)
		{
			try
			{
				versionName = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionName;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return versionName;
	}

	public static String getIccid()
	{
		if(m_context == null)
			return "";

		return IMJString.stringToMD5(Settings.Secure.getString(m_context.getContentResolver(),Settings.Secure.ANDROID_ID) + android.os.Build.SERIAL);
	}
}
