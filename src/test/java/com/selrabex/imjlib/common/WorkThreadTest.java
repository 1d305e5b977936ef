/*
 * Checks WorkThread's life cycle on a real background thread. start returns only once its looper
 * can take messages. A message sent by its what value reaches the overridden handleMessage. After
 * quit, the thread reports invalid and refuses to send. A latch hands the result back across
 * threads, and the five-second await sits inside a ten-second test timeout, so a hang fails the
 * test instead of blocking it.
 */
package com.selrabex.imjlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The printer machine runs on a WorkThread: start() waits on its WaitEvent until the looper is up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMJApplication.class)
public class WorkThreadTest {

    @Test(timeout = 10000)
    public void startWaitsForTheLooperAndQuitStopsSending() throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        // A one-element array lets the anonymous handler write a value that the test thread reads
        // after the latch.
        final int[] what = new int[1];
        WorkThread worker = new WorkThread() {
            @Override
            protected boolean handleMessage(Message msg) {
                what[0] = msg.what;
                handled.countDown();
                return true;
            }
        };
        assertTrue(worker.start());
        assertTrue(worker.sendMessage(42));
        // countDown comes after the write to what[0], so once await returns, the read below sees
        // 42.
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertEquals(42, what[0]);

        worker.quit();
        assertFalse(worker.isValid());
        // After quit, sendMessage returns false instead of posting.
        assertFalse(worker.sendMessage(43));
    }
}
