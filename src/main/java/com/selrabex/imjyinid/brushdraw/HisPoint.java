/*
 * Records one brush sample: coordinates are rounded to integers, and weight is multiplied by 1000
 * and rounded, so 0.4567 becomes 457.
 */
package com.selrabex.imjyinid.brushdraw;

/**
 * @description 笔的记录点
 *
 */
public class HisPoint {
	public int x, y, action, weight;
	public long time;

	public HisPoint(float x, float y, int action, long time, float weight) {
		this.time = time;
		this.action = action;
		this.x = Math.round(x);
		this.y = Math.round(y);
		this.weight = Math.round(weight * 1000);
	}

}
