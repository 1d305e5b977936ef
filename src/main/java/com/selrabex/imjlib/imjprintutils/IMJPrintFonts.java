/*
 * Keeps a process-wide, name-keyed table of typefaces and an optional local font path. The table
 * is built once from the four platform defaults and the TrueType files under the assets "font"
 * folder. init must run before getEmbedFont returns anything, and release drops the table so a
 * later init rebuilds it.
 */
package com.selrabex.imjlib.imjprintutils;

import android.content.Context;
import android.graphics.Typeface;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintutils.font.FontFileReader;

import java.util.Map;
import java.util.TreeMap;

public class IMJPrintFonts {
	public static Map<String, Typeface> installedFonts;
	public static Map<String, String> localFonts;

	private static String localFontPath;
	/**
	 * The path is updated on every call with a non-empty value, even when the table already exists
	 * and the rest of init returns early.
	 */
	public static void init(Context context, String fontPath) {
		if (!IMJString.isEmpty(fontPath)) {
			localFontPath = fontPath;
		}
		if (installedFonts != null)
			return;
		
		installedFonts = new TreeMap<String, Typeface>();

		installedFonts.put("DEFAULT", Typeface.DEFAULT);
		installedFonts.put("MONOSPACE", Typeface.MONOSPACE);
		installedFonts.put("SANS_SERIF", Typeface.SANS_SERIF);
		installedFonts.put("SERIF", Typeface.SERIF);

		String[] fontList;
		try {
			fontList = context.getAssets().list("font");
			if (fontList != null && fontList.length > 0) {
				for (String fontFile : fontList) {
					if (!fontFile.toUpperCase().endsWith(".TTF")) {
						continue;
					}
					String filename = "font" + '/' + fontFile;
					Typeface typeface = Typeface.createFromAsset(
							context.getAssets(), filename);

					// Files whose name contains "font_heiti" can also be found by their file name
					// without extension, in addition to the full name read below.
					if (fontFile.contains("font_heiti")) {
						String key = IMJFile
								.getFileNameWithoutExt(fontFile);
						installedFonts.put(key, typeface);
					}
					
					FontFileReader fileReader = FontFileReader.readTTF(context.getAssets().open(filename));
					// Each font is keyed by the full name read from its TTF data; a later font
					// with the same name replaces the earlier entry.
					String key = fileReader.getFullName();
					installedFonts.put(key, typeface);
					
				}
			}
		} catch (Exception e) {
			// An exception ends the scan but keeps the fonts already added.
			Clog.e(e.getMessage());
		}
	}
	
	public static void release() {
		installedFonts = null;
	}
	
	public static Typeface getEmbedFont(String fontname) {
		if (installedFonts != null && installedFonts.size() > 0) {
			return installedFonts.get(fontname);
		}

		return null;
	}

	public static String getLocalFontPath() {
		return localFontPath;
	}
}
