package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.TopFloatingWindowFuncs;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/** The floating printer status the home screen leaves on the launcher (long press on its status icon). */
@RunWith(RobolectricTestRunner.class)
public class FloatingStatusTest {
    private BluetoothPrinterLink link;
    private MainActivity home;

    @After
    public void tearDown() {
        // TopFloatingWindowFuncs keeps its state in static fields, so the window is hidden here
        // before the printer, the link and the screens are closed.
        if (home != null)
            TopFloatingWindowFuncs.Hide(home);
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    /** Makes the given package's activity the top of the running tasks. */
    private static void onTop(String pkg) {
        // Robolectric's activity manager returns the task list set here, so any code that reads
        // the top task sees this package.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
    }

    @Test
    public void statusFloatsOverTheLauncherAndFollowsThePrinter() {
        // a launcher is installed, and the app may draw over other apps
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // Without the overlay permission the floating window could not be drawn.
        ShadowSettings.setCanDrawOverlays(true);

        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        home = PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // Waits until the connected device's description names the printer, which the floating
        // text is then expected to show.
        PrintHost.until(() -> IMJEditorPrintHelper.getInstance().getDevice().getDesp().contains("T20-STANDIN"), 3000);

        // The app itself is on top when the long press opens the window.
        onTop(RuntimeEnvironment.getApplication().getPackageName());
        home.findViewById(R.id.iv_printerstatus).performLongClick();
        assertTrue(TopFloatingWindowFuncs.bShown);
        assertTrue(TopFloatingWindowFuncs.tv_printer.getText().toString().contains("T20-STANDIN"));
        // over the app itself it stays away
        PrintHost.until(() -> false, 1200);
        assertTrue(!TopFloatingWindowFuncs.tv_printer.isAttachedToWindow());

        // the user goes to the launcher: the status floats there
        onTop("com.example.launcher");
        // Once the launcher is on top, the window should attach within 3000 ms.
        assertTrue(PrintHost.until(() -> TopFloatingWindowFuncs.tv_printer.isAttachedToWindow(), 3000));

        // the printer goes off: the floating text says so
        link.printer.close();
        assertTrue(PrintHost.until(() -> TopFloatingWindowFuncs.tv_printer.getText().toString().contains("未联接"), 8000));
    }
}
