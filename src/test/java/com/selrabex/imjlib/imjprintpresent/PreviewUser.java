package com.selrabex.imjlib.imjprintpresent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selrabex.imjlib.imjcommon.view.IMJListView;
import com.selrabex.standin.printer.StandInPrinter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The user at IMJPrintHelper's print preview, which runs its own message loop while the caller
 * waits: once the preview shows, taps print, and once the printer got the pages, taps back, which
 * ends the print. Start it before the tap that prints.
 */
public final class PreviewUser extends Thread {
    private final StandInPrinter printer;
    private final int pages;
    private final Runnable meanwhile;
    /** the pages shown in the preview, or -1 when no preview showed */
    public volatile int previewPages = -1;
    /** what the first page's row says of its text */
    public volatile String firstText;
    /** the row whose real effect is looked at before printing, or -1 */
    private int effectRow = -1;

    private PreviewUser(StandInPrinter printer, int pages, Runnable meanwhile) {
        super("PreviewUser");
        setDaemon(true);
        this.printer = printer;
        this.pages = pages;
        this.meanwhile = meanwhile;
    }

    public static PreviewUser printOnce(StandInPrinter printer, int pages) {
        return printOnce(printer, pages, null);
    }

    /** as printOnce, and once print is tapped, runs meanwhile on this thread before waiting for the pages */
    public static PreviewUser printOnce(StandInPrinter printer, int pages, Runnable meanwhile) {
        PreviewUser user = new PreviewUser(printer, pages, meanwhile);
        user.start();
        return user;
    }

    /** as printOnce, first choosing the row and tapping the real effect */
    public static PreviewUser printAfterEffect(StandInPrinter printer, int pages, int row) {
        PreviewUser user = new PreviewUser(printer, pages, null);
        user.effectRow = row;
        user.start();
        return user;
    }

    @Override
    public void run() {
        ViewGroup actions = null, preview = null;
        IMJListView list = null;
        Dialog shown = null;
        long end = System.currentTimeMillis() + 60000;
        while (actions == null && System.currentTimeMillis() < end) {
            Dialog dlg = ShadowDialog.getLatestDialog();
            if (dlg != null && dlg.isShowing() && dlg.getWindow() != null) {
                list = find(dlg.getWindow().getDecorView());
                // the preview: the list of pages, then the row of actions (back ... print)
                if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                    previewPages = list.getAdapter().getCount();
                    firstText = ((IMJPrintPreviewItem) list.getAdapter().getItem(0)).misc;
                    shown = dlg;
                    preview = (ViewGroup) list.getParent().getParent();
                    actions = (ViewGroup) preview.getChildAt(preview.indexOfChild((View) list.getParent()) + 1);
                }
            }
            pause(50);
        }
        if (actions == null)
            return;
        View back = actions.getChildAt(0);
        View print = actions.getChildAt(actions.getChildCount() - 1);
        // taps come on the thread that shows the preview
        Handler handler = Handler.createAsync(((Handler) ReflectionHelpers.getField(shown, "mHandler")).getLooper());
        if (effectRow >= 0) {
            // the title bar: copies, dpi, then the real effect
            ViewGroup title = (ViewGroup) preview.getChildAt(0);
            IMJListView rows = list;
            handler.post(() -> rows.performItemClick(null, effectRow, effectRow));
            handler.post(title.getChildAt(title.getChildCount() - 1)::performClick);
        }
        handler.post(print::performClick);
        if (meanwhile != null)
            meanwhile.run();
        printer.awaitPages(pages, 60000);
        pause(200);
        handler.post(back::performClick);
    }

    /** runs the main looper until done holds (other threads keep running), at most ms */
    public static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static IMJListView find(View v) {
        if (v instanceof IMJListView)
            return (IMJListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                IMJListView found = find(g.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
