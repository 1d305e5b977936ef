package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.IMJEditorPrintPreviewActivity;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The editor's print preview: printing its label, the test print of its tool button. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPrintTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        if (DialogPrintProgress.WorkingOn())
            DialogPrintProgress.getInstance().finishPrint();
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    private IMJEditorPrintPreviewActivity preview(int labelDpi) {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // the printer tells its model (48 mm, 203 dpi) when asked after connecting
        assertTrue(PrintHost.until(() -> IMJEditorPrintHelper.getPrintProc().getPrinter().getDpi() == 203, 3000));
        LabelModel label = new LabelModel("SHELF", 50, 30);
        label.PageDpi = labelDpi;
        label.addFrontList(ElementText.newText(label, "Shelf B-07", 2f, 2f));
        label.addFrontList(ElementBarcode1d.newBarcode1d(label, "B07-0199", 0));
        IMJEditorGlobal.setLabel(label);
        // the preview logs the memory of the running processes: Robolectric lists none
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());
        return AppFlow.launch(IMJEditorPrintPreviewActivity.class, new Intent());
    }

    @Test
    public void printsTheLabelAfterTheDpiCheck() throws Exception {
        IMJEditorPrintPreviewActivity preview = preview(300);
        preview.findViewById(R.id.iv_printer).performClick();
        // a 300 dpi label on a 203 dpi printer: adjust it for this print only
        Dialog dpi = ShadowDialog.getLatestDialog();
        dpi.findViewById(R.id.btn_temp_adjust).performClick();

        assertTrue(PrintHost.until(() -> link.printer.pages().size() == 1, 15000));
        StandInPrinter.Page page = link.printer.pages().get(0);
        assertEquals(8 * 50, page.bitmap.getWidth(), 8 * 1);
        assertEquals("B07-0199", BarcodeDrawsTest.decode(page.bitmap));
    }

    @Test
    public void toolButtonSendsTheTsplTestPage() {
        IMJEditorPrintPreviewActivity preview = preview(203);
        preview.findViewById(R.id.iv_tool).performClick();

        List<StandInPrinter.Page> pages = link.printer.awaitPages(1, 5000);
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).commands.contains("TEXT 10,50,\"TSS24.BF2\",0,2,2,\"示例公司\""));
        assertEquals(160, pages.get(0).bitmap.getWidth());
    }
}
