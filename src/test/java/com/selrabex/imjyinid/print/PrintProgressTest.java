package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Printing labels through the print progress dialog, as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PrintProgressTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
    }

    @Test
    public void printsTwoCopiesOfALabelAndCountsThemDone() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        Activity host = PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        LabelModel label = new LabelModel("SHELF", 50, 30);
        label.addFrontList(ElementText.newText(label, "Shelf A-12", 2f, 2f));
        label.addFrontList(ElementBarcode1d.newBarcode1d(label, "A12-0042", 0));

        // as MainActivity.performActualPrint: one label, two copies, one page per copy
        DialogPrintProgress progress = DialogPrintProgress.getInstance();
        progress.Init(host, false);
        progress.startPrintProcess(true, 0, 2, 1, new DialogPrintProgress.GeneratePageCallBack() {
            @Override
            public void initGenerate() {
            }

            @Override
            public PrtPage generatePage(int pageno) {
                return new PrtPage(label.buildPrintBitmap(IMJEditorPrintHelper.getPrintProc().getPrinterName()), new java.util.ArrayList<>());
            }

            @Override
            public void finishGenerate(int pageno) {
            }
        });

        assertTrue(PrintHost.until(() -> progress.getSuccessPage() == 2, 15000));
        List<StandInPrinter.Page> pages = link.printer.pages();
        assertEquals(2, pages.size());
        assertEquals("A12-0042", BarcodeDrawsTest.decode(pages.get(1).bitmap));
    }
}
