package com.selrabex.imjyinid;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Map;

/**
 * Surefire runs each test class in a JVM of its own; a class that hangs (a nested message loop that
 * nobody ends) stops its JVM after five minutes with the threads' stacks, so the run fails instead
 * of waiting for ever. Surefire's own fork timeout can't end a JVM started through a launcher shell.
 */
public class ForkDeadline extends RunListener
{
    private static final long LIMIT_MS = 300_000;

    @Override
    public void testRunStarted(Description description)
    {
        Thread watchdog = new Thread(() -> {
            try
            {
                Thread.sleep(LIMIT_MS);
            } catch (InterruptedException e)
            {
                return;
            }
            System.err.println("ForkDeadline: the test class still runs after " + LIMIT_MS / 1000 + " s");
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            {
                System.err.println(t.getKey());
                for (StackTraceElement e : t.getValue())
                {
                    System.err.println("    at " + e);
                }
            }
            Runtime.getRuntime().halt(1);
        }, "ForkDeadline");
        watchdog.setDaemon(true);
        watchdog.start();
    }
}
