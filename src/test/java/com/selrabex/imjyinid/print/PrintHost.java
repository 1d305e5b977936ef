package com.selrabex.imjyinid.print;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import imjserver.StubServer;

/**
 * The app started as a user does (launcher, agreement, home screen, which sets up printing: print
 * helper, broadcast server, progress dialog). Keep connection is off here, so the printer monitor
 * thread is left off; the test of it turns the setting on.
 */
public final class PrintHost {
    private PrintHost() {
    }

    /** after a test: the print job ended, the printer closed, its link taken down, the screens closed */
    public static void close(BluetoothPrinterLink link) {
        if (DialogPrintProgress.WorkingOn())
            DialogPrintProgress.getInstance().finishPrint();
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    static MainActivity start() {
        IMJIni.getInstance().setBool("KEEPCONNECTION", false).commit();     // the personal centre's setting
        try {
            StubServer.shared();
        } catch (IllegalStateException portTaken) {
            // printing needs no server: the home screen's own requests then go unanswered
        }
        return DataFlow.startApp();
    }

    /** The home screen with the printer settings dialog opened from its printer bar. */
    static MainActivity settings() {
        MainActivity home = start();
        home.findViewById(R.id.rr_connect).performClick();
        return home;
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
