package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The home screen's print button: the label shown is printed, as many copies as set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePrintTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        if (DialogPrintProgress.WorkingOn())
            DialogPrintProgress.getInstance().finishPrint();
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
    }

    @Test
    public void printButtonPrintsTheShownLabel() throws Exception {
        // storage allowed: the home screen installs its common labels
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        MainActivity home = PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        IMJEditorPrintHelper.getInstance().setCopy(2);
        home.findViewById(R.id.rr_printing).performClick();

        assertTrue(PrintHost.until(() -> link.printer.pages().size() == 2, 15000));
        List<StandInPrinter.Page> pages = link.printer.pages();
        // the label shown first is the asset label "AssetLabel", whose barcode holds A-0001
        assertEquals("A-0001", BarcodeDrawsTest.decode(pages.get(0).bitmap));
        assertEquals("A-0001", BarcodeDrawsTest.decode(pages.get(1).bitmap));
    }
}
