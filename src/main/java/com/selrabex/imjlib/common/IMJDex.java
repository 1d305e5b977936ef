/*
 * Adds dex files to the running app's class loader by appending their elements to the loader's
 * internal element list through reflection. mInjectFiles caches each path's outcome, so a success
 * is not redone and a failure is retried only with force. The asset entries copy an asset to a
 * file through IMJAssets and inject that copy; injectOffice uses bit flags to choose which office
 * dex assets to add.
 */
package com.selrabex.imjlib.common;

import android.content.Context;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class IMJDex {
	public static final IMJLog Log = IMJLog.getLog("IMJDex");
	
	/**
	 * These are bit flags for injectOffice, and Office_All is 0x01 | 0x02 | 0x04.
	 */
	public static final int Office_Excel = 0x01;
	public static final int Office_Word = 0x02;
	public static final int Office_PPT = 0x04;
	public static final int Office_All = 0x07;
	
	/**
	 * Guarded by the IMJDex class lock, it maps each path to whether its last injection succeeded.
	 */
	protected static final HashMap<String, Boolean> mInjectFiles = new HashMap<String, Boolean>();

	public static boolean inject(String dexFile) {
		return inject(dexFile, false);
	}

	public static boolean inject(String dexFile, boolean force) {
		if (IMJString.isEmpty(dexFile))
			return false;
		
		synchronized (IMJDex.class) {
			if (mInjectFiles.containsKey(dexFile)) {
				if (mInjectFiles.get(dexFile))
					return true;
				
				if (!force)
					return false;
			}
		}

		Context context = IMJApplication.getContext();
		if (context == null)
			return false;

		Class<?> baseCls;
		try {
			baseCls = Class.forName("dalvik.system.BaseDexClassLoader");
		}
		catch (ClassNotFoundException e) {
			return false;
		}

		boolean result = false;
		try {
			synchronized (IMJDex.class) {
				PathClassLoader appLoader = (PathClassLoader) context.getClassLoader();
				// The new loader optimises the file into the app's private "dex" directory and
				// serves only as a source for its element list.
				DexClassLoader dexLoader = new DexClassLoader(dexFile, //
						context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), // dexOutputDir
						null, appLoader);

				Field pathListFid = IMJClass.getField(baseCls, "pathList");
				Object pathListObj = pathListFid.get(appLoader);
				Object newPathListObj = pathListFid.get(dexLoader);

				Field elementListFid = IMJClass.getField(pathListObj.getClass(), "dexElements");
				Object elementListObj = elementListFid.get(pathListObj);
				Object newElementListObj = elementListFid.get(newPathListObj);

				// Now merge.
				elementListObj = IMJByte.combine(elementListObj, newElementListObj);
				// combine keeps the app's existing elements ahead of the new ones; a null result
				// leaves the loader untouched and counts as a failure.
				if (elementListObj != null) {
					// Write back to loader.
					elementListFid.set(pathListObj, elementListObj);
					result = true;
				}
			}
		}
		catch (Throwable e) {
			Log.e("IMJDex.inject(%s) failed for %s", dexFile, e.toString());
			result = false;
		}

		synchronized (IMJDex.class) {
			// Failures are recorded too, so a later call without force returns false at once.
			mInjectFiles.put(dexFile, result ? true : false);
		}

		return result;
	}
	
	public static int injectAssets() {
		ArrayList<String> files = IMJAssets.getFiles("*.dex");
		if (files == null || files.size() <= 0)
			return 0;

		int count = 0;
		for (String f : files) {
			if (injectAsset(f))
				count++;
		}
		Log.i("IMJDex.injectAssets() for %d assets dex file(s)", count);
		return count;
	}
	
	public static boolean injectAsset(String dexFile) {
		if (IMJString.isEmpty(dexFile))
			return false;

		// The cache key is the cloned file's path, not the asset name.
		String tmpDexFile = IMJAssets.getClonedFile(dexFile);
		return (IMJString.isEmpty(tmpDexFile) ? false : inject(tmpDexFile));
	}
	
	public static boolean injectExcel() {
		return injectOffice(Office_Excel);
	}
	
	public static boolean injectWord() {
		return injectOffice(Office_Word);
	}
	
	public static boolean injectPPT() {
		return injectOffice(Office_PPT);
	}
	
	public static boolean injectOfficeAll() {
		return injectOffice(Office_All);
	}
	
	public static boolean injectOffice(int type) {
		// the common parts are injected regardless of their result
		injectAsset("poi.common.dex");
		injectAsset("poi.mscommon.dex");
		
		// Parts are injected in the order Excel, Word, PPT, stopping at the first failure; type
		// 0x06, for example, skips PPT if Word fails.
		if ((type & Office_Excel) != 0) {
			if (!injectAsset("poi.msexcel.dex"))
				return false;
		}
		
		if ((type & Office_Word) != 0) {
			if (!injectAsset("poi.msword.dex"))
				return false;
		}
		
		if ((type & Office_PPT) != 0) {
			if (!injectAsset("poi.msppt.dex"))
				return false;
		}
		return true;
	}
	
}
