package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjyinid.R;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The printer settings dialog: picking, querying and setting a Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
    }

    @Test
    public void connectsBondedPrinterPickedInTheList() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        Activity host = PrintHost.start();
        DialogPrinterSetting.show(host);
        Dialog dlg = ShadowDialog.getLatestDialog();
        RecyclerView list = dlg.findViewById(R.id.pr_recycleview);
        PrintHost.until(() -> list.getChildCount() > 0, 2000);
        list.getChildAt(0).performClick();

        assertTrue(PrintHost.until(() -> IMJEditorPrintHelper.getInstance().isConnected(), 8000));
        assertEquals("T20-STANDIN", IMJEditorPrintHelper.getPrintProc().getPrinterName());
        assertTrue(link.printer.requests().contains("status"));
        TextView line = dlg.findViewById(R.id.tv_printer);
        PrintHost.until(() -> line.getText().toString().contains("已联接"), 2000);
        assertEquals("T20-STANDIN  已联接", line.getText().toString());
    }
}
