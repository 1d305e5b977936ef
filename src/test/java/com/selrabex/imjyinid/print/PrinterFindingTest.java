package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.scan.camera.ScanCamera;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Finding a printer by the name a scan gave, and the monitor thread that keeps it connected. */
@RunWith(RobolectricTestRunner.class)
public class PrinterFindingTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        ThreadAutoMonitorPrinter.stopThread();
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    @Test
    public void scannedNameIsFoundByDiscoveryAndSelected() {
        link = BluetoothPrinterLink.installNearby("T20-NEARBY", "00:11:22:33:44:99");
        Activity home = PrintHost.settings();
        // the settings dialog's scan button: the camera sees the printer's name label
        System.setProperty(ScanCamera.INPUT_PROPERTY, "T20-NEARBY");
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.img_scan).performClick();
            Activity scanner = AppFlow.follow();
            assertTrue(PrintHost.until(scanner::isFinishing, 5000));
            // a code with "-" that no paired printer has opens the finding dialog
            shadowOf(home).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty(ScanCamera.INPUT_PROPERTY);
        }
        Dialog dlg = ShadowDialog.getLatestDialog();

        assertTrue(PrintHost.until(() -> "T20-NEARBY".equals(IMJEditorPrintHelper.getPrintProc().getPrinterName()), 5000));
        PrinterDevice selected = IMJEditorPrintHelper.getPrintProc().getPrinter();
        assertEquals("00:11:22:33:44:99", selected.getAddr());
        assertEquals(PrinterType.T20, selected.getType());
        assertEquals("已找到T20-NEARBY-->00:11:22:33:44:99", ((TextView) dlg.findViewById(R.id.tv_printernew)).getText().toString());
    }

    @Test
    public void monitorReconnectsAPrinterThatDroppedWhileKeepConnectionIsOn() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        Activity home = PrintHost.start();      // keep connection off
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // personal centre → settings: keep connection on
        AppFlow.click(home.findViewById(R.id.iv_person));
        AppFlow.follow().findViewById(R.id.tv_config).performClick();
        View keep = AppFlow.follow().findViewById(R.id.keepconnection);
        keep.performClick();

        assertTrue(PrintHost.until(() -> link.connections() == 1, 5000));
        link.printer.close();   // the printer goes off: its link ends, and the monitor opens a new one
        // the monitor tries again once the offline delay has passed on the system clock
        AppFlow.idle(IMJConfig.keepMonitorDelayOffline);
        assertTrue(PrintHost.until(() -> link.connections() == 2 && IMJEditorPrintHelper.getPrintProc().isConnected(), 15000));
        assertEquals("T20-STANDIN", IMJEditorPrintHelper.getPrintProc().getPrinterName());

        keep.performClick();    // off: a printer that drops stays off
        link.printer.close();
        AppFlow.idle(IMJConfig.keepMonitorDelayOffline);
        PrintHost.until(() -> false, 3000);
        assertEquals(2, link.connections());
    }
}
