/*
 * Wraps wait and notify on this object's monitor; initEvent wakes all waiters, and waitEvent
 * re-sets the interrupt flag when interrupted.
 */
package com.selrabex.imjlib.imjwifi;

public class LockEvent {

	public void waitEvent() {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void notifyEvent() {
		notify();
	}

	public void notifyAllEvent() {
		notifyAll();
	}

	public void initEvent() {
		synchronized (this) {
			notifyAllEvent();
		}
	}
}
