package com.selrabex.imjlib.texmath.core;

import android.content.Context;

/**
 * Entry of the formula (LaTeX) support. The app only prepares it at start-up ("备用", kept for
 * later use): init keeps the application context that formula rendering and the converters of
 * texmath.dynamic would load their fonts and assets from. No formula is rendered anywhere yet.
 */
public class AjLatexMath {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
