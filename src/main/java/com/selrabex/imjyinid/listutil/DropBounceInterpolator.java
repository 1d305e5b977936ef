/*
 * Interpolator that traces two shrinking bounce arcs and is zero everywhere else, with no smooth
 * rise toward 1.
 */
package com.selrabex.imjyinid.listutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * 跳的效果
 */
public class DropBounceInterpolator implements Interpolator {
    
	public DropBounceInterpolator() {
	}

	public DropBounceInterpolator(Context context, AttributeSet attrs) {
	}

	@Override
	public float getInterpolation(float x) {
		// Each arc meets zero at its ends; at x = 0.25, 0.6 - 38.4 * 0.015625 = 0. The second arc
		// peaks at 0.3 when x = 0.625, and inputs from 0.25 to 0.5 give 0.
		if (x < 0.25f)
			return (float) Math.pow(x - 0.125, 2.0) * -38.4f + 0.6f;
		else if (x >= 0.5 && x < 0.75)
			return (float) Math.pow(x - 0.625, 2.0) * -19.2f + 0.3f;
		else
			return 0f;
	}
}
