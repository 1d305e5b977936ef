/*
 * Resets the app's local state in a fixed order. It clears the internal cache, the external cache
 * when storage is mounted, the files directory and any directories the caller names. It deletes
 * the font, sample and temp directories, plus the label and data directories when bAll is set. It
 * finishes by clearing the database directory and shared_prefs.
 */
package com.selrabex.imjyinid.core;

import android.content.Context;
import android.os.Environment;

import com.selrabex.imjlib.common.IMJDirectory;
import com.selrabex.imjyinid.IMJConfig;

import java.io.File;

/**
 * 应用清除信息类 本类能清除应用程序数据、缓存和SharedPreference 
 */
public class DataCleanManager {
	
	/**
	 * 根据名字清除应用程序数据
	 * 
	 * @param context
	 * @param filePaths
	 */
	public static void cleanApplicationData(Context context, boolean bAll, String... filePaths) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanFiles(context);
		// filePaths is varargs, so a call with none just skips the loop, while a null element
		// would make new File throw.
		for (String filePath : filePaths) {
			cleanCustomDir(filePath);
		}
		IMJDirectory.delete(IMJConfig.getFontPath());
		IMJDirectory.delete(IMJConfig.getSamplePath());
		IMJDirectory.delete(IMJConfig.getTempPath());
		// Passing false keeps the label and data directories.
		if (bAll) {
			IMJDirectory.delete(IMJConfig.getLabelPath(""));
			IMJDirectory.delete(IMJConfig.getDataPath(""));
		}
		cleanDatabases();
		cleanSharedPreference(context);

	}

	/** * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache) * * @param context */
	private static void cleanInternalCache(Context context) {
		IMJDirectory.clearDirectory(context.getCacheDir());
	}

	/** * 清除本应用外部缓存(/mnt/sdcard/android/data/com.xxx.xxx/cache) * * @param context */
	private static void cleanExternalCache(Context context) {
		// Without mounted storage getExternalCacheDir can return null, so clearing is skipped.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			IMJDirectory.clearDirectory(context.getExternalCacheDir());
		}
	}

	/** * 清除本应用所有数据库 */
	private static void cleanDatabases() {
		String dbDirPath = IMJConfig.getDatabasePath();

		IMJDirectory.clearDirectory(new File(dbDirPath));
	}

	/** * 清除本应用 SharedPreference(/data/data/com.xxx.xxx/shared_prefs) * * @param context */
	private static void cleanSharedPreference(Context context) {
		// shared_prefs is derived as a sibling of the files directory under the app's data folder.
		String sharedPreferencesPath = context.getFilesDir().getParent() + "/shared_prefs";
		IMJDirectory.clearDirectory(new File(sharedPreferencesPath));
	}

	/** * 清除/data/data/com.xxx.xxx/files下的内容 * * @param context */
	private static void cleanFiles(Context context) {
		IMJDirectory.clearDirectory(context.getFilesDir());
	}

	/** * 清除自定义路径下的文件，使用需小心，请不要误删。而且只支持目录下的文件删除 * * @param filePath */
	private static void cleanCustomDir(String filePath) {
		IMJDirectory.clearDirectory(new File(filePath));
	}

}
