/*
 * Holds process-wide static state for the label editor. This covers the current label model with
 * its id and path, the selected element, working bitmaps, the editor view, and the main-list
 * where/order/key values that loadConfig reads from IMJIni. Access is not synchronized, and each
 * value persists until it is overwritten.
 */
package com.selrabex.imjyinid.core;

import android.graphics.Bitmap;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.ui.editattrs.LabelEditView;

public class IMJEditorGlobal
{
	public static int curApp = 0;

	public static String gl_main_where;
	public static int gl_main_order = 0;
	public static String gl_main_key;

	/**
	 * Private, so callers must go through setLabel, which updates g_modelId and g_path together
	 * with it, although those two remain public and can still be changed on their own.
	 */
	private static LabelModel g_label = null;
	public static String g_modelId = "";
	public static int g_modelType = 1;

	public static String g_path = "";
	public static ElementBase g_ele = null;
	public static Bitmap g_eleimage = null;
	public static Bitmap g_curimportBmp = null;
	public static LabelEditView g_editview = null;

	public static void setLabel(LabelModel label, String modelId, String path)
	{
		g_label = label;
		g_modelId = modelId;
		g_path = path;
	}

	public static void setLabel(LabelModel label)
	{
		// The label must not be null, because its ModelId and path are read directly.
		setLabel(label, label.ModelId, label.path);
	}

	public static LabelModel getLabel()
	{
		return g_label;
	}

	public static void loadConfig()
	{
		IMJIni ini = IMJIni.getInstance();
		// Missing keys fall back to an empty string or 0.
		gl_main_where = ini.getString("MAIN_WHERE", "");
		gl_main_order = ini.getInt("MAIN_ORDER", 0);
		gl_main_key = ini.getString("MAIN_KEY", "");
	}
}
