/*
 * Installs itself as the default handler for uncaught exceptions in every thread. On a crash it
 * builds a text report (a timestamp, the app version and device fields, then the full stack
 * trace), writes it through Clog and posts it to the configured HTTP server. It then shows a
 * toast, waits two seconds and asks the application to exit. One eagerly created instance is
 * shared, and setCustomCrashHanler must be called before any crash can be caught.
 */
package com.selrabex.imjyinid.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class CustomCrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Created when the class loads, so getInstance never returns null, and the private constructor
	 * keeps this the only instance.
	 */
	private static CustomCrashHandler mInstance = new CustomCrashHandler();

	public static CustomCrashHandler getInstance()
	{
		return mInstance;
	}

	private CustomCrashHandler()
	{
	}

	public void setCustomCrashHanler()
	{
		// The previous default handler is not saved or chained to, so after this call only this
		// class's report-and-exit path handles uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// The report is built, logged and sent before the toast and the pause, so it goes out even
		// if the exit step cuts things short.
		saveCrashInfo(IMJApplication.getInstance().getApplicationContext(), ex);
		IMJToast.show("抱歉遭遇异常，即将退出！" + IMJApplication.getCurrentActName() + ex.getMessage());
		try
		{
			// The pause gives the toast time to be seen before exit; an interrupt is ignored and
			// only ends the wait early.
			Thread.sleep(2000);
		} catch (InterruptedException e)
		{
		}
		IMJApplication.getInstance().exit();
	}

	/**
	 * If the package lookup throws, no entry has been put yet and an empty map is returned. Values
	 * other than versionName get a "_" prefix, and because this is a HashMap the report lines come
	 * out in no fixed order.
	 */
	private HashMap<String, String> obtainSimpleInfo(Context context)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		PackageManager mPackageManager = context.getPackageManager();
		PackageInfo mPackageInfo;
		try
		{
			mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			map.put("versionName", mPackageInfo.versionName);
			map.put("Build_version", "_" + android.os.Build.VERSION.RELEASE);
			// SUPPORTED_ABIS is ordered by preference, so index 0 is the device's primary ABI.
			map.put("CPU ABI", "_" + Build.SUPPORTED_ABIS[0]);
			map.put("Vendor", "_" + Build.MANUFACTURER);
			map.put("MODEL", "_" + Build.MODEL);
			map.put("SDK_INT", "_" + Build.VERSION.SDK_INT);
			map.put("PRODUCT", "_" + Build.PRODUCT);
			map.put("Activity", "_" + IMJApplication.getCurrentActName());
			map.put("Memory_", getAvailMemory());
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return map;
	}

	private String getAvailMemory()
	{// 获取android当前可用内存大小
		Context context = IMJApplication.getInstance().getApplicationContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(((ContextWrapper) context).getBaseContext(), mi.availMem);// 将获取的内存大小规格化
	}

	private void saveCrashInfo(Context context, Throwable ex)
	{
		String curTimeStr = IMJString.getShortTime();
		StringBuffer sb = new StringBuffer();
		// The timestamp is followed directly by "CRASH!!!" with no separator in between.
		sb.append(curTimeStr);

		sb.append("CRASH!!!\n");
		HashMap<String, String> infos = obtainSimpleInfo(context);
		for (Map.Entry<String, String> entry : infos.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key);
			sb.append(" = ");
			sb.append(value);
			sb.append("\n");
		}
		sb.append(obtainExceptionInfo(ex));

		Clog.outF(sb);
		sendCrashInfotoClund(sb);
	}

	/**
	 * Public and static so other code can turn any throwable, including its chained causes, into
	 * text.
	 */
	public static String obtainExceptionInfo(Throwable throwable)
	{
		StringWriter mStringWriter = new StringWriter();
		PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
		throwable.printStackTrace(mPrintWriter);
		// Closing the PrintWriter flushes it, so the whole trace is in the StringWriter before
		// toString reads it.
		mPrintWriter.close();
		return mStringWriter.toString();
	}

	private void sendCrashInfotoClund(StringBuffer sb)
	{
		Context context = IMJApplication.getInstance().getApplicationContext();
		PackageInfo mPackageInfo = null;
		PackageManager mPackageManager = context.getPackageManager();
		try
		{
			mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		Map<String, Object> params = new Hashtable<String, Object>();
		// Hashtable rejects null values, so "pkg" is only added when the lookup succeeded; "msg"
		// is always sent.
		if (mPackageInfo != null)
		{
			params.put("pkg", mPackageInfo.packageName);
		}
		params.put("msg", sb.toString());
		String url = IMJConfig.HttpServer + "/saveCrash";

		IMJHttpAsyncUtil util = new IMJHttpAsyncUtil();
		util.asyncRequest(url, "POST", params, null);
	}
}
