package com.selrabex.imjyinid.brushdraw;

/**
 * @description 笔的记录点
 *
 */
public class HisPoint {
	public int x, y, a, w;
	public long t;

	public HisPoint(float x, float y, int action, long time, float weight) {
		this.t = time;
		this.a = action;
		this.x = Math.round(x);
		this.y = Math.round(y);
		// Weight is kept in thousandths, e.g. 0.4567 becomes 457.
		this.w = Math.round(weight * 1000);
	}

}
