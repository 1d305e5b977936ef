/*
 * Reports storage and RAM figures for an Android device and formats byte counts for display.
 * Storage sizes come from StatFs on the data directory or on external storage, as block count
 * times block size in bytes. The external queries first check that the medium is mounted and
 * return ERROR otherwise. RAM figures come from /proc/meminfo or ActivityManager.MemoryInfo, and
 * the last two methods only write what they find to the log through Clog.v instead of returning
 * it.
 */
package com.selrabex.imjlib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class IMJMemory {
	/**
	 * Returned by both external-storage size methods when externalMemoryAvailable() is false.
	 */
	private static final int ERROR = -1;

	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 内部存储\u5269\u4f59\u7a7a\u95f4
	 *
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取内部存储的总内存
	 *
	 * @return
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long totalBlocks = stat.getBlockCountLong();
		return totalBlocks * blockSize;
	}

	/**
	 * 外部存储\u5269\u4f59\u7a7a\u95f4
	 * @return
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	/**
	 * 外部存储总内存
	 * @return
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	/**
	 * 手机总内存，读取 /proc/meminfo 的 MemTotal
	 */
	public static long getTotalMemorySize() {
		long size = 0l;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 2048);
			String firstLine = reader.readLine();
			// Keeps the text from "MemTotal:" onward, so it expects that field on the first line
			// of the file.
			firstLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
			reader.close();
			// Strips every non-digit and scales kB to bytes: "MemTotal:  3865244 kB" becomes
			// 3865244 * 1024 = 3958009856. On an IOException the method returns 0.
			size = Integer.parseInt(firstLine.replaceAll("\\D+", ""))*1024l;
		}catch (IOException e){
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 可用系统内存
	 *
	 * @param mContext
	 * @return
	 */
	public static long getAvailableMemory(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
	private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

	/**
	 * 转换文件大小
	 *
	 * @param fileS
	 * @return
	 */
	public static String formatFileSize(long fileS, boolean integer) {
		// integer picks "#0", which prints no fraction, or "#0.#", which prints at most one
		// decimal; both formatters are shared statics.
		DecimalFormat df = integer ? fileIntegerFormat : fileDecimalFormat;
		String fileSizeString;
		// Units step by 1024. Zero and negative sizes skip the B branch and land in K, so 0 gives
		// "0K". Example: 1300 / 1024 ≈ 1.27, which prints as "1.3K" with decimals or "1K" as an
		// integer.
		if (fileS < 1024 && fileS > 0) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 显示内存信息
	 *
	 * @param mContext
	 */
	public static void displayBriefMemory(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);

		// Shifting right by 10 turns the byte counts into KiB before logging; the threshold lines
		// below are logged only when lowMemory is set.
		Clog.v("系统剩余内存:" + (info.availMem >> 10) + "k-->" + (info.totalMem >> 10) + "k");
		//上面的值 等同 getAvailableMemory函数
		//系统是否处于低内存运行
		if (info.lowMemory) {
			Clog.v("系统是否处于低内存运行：" + info.lowMemory);
			//当系统剩余内存低于threshold时就看成低内存运行
			Clog.v("当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
		}
	}

	/**
	 * 查看进程信息：进程名称, 进程ID, 用户ID, 占用内存, 包名
	 *
	 * @param mContext
	 */
	public static void getRunningAppProcessInfo(Context mContext) {
		//获得ActivityManager服务的对象
		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		//通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		if (appProcessList == null) return;   // null when no process is listed
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			//进程ID号
			int pid = appProcess.pid;
			//用户ID
			int uid = appProcess.uid;
			//获取进程占用的内存
			android.os.Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
			//获取进程占内存用信息 kb单位
			if (memoryInfo == null || memoryInfo.length == 0 || memoryInfo[0] == null) continue;   // no figures for this process
			// dalvikPrivateDirty is in kB and covers only the Dalvik heap. The three native-heap
			// numbers logged with it come from Debug for the calling process, not for pid.
			int memSize = memoryInfo[0].dalvikPrivateDirty;

			// 仅仅支持dvm的虚拟机类型
			Clog.v("进程: " + appProcess.processName + "  进程号: " + pid +
					//用户ID
					" uid:" + uid +
					" 内存使用:" + memSize + "kb-(" + Debug.getNativeHeapAllocatedSize() + "," + Debug.getNativeHeapFreeSize() + "," + Debug.getNativeHeapSize() + ")");

			// 一个apk 默认情况下都使用同一进程 LINUX 只能看到apk 的进程，不能查看到具体的activity
			String[] pkgNameList = appProcess.pkgList;
			// Only a process that hosts more than one package gets its package names logged, one
			// line each.
			if (pkgNameList.length > 1) {
				Clog.v("process id is " + pid + "has " + pkgNameList.length);
				for (String aPkgNameList : pkgNameList) {
					Clog.v("packageName " + aPkgNameList + " in process id is -->" + pid);
				}
			}

		}


	}
}
