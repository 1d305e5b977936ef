package com.selrabex.imjlib.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 小型分层状态机. States nest by byte: the parent of a state is the state with its lowest non-zero
 * byte cleared, so 0x20111100 lies in 0x20110000, which lies in 0x20000000; 0 is the root and is
 * never a state. An event goes to the active state first and then up through its parents until a
 * handler returns non-zero, and treatEvent returns that value (0: nobody took it).
 * changeState leaves states up to the common parent (innermost first, EVENT_EXIT) and enters the
 * new ones (outermost first, EVENT_ENTER); both get the given wparam and lparam. A state change made
 * inside an enter or exit handler takes over, and the outer change stops there.
 * Three ticks (one-shot timers) run on the looper of the thread that created the machine and
 * arrive as EVENT_TICK0 to EVENT_TICK2.
 */
public abstract class MiniFsm {
    public static final int EVENT_ENTER = 2130706673;   // 0x7F0000F1
    public static final int EVENT_EXIT = 2130706674;
    public static final int EVENT_TICK0 = 2130706675;
    public static final int EVENT_TICK1 = 2130706676;
    public static final int EVENT_TICK2 = 2130706677;

    /** Free for the states' own use, e.g. the message that started a state. */
    public int mFlag;

    private int mActiveState = 0;
    private int mChangeSeq = 0;
    private final Handler mHandler;
    private final Runnable[] mTicks = new Runnable[3];
    private final boolean[] mTickStarted = new boolean[3];

    public MiniFsm() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        for (int i = 0; i < mTicks.length; i++) {
            final int tick = i;
            mTicks[i] = () -> {
                mTickStarted[tick] = false;
                treatEvent(EVENT_TICK0 + tick, 0, null);
            };
        }
    }

    /**
     * Handles event in state. Returns 0 to pass the event on to the parent state, non-zero when
     * handled (the value goes back to the caller of treatEvent).
     */
    public abstract int stateEvent(int state, int event, int wparam, Object lparam);

    /** Called at the start of every state change. */
    protected void onStateChange(int oldstate, int newstate) {
    }

    public int getActiveState() {
        return mActiveState;
    }

    public static int parentState(int state) {
        for (int shift = 0; shift < 32; shift += 8) {
            int mask = 0xFF << shift;
            if ((state & mask) != 0) return state & ~mask;
        }
        return 0;
    }

    /** True when ancestor is state itself or one of its parents (0 is everyone's ancestor). */
    private static boolean isInside(int state, int ancestor) {
        for (int s = state; ; s = parentState(s)) {
            if (s == ancestor) return true;
            if (s == 0) return false;
        }
    }

    public int treatEvent(int event) {
        return treatEvent(event, 0, null);
    }

    public int treatEvent(int event, int wparam, Object lparam) {
        for (int s = mActiveState; s != 0; s = parentState(s)) {
            int ret = stateEvent(s, event, wparam, lparam);
            if (ret != 0) return ret;
        }
        return 0;
    }

    /** Handles the event later, from the machine's looper. */
    public void postEvent(final int event, final int wparam, final Object lparam) {
        mHandler.post(() -> treatEvent(event, wparam, lparam));
    }

    public void changeState(int newstate) {
        changeState(newstate, 0, null);
    }

    public void changeState(int newstate, int wparam) {
        changeState(newstate, wparam, null);
    }

    public void changeState(int newstate, int wparam, Object lparam) {
        int seq = ++mChangeSeq;
        int oldstate = mActiveState;
        onStateChange(oldstate, newstate);
        // Leave every state that does not stay around the new one; a change to the same state
        // leaves and enters it again.
        int s = oldstate;
        while (s != 0 && (s == newstate || !isInside(newstate, s))) {
            mActiveState = s;
            stateEvent(s, EVENT_EXIT, wparam, lparam);   // the exit sees how the state ends (IMJApiMachine)
            if (seq != mChangeSeq) return;
            s = parentState(s);
            mActiveState = s;
        }
        int common = s;
        // Enter from just below the common parent down to the new state.
        int[] path = new int[5];
        int n = 0;
        for (int t = newstate; t != common && t != 0; t = parentState(t)) path[n++] = t;
        for (int i = n - 1; i >= 0; i--) {
            mActiveState = path[i];
            stateEvent(path[i], EVENT_ENTER, wparam, lparam);
            if (seq != mChangeSeq) return;
        }
        mActiveState = newstate;
    }

    private void startTick(int tick, long millis) {
        mHandler.removeCallbacks(mTicks[tick]);
        mTickStarted[tick] = true;
        mHandler.postDelayed(mTicks[tick], Math.max(0L, millis));
    }

    private void stopTick(int tick) {
        mHandler.removeCallbacks(mTicks[tick]);
        mTickStarted[tick] = false;
    }

    public void startTick0(long millis) { startTick(0, millis); }
    public void startTick1(long millis) { startTick(1, millis); }
    public void startTick2(long millis) { startTick(2, millis); }
    public void stopTick0() { stopTick(0); }
    public void stopTick1() { stopTick(1); }
    public void stopTick2() { stopTick(2); }
    public boolean isTickStarted1() { return mTickStarted[1]; }
    public boolean isTickStarted2() { return mTickStarted[2]; }
}
