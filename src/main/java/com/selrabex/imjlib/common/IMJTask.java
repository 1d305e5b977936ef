package com.selrabex.imjlib.common;

import android.os.SystemClock;

/**
 * 任务计时和休眠. startClock begins a timing run; stepTask gives the time since the last step and
 * endClock the time since the start, as text such as "[+12ms]" or "[=250ms]".
 */
public class IMJTask {
    private static long sStartTime = SystemClock.uptimeMillis();
    private static long sStepTime = sStartTime;

    public static synchronized String startClock() {
        sStartTime = SystemClock.uptimeMillis();
        sStepTime = sStartTime;
        return "[0ms]";
    }

    public static synchronized String stepTask() {
        long now = SystemClock.uptimeMillis();
        long step = now - sStepTime;
        sStepTime = now;
        return "[+" + step + "ms]";
    }

    public static synchronized String endClock() {
        long now = SystemClock.uptimeMillis();
        sStepTime = now;
        return "[=" + (now - sStartTime) + "ms]";
    }

    /** Sleeps; an interrupt wakes the thread early (the monitor threads are woken so). */
    public static void Sleep(long millis) {
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // woken up: go on at once
        }
    }
}
