package com.selrabex.imjlib.common;

/**
 * An event threads wait on, also used as a lock (synchronized on it). wakeupAll releases every
 * waiter, or, when none waits yet, lets the next waitUntil return at once. wakeupAllIf releases
 * only threads already waiting.
 */
public class WaitEvent {
    private boolean mSignaled = false;
    private int mWaiters = 0;
    private long mGeneration = 0;

    /** Waits until woken. */
    public synchronized void waitUntil() {
        waitUntil(0L);
    }

    /**
     * Waits until woken or until millis have passed (0 or less waits without limit). Returns true
     * when woken.
     */
    public synchronized boolean waitUntil(long millis) {
        if (mSignaled) {
            mSignaled = false;
            return true;
        }
        long gen = mGeneration;
        long deadline = millis > 0 ? System.currentTimeMillis() + millis : 0L;
        mWaiters++;
        try {
            while (gen == mGeneration) {
                if (millis > 0) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) return false;
                    wait(left);
                } else {
                    wait();
                }
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            mWaiters--;
        }
    }

    public synchronized void wakeupAll() {
        if (mWaiters > 0) {
            mGeneration++;
            notifyAll();
        } else {
            mSignaled = true;
        }
    }

    public synchronized void wakeupAllIf() {
        if (mWaiters > 0) {
            mGeneration++;
            notifyAll();
        }
    }
}
