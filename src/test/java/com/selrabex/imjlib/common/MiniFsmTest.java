/*
 * Tests MiniFsm with nested state codes modelled on the printer machine. An anonymous subclass
 * logs every enter, exit and tick it receives, and each test compares that log with the expected
 * order. The first test shows that exits run innermost first and enters outermost first, and that
 * a shared ancestor is neither left nor re-entered. It also shows that an event the active state
 * does not handle reaches its parents. The second test runs the tick1 timer on Robolectric's main
 * looper clock.
 */
package com.selrabex.imjlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The printer machine's states nest: connected 0x20000000 holds idle and the print states. */
@RunWith(RobolectricTestRunner.class)
public class MiniFsmTest {
    /**
     * As the logs below show, IDLE and PRINT nest under CONNECTED, and PRT_SEND nests under PRINT.
     */
    static final int DISCONNECTED = 0x01000000;
    static final int CONNECTED = 0x20000000;
    static final int IDLE = 0x20010000;
    static final int PRINT = 0x20110000;
    static final int PRT_SEND = 0x20111100;
    /**
     * An application event that the handler answers only in CONNECTED.
     */
    static final int WHAT_DISCONNECT = 8;

    final List<String> log = new ArrayList<>();

    final MiniFsm fsm = new MiniFsm() {
        @Override
        public int stateEvent(int state, int event, int wparam, Object lparam) {
            String name = Integer.toHexString(state);
            switch (event) {
                // The wparam of the enter event is the second argument to changeState; logging it
                // shows it reaches every level entered.
                case EVENT_ENTER: log.add("enter " + name + "/" + wparam); return 0;
                case EVENT_EXIT: log.add("exit " + name); return 0;
                case EVENT_TICK1: log.add("tick1 " + name); return 1;
                case WHAT_DISCONNECT:
                    // only the parent knows how to disconnect
                    if (state != CONNECTED) return 0;
                    changeState(DISCONNECTED);
                    return 1;
                default: return 0;
            }
        }
    };

    @Test
    public void statesEnterAndLeaveThroughTheirParents() {
        fsm.changeState(IDLE, 5);
        // From no state, CONNECTED and then IDLE are entered, each with wparam 5.
        assertEquals(List.of("enter 20000000/5", "enter 20010000/5"), log);

        log.clear();
        fsm.changeState(PRT_SEND, 7);   // connected stays: the socket is not closed
        // IDLE and PRT_SEND share CONNECTED, so only IDLE is left and then PRINT and PRT_SEND are
        // entered.
        assertEquals(List.of("exit 20010000", "enter 20110000/7", "enter 20111100/7"), log);

        log.clear();
        assertEquals(1, fsm.treatEvent(WHAT_DISCONNECT));
        // Leaving the connected branch exits three levels, innermost first. DISCONNECTED is
        // entered with wparam 0, because changeState was called without one. Its hex name loses
        // the leading zero.
        assertEquals(List.of("exit 20111100", "exit 20110000", "exit 20000000", "enter 1000000/0"), log);
        assertEquals(DISCONNECTED, fsm.getActiveState());
        // No state answers an unknown event, so treatEvent reports 0.
        assertEquals(0, fsm.treatEvent(12345));
    }

    @Test
    public void ticksArriveOnceAndCanBeStopped() {
        fsm.changeState(IDLE);
        log.clear();
        fsm.startTick1(100L);
        assertTrue(fsm.isTickStarted1());
        // Advances the paused main looper by 150 ms, so the 100 ms tick fires exactly once;
        // afterwards the timer reports stopped, so it is one-shot.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(List.of("tick1 20010000"), log);
        assertFalse(fsm.isTickStarted1());

        fsm.startTick1(100L);
        // Stopping before the clock moves cancels the pending tick, so the log keeps only its
        // first entry.
        fsm.stopTick1();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(1, log.size());
    }
}
