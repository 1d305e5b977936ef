package com.selrabex.imjyinid.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.PrintHost;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** More 31: the sample long text printed 20 characters a page on 12 mm high labels. */
@RunWith(RobolectricTestRunner.class)
public class LongTextPrintTest {
    /**
     * Installed fresh in the test and handed to PrintHost.close afterwards, so the printer is let
     * go of before another test connects.
     */
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        PrintHost.close(link);
    }

    @Test
    public void longTextIsCutIntoPagesOfTwentyCharacters() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        MainActivity home = More.home();
        // The printer must already be open here, because the entry prints on the printer the print
        // procedure holds.
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // The entry prints in place and starts no screen, so open finds no intent and returns
        // null.
        assertNull(More.open(home, "长文本"));

        // 40 characters: two pages, the label 12 mm high, each as wide as its text
        More.until("two pages", () -> link.printer.pages().size() == 2);
        // Two pages may arrive before the print has ended, so the test waits for the dialog too;
        // only then is the page list final.
        More.until("the print ends", () -> !DialogPrintProgress.WorkingOn());
        List<StandInPrinter.Page> pages = link.printer.pages();
        // Checked again after the print ends, so a third page arriving late would fail here.
        assertEquals(2, pages.size());
        // At 8 dots a millimetre, a 12 mm label is 96 px high; the last argument lets it differ by
        // up to 8 px.
        assertEquals(96, pages.get(0).bitmap.getHeight(), 8);
        assertTrue(pages.get(0).bitmap.getWidth() > pages.get(0).bitmap.getHeight());
    }
}
