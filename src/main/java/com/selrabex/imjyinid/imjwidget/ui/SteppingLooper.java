/*
 * Drives a rebound spring system by hand rather than from UI frames: each step adds the given
 * milliseconds to a running clock and advances the springs to that time.
 */
package com.selrabex.imjyinid.imjwidget.ui;

import com.facebook.rebound.SpringLooper;

/**
 * 单步步进式引擎:主要是根据引擎的需要,手动增加回调时间,并手动调用回调驱动
 *
 * ---这样引擎循环工作就基本做到和UI的无关性了---
 */
public class SteppingLooper extends SpringLooper {
    
	private boolean mStarted = false;
	private long mLastTime = 0;

	@Override
	public void start() {
		mStarted = true;
		mLastTime = 0;
	}

	public boolean step(long timeInMilliSecond) {
		if (mSpringSystem == null || !mStarted) {
			return false;
		}

		mLastTime = mLastTime + timeInMilliSecond;
		mSpringSystem.loop(mLastTime);

		// Returns true once every spring has come to rest, so the caller knows it can stop
		// stepping.
		return mSpringSystem.getIsIdle();
	}

	@Override
	public void stop() {
		mStarted = false;
	}
}
