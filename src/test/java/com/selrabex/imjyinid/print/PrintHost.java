package com.selrabex.imjyinid.print;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selrabex.imjlib.common.IMJApplication;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The printing side of the home screen: the host activity is made the app's main activity and
 * the print helper is set up on it as MainActivity.onCreate does (control activity, broadcast
 * server, print progress dialog).
 */
final class PrintHost {
    private PrintHost() {
    }

    static Activity start() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMJApplication.setMain(host);
        DialogPrintProgress.show(host, false);
        IMJEditorPrintHelper.getInstance().setControlActivity(host);
        IMJEditorPrintHelper.getInstance().initServer(host);
        return host;
    }

    /** Runs the main looper until done holds (worker threads keep running), at most ms. */
    static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
